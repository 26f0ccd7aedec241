package cn.iwgang.simplifyspan.unit;

import android.widget.TextView;

import java.util.List;

import cn.iwgang.simplifyspan.other.OnClickStateChangeListener;
import cn.iwgang.simplifyspan.other.OnClickableSpanClickListener;

/**
 * Stand-in for SimplifySpan's SpecialClickableUnit: the clickable part of the text in a TextView,
 * its colours when normal and pressed, and the image and label spans inside it that follow its
 * pressed state. Pressing shows a light grey background unless setPressBgColor(0).
 */
public class SpecialClickableUnit extends BaseSpecialUnit {
    private final TextView curTextView;
    private final OnClickableSpanClickListener onClickListener;
    private List<OnClickStateChangeListener> onClickStateChangeListeners;
    private int normalTextColor;
    private int normalBgColor;
    private int pressBgColor = 0x22000000;

    public SpecialClickableUnit(TextView curTextView, OnClickableSpanClickListener onClickListener) {
        super(null);
        this.curTextView = curTextView;
        this.onClickListener = onClickListener;
    }

    public TextView getCurTextView() {
        return curTextView;
    }

    public OnClickableSpanClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getNormalBgColor() {
        return normalBgColor;
    }

    public SpecialClickableUnit setNormalBgColor(int normalBgColor) {
        this.normalBgColor = normalBgColor;
        return this;
    }

    public int getNormalTextColor() {
        return normalTextColor;
    }

    public SpecialClickableUnit setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        return this;
    }

    public int getPressBgColor() {
        return pressBgColor;
    }

    public SpecialClickableUnit setPressBgColor(int pressBgColor) {
        this.pressBgColor = pressBgColor;
        return this;
    }

    public List<OnClickStateChangeListener> getOnClickStateChangeListeners() {
        return onClickStateChangeListeners;
    }

    public void setOnClickStateChangeListeners(List<OnClickStateChangeListener> listeners) {
        onClickStateChangeListeners = listeners;
    }
}
