/*
 * Models one course score as parsed from JSON, and supplies what the score list needs: semester
 * and year comparisons for grouping, a tag naming the group, a Sorter for ordering by score and a
 * binder for the row. The tag is transient, so parsing never sets it, and it stays null until
 * setTag is called.
 */
package xyz.alvomex.wuster.bean;

import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Comparator;

import home.ClickableItemBinder;
import home.TaggedItem;
import xyz.alvomex.wuster.R;

/**
 * The score of one course in one semester. The semester reads like "2020-2021-1", whose first nine
 * characters are the academic year. tag is the section that the score list shows it under.
 */
public class ScoreItem extends TaggedItem {

    private String name, semester, mark, hour, attribute, testStatus, reviewSemester;
    private float score, gradePoint, credit;
    private boolean minor;
    private transient String tag;

    /**
     * True when both are of the same semester.
     */
    public boolean compareSemester(ScoreItem other) {
        // This item's semester must not be null, or this throws NullPointerException. A null
        // semester on other simply compares unequal.
        return semester.equals(other.semester);
    }

    /**
     * True when both are of the same academic year.
     */
    public boolean compareYear(ScoreItem other) {
        // Compares the first nine characters: "2020-2021-1" and "2020-2021-2" share "2020-2021"
        // and match. A semester shorter than nine characters throws
        // StringIndexOutOfBoundsException.
        return semester.substring(0, 9).equals(other.semester.substring(0, 9));
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getSemester() {
        return semester;
    }

    public float getScore() {
        return score;
    }

    public String getMark() {
        return mark;
    }

    public float getGradePoint() {
        return gradePoint;
    }

    public float getCredit() {
        return credit;
    }

    public String getHour() {
        return hour;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public String getReviewSemester() {
        return reviewSemester;
    }

    /**
     * A score of the minor degree.
     */
    public boolean isMinor() {
        return minor;
    }

    /**
     * Orders scores by score, highest first unless ascending.
     */
    public static class Sorter implements Comparator<TaggedItem> {

        private final boolean ascending;

        public Sorter(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(TaggedItem a, TaggedItem b) {
            // Casts both items to ScoreItem, so the list being sorted must hold only scores. Equal
            // scores compare as 0.
            int c = Float.compare(((ScoreItem) a).getScore(), ((ScoreItem) b).getScore());
            // With ascending false the sign is flipped, so a score of 90 sorts before 75.
            return ascending ? c : -c;
        }
    }

    /**
     * A score in the score list: course, mark, credit and grade point.
     */
    public static class ScoreItemBinder extends ClickableItemBinder<ScoreItem, BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.item_score);
        }

        @Override
        public void convert(BaseViewHolder holder, ScoreItem item) {
            holder.setText(R.id.tvScoreName, item.getName());
            holder.setText(R.id.tvScoreMark, item.getMark());
            // The credit and the grade point fill the format arguments of score_credit_point, in
            // that order.
            holder.setText(R.id.tvScoreCredit, holder.itemView.getResources()
                    .getString(R.string.score_credit_point, item.getCredit(), item.getGradePoint()));
        }
    }
}
