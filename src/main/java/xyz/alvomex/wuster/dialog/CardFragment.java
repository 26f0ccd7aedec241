/*
 * Shows the current user's student card in a dialog and saves it as a PNG. setupViews fills the
 * card with name, college and student id from User.getInstance, then asks Glide for a photo and
 * redraws the card with the bitmap when it arrives. The save button renders the card to a bitmap
 * and writes it to the public Pictures directory on a background thread. Afterwards it returns to
 * the UI thread to notify the media scanner and show a toast.
 */
package xyz.alvomex.wuster.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.views.StudentCardView;

public class CardFragment extends BaseDialogFragment implements View.OnClickListener {

    public StudentCardView cardView;
    public User user;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_card;
    }

    @Override
    public void setupViews() {
        user = User.getInstance();
        cardView = findDialogView(R.id.fragment_cardCard);
        View button = findDialogView(R.id.fragment_cardBtnSave);
        button.setOnClickListener(this);
        cardView.setCardData(user.getName(), user.getCollege(), user.getStudentId(), null);
        // Glide is tied to this fragment through with(this), so the request follows the fragment's
        // lifecycle. If loading fails, a toast is shown and the card keeps the photo-less data set
        // just above.
        Glide.with(this).load("").into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ToastUtils.show("加载照片失败");
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The cast requires the loaded drawable to be a BitmapDrawable; any other drawable
                // type throws ClassCastException here.
                cardView.setCardData(user.getName(), user.getCollege(), user.getStudentId(), ((BitmapDrawable)resource).getBitmap());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    @Override
    public String getDialogTag() {
        return "card";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_cardBtnSave) {
            ToastUtils.show("保存中，请稍候...");
            saveCard(cardView.getCardImage());
        }
    }

    public final void saveCard(Bitmap cardImage) {
        // Compressing and writing happen off the UI thread, with a new thread started on each
        // click.
        new Thread(() -> saveCardImage(cardImage)).start();
    }

    private void saveCardImage(Bitmap cardImage) {
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Card_" + user.getStudentId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect for this format.
            cardImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // If the host is gone or finishing, the success step is skipped, but the file has
            // already been written by this point.
            if (getHostActivity() == null || getHostActivity().isFinishing()) {
                return;
            }
            getHostActivity().runOnUiThread(() -> showSaveSuccess(file));
        } catch (Exception e) {
            // Any exception from opening, compressing or writing the file ends up here.
            ToastUtils.show("保存失败");
            e.printStackTrace();
        }
    }

    // Lets the media scanner pick up the saved image so it shows in the gallery
    private void showSaveSuccess(File file) {
        getHostActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(getHostActivity(), "保存图片到相册成功!", Toast.LENGTH_SHORT).show();
    }
}
