package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import xyz.alvomex.wuster.R;

/**
 * Stand-in for SuperTextView (com.allen.library, not served here): a settings row with a left
 * icon, a left text, a right text and, with sRightViewType="switchBtn", a switch at the end.
 * Layout attributes: sLeftTextString, sRightTextString, sLeftIconRes, sRightViewType,
 * sSwitchIsChecked.
 */
public class SuperTextView extends LinearLayout {
    private final ImageView leftIcon;
    private final TextView leftText;
    private final TextView rightText;
    private Switch switchView;
    private ImageView rightIcon;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(15);
        setPadding(pad, dp(12), pad, dp(12));
        leftIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(22), dp(22));
        iconParams.setMarginEnd(dp(10));
        addView(leftIcon, iconParams);
        leftText = text(context, 15, 0xFF373737);
        addView(leftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightText = text(context, 13, 0xFF999999);
        addView(rightText);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        leftText.setText(a.getString(R.styleable.SuperTextView_sLeftTextString));
        rightText.setText(a.getString(R.styleable.SuperTextView_sRightTextString));
        // Always 0 in this stub; in SimplifySpan the text's colour, size, style, underline,
        // strike-through, bold and italic are set on the unit and returned from these getters.
        setLeftIcon(a.getResourceId(R.styleable.SuperTextView_sLeftIconRes, 0));
        if (a.getInt(R.styleable.SuperTextView_sRightViewType, 0) == 1) {
            getSwitch().setChecked(a.getBoolean(R.styleable.SuperTextView_sSwitchIsChecked, false));
        }
        a.recycle();
        setClickable(true);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine();
        return view;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightText.setText(text);
        return this;
    }

    public String getRightString() {
        return rightText.getText().toString();
    }

    public SuperTextView setRightTextColor(int color) {
        rightText.setTextColor(color);
        return this;
    }

    /** A resource id of 0 hides the icon. */
    public SuperTextView setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(resId == 0 ? GONE : VISIBLE);
        return this;
    }

    /** The icon after the right text, added the first time it is set; 0 hides it. */
    public SuperTextView setRightIcon(int resId) {
        if (rightIcon == null) {
            rightIcon = new ImageView(getContext());
            LayoutParams params = new LayoutParams(dp(22), dp(22));
            params.setMarginStart(dp(8));
            addView(rightIcon, params);
        }
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(resId == 0 ? GONE : VISIBLE);
        return this;
    }

    /** The row's switch, added at the end the first time it is asked for. */
    public Switch getSwitch() {
        if (switchView == null) {
            switchView = new Switch(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginStart(dp(8));
            addView(switchView, params);
        }
        return switchView;
    }

    public boolean getSwitchIsChecked() {
        return getSwitch().isChecked();
    }

    public SuperTextView setSwitchIsChecked(boolean checked) {
        getSwitch().setChecked(checked);
        return this;
    }
}
