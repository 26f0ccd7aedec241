/*
 * A bare View whose shorter constructors fill in null or zero and chain to the four-argument View
 * constructor, which then calls initView. initView has an empty body, so the view adds no drawing
 * or state of its own.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IconButton extends View {
    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public IconButton(Context context, AttributeSet attr, int defStyle) {
        this(context, attr, defStyle, 0);
    }

    public IconButton(Context context, AttributeSet attr, int defStyle, int defStyleRes) {
        super(context, attr, defStyle, defStyleRes);
        initView();
    }

    public final void initView() {

    }
}
