/*
 * Saves images to shared storage by first inserting a MediaStore row built by values, then writing
 * bytes to the Uri that row returns. On a write failure the row is deleted, so no empty entry
 * remains. insertImage copies a stream and saveImage compresses a bitmap; both share the same
 * name, type and folder rules.
 */
package app.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Puts images into the shared album through MediaStore, so no storage path is needed.
 */
public class MediaStoreHelper {
    public static final MediaStoreHelper INSTANCE = new MediaStoreHelper();

    /**
     * Copies the stream into a new album entry named name, under Pictures/folder (Pictures when
     * folder is null). Returns the entry's Uri, or null when it could not be written.
     */
    public Uri insertImage(InputStream in, Context context, String name, String folder) {
        ContentResolver resolver = context.getContentResolver();
        // Inserting first gives the Uri to write to. A null result means no row was created, so
        // there is nothing to clean up.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(name, folder));
        if (uri == null) return null;
        // Try-with-resources closes both streams, the caller's included, so in must not be reused
        // afterwards.
        try (InputStream input = in; OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the half-written entry so a failed copy leaves nothing in the album.
            resolver.delete(uri, null, null);
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG at the given quality (PNG for a ".png" name) into a new album entry.
     */
    public Uri saveImage(Bitmap bitmap, Context context, String name, String folder, int quality) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(name, folder));
        if (uri == null) return null;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // The format depends only on a case-sensitive ".png" suffix, so "a.PNG" is written as
            // JPEG. PNG ignores quality.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return null;
        }
    }

    private static ContentValues values(String name, String folder) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Guesses the MIME type from the name's extension: "x.png" gives image/png, and an unknown
        // extension falls back to image/jpeg.
        String mime = URLConnection.getFileNameMap().getContentTypeFor(name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime == null ? "image/jpeg" : mime);
        // RELATIVE_PATH exists only from Android 10 (Q). Below that, folder is ignored and the
        // platform picks the location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + (folder == null ? "" : "/" + folder));
        }
        return values;
    }
}
