/*
 * Immutable semester summary (name, lesson count, GPA, average). It is a tagged entry whose tag is
 * the semester name. The nested binder fills the item_score_section layout from it, using
 * three-digit DecimalUtils formatting for GPA and average.
 */
package home;

import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.support.DecimalUtils;

import xyz.alvomex.wuster.R;

/**
 * 学期
 */
public class SemesterItem extends TaggedItem {

  public final String semester;
  public final int lessonCount;
  public final float gpa;
  public final float average;

  public SemesterItem(String name, int count, float GPA, float Average) {
    this.semester = name;
    this.lessonCount = count;
    this.gpa = GPA;
    this.average = Average;
  }

  public float getAverage() {
    return average;
  }

  public int getLessonCount() {
    return lessonCount;
  }

  public float getGpa() {
    return gpa;
  }

  public String getSemester() {
    return semester;
  }

  @Override
  public String getTag() {
    return semester;
  }

  /**
   * 学期标题
   */
  public static class SemesterItemBinder extends ClickableItemBinder<SemesterItem, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder holder, SemesterItem data) {
      holder.setText(R.id.tvAvg, DecimalUtils.formatDecimal(data.getAverage(), 3));
      holder.setText(R.id.tvSemester, data.getSemester());
      holder.setText(R.id.tvGPA, DecimalUtils.formatDecimal(data.getGpa(), 3));
      // The lesson count is passed as a format argument into the score_lessons string resource.
      holder.setText(R.id.tvCount, holder.itemView.getResources().getString(
          R.string.score_lessons, data.getLessonCount()));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Uses the base class helper, which inflates without attaching to the parent.
      return createBaseViewHolder(parent, R.layout.item_score_section);
    }

  }

}
