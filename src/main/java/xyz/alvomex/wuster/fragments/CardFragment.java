/*
 * Dialog showing the current student's card: name, college and ID appear at once, and the ID photo
 * is fetched from pictureUrl and redrawn into the card when it arrives. The save button takes the
 * card image from StudentCardView, writes it as a PNG on a new background thread, then returns to
 * the UI thread to broadcast a media-scan request and confirm.
 */
package xyz.alvomex.wuster.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import e.d.a.b_2;
import e.d.a.r.l.g_2;
import e.d.a.r.m.d_2;
import e.k.a.k_2;

import java.io.File;
import java.io.FileOutputStream;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Student;
import xyz.alvomex.wuster.views.StudentCardView;

//学生证卡片
public class CardFragment extends BaseDialogFragment implements View.OnClickListener {
    public Student student;
    public StudentCardView cardView;

    /**
     * Runs on the UI thread via runOnUiThread; the scan broadcast lets gallery apps list the new
     * file.
     */
    private void notifyGallery(File file) {
        //通知相册更新
        getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(getMainActivity(), "保存图片到相册成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存卡片图片
     *
     * @param bitmap 包含照片的位图
     */
    public final void saveCard(Bitmap bitmap) {
        // Keeps file writing off the UI thread; the Bitmap is captured by the lambda.
        new Thread(() -> saveCardImage(bitmap)).start();
    }

    private void saveCardImage(Bitmap bitmap) {
        //文件保存基本操作
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Card_" + student.getStudentId() + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Checked after writing, so the UI callback is skipped when the activity is gone or
            // finishing while the file stays saved.
            if (getMainActivity() == null || getMainActivity().isFinishing()) {
                return;
            }
            getMainActivity().runOnUiThread(() -> notifyGallery(file));
        } catch (Exception e) {
            k_2.o("保存失败");
            e.printStackTrace();
        }
    }

    @Override
    public String getDialogTag() {
        return "card";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_card;
    }

    @Override
    public void initViews() {
        // The student comes from the activity's view model, so this needs onAttach to have stored
        // the activity.
        student = getMainActivity().viewModel.getStudent();
        cardView = findView(R.id.fragment_cardCard);
        findView(R.id.fragment_cardBtnSave).setOnClickListener(this);
        //显示文本内容
        cardView.setCardInfo(student.getName(), student.getCollage(), student.getStudentId(), null);
        //加载证件照
        b_2.v(this).t(student.getPictureUrl()).n0(new g_2<Drawable>() {
            @Override
            public void d(Drawable errorDrawable) {
                super.d(errorDrawable);
                k_2.o("加载照片失败");
            }

            @Override
            public void c(Drawable resource, d_2<? super Drawable> transition) {
                // The cast requires the loaded Drawable to be a BitmapDrawable; the card is then
                // redrawn with the same text plus the photo.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                cardView.setCardInfo(student.getName(), student.getCollage(), student.getStudentId(), bitmapDrawable.getBitmap());
            }

            @Override
            public void i(Drawable placeholder) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_cardBtnSave) {
            //保存到相册
            k_2.o("保存中，请稍候...");
            // Captures the card image at click time; saving continues after this returns.
            saveCard(cardView.getCardImage());
        }
    }
}
