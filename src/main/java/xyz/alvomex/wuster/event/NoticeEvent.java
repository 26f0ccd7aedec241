/*
 * Holds a notice's title, content and publish time, plus an optional JSON string describing up to
 * three dialog buttons. getIntent parses that string with Gson into a ButtonIntent on every call.
 * Each call therefore yields a new object, and edits to it are not written back into the string.
 * The nested ButtonIntent holds, per button (ok, cancel, other), a show flag, a label and an
 * intent string.
 */
package xyz.alvomex.wuster.event;

import android.text.TextUtils;

import java.io.Serializable;

import com.google.gson.Gson;

public class NoticeEvent implements Serializable {

    public String title, content, pubTime;

    /**
     * Raw JSON text kept exactly as set; it is turned into an object only on demand by getIntent.
     */
    private String intent;

    public ButtonIntent getIntent() {
        // Null or empty text gives null, so callers must null-check the result; malformed JSON
        // makes Gson throw a JsonSyntaxException instead.
        if (TextUtils.isEmpty(intent)) return null;
        // Gson matches JSON keys to the Java field names. For example,
        // {"showOkBtn":true,"okBtnText":"OK"} sets those two fields and leaves the others at their
        // defaults.
        return new Gson().fromJson(intent, ButtonIntent.class);
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    /**
     * 按钮跳转事件解析
     */
    public static class ButtonIntent implements Serializable {

        /**
         * All three flags are false unless the JSON sets them.
         */
        private boolean showOkBtn = false, showCancelBtn = false, showOtherBtn = false;

        /**
         * Labels stay null when the JSON omits them, and so do the intent strings below.
         */
        private String okBtnText, cancelBtnText, otherBtnText;

        private String okBtnIntent, otherBtnIntent, cancelBtnIntent;

        public String getCancelBtnIntent() {
            return cancelBtnIntent;
        }

        public String getCancelBtnText() {
            return cancelBtnText;
        }

        public String getOkBtnIntent() {
            return okBtnIntent;
        }

        public String getOkBtnText() {
            return okBtnText;
        }

        public String getOtherBtnIntent() {
            return otherBtnIntent;
        }

        public String getOtherBtnText() {
            return otherBtnText;
        }

        public boolean isShowCancelBtn() {
            return showCancelBtn;
        }

        public boolean isShowOkBtn() {
            return showOkBtn;
        }

        public boolean isShowOtherBtn() {
            return showOtherBtn;
        }

        public void setCancelBtnIntent(String cancelBtnIntent) {
            this.cancelBtnIntent = cancelBtnIntent;
        }

        public void setCancelBtnText(String cancelBtnText) {
            this.cancelBtnText = cancelBtnText;
        }

        public void setOkBtnIntent(String okBtnIntent) {
            this.okBtnIntent = okBtnIntent;
        }

        public void setOkBtnText(String okBtnText) {
            this.okBtnText = okBtnText;
        }

        public void setOtherBtnIntent(String otherBtnIntent) {
            this.otherBtnIntent = otherBtnIntent;
        }

        public void setOtherBtnText(String otherBtnText) {
            this.otherBtnText = otherBtnText;
        }

        public void setShowCancelBtn(boolean showCancelBtn) {
            this.showCancelBtn = showCancelBtn;
        }

        public void setShowOkBtn(boolean showOkBtn) {
            this.showOkBtn = showOkBtn;
        }

        public void setShowOtherBtn(boolean showOtherBtn) {
            this.showOtherBtn = showOtherBtn;
        }
    }
}
