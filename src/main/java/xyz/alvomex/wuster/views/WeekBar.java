/*
 * Draws a one-week header bar: a left box with the month number, then seven day columns in which
 * vacation days merge into wider cells. Callers set the week through setWeekStart and the vacation
 * list through setVacations, in either order, since the vacation map is built once both a list and
 * a nonzero week start exist. buildVacationMap keys vacations by the millis of their first day,
 * updateCells walks the week turning those into DayCell spans and weekday labels, and onDraw lays
 * them out with the cellWidth that onMeasure derives. A linked SectionBar is told whether any cell
 * covers the current time.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Vacation;

public class WeekBar extends View {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    public final String[] weekdayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    /**
     * Weekday names of the seven columns in display order, filled by updateCells from the week's
     * first day and read by column index in onDraw.
     */
    public final String[] dayLabels = new String[7];
    /**
     * Spans covering the week left to right; updateCells clips a vacation span that would run past
     * the seventh column.
     */
    public final ArrayList<DayCell> cells = new ArrayList<>();
    public String monthText = "1";
    public TextPaint headerPaint;
    public TextPaint normalTextPaint;
    public TextPaint vacationTextPaint;
    public Paint backgroundPaint;
    /**
     * Zero means no week chosen yet; buildVacationMap and setVacations skip building the map while
     * it stays zero.
     */
    public long weekStartDate = 0L;
    /**
     * The month start passed to setWeekStart, returned by getBeginDate and not used in drawing.
     */
    public long beginDate;
    public float barHeight;
    public float iconWidth;
    public float cellWidth;
    public int accentColor;
    public int highlightTextColor;
    public int barColor;
    public int textColor;
    public int primaryColor;
    public WeekBar(Context context) {
        this(context, null);
    }

    public WeekBar(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public WeekBar(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaints();
    }

    private void setBeginDate(long beginDate) {
        this.weekStartDate = beginDate;
        // The map holds this week's vacations, so it is rebuilt for each week.
        buildVacationMap();
        updateCells();
        postInvalidate();
    }

    /**
     * Runs from the constructor, so the updateCells call here builds cells for weekStartDate 0
     * with no vacation map, until a week is set.
     */
    public final void initPaints() {
        float normalFontSize = DisplayUtils.sp2px(getContext(), 12.0F);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0x50000000);
        headerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setTextSize(normalFontSize);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setFakeBoldText(true);
        normalTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setTextSize(normalFontSize);
        normalTextPaint.setTextAlign(Paint.Align.CENTER);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        vacationTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        vacationTextPaint.setTextSize(normalFontSize);
        vacationTextPaint.setTextAlign(Paint.Align.CENTER);
        vacationTextPaint.setColor(primaryColor);

        // The bar is 42dp high and the month box 34dp wide; cellWidth is derived from iconWidth in
        // onMeasure.
        barHeight = DisplayUtils.dp2px(getContext(), 42.0F);
        iconWidth = DisplayUtils.dp2px(getContext(), 34.0F);
        accentColor = getResources().getColor(R.color.colorAccent);
        barColor = 0x50FFFFFF;
        highlightTextColor = 0xFFFFFFFF;
        textColor = getResources().getColor(R.color.primaryText);
        updateCells();
    }

    public void setWeekStart(long monthBeginDate, int week) {
        this.beginDate = monthBeginDate;
        // week is multiplied by one day's millis, so week 7 puts the start seven days after
        // monthBeginDate.
        setBeginDate(monthBeginDate + week * 86400000L);
    }

    /**
     * Keys each vacation by the millis of its first day inside the week, so updateCells finds it
     * by exact match with the time its calendar walk reaches.
     */
    public final void buildVacationMap() {
        if (vacations == null) return;
        if (weekStartDate == 0) return;
        vacationByDate = new HashMap<>();
        int i = 0;
        for (Vacation vacation : vacations) {
            // A vacation that ended before this week takes none of its days.
            if (vacation.getEndDateLong() < weekStartDate) continue;
            // A vacation that started before this week is clipped to begin at the week start
            if (vacation.getBeginDateLong() < weekStartDate && vacation.getEndDateLong() >= weekStartDate) {
                Vacation newVacation = new Vacation();
                // Example: a vacation ending two days after weekStartDate gives 2 + 1 = 3 days,
                // covering the first three columns.
                int day = (int) ((vacation.getEndDateLong() - weekStartDate) / 86400000) + 1;
                newVacation.setDay(day);
                newVacation.setName(vacation.getName());
                newVacation.setBeginDate(vacation.getBeginDate());
                vacationByDate.put(weekStartDate, newVacation);
                // i counts the days already placed; once it reaches seven no further vacations are
                // added.
                i += day;
            } else {
                i += vacation.getDay();
                vacationByDate.put(vacation.getBeginDateLong(), vacation);
            }
            if (i >= 7) break;
        }
        updateCells();
        postInvalidate();
    }

    public final void updateCells() {
        cells.clear();
        // Whatever the locale, DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching
        // weekdayNames.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(weekStartDate);
        for (int i = 0; i < 7; i++) {
            dayLabels[i] = weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The label loop moved the calendar seven days ahead, so it is reset before the month text
        // and the cell walk.
        calendar.setTimeInMillis(weekStartDate);
        monthText = String.valueOf(calendar.get(Calendar.MONTH) + 1);

        final long now = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
        boolean currentFound = false;
        // i is the 1-based column of the current day and advances by each cell's span, so a span
        // ending on column 7 leaves i at 8 and ends the loop.
        for (int i = 1; i <= 7; ) {
            DayCell dayCell;
            if (vacationByDate != null && vacationByDate.get(calendar.getTimeInMillis()) != null) {
                Vacation vacation = vacationByDate.get(calendar.getTimeInMillis());
                int day = vacation.getDay();
                i += vacation.getDay();
                // Clip a vacation that runs past the end of the week
                if (i > 8) {
                    // Example: a 4-day vacation found at column 6 gives i = 10, so day = 4 - 2 =
                    // 2, covering columns 6 and 7.
                    day -= i - 8;
                }
                // A vacation is highlighted while now lies between its start and one day after its
                // end date.
                boolean w = vacation.getBeginDateLong() <= now && vacation.getEndDateLong() + 86400000L >= now;
                if (w && !currentFound) currentFound = true;
                dayCell = new DayCell(day, vacation.getName(), true)
                        .setHighlighted(w);
                cells.add(dayCell);
                // Advancing by the clipped span puts the next lookup on the day after this cell.
                calendar.add(Calendar.DAY_OF_MONTH, day);
            } else {
                // A single day is highlighted when now falls within the 24 hours from its start
                // millis.
                boolean w = calendar.getTimeInMillis() <= now && now <= calendar.getTimeInMillis() + 86400000L;
                if (w && !currentFound) currentFound = true;
                dayCell = new DayCell(1, DateUtils.formatMillis(calendar.getTimeInMillis(), "M/d"), false)
                        .setHighlighted(w);
                cells.add(dayCell);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                ++i;
            }
        }
        // currentFound is true when any cell of this week was highlighted.
        if (sectionBar != null) {
            sectionBar.setCurrentWeek(currentFound);
        }
    }

    public long getBeginDate() {
        return beginDate;
    }

    public SectionBar sectionBar;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells == null) return;
        // The month box comes first: month number above the diagonal on the left, the month
        // character below it on the right.
        backgroundPaint.setColor(barColor);
        canvas.drawRect(0, 0, iconWidth, barHeight, backgroundPaint);
        headerPaint.setStrokeWidth(3);
        headerPaint.setColor(textColor);
        // Diagonal from a quarter in from the bottom left to a quarter in from the top right of
        // the box.
        canvas.drawLine(iconWidth / 4, barHeight - barHeight / 4, iconWidth - iconWidth / 4, barHeight / 4, headerPaint);
        canvas.drawText(monthText, iconWidth / 2 - headerPaint.getTextSize() / 2, barHeight / 2 - 10, headerPaint);
        canvas.drawText("月", iconWidth / 2 + headerPaint.getTextSize() / 2, barHeight / 2 + headerPaint.getTextSize(), headerPaint);
        float startX = iconWidth;
        float weekDayTextStartX = iconWidth + cellWidth / 2;
        float weekDayTextStartY = barHeight / 2 - 5;
        float dateTextStartY = barHeight / 2 + normalTextPaint.getTextSize() + 5;
        int seek = 0;
        // The shared paints are recoloured before each cell is drawn, so every cell's colours
        // follow only its own highlighted flag.
        for (DayCell cell : cells) {
            if (cell == null) break;
            backgroundPaint.setColor(cell.highlighted ? accentColor : barColor);
            int textColor = cell.highlighted ? highlightTextColor : WeekBar.this.textColor;
            normalTextPaint.setColor(textColor);
            headerPaint.setColor(textColor);
            vacationTextPaint.setColor(cell.highlighted ? highlightTextColor : primaryColor);
            canvas.drawRect(startX, 0, startX + cell.days * cellWidth, barHeight, backgroundPaint);
            // The label is centred over the whole span; vacation cells use the primary colour
            // unless highlighted.
            canvas.drawText(cell.label, (startX + startX + cell.days * cellWidth) / 2, dateTextStartY, cell.current ? vacationTextPaint : normalTextPaint);
            startX += cell.days * cellWidth;
            // Weekday names are drawn per covered column, seek carrying the column index across
            // cells, so a 3-day vacation still shows three names.
            for (int i = 1; i <= cell.days; i++) {
                canvas.drawText(dayLabels[seek], weekDayTextStartX, weekDayTextStartY, headerPaint);
                weekDayTextStartX += cellWidth;
                seek++;
            }
        }
    }

    public float measuredWidth;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        // Example: width 1080 and iconWidth 102 give cellWidth 139.71; the height is forced to
        // barHeight whatever the spec asks.
        cellWidth = (measuredWidth - iconWidth) / 7;
        setMeasuredDimension((int) measuredWidth, (int) barHeight);
    }

    public void setIconWidth(float iconWidth) {
        // Only a redraw is posted; cellWidth is derived from iconWidth in onMeasure.
        this.iconWidth = iconWidth;
        postInvalidate();
    }

    public List<Vacation> vacations;
    /**
     * Filled by buildVacationMap; null before the first build and after setVacations(null).
     */
    public HashMap<Long, Vacation> vacationByDate;

    public void setVacations(List<Vacation> vacations) {
        this.vacations = vacations;
        // A null list drops the map and rebuilds the cells as single dated days.
        if (vacations == null) {
            vacationByDate = null;
            updateCells();
            postInvalidate();
            return;
        }
        // With no week set yet, the map is built later when setBeginDate runs.
        if (weekStartDate != 0L) {
            buildVacationMap();
        }
    }

    public void setupSectionBar(SectionBar sectionBar) {
        // The link runs both ways; every updateCells afterwards reports the current-week flag to
        // this bar.
        this.sectionBar = sectionBar;
        this.sectionBar.setupWeekBar(this);
    }

    /**
     * One span of consecutive columns: a single date or a vacation.
     */
    public static class DayCell {
        public int days;
        public String label;
        /**
         * True for vacation cells, which onDraw labels with vacationTextPaint.
         */
        public boolean current;
        public boolean highlighted = false;

        public DayCell(int days, String label, boolean current) {
            this.days = days;
            this.label = label;
            this.current = current;
        }

        /**
         * Returns this so it can be chained onto the constructor.
         */
        public DayCell setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }
    }
}
