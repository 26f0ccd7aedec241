/*
 * Shows a timetable as a grid of 42 cards placed by margins inside a FrameLayout, at positions
 * 1..42 laid out row by row, seven to a row. Each position gets its card on first use, and the
 * card is kept in itemHolders. setMap stores a map from position to lessons, fades the view out
 * and, after a delay, applyLessonMap refills every position through updateItem; setSecondLessons
 * then draws other-week lessons in grey into cells that are still free. The occupied array,
 * cleared at each refill, marks cells taken by a lesson or covered by a multi-row span so later
 * updateItem calls skip them. Taps and long presses go to the ScheduleListener.
 */
package xyz.alvomex.wuster.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import app.support.DebouncedClickListener;
import app.support.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.binding.RoomItemBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Lesson;

public class ScheduleView extends FrameLayout {
    public final int maxWeekday = 6;
    public final int daysPerWeek = 7;
    /**
     * Margin on every side of a card, so neighbouring cards are 2 * cellMargin apart.
     */
    public final float cellMargin = DisplayUtils.dp2px(getContext(), 2f);
    public final float cellHeight = DisplayUtils.dp2px(getContext(), 116f);
    /**
     * Cards keyed by position 1..42; a card is reused across refills, never removed.
     */
    public final Map<Integer, ItemHolder> itemHolders = new HashMap<>();
    /**
     * True for a position that shows a lesson or lies under a lesson spanning several rows.
     */
    public final SparseBooleanArray occupied = new SparseBooleanArray();
    /**
     * Card width; it is 0 until onSizeChanged runs, so cards laid out earlier get zero width.
     */
    public float itemWidth;
    /**
     * Lessons by grid position; null means an empty table.
     */
    public Map<Integer, ArrayList<Lesson>> lessonMap;
    public ScheduleListener listener;
    // 非本周的课程，以灰色显示
    public Lesson[] secondLessons;
    /**
     * Set when a refill comes while the view is not shown; onVisibilityChanged then replays
     * setMap.
     */
    public boolean pendingUpdate = false;
    /**
     * True while {@link #applyLessonMap} refills all cells; {@link #applySecondLessons}
     * skips its work in that time and is run again once the refill is done.
     */
    public boolean populating = false;
    /**
     * True until the first setSecondLessons or completed refill; while true, setMap skips the
     * fade-out and waits only 50 ms.
     */
    public boolean initialLoad = true;
    /**
     * The free cell tapped once within the last 1200 ms, or -1.
     */
    public int selectedPosition = -1;

    public ScheduleView(Context context) {
        this(context, null);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
    }

    public Map<Integer, ArrayList<Lesson>> getLessonMap() {
        return lessonMap;
    }

