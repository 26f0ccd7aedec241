/*
 * CustomClickableSpan.onClick casts the view to TextView and passes itself.
 */
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;

/** Stand-in for SimplifySpan's OnClickableSpanClickListener: a click on a clickable unit. */
public interface OnClickableSpanClickListener {
    void onClick(TextView tv, CustomClickableSpan clickableSpan);
}
