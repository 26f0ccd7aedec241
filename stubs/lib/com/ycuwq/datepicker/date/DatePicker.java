package com.ycuwq.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Stand-in for ycuwq's DatePicker view (not served here): year, month and day wheels that hold a
 * date kept between the min and max dates; months are 1-12 and the day wheel follows the month's
 * length. It starts at today.
 */
public class DatePicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addWheel(context);
        monthPicker = addWheel(context);
        dayPicker = addWheel(context);
        min.set(1900, Calendar.JANUARY, 1);
        max.set(2100, Calendar.DECEMBER, 31);
        NumberPicker.OnValueChangeListener listener = (picker, oldValue, newValue) ->
                setDate(getYear(), getMonth(), getDay(), false);
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), false);
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setMinDate(long millis) {
        min.setTimeInMillis(millis);
        setDate(getYear(), getMonth(), getDay(), false);
    }

    public void setMaxDate(long millis) {
        max.setTimeInMillis(millis);
        setDate(getYear(), getMonth(), getDay(), false);
    }

    /** month is 1-12; a date outside the range is moved to its nearest end. */
    public void setDate(int year, int month, int day, boolean smoothScroll) {
        // smoothScroll is ignored, so the wheels jump to the new date instead of scrolling to it
        // as the library's wheels do.
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        date.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(day, 1), date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (date.before(startOfDay(min))) date = startOfDay(min);
        if (date.after(max)) date = startOfDay(max);
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH) + 1;
        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), y);
        setRange(monthPicker, y == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1,
                y == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12, m);
        boolean minMonth = y == min.get(Calendar.YEAR) && m == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = y == max.get(Calendar.YEAR) && m == max.get(Calendar.MONTH) + 1;
        setRange(dayPicker, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : date.getActualMaximum(Calendar.DAY_OF_MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    private static void setRange(NumberPicker picker, int from, int to, int value) {
        // The old range may not hold the new bounds, so widen it first.
        picker.setMinValue(Math.min(from, picker.getMinValue()));
        picker.setMaxValue(Math.max(to, picker.getMaxValue()));
        picker.setValue(value);
        picker.setMinValue(from);
        picker.setMaxValue(to);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** 1-12. */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }
}
