/*
 * Binds a rotating web banner row and reports page taps. Each bind configures the holder's banner
 * view with the lifecycle given at construction, a new image adapter, an interval of 1000 and a
 * page-click hook. It then creates the banner from the item's banner list. A tap looks up the
 * BannerItem for that page in the view's own data.
 */
package xyz.alvomex.wuster.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zhpan.bannerview.BannerViewPager;

import home.BannerItem;
import home.ClickableItemBinder;
import home.WebBanner;

import list.BannerImageAdapter;

import xyz.alvomex.wuster.R;

public class WebBannerBinder extends ClickableItemBinder<WebBanner, WebBannerBinder.BannerViewHolder> {

    /**
     * Supplied by the host and passed to every banner view, tying each banner to that lifecycle.
     */
    public final Lifecycle lifecycle;
    public OnBannerClickListener listener;

    public WebBannerBinder(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BannerViewHolder(inflateAdapterView(viewGroup, R.layout.item_banner));
    }

    /**
     * Reads the clicked BannerItem back from the banner view's data by page position rather than
     * from the WebBanner, and does nothing without a listener.
     */
    private void handleBannerClick(BannerViewHolder holder, WebBanner item, View view, int position) {
        if (listener != null) {
            BannerItem bannerItem = holder.getBannerView().getData().get(position);
            listener.onBannerClick(item, bannerItem, position);
        }
    }

    @Override
    public void convert(BannerViewHolder holder, WebBanner webBanner) {

        // create() comes last in the chain, after the adapter, interval and click hook are set,
        // and hands over the item's banner list.
        holder.getBannerView()
                .setLifecycleRegistry(lifecycle)
                .setAdapter(new BannerImageAdapter())
                .setInterval(1000)
                .setOnPageClickListener((view, position) -> handleBannerClick(holder, webBanner, view, position))
                .create(webBanner.getBannerList());

    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public static class BannerViewHolder extends BaseViewHolder {

        public final BannerViewPager<BannerItem> bannerView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.bannerView);
        }

        public BannerViewPager<BannerItem> getBannerView() {
            return bannerView;
        }

    }

    public interface OnBannerClickListener {

        void onBannerClick(WebBanner webBanner, BannerItem item, int position);

    }
}
