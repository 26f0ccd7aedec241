package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the COS SDK's COSXMLUploadTask: one upload. Its result reaches the listener once,
 * also when the listener is set after the upload ended; a cancelled task reports nothing.
 */
public class COSXMLUploadTask {
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final File file;
    private CosXmlResultListener listener;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;
    private boolean done;
    private boolean cancelled;
    private Call call;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.file = new File(srcPath);
    }

    void run() {
        try {
            // This stub always sends the whole file in one PUT, unlike the SDK's upload task,
            // which splits files above a size threshold into a multipart upload.
            Request put = service.buildPutRequest(request.getBucket(), request.getCosPath(), file);
            Call newCall = service.getClient().newCall(put);
            synchronized (this) {
                if (cancelled) return;
                call = newCall;
            }
            try (Response response = newCall.execute()) {
                if (response.isSuccessful()) {
                    COSXMLUploadTaskResult uploadResult = new COSXMLUploadTaskResult();
                    uploadResult.httpCode = response.code();
                    uploadResult.httpMessage = response.message();
                    uploadResult.accessUrl = put.url().toString();
                    uploadResult.eTag = response.header("ETag");
                    result = uploadResult;
                } else {
                    serviceException = new CosXmlServiceException(response.code(),
                            response.code() + " " + response.message());
                }
            }
        } catch (Exception e) {
            clientException = new CosXmlClientException(e);
        }
        synchronized (this) {
            done = true;
        }
        deliver();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        deliver();
    }

    private void deliver() {
        CosXmlResultListener target;
        synchronized (this) {
            if (!done || cancelled || listener == null) return;
            target = listener;
            listener = null;
        }
        if (result != null) target.onSuccess(request, result);
        else target.onFail(request, clientException, serviceException);
    }

    public void cancel() {
        Call running;
        synchronized (this) {
            cancelled = true;
            running = call;
        }
        if (running != null) running.cancel();
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;

        @Override
        public String toString() {
            return super.toString() + "{eTag=" + eTag + "}";
        }
    }
}
