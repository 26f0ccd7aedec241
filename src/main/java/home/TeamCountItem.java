/*
 * Team summary entity with avatar list and titles; equals always returns false.
 */
package home;

import java.util.List;

import xyz.alvomex.wuster.bean.MultiDataEntity;

public class TeamCountItem extends MultiDataEntity {

  public List<String> avatars;
  public String subTitle, title;

  @Override
  public boolean equals(Object obj) {
    return false;
  }
}
