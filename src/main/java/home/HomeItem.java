/*
 * Base for home-screen list entries: each subclass reports a view type and a fixed span size. The
 * static getViewHolder maps a view type to a layout and its matching ViewHolder. The TYPE_
 * constants link getItemType to getViewHolder, and an unknown type falls back to the function
 * layout. Each nested holder binds or looks up its views once in its constructor so adapters can
 * read the public fields directly.
 */
package home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zhpan.bannerview.BannerViewPager;

import app.binding.AvatarGroupBinding;
import app.binding.IconTextBinding;
import app.binding.IconTitleBinding;
import app.binding.PostItemBinding3;

import list.ClickableAdapter;

import xyz.alvomex.wuster.R;

/**
 * 首页功能 Items
 */
public abstract class HomeItem {

  /**
   * These values are switch labels in getViewHolder, so they must stay distinct.
   */
  public final static int TYPE_FUNCTION = 0, TYPE_BANNER = 1, TYPE_IMAGE_BANNER = 2,
      TYPE_SECTION = 3, TYPE_POST = 4, TYPE_TEAM = 5;

  private final int spanSize;

  public HomeItem(int spanSize) {
    this.spanSize = spanSize;
  }

  public abstract int getItemType();

  public int getSpanSize() {
    return spanSize;
  }

  /**
   * p is the parent group; every branch inflates through ClickableAdapter.inflateItem with a
   * different layout.
   */
  public static RecyclerView.ViewHolder getViewHolder(ViewGroup p, int viewType) {
    switch (viewType) {
      case HomeItem.TYPE_FUNCTION:
        return new HomeItem.FunctionViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_function));

      case HomeItem.TYPE_BANNER:
        return new HomeItem.BannerViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_banner));

      case HomeItem.TYPE_SECTION:
        return new HomeItem.SectionViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_section));

      case HomeItem.TYPE_TEAM:
        return new HomeItem.TeamCountViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_team_count));

      case HomeItem.TYPE_POST:
        return new HomeItem.PostViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_web_post));

      // TYPE_IMAGE_BANNER maps to the notice layout and NoticeViewHolder, not to BannerViewHolder.
      case HomeItem.TYPE_IMAGE_BANNER:
        return new HomeItem.NoticeViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_notice));

      // Any value not listed above, such as 6 or -1, gets a function holder instead of an
      // exception.
      default:

        return new HomeItem.FunctionViewHolder(ClickableAdapter
            .inflateItem(p, R.layout.item_function));
    }
  }

  /**
   * ViewHolder集
   */
  public static class FunctionViewHolder extends RecyclerView.ViewHolder {

    public final IconTitleBinding functionBinding;

    public FunctionViewHolder(View itemView) {
      super(itemView);
      functionBinding = IconTitleBinding.bind(itemView);
    }

  }

  public static class BannerViewHolder extends RecyclerView.ViewHolder {

    public final BannerViewPager<BannerItem> bannerView;

    public BannerViewHolder(View itemView) {
      super(itemView);
      // findViewById yields null if item_banner has no view with this id.
      bannerView = itemView.findViewById(R.id.bannerView);
    }

  }

  public static class SectionViewHolder extends RecyclerView.ViewHolder {

    public final IconTextBinding sectionBinding;

    public SectionViewHolder(View itemView) {
      super(itemView);
      sectionBinding = IconTextBinding.bind(itemView);
    }

  }

  public static class TeamCountViewHolder extends RecyclerView.ViewHolder {

    /**
     * Not final, unlike the function and section bindings, so it can be replaced after
     * construction.
     */
    public AvatarGroupBinding teamCountBinding;

    public TeamCountViewHolder(View itemView) {
      super(itemView);
      teamCountBinding = AvatarGroupBinding.bind(itemView);
    }
  }

  public static class PostViewHolder extends RecyclerView.ViewHolder {

    public PostItemBinding3 postBinding;

    public PostViewHolder(View itemView) {
      super(itemView);
      postBinding = PostItemBinding3.bind(itemView);
    }
  }

  public static class NoticeViewHolder extends RecyclerView.ViewHolder {

    public final ImageView noticeImage;

    public NoticeViewHolder(View itemView) {
      super(itemView);
      // Looked up by id rather than through a generated binding class.
      noticeImage = itemView.findViewById(R.id.item_noticeIv);
    }
  }
}
