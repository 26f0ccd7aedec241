/*
 * Small view helpers: copy text to the clipboard, render a view into a bitmap, and pick a random
 * color from the app's color array.
 */
package app.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import xyz.alvomex.wuster.R;

public class ViewUtils {


    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        // No clipboard service means the copy is silently skipped.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    public static Bitmap captureView(View view) {
        // Uses the view's current size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap screenshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotBitmap);
        // Filling with white first keeps transparent parts of the view from showing as transparent
        // in the bitmap.
        canvas.drawColor(Color.WHITE); // 背景颜色
        view.draw(canvas);
        return screenshotBitmap;
    }

    public static int randomColor(Context context) {
        int[] colors = context.getResources().getIntArray(R.array.colors);
        // Math.random() is in [0, 1), so the index runs 0 to length−1; with 5 colors, 0.99 gives
        // index 4. An empty array throws.
        return colors[(int) (Math.random() * colors.length)];
    }
}
