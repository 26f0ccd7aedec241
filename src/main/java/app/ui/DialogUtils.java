package app.ui;

import m7.i_2;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;

public class DialogUtils {
    /**
     * The negative button shows the cancel string and has no callback.
     */
    public static k7.e_2 createDialog(String title, String message, String okButtonText,
                                      i_2<k7.e_2> onOkCallback) {
        return createDialogWithButtons(title, message, okButtonText, onOkCallback,
                App.getContext().getString(R.string.cancel), null);
    }


    /**
     * The other two factories build through here, so a change applies to all of them.
     */
    public static k7.e_2 createDialogWithButtons(String title, String message,
                                                 String okButtonText, i_2<k7.e_2> onOkCallback,
                                                 String negativeBtnText, i_2<k7.e_2> onNegativeCallback) {
        return k7.e_2.D1(title, message, okButtonText, negativeBtnText).w1(onOkCallback)
                .r1(onNegativeCallback);
    }

    /**
     * Like createDialog, but with the ok string as the positive button text.
     */
    public static k7.e_2 createConfirmDialog(String title, String message,
                                             i_2<k7.e_2> onOkCallback) {
        return createDialogWithButtons(title, message,
                App.getContext().getString(R.string.ok), onOkCallback,
                App.getContext().getString(R.string.cancel), null);
    }
}
