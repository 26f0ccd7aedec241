/*
 * Base click listener whose isClickAllowed accepts a click only when more than 300 ms have passed
 * since the last accepted click.
 */
package app.support;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Static, so one window spans every instance and every view.
     */
    public static long lastClickTime = 0L;

    public boolean isClickAllowed() {
        long currentClickTime = System.currentTimeMillis();
        long intervalTime = currentClickTime - lastClickTime;
        if (intervalTime > 300) {
            lastClickTime = currentClickTime;
            return true;
        } else {
            return false;
        }
    }

}
