/*
 * Loads the images of a nine-grid view with Glide and picks the source from the path prefix.
 * Prefixed paths become preview URLs, and any other path is opened as a File. Both sources share
 * the same placeholder and error drawables.
 */
package list;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import app.support.ApiUtils;

import xyz.alvomex.wuster.R;

public class GlideImageLoader extends com.jaeger.ninegridimageview.NineGridImageViewAdapter<String> {
    @Override
    public ImageView generateImageView(Context context) {
        // Adds nothing to the superclass's image view creation.
        return super.generateImageView(context);
    }

    // Remote paths go through the preview URL, anything else is a local file.
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String path) {
        // For example, images/a.jpg goes through toPreviewUrl, while /storage/a.jpg is loaded as a
        // file. A null path throws here.
        if (path.startsWith("images/") || path.startsWith("http")) {
            String url = ApiUtils.toPreviewUrl(path);
            Glide.with(context).load(url)
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_error_placeholder)
                    .into(imageView);
        } else {
            File file = new File(path);
            Glide.with(context).load(file)
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_error_placeholder)
                    .into(imageView);
        }
    }
}
