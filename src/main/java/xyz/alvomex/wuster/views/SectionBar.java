/*
 * Draws the narrow column beside a timetable grid: six rows, each covering two class sections,
 * labelled either with start and end clock times or with section numbers. getSectionTimes supplies
 * a 24-entry table of HHMM integers for the chosen campus, formatTimeLabels turns it into "H:MM"
 * strings on each campus change, and onDraw reads those labels by row index. currentWeek holds the
 * row to paint in the accent colour, taken from getCurrentSchedulePosition when
 * setCurrentWeek(true) is called. The bar width switches between a wide and a narrow value with
 * timeVisible, and a linked WeekBar is given the same width so the two line up.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.support.DateUtils;
import app.support.DisplayUtils;

import java.util.Calendar;
import java.util.Locale;

import xyz.alvomex.wuster.R;

public class SectionBar extends View {
    public TextPaint sectionPaint;
    public TextPaint timePaint;
    public Paint linePaint;
    public float barWidth;
    public float narrowWidth;
    public float wideWidth;
    public float rowHeight;
    public int normalColor;
    public int accentColor;
    public float sectionTextSize;
    public float timeTextSize;
    /**
     * campus 0 selects the first value of each ternary in getSectionTimes; currentWeek holds a row
     * number from 1 to 6, and 0 highlights no row.
     */
    public int campus = 0, currentWeek = 0;
    public String[] timeLabels;
    public WeekBar weekBar;

    public boolean timeVisible = true;

    public SectionBar(Context context) {
        this(context, null);
    }

    public SectionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        // Labels start out for campus 0, matching the field's default; setCampus rebuilds them.
        timeLabels = formatTimeLabels(0);
    }

    /**
     * Entries come in start/end pairs, four per drawn row: for row 1, index 0 is its first start
     * and index 3 its last end. Only the first eight entries differ by campus; campus 0 gets the
     * first value of each ternary and any other campus gets the second.
     */
    public int[] getSectionTimes(int campus) {
        int[] sectionTimes = new int[24];
        boolean isSouth = campus == 0;
        sectionTimes[0] = isSouth ? 820 : 800;
        sectionTimes[1] = isSouth ? 905 : 845;
        sectionTimes[2] = isSouth ? 915 : 855;
        sectionTimes[3] = isSouth ? 1000 : 940;
        sectionTimes[4] = isSouth ? 1015 : 1010;
        sectionTimes[5] = isSouth ? 1100 : 1050;
        sectionTimes[6] = isSouth ? 1110 : 1105;
        sectionTimes[7] = isSouth ? 1155 : 1150;
        sectionTimes[8] = 1400;
        sectionTimes[9] = 1445;
        sectionTimes[10] = 1455;
        sectionTimes[11] = 1540;
        sectionTimes[12] = 1555;
        sectionTimes[13] = 1640;
        sectionTimes[14] = 1650;
        sectionTimes[15] = 1735;
        sectionTimes[16] = 1900;
        sectionTimes[17] = 1945;
        sectionTimes[18] = 1955;
        sectionTimes[19] = 2040;
        sectionTimes[20] = 2050;
        sectionTimes[21] = 2135;
        sectionTimes[22] = 2145;
        sectionTimes[23] = 2230;
        return sectionTimes;
    }

    public String[] formatTimeLabels(int campus) {
        String[] timeLabels = new String[24];
        int[] sectionTimes = getSectionTimes(campus);
        for (int i = 0; i < sectionTimes.length; i++) {
            String time = String.valueOf(sectionTimes[i]);
            // Splits off the last two digits as minutes, so 820 becomes "8:20" and 1400 becomes
            // "14:00"; every table value has at least three digits.
            timeLabels[i] = time.substring(0, time.length() - 2) + ":" + time.substring(time.length() - 2);
        }
        return timeLabels;
    }

    public final void initPaints() {
        normalColor = getResources().getColor(R.color.primaryText);
        accentColor = getResources().getColor(R.color.colorAccent);
        // Row height in pixels, 116 dp plus 4 px, shared by onDraw and onMeasure.
        rowHeight = DisplayUtils.dp2px(getContext(), 116) + 4;
        narrowWidth = DisplayUtils.dp2px(getContext(), 24);
        wideWidth = DisplayUtils.dp2px(getContext(), 34);
        // timeVisible is already true here because field initializers run before the constructor
        // body, so the bar starts wide.
        barWidth = timeVisible ? wideWidth : narrowWidth;
        sectionTextSize = DisplayUtils.sp2px(getContext(), 12);
        timeTextSize = DisplayUtils.sp2px(getContext(), 10);
        sectionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        sectionPaint.setTextAlign(Paint.Align.CENTER);
        sectionPaint.setTextSize(sectionTextSize);
        sectionPaint.setColor(normalColor);
        timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(timeTextSize);
        timePaint.setColor(normalColor);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0x50FFFFFF);
    }

    public int getCampus() {
        return campus;
    }

    public int getCurrentSchedulePosition() {
        // Reads the local time as an HHMM integer (09:30 becomes 930) so it can be compared
        // directly with the table values.
        long t = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
        String timeString = DateUtils.formatMillis(t, "HHmm");
        int time = Integer.parseInt(timeString);
        int[] times = getSectionTimes(campus);
        // Each pair of periods maps to one drawn row, which is why two checks return the same
        // number. A time in a break, such as 9:10 on campus 0 (after 905, before 915), or outside
        // all periods returns 0, so no row is highlighted.
        if (times[0] <= time && time <= times[1]) return 1;
        if (times[2] <= time && time <= times[3]) return 1;
        if (times[4] <= time && time <= times[5]) return 2;
        if (times[6] <= time && time <= times[7]) return 2;
        if (times[8] <= time && time <= times[9]) return 3;
        if (times[10] <= time && time <= times[11]) return 3;
        if (times[12] <= time && time <= times[13]) return 4;
        if (times[14] <= time && time <= times[15]) return 4;
        if (times[16] <= time && time <= times[17]) return 5;
        if (times[18] <= time && time <= times[19]) return 5;
        if (times[20] <= time && time <= times[21]) return 6;
        if (times[22] <= time && time <= times[23]) return 6;
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows are laid top to bottom: row 1 starts at y = 5, and each later row starts rowHeight
        // + 9 px below the previous one, since width carries the previous row's end plus 4 and
        // border adds 5 again.
        int border = 5;
        int width = 0;
        for (int i = 1; i <= 6; i++) {
            int color = (i == currentWeek) ? accentColor : normalColor;
            timePaint.setColor(color);
            sectionPaint.setColor(color);
            float base = width + border;
            // topTextBase is the row's midpoint less 2 px; it ends the upper half, and the lower
            // half starts 4 px further down.
            float topTextBase = base + rowHeight / 2 - 2;
            float bottomLineTop = topTextBase + 4;
            float bottomLineBase = base + rowHeight;
            // With times shown the background rectangle spans the whole row; otherwise it covers
            // only the upper half, and the lower half gets its own rectangle below, leaving a
            // visible gap.
            canvas.drawRect(0, base, barWidth, timeVisible ? base + rowHeight : topTextBase, linePaint);
            float textSize = timeVisible ? timeTextSize : sectionTextSize;
            // Pivots approximate vertical centring: the baseline sits halfway between the box
            // edges, pushed down by half the text size.
            float topPivot = (base + topTextBase + textSize) / 2;
            float bottomPivot = (bottomLineTop + bottomLineBase + textSize) / 2;
            float x = barWidth / 2;
            // Row i shows the start label at index 4i-4 and the end label at 4i-1, e.g. row 2
            // shows "10:15" and "11:55" on campus 0; with times hidden it shows section numbers
            // 2i-1 and 2i, so 3 and 4.
            canvas.drawText(timeVisible ? timeLabels[4 * i - 4] : String.valueOf(2 * i - 1), x, topPivot, timeVisible ? timePaint : sectionPaint);
            if (timeVisible) {
                // A "|" glyph is drawn at the row's centre as a separator between the two times.
                float barlinePivot = (base * 2 + rowHeight + sectionTextSize) / 2;
                canvas.drawText("|", x, barlinePivot, sectionPaint);
            } else {
                canvas.drawRect(0, bottomLineTop, barWidth, bottomLineBase, linePaint);
            }
            canvas.drawText(timeVisible ? timeLabels[4 * i - 1] : String.valueOf(2 * i), x, bottomPivot, timeVisible ? timePaint : sectionPaint);
            width = (int) (base + (rowHeight + 4));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints: width follows the current mode and height is six row
        // heights plus 48 px.
        setMeasuredDimension((int) barWidth, 48 + (int) rowHeight * 6);
    }

    public void setCampus(int campus) {
        this.campus = campus;
        // Labels are rebuilt here because onDraw only reads the cached array.
        timeLabels = formatTimeLabels(campus);
        postInvalidate();
    }

    public void setCurrentWeek(boolean activated) {
        // Passing false sets 0, which matches no row, so every row is drawn in the normal colour.
        currentWeek = activated ? getCurrentSchedulePosition() : 0;
        postInvalidate();
    }

    public void setTimeVisible(boolean visible) {
        this.timeVisible = visible;
        // requestLayout is needed as well as a redraw because onMeasure reports barWidth as the
        // view's width.
        this.barWidth = visible ? wideWidth : narrowWidth;
        if (weekBar != null) weekBar.setIconWidth(this.barWidth);
        postInvalidate();
        requestLayout();
    }

    /**
     * The WeekBar must be non-null; it is stored so later setTimeVisible calls keep its icon width
     * equal to this bar's width.
     */
    public void setupWeekBar(WeekBar week) {
        weekBar = week;
        weekBar.setIconWidth(barWidth);
    }
}
