/*
 * Shows picked image files as thumbnails, at most nine, plus a trailing add tile while fewer than
 * nine are picked. Taps on a thumbnail or its close button pass a debounce check and then reach an
 * ImageActionListener with the holder's current position. The adapter only reads imagePaths, so
 * its owner edits that list and notifies the adapter.
 */
package list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.support.DebouncedClickListener;

import java.io.File;
import java.util.List;

import xyz.alvomex.wuster.R;

public class ImageUploadAdapter extends ClickableAdapter<ImageUploadAdapter.ImageHolder> {
    /**
     * While this is null every tap is ignored.
     */
    public ImageActionListener listener2;
    public final List<String> imagePaths;

    public ImageUploadAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    // 最多 9 张图片，未满时末尾多一个添加按钮
    @Override
    public int getItemCount() {
        // For example, 3 paths give 4 items, and index 3 is the add tile; 9 or more paths give
        // exactly that many items and no tile.
        if (imagePaths.size() >= 9)
            return imagePaths.size();
        return imagePaths.size() + 1;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // The add tile is the last position only while under nine paths; it hides the close button
        // and reuses the image view for the add icon.
        if (position == getItemCount() - 1 && imagePaths.size() < 9) {
            holder.closeButton.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.ic_add_image);
        } else {
            holder.closeButton.setVisibility(View.VISIBLE);
            // Each path is loaded as a local file; if Glide cannot load it, the error placeholder
            // is shown.
            File file = new File(imagePaths.get(position));
            Glide.with(holder.image)
                    .load(file)
                    .centerCrop()
                    .error(R.drawable.img_error_placeholder)
                    .into(holder.image);
        }
        // 设置图片点击事件
        holder.image.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (listener2 != null && isClickAllowed()) {
                    // The position is read at click time rather than captured at bind time, so it
                    // matches the item after shifts; the flag repeats the add-tile test so the
                    // listener can tell "pick a new image" from "open this one".
                    listener2.onImageClick(holder.getAdapterPosition(),
                            holder.getAdapterPosition() == getItemCount() - 1 && imagePaths.size() < 9);
                }
            }
        });
        // 设置关闭按钮点击事件
        holder.closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (listener2 != null && isClickAllowed()) {
                    // Removal is only reported; this adapter does not change imagePaths itself.
                    listener2.onImageRemove(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(inflateItem(parent, R.layout.item_image_upload));
    }

    // 设置监听器的方法
    public void setListener(ImageActionListener listener) {
        this.listener2 = listener;
    }

    // ImageHolder 类
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageButton closeButton;

        public ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image_uploadIv);
            closeButton = view.findViewById(R.id.item_image_uploadBtnClose);
        }
    }

    // 定义监听器接口
    public interface ImageActionListener {
        void onImageClick(int position, boolean isAddNewImage);
        void onImageRemove(int position);
    }
}
