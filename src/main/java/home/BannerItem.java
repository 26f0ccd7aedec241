/*
 * Serializable banner entry; the stored image URL goes through ApiUtils.toPreviewUrl on every
 * read.
 */
package home;

import app.support.ApiUtils;

import java.io.Serializable;

/**
 * 顶部轮播图 Item
 */
public class BannerItem implements Serializable {

  private String imageUrl;

  private String intentUrl;

  public String getImageUrl() {
    return ApiUtils.toPreviewUrl(imageUrl);
  }

  public String getIntentUrl() {
    return intentUrl;
  }
}
