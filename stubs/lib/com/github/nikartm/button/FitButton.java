package com.github.nikartm.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for FitButton (com.github.nikartm.button, not served here): an icon and a text. */
public class FitButton extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public FitButton(Context context) {
        this(context, null);
    }

    /**
     * The layout attributes of the library's FitButton, such as its text and icon, aren't read
     * here. Only setText, setIcon and setIconColor fill the button.
     */
    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        icon = new ImageView(context);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        text.setPadding(size / 4, 0, 0, 0);
        addView(text);
        setClickable(true);
    }

    public FitButton setText(String value) {
        text.setText(value);
        return this;
    }

    public FitButton setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        return this;
    }

    public FitButton setIconColor(int color) {
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }
}
