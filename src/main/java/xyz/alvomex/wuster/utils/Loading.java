/*
 * Thin wrapper over DialogX dialogs. show opens a wait dialog with the stored message and
 * cancelable flag and routes the back press to handleCancel, which defers to an optional
 * CancelListener. hide closes the dialog, and the status methods show a tip dialog.
 */
package xyz.alvomex.wuster.utils;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

public class Loading {
    public String message;
    public boolean cancelable = true;
    public CancelListener cancelListener;
    
    public Loading(String message) {
        this.message = message;
    }
    
    public static Loading create() {
        return new Loading("Loading...");
    }
    
    public static Loading withMessage(String message) {
        return new Loading(message);
    }
    
    public interface CancelListener {
        boolean onCancel(Loading loading);
    }
    
    /**
     * Not cancelable gives false, no listener gives true, otherwise the listener's answer is
     * returned.
     */
    private boolean handleCancel() {
        if (!this.cancelable) {
            return false;
        }
        return this.cancelListener == null || this.cancelListener.onCancel(this);
    }
    
    public void hide() {
        // The dismiss call is static, so it closes whichever wait dialog is showing, not only the
        // one this instance opened.
        WaitDialog.dismiss();
    }
    
    public void showStatus(WaitDialog.TYPE status) {
        showStatusWithMessage(status, "");
    }
    
    public void showStatusWithMessage(WaitDialog.TYPE status, String message) {
        TipDialog.show(message, status, 1).setEnterAnimDuration(0).setExitAnimDuration(0);
    }
    
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    
    public void show() {
        WaitDialog.show(this.message)
                .setCancelable(this.cancelable)
                .setOnBackPressedListener(dialog -> handleCancel());
    }
}
