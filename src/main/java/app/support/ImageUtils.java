/*
 * Image helpers: blurring with RenderScript, turning drawable resources and Base64 data into
 * bitmaps, and saving or sharing pictures. The blur path goes from applyBlur or applyBlurToView
 * through blurDrawableAsync and blurBitmapDrawable to blurBitmap. That chain runs on a computation
 * thread and hands the result to the main thread. Saving writes a PNG into public DCIM storage or
 * the MediaStore, and shareImage passes a content Uri to a system chooser.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {


  /**
   * 对图片(Bitmap)进行高斯模糊处理
   * 使用feature:renderscript进行高斯模糊。设置radius的值在0-25之间，越大越模糊。
   *
   * @return 返回模糊处理后的Bitmap
   */
  public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
    // Wide images are first shrunk to WIDTH pixels wide, keeping the aspect ratio; for example
    // 1200x800 gives scale 0.25 and a 300x200 bitmap, which cuts blur cost.
    float scale;
    if (bitmap.getWidth() > WIDTH) {
      scale = (float) WIDTH / bitmap.getWidth();
    } else {
      scale = 1.0f;
    }

    bitmap = Bitmap.createScaledBitmap(bitmap
        , Math.round(bitmap.getWidth() * scale)
        , Math.round(bitmap.getHeight() * scale)
        , false);

    // A same-size copy gives the output allocation a matching target, so the input bitmap is never
    // written.
    Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
    final RenderScript rs = RenderScript.create(context);
    final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    final Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
    final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
    // ScriptIntrinsicBlur accepts radii above 0 and up to 25; values outside that range are
    // rejected by RenderScript.
    blurScript.setRadius(radius);//设置渲染的模糊程度（0< x < 25）
    blurScript.setInput(tmpIn);
    blurScript.forEach(tmpOut);
    tmpOut.copyTo(outputBitmap);
    // The native allocations, script and context are released only after the result is copied back
    // to outputBitmap.
    tmpIn.destroy();
    tmpOut.destroy();
    blurScript.destroy();
    rs.destroy();
    return outputBitmap;
  }

  public static Observable<Bitmap> blurDrawableAsync(Context context, BitmapDrawable bitmapDrawable, float radius) {
    // The drawable is captured at once, but the blur runs only when subscribed, on whatever
    // scheduler the caller picks.
    return Observable.just(bitmapDrawable)
        .map(drawable -> blurBitmapDrawable(context, radius, drawable));
  }

  public synchronized static void applyBlur(ImageView view, Drawable drawable, float radius) {
    // The lock covers only building and subscribing the chain; the blur itself runs later on a
    // computation thread. RxLife ties the subscription to the view, so the bitmap is set on the
    // main thread only while the view lives.
    ImageUtils.blurDrawableAsync(view.getContext(), (BitmapDrawable) drawable, radius)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .to(RxLife.as(view))
        .subscribe(bitmap -> {
          view.setImageBitmap(bitmap);
        });
  }

  public synchronized static void applyBlurToView(ImageView view, float radius) {
    // The view's current drawable must be a BitmapDrawable, or the cast throws ClassCastException.
    ImageUtils.blurDrawableAsync(view.getContext(), (BitmapDrawable) view.getDrawable(), radius)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .to(RxLife.as(view))
        .subscribe(bitmap -> {
          view.setImageBitmap(bitmap);
        });
  }

  public static Bitmap resourceToBitmap(Context context, int drawableID) {
    Drawable drawable = ContextCompat.getDrawable(context, drawableID);
    // Drawables with no intrinsic size report -1, which createBitmap rejects, so this suits
    // bitmap-like resources.
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  public static String createPhotoFileName() {
    String timeStamp = DateUtils.formatMillis(System.currentTimeMillis(), "YYYYMMddHHmmss");
    String fileName = "WUSTER_" + timeStamp + ".png";
    return fileName;
  }
  public static Uri saveToMediaStore(Context context, Bitmap bitmap) {
    //创建一个用来写入的ByteArrayOutputStream
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    // insertImage stores the bitmap as a new gallery entry and returns its content URI as a
    // string.
    String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
    return Uri.parse(url);
  }

  public static Bitmap blurBitmapDrawable(Context context, float radius, BitmapDrawable drawable) throws Throwable {
    return ImageUtils.blurBitmap(context, drawable.getBitmap(), radius);
  }

  public static void saveToGallery(Context context, Bitmap bitmap) {
    File pictureFile = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        , createPhotoFileName());
    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.flush();
      fos.close();
      ToastUtils.show("保存图片到相册成功!");
      // The scanner broadcast lets gallery apps list the new DCIM file; any failure while writing
      // shows the failure toast instead.
      context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
    } catch (Exception e) {
      ToastUtils.show("保存失败!");
      e.printStackTrace();
    }
  }

  public static void shareImage(Context context, Uri uri) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//设置分享内容的uri
    shareIntent.setType("image/png");
    context.startActivity(Intent.createChooser(shareIntent, "分享图片到"));//设置分享选择器的标题
  }

  public static Bitmap decodeBase64Image(String base64Image) {
    // Expects a data URI such as "data:image/png;base64,...": only the part after the first comma
    // is decoded, and input with no comma throws ArrayIndexOutOfBoundsException.
    byte[] decode = Base64.decode(base64Image.split(",")[1], Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(decode, 0, decode.length);
  }

  /**
   * Width cap used by blurBitmap; narrower bitmaps are blurred at their own size.
   */
  private static final int WIDTH = 300;
}
