package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtils {

    /**
     * context must be an Activity, or the cast fails with ClassCastException when the timer fires.
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        // Waits 200 ms on a Timer thread, then posts the focus and keyboard work to the UI thread,
        // where views may be touched.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                });
            }
        }, 200);
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(int height, boolean isOpen);
    }

    /**
     * Watches the window's visible height: when the keyboard opens the listener gets its height
     * and true, when it closes the same height and false.
     */
    public static void registerKeyboardListener(Activity activity, OnKeyboardChangeListener listener) {
        View root = activity.getWindow().getDecorView();
        int[] keyboardHeight = {0};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int hidden = root.getRootView().getHeight() - visible.bottom;
            // A strip under a fifth of the screen is the navigation bar, not a keyboard.
            int height = hidden > root.getRootView().getHeight() / 5 ? hidden : 0;
            // Only opening and closing are reported, so the two always come in pairs.
            if ((height > 0) != (keyboardHeight[0] > 0)) {
                boolean isOpen = height > 0;
                listener.onKeyboardChange(isOpen ? height : keyboardHeight[0], isOpen);
                keyboardHeight[0] = height;
            }
        });
    }

}
