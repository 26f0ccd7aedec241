package home;

/**
 * 首页功能栏
 */
public class FunctionItem extends HomeItem {

  public int iconRes;
  public String label;

  public FunctionItem(int iconRes, String label) {
    // Defaults spanSize to 1. The delegated constructor already sets both fields.
    this(iconRes, label, 1);

    this.iconRes = iconRes;
    this.label = label;
  }

  public FunctionItem(int iconRes, String label, int spanSize) {
    super(spanSize);

    this.iconRes = iconRes;
    this.label = label;
  }

  @Override
  public int getItemType() {
    return HomeItem.TYPE_FUNCTION;
  }
}
