/*
 * Uploads local files to Tencent COS and reports the stored object key through RxJava.
 * initCosService must run first: it puts a CosXmlSimpleService into the static holder that every
 * upload reads through getCosService. uploadFileAsync wraps uploadFile in an Observable.
 * uploadFile builds a key from the folder, an MD5 of the file's identity and its extension. It
 * then emits that key once and completes, or it errors, and disposing cancels the transfer.
 */
package app.support;

import android.content.Context;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.FileNotFoundException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class CosUploader {
    /**
     * Shared by every service made in initCosService: HTTPS endpoints in the ap-nanjing region.
     */
    public static final CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setRegion("ap-nanjing")
            .isHttps(true)
            .builder();

    /**
     * 获取文件的扩展名
     */
    public static String getFileExtension(File file) {
        String suffix = "";
        if (!file.exists()) return suffix;
        String name = file.getName();
        if (name.length() > 0) {
            int lastDot = name.lastIndexOf('.');
            // The dot must exist and must not be last: "a.tar.gz" gives "gz", while "notes." or
            // "README" gives "", as does a missing file.
            if (lastDot > -1 && (lastDot < (name.length() - 1))) {
                suffix = name.substring(lastDot + 1);
            }
        }
        return suffix;
    }

    /**
     * 构造FileKey
     */
    public static String buildFileKey(File file) {
        // Joins the path, size and modification time, e.g. "/x/a.jpg" of 1024 bytes becomes
        // "/x/a.jpg1024;" plus the timestamp. An unchanged file keeps its key, and an edited one
        // gets a new key.
        String s = file.toString() + file.length() + ";" + file.lastModified();
        return Md5Utils.md5(s);
    }

    public static CosXmlSimpleService getCosService() {
        // Returns whatever the holder has, which is null until initCosService has run.
        return CosServiceHolder.getService();
    }

    public static void initCosService(Context applicationContext) {
        // Each call replaces the held service; the CredentialFetcher instance is handed to it as
        // its credential source.
        CosServiceHolder.setService(new CosXmlSimpleService(applicationContext, serviceConfig, new CredentialFetcher()));
    }

    /**
     * 上传文件
     */
    public static void uploadFile(String localFilePath, String 文件夹名, ObservableEmitter<String> emitter) throws Throwable {
        File file = new File(localFilePath);
        // A missing file ends the stream with an error before any transfer is set up.
        if (!file.exists()) {
            emitter.onError(new FileNotFoundException("上传失败，文件不存在"));
            return;
        }
        TransferConfig transferConfig = new TransferConfig.Builder().build();

        // A fresh TransferManager per upload, bound to the shared service.
        TransferManager transferManager = new TransferManager(getCosService(), transferConfig);

        String fileKey = buildFileKey(file);
        // For folder "avatar" and a .jpg file this gives "avatar/" + MD5 + ".jpg"; a file with no
        // extension still ends in a bare dot.
        String cosKey = 文件夹名 + "/" + fileKey + "." + getFileExtension(file); // 文件夹名/文件名.拓展名
        String uploadTag = fileKey;
        System.out.println("emitter = " + emitter.isDisposed());
        // The task starts only if the subscriber has not already disposed.
        if (!emitter.isDisposed()) {
            COSXMLUploadTask uploadTask = transferManager.upload("files-YOUR_APPID", cosKey, file.toString(), uploadTag);
            uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    System.out.println("uploadResult = " + uploadResult);
                    // Downstream receives exactly one item, the object key rather than a URL,
                    // followed by completion.
                    emitter.onNext(cosKey);
                    emitter.onComplete();
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    // Either exception may be null; a null one adds an empty string to the
                    // message.
                    emitter.onError(new Exception("上传失败 " + (exception != null ? exception.toString() : "") + " " + (serviceException != null ? serviceException.getMessage() : "")));
                }
            });

            // Disposing the subscription cancels the running upload task.
            emitter.setCancellable(uploadTask::cancel);
        }
    }


    /**
     * 使用Rxjava上传
     *
     * @return Observable<String>
     */
    public static Observable<String> uploadFileAsync(String 本地文件路径, String 文件夹名) {
        System.out.println("filePath = " + 本地文件路径 + ", folderName = " + 文件夹名);
        // Each subscription runs uploadFile again and starts a separate upload. Anything
        // uploadFile throws reaches onError, because RxJava 3's create lambda may throw Throwable.
        return Observable.<String>create(emitter -> uploadFile(本地文件路径, 文件夹名, emitter))
                .compose(ThreadSchedulers.getTransformer());
    }

    /**
     * A plain static field with no synchronization, written by initCosService and read by
     * getCosService.
     */
    public static class CosServiceHolder {
        public static CosXmlSimpleService service;

        public static CosXmlSimpleService getService() {
            return service;
        }

        public static CosXmlSimpleService setService(CosXmlSimpleService 服务) {
            service = 服务;
            return 服务;
        }
    }
}