    public void updateItem(int position, List<Lesson> lessons, boolean isNotThisWeek) {
        // Cells already taken or covered by a span are left as they are until occupied is cleared.
        if (occupied.get(position)) return;
        // Non-empty lessons are placed only once a lessonMap is set, since clampSpan reads it.
        if (lessonMap == null && lessons != null && lessons.size() > 0) return;

        ItemHolder itemHolder = itemHolders.get(position);
        if (itemHolder == null) {
            itemHolder = new ItemHolder(FrameLayout.inflate(getContext(), R.layout.item_schedule, null));
            this.addView(itemHolder.binding.cardView);
            itemHolders.put(position, itemHolder);
        }

        if (lessons == null || lessons.size() == 0) {
            itemHolder.binding.cardView.setTag(null);
            // Span 1 shrinks a card that previously held a multi-row lesson back to one row.
            itemHolder.binding.cardView.setLayoutParams(buildLayoutParams(position, 1));
            itemHolder.binding.nameText.setVisibility(View.GONE);
            itemHolder.binding.roomText.setVisibility(View.GONE);
            itemHolder.binding.sizeText.setVisibility(View.GONE);
            itemHolder.binding.flagText.setVisibility(View.GONE);
            itemHolder.binding.cardView.setCardBackgroundColor(Color.TRANSPARENT);
            ItemHolder finalItemHolder1 = itemHolder;
            // First tap shows the add icon for a moment; a second tap on the same cell reports it as free.
            itemHolder.binding.cardView.setOnClickListener(new DebouncedClickListener() {
                // Runs 1200 ms after the first tap; it clears selectedPosition only if it still
                // points at this cell, so a newer selection elsewhere is kept.
                private void resetItemLabel(ItemHolder itemHolder, int position) {
                    if (itemHolder.binding.addIcon.getVisibility() == View.VISIBLE) {
                        if (selectedPosition == position) selectedPosition = -1;

                        itemHolder.binding.addIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClick(View view) {
                    if (listener != null && isClickAllowed()) {
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            finalItemHolder1.binding.addIcon.setVisibility(View.VISIBLE);
                            ItemHolder itemHolder = finalItemHolder1;
                            itemHolder.binding.addIcon.postDelayed(() -> resetItemLabel(itemHolder, position), 1200);
                        } else {
                            listener.onLessonSelected(position, null, true);
                        }
                    }
                }
            });
        } else {
            Lesson tempLesson;
            if (lessons.size() > 1) {
                // With several lessons in one cell, one is picked at random for display and
                // sizeText shows how many there are.
                tempLesson = lessons.get((int) (Math.random() * lessons.size()));
                itemHolder.binding.sizeText.setText(String.valueOf(lessons.size()));
                itemHolder.binding.sizeText.setVisibility(View.VISIBLE);
            } else {
                tempLesson = lessons.get(0);
                itemHolder.binding.sizeText.setVisibility(View.GONE);
            }
            final Lesson finalLesson = tempLesson;
            // The tag is the lesson's own position, which highlightLesson looks up with
            // findViewWithTag.
            itemHolder.binding.cardView.setTag(finalLesson.getPosition());
            // The clamped span is written back into the Lesson, so getSpan on the name line sees
            // the clamped value.
            int span = clampSpan(finalLesson.getPosition(), finalLesson.getSpan());
            finalLesson.setSpan(span);
            itemHolder.binding.cardView.setLayoutParams(buildLayoutParams(position, span));
            itemHolder.binding.nameText.setVisibility(View.VISIBLE);
            itemHolder.binding.roomText.setVisibility(View.VISIBLE);

            itemHolder.binding.nameText.setText(ellipsize(finalLesson.getName(), finalLesson.getSpan()));
            if (isNotThisWeek) {
                int grey = Color.parseColor("#666666");
                itemHolder.binding.roomText.setText("非本周");
                itemHolder.binding.cardView.setCardBackgroundColor(0x80CCCCCC);
                itemHolder.binding.nameText.setTextColor(grey);
                itemHolder.binding.roomText.setTextColor(grey);
                if (finalLesson.getType() == 3) {
                    itemHolder.binding.flagText.setVisibility(View.VISIBLE);
                    itemHolder.binding.flagText.setTextColor(grey);
                    itemHolder.binding.flagText.setBackgroundResource(R.drawable.round_stroke_grey);
                } else {
                    itemHolder.binding.flagText.setVisibility(View.GONE);
                }
            } else {
                itemHolder.binding.roomText.setText(finalLesson.getClassRoom());
                itemHolder.binding.cardView.setCardBackgroundColor(finalLesson.getColor());
                itemHolder.binding.nameText.setTextColor(Color.WHITE);
                itemHolder.binding.roomText.setTextColor(Color.WHITE);
                if (finalLesson.getType() == 3) {
                    itemHolder.binding.flagText.setVisibility(View.VISIBLE);
                    itemHolder.binding.flagText.setTextColor(Color.WHITE);
                    itemHolder.binding.flagText.setBackgroundResource(R.drawable.round_stroke_white);
                } else {
                    itemHolder.binding.flagText.setVisibility(View.GONE);
                }
            }
            // Marks the cell itself; clampSpan has already marked the rows below it.
            occupied.put(position, true);
            itemHolder.binding.cardView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && isClickAllowed())
                        listener.onLessonSelected(position, finalLesson, false);
                }
            });
        }
        // Long presses go to the listener in both the empty and the filled case.
        itemHolder.binding.cardView.setOnLongClickListener(v -> dispatchLongClick(position, v));
        this.requestLayout();
    }

    /**
     * Turns a position into margins; e.g. position 9 gives row ceil(9/7)-1 = 1 and col 8 % 7 = 1.
     * A card of span 2 is 2 * cellHeight + 2 * cellMargin tall, so it also covers the gap between
     * rows.
     */
    public final FrameLayout.LayoutParams buildLayoutParams(int position, int span) {
        int row = (int) Math.ceil(position / (float) daysPerWeek) - 1;
        int col = (position - 1) % daysPerWeek;
        float top = row * (cellHeight + cellMargin * 2) + cellMargin;
        float left = cellMargin + col * (itemWidth + cellMargin * 2);
        int width = (int) itemWidth;
        int height = (int) (cellHeight * span + cellMargin * 2 * (span - 1));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = (int) top;
        layoutParams.leftMargin = (int) left;
        return layoutParams;
    }

    /**
     * Maps today's weekday (Monday 1 to Sunday 7, since DAY_OF_WEEK counts Sunday as 1) into row
     * day-1; e.g. on Wednesday, day 2 gives 14 - 4 = 10, which is row 1, col 2.
     */
    public int getPositionOfDay(int day) {
        int w = Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_WEEK) - 1;
        w = w == 0 ? 7 : w;
        return day * 7 - (7 - w);
    }

    /**
     * One-row names longer than 8 characters are cut; e.g. "ABCDEFGHIJ" becomes "ABCDEFGH…", and
     * multi-row cards keep the full name.
     */
    public final String ellipsize(String name, int span) {
        if (name.length() > 8) {
            if (span > 1) return name;
            // If the 9th character is a full-width closing parenthesis, it is kept and no ellipsis
            // is added.
            if (name.charAt(8) == '）') return name.substring(0, 9);
            return name.substring(0, 8) + "…";
        }
        return name;
    }

    /**
     * Walks the rows below position and marks each as occupied; it stops early at a cell holding
     * more than one lesson. E.g. position 3 with span 3, where cell 10 has two lessons, returns 1.
     */
    public final int clampSpan(int position, int span) {
        if (lessonMap == null) return 0;
        for (int offsetPosition = 1; offsetPosition < span; offsetPosition++) {
            Map<Integer, ArrayList<Lesson>> temp = lessonMap;
            int point = position + offsetPosition * daysPerWeek;
            List<Lesson> tempLesson = temp.get(point);
            occupied.put(point, true);
            if (tempLesson != null && tempLesson.size() > 1) return offsetPosition;
        }
        return span;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The view's own layout params are cast to LinearLayout.LayoutParams, so it must sit
        // directly in a LinearLayout.
        super.onLayout(changed, l, t, r, b);
        ((LinearLayout.LayoutParams) this.getLayoutParams()).bottomMargin = (int) cellMargin;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // e.g. width 700 px with cellMargin 4 px gives itemWidth 100 - 8 = 92.
        super.onSizeChanged(w, h, oldw, oldh);
        // 减去左右所占的空间，就是单元格的宽度
        this.itemWidth = w / (float) daysPerWeek - cellMargin * 2;

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Replays a refill that was deferred because the view was not shown.
        if (pendingUpdate) {
            if (lessonMap != null) {
                setMap(lessonMap);
                pendingUpdate = false;
            }
        }
    }

    // 长按事件交给监听器处理
    private boolean dispatchLongClick(int position, View view) {
        if (listener != null) return listener.onLessonLongPress(position);
        return false;
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * Fades the view out (except on the initial load) and then fills the cells
     * with the given lessons.
     */
    public synchronized void setMap(Map<Integer, ArrayList<Lesson>> lessonMap) {
        this.lessonMap = lessonMap;
        // The animator is created even on the initial load, so applyLessonMap can always receive
        // it.
        ObjectAnimator outAnim = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        if (!initialLoad) {
            outAnim.setDuration(200).start();
        }
        // The 200 ms delay matches the fade, so the cells are refilled while the view is
        // invisible.
        postDelayed(() -> this.applyLessonMap(lessonMap, outAnim), initialLoad ? 50 : 200);
    }

    public void setSecondLessons(Lesson[] secondLessons) {
        this.secondLessons = secondLessons;
        // Applied 50 ms later, after the refill posted by setMap when both are called together.
        postDelayed(() -> this.applySecondLessons(secondLessons), 50);
        initialLoad = false;
    }

    public void scheduleHighlight(int noticeDay, int weekNum, NestedScrollView scrollView) {
        // Only noticeDay 1..6 is highlighted.
        if (noticeDay == 0 || noticeDay > 6) return;
        postDelayed(() -> this.highlightLesson(noticeDay, weekNum, scrollView), 200);
    }

    // 把课程表数据加载到UI
    private void applyLessonMap(Map<Integer, ArrayList<Lesson>> lessonMap, ObjectAnimator outAnim) {
        // A null map also drops the other-week lessons, so none are redrawn over the empty grid.
        if (lessonMap == null) {
            secondLessons = null;
        }

        if (!isShown()) {
            pendingUpdate = true;
        } else {
            // Cleared before the refill so every cell is rebuilt; the positions are filled in
            // ascending order, so a span marks the rows below it before their turn comes.
            occupied.clear();
            populating = true;
            for (int i = 1; i <= 6 * 7; i++) {
                if (lessonMap == null)
                    updateItem(i, null, false);
                else
                    updateItem(i, lessonMap.get(i), false);
            }
            // Put the second lessons back over the refilled cells.
            populating = false;
            // Goes back through setSecondLessons, so the grey lessons are drawn 50 ms later and
            // only into cells left free.
            if (secondLessons != null && secondLessons.length > 0) {
                setSecondLessons(secondLessons);
            }
            // The fade-out only ran when this isn't the initial load.
            if (!initialLoad) {
                // Plays the 1-to-0 fade backwards, bringing alpha back to 1.
                outAnim.reverse();
            }
            initialLoad = false;
        }
    }

    private void applySecondLessons(Lesson[] s) {
        if (s == null) return;
        // Skipped while applyLessonMap refills the cells; it calls setSecondLessons again afterwards.
        if (populating) return;
        // Each lesson is wrapped in a one-element list and drawn greyed; updateItem skips cells
        // already taken by this week's lessons.
        for (Lesson lesson : s) {
            ArrayList<Lesson> lessonList = new ArrayList<>();
            lessonList.add(lesson);
            updateItem(lesson.getPosition(), lessonList, true);
        }
    }

    private void highlightLesson(int noticeDay, int weekNum, NestedScrollView scrollView) {
        System.out.println("noticeLesson");
        if (lessonMap == null || lessonMap.size() == 0) return;
        ArrayList<Lesson> firstLessons = null;
        int day = noticeDay;
        // Searches from noticeDay down to row 6, in today's column, for the first cell with
        // lessons; day stays at that row for the scroll check.
        for (; day <= 6; day++) {
            firstLessons = lessonMap.get(getPositionOfDay(day));
            if (firstLessons != null && firstLessons.size() != 0) break;
        }
        if (firstLessons == null || firstLessons.size() == 0) return;
        // Highlights only if the first lesson is in weekNum.
        if (firstLessons.get(0) != null && firstLessons.get(0).inWeek(weekNum)) {
            View targetView = findViewWithTag(firstLessons.get(0).getPosition());
            if (targetView == null) return;
            // Cards past row 3 are scrolled into view first, with the card's bottom edge as the
            // scroll target.
            if (day > 3) {
                scrollView.post(() -> scrollToViewBottom(scrollView, targetView));
            }
            // Pulses the card's scale through 0.99, 1.2, 0.8 and 1.2, ending at 1 over 800 ms.
            ValueAnimator bounceAnimator = ValueAnimator.ofFloat(0.99f, 1.2f, 0.8f, 1.2f, 1f).setDuration(800);
            bounceAnimator.addUpdateListener(animation -> applyPulseScale(targetView, animation));
            bounceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            bounceAnimator.start();
        }
    }

    private static void applyPulseScale(View targetView, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        targetView.setScaleX(scale);
        targetView.setScaleY(scale);
    }

    private static void scrollToViewBottom(NestedScrollView scrollView, View targetView) {
        scrollView.smoothScrollTo(0, targetView.getBottom());
    }

    /**
     * onLessonSelected gets isFree true and a null lesson only from a second tap on an empty cell;
     * onLessonLongPress returns whether the long press was handled.
     */
    public interface ScheduleListener {
        void onLessonSelected(int position, Lesson lesson, boolean isFree);

        boolean onLessonLongPress(int position);
    }

    /**
     * Binds an inflated card once, so its child views are looked up a single time.
     */
    public static class ItemHolder {
        public RoomItemBinding binding;

        public ItemHolder(View view) {
            binding = RoomItemBinding.bind(view);
        }
    }
}
