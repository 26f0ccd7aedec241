/*
 * Resolves a file's MIME type from its name through the JDK file-name map, then opens the file
 * with an ACTION_VIEW intent. From Android 7.0 on the intent carries a FileProvider content URI,
 * and before that a file URI.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

public class FileOpener {

    // Getting Mime Type of File from File
    public static String getMimeType(File file) {
        String fileName = file.getName();
        return getMimeTypeByFileName(fileName);
    }

    // Getting Mime Type of File from File Name
    public static String getMimeTypeByFileName(String fileName) {
        String mimeType;
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // A name the map does not know, for example one with no extension, gives null and so
        // application/octet-stream.
        mimeType = fileNameMap.getContentTypeFor(fileName);
        if (mimeType == null)
            mimeType = "application/octet-stream";

        return mimeType;
    }

    // Open the file with a matching app
    public static void openFile(Context context, File file) {
        if (!file.exists()) {
            ToastUtils.show("文件不存在！");
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        // Android 7.0 及以上需通过 FileProvider 获取 uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            System.out.println(context.getPackageName());
            // The authority must match a provider declared as the package name plus .FileProvider.
            // This call sits outside the try below, so its exceptions reach the caller.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file); // provider通过路径找文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予文件读取的权限
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, getMimeType(file));
        // When no app can handle the intent, startActivity throws, and the catch turns that into a
        // toast instead of a crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "找不到打开此文件的应用！", Toast.LENGTH_SHORT).
                    show();
        }
    }

    public static void openFilePath(Context context, String path) {
        File file = new File(path);
        openFile(context, file);
    }

}
