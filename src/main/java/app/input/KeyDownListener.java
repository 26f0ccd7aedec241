/*
 * Single-method callback taking an Android key code and its KeyEvent, returning a boolean.
 */
package app.input;

import android.view.KeyEvent;

public interface KeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent keyEvent);
}
