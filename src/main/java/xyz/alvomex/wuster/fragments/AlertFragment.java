/*
 * Shows a dialog with a title, an HTML message and a day or night header image, closed by its OK
 * button. newInstance stores the title and message in the arguments bundle. setupViews reads them
 * back, looks up the views and fills them in. A DismissListener set on the public field runs after
 * every dismissal.
 */
package xyz.alvomex.wuster.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.DateUtils;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.dialog.BaseDialogFragment;

public class AlertFragment extends BaseDialogFragment {

    public String title;
    public String msg;
    public ImageView topImage;
    public TextView titleView;
    public TextView msgView;
    public Button okButton;
    /**
     * Optional callback; when null, dismissing does nothing extra.
     */
    public DismissListener dismissListener;

    public static AlertFragment newInstance(String title, String msg) {
        AlertFragment fragment = new AlertFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass runs first, so the listener fires only after the base dismissal handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public String getDialogTag() {
        return "AlertDialog";
    }

    /**
     * Returns before touching any view when getArguments() gives null.
     */
    @Override
    public void setupViews() {
        if (getArguments() == null) return;
        title = getArguments().getString("title");
        msg = getArguments().getString("msg");
        topImage = (ImageView) findDialogView(R.id.fragment_alertIvTop);
        titleView = (TextView) findDialogView(R.id.fragment_alertTvTitle);
        msgView = (TextView) findDialogView(R.id.fragment_alertTvMsg);
        okButton = (Button) findDialogView(R.id.fragment_alertBtnOk);
        // Must come after topImage is assigned just above, since setTopImage draws into it.
        setTopImage();
        titleView.setText(title);
        // The message is rendered as HTML, so markup in msg such as bold tags takes effect.
        msgView.setText(Html.fromHtml(msg));
        okButton.setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View view) {
        dismiss();
    }

    public final void setTopImage() {
        // day image from 06:00 to 18:00, night image otherwise
        int time = Integer.parseInt(DateUtils.formatMillis(System.currentTimeMillis(), "HHmm"));
        // HHmm turns the clock into a number: 14:35 becomes 1435 and 18:00 becomes 1800. Both
        // bounds are inclusive, so 06:00 and 18:00 get the day image, while 18:01 (1801) and 05:59
        // (559) get the night image.
        if (time >= 600 && time <= 1800) {
            topImage.setImageResource(R.drawable.dialog_top_bg_day);
        } else {
            topImage.setImageResource(R.drawable.dialog_top_bg_night);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alert;
    }


    public interface DismissListener {

        void onDismiss();

    }
}
