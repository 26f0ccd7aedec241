/*
 * Icon-and-text entity whose equals always returns false, so an instance is not even equal to
 * itself.
 */
package home;

import xyz.alvomex.wuster.bean.MultiDataEntity;

public class IconTextItem extends MultiDataEntity {

  public String iconUrl;
  public String text;

  public String getIconUrl() {
    return iconUrl;
  }

  public String getText() {
    return text;
  }

  @Override
  public boolean equals(Object o) {
    return false;
  }

}
