/*
 * CustomClickableSpan.setPressed calls this with its unit's press colour.
 */
package cn.iwgang.simplifyspan.other;

/** Stand-in for SimplifySpan's OnClickStateChangeListener: follows a clickable unit's press. */
public interface OnClickStateChangeListener {
    void onStateChange(boolean isSelected, int pressBgColor);
}
