/*
 * Fills each banner page with an image. Every page inflates item_image_banner_item, and Glide
 * loads the item's image URL, after ApiUtils.toPreviewUrl converts it, into the rounded image
 * view. The page shows img_placeholder while loading and img_error_placeholder if the load fails.
 */
package list;

import com.bumptech.glide.Glide;

import home.BannerItem;

import app.support.ApiUtils;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.RoundCornerImageView;

public class BannerImageAdapter extends com.zhpan.bannerview.BaseBannerAdapter<BannerItem> {
    @Override
    public void bindData(com.zhpan.bannerview.BaseViewHolder<BannerItem> holder, BannerItem webBanner, int position, int pageSize) {
        // The layout returned by getLayoutId must contain an ivBanner view of this type, or the cast
        // fails.
        RoundCornerImageView roundCornerImageView = (RoundCornerImageView) holder.findViewById(R.id.ivBanner);
        // Glide.with(holder.itemView) ties the request to the host of the page's view, so the load
        // stops with that view's screen.
        Glide.with(holder.itemView)
                .load(ApiUtils.toPreviewUrl(webBanner.getImageUrl()))
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.img_error_placeholder)
                .into(roundCornerImageView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_image_banner_item;
    }
}
