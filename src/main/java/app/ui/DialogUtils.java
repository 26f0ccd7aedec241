/*
 * Builds two-button DialogX message dialogs. Every helper ends in createDialogWithButtons, which
 * shows the dialog through MessageDialog.show and returns it with the OK and cancel listeners
 * attached. Default button labels come from app string resources, so the App context must be
 * available before any of these is called.
 */
package app.ui;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;

public class DialogUtils {
    public static MessageDialog createDialog(String title, String message, String okButtonText,
                                      OnDialogButtonClickListener<MessageDialog> onOkCallback) {
        // The cancel button is labelled from resources and given no listener.
        return createDialogWithButtons(title, message, okButtonText, onOkCallback,
                App.getContext().getString(R.string.cancel), null);
    }


    public static MessageDialog createDialogWithButtons(String title, String message,
                                                 String okButtonText, OnDialogButtonClickListener<MessageDialog> onOkCallback,
                                                 String negativeBtnText, OnDialogButtonClickListener<MessageDialog> onNegativeCallback) {
        // The listeners are chained onto the dialog returned by show, so they are attached after
        // it has been shown.
        return MessageDialog.show(title, message, okButtonText, negativeBtnText).setOkButton(onOkCallback)
                .setCancelButton(onNegativeCallback);
    }

    public static MessageDialog createConfirmDialog(String title, String message,
                                             OnDialogButtonClickListener<MessageDialog> onOkCallback) {
        return createDialogWithButtons(title, message,
                App.getContext().getString(R.string.ok), onOkCallback,
                App.getContext().getString(R.string.cancel), null);
    }
}
