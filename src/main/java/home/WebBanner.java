/*
 * Exposes only the banner list; nothing in this class assigns it, so it stays null unless filled
 * from outside.
 */
package home;

import java.util.List;

import xyz.alvomex.wuster.bean.MultiDataEntity;

/**
 * The banner row of a feed (itemType "webBanner"): its pages, each an image and the link it opens.
 */
public class WebBanner extends MultiDataEntity {

    private List<BannerItem> bannerList;

    public List<BannerItem> getBannerList() {
        return bannerList;
    }
}
