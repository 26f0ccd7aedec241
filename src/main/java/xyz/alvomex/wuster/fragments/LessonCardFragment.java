/*
 * Shows one or more lesson cards in a recycler view, built from the bundle that the static
 * factories pass to r1 and that setupViews reads back through o(). Type 0 holds a single lesson
 * and may animate in. Type 1 also holds a week number: it lists the given lesson first, then every
 * other lesson the database returns for the same semester, student, week and position. Each card
 * offers edit, which opens LessonInputFragment, and delete, which removes rows and posts
 * LessonChange. Close, back and delete all end in dismissWithAnimation.
 */
package xyz.alvomex.wuster.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import e.e0.a.b_2;
import e.k.a.k_2;
import e.o.a.j.a;

import java.util.ArrayList;
import java.util.List;

import common.app.core.callback.OnKeyDownHandler;
import common.app.core.databinding.FragmentLessonCardBinding;
import common.app.core.databinding.ItemLessonCardBinding;
import common.app.core.dialog.DialogUtils;
import common.app.core.utils.TimeUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.event.LessonChange;

public class LessonCardFragment extends BaseFragment implements OnKeyDownHandler {


    /**
     * Read from the anim argument in setupViews. When true, only the card at position 0 plays the
     * entrance animation.
     */
    public boolean showAnimation;
    public FragmentLessonCardBinding binding;

    /**
     * Week mode never writes anim, so setupViews falls back to true for these cards.
     */
    public static LessonCardFragment newWeekInstance(int week, Lesson lesson) {
        Bundle bundle = new Bundle();
        bundle.putInt("week", week);
        bundle.putSerializable("lesson", lesson);
        bundle.putInt("type", 1);
        LessonCardFragment fragment = new LessonCardFragment();
        fragment.r1(bundle);
        return fragment;
    }

    public static LessonCardFragment newInstance(Lesson lesson) {
        return newInstanceWithAnim(lesson, true);
    }

    public static LessonCardFragment newInstanceWithAnim(Lesson lesson, boolean showAnim) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        bundle.putBoolean("anim", showAnim);
        bundle.putInt("type", 0);
        LessonCardFragment fragment = new LessonCardFragment();
        fragment.r1(bundle);
        return fragment;
    }

    @Override
    public void setupViews() {
        // The binding is created before the null check because dismissWithAnimation uses it even
        // when no bundle exists.
        binding = FragmentLessonCardBinding.bind(O());
        if (o() == null) {
            dismissWithAnimation();
            return;
        }
        showAnimation = o().getBoolean("anim", true);
        final int type = o().getInt("type");
        Lesson lesson = (Lesson) o().getSerializable("lesson");
        List<Lesson> data = new ArrayList<>();
        if (type == 0) {
            data.add(lesson);
        } else {
            int week = o().getInt("week");
            // The lookup uses the current semester name and the stored student id. lesson must be
            // non-null here, or getPosition throws.
            Lesson[] lessons = App.db.lessonDao().getLessonsAt(App.db.semesterDao().getCurrent().getName(), App.getStudentId(), week, lesson.getPosition());
            data.add(lesson);
            // The equals check keeps the passed lesson, already added first, from being listed a
            // second time.
            for (Lesson other : lessons) {
                if (!other.equals(lesson))
                    data.add(other);
            }
        }
        if (data.size() == 0) {
            dismissWithAnimation();
            return;
        }
        binding.recyclerView.H(getLifecycle())
                .E(new e.e0.a.a<Lesson>() {
                    @Override
                    public int g(int viewType) {
                        return R.layout.item_lesson_card;
                    }

                    @Override
                    public void d(b_2<Lesson> holder, Lesson item, int position, int type) {
                        bindItemView(holder, item, position);
                    }
                })
                .J((i, lesson1) -> {
                })
                .k(data);
        binding.closeBtn.setOnClickListener(this::onCloseClick);
        binding.recyclerView.I(2);
    }

    public final void bindItemView(b_2<Lesson> holder, Lesson lesson, int position) {
        ItemLessonCardBinding itemBinding = ItemLessonCardBinding.bind(holder.itemView);
        // Type 0 lessons also get their delete button set to GONE further down, so they cannot be
        // deleted from this card.
        if (lesson.getType() == 0) {
            itemBinding.deleteBtn.l();
        }

        //in day or night
        int nowTime = TimeUtils.getCurrentTime();
        // TimeUtils.getCurrentTime values from 600 to 1800 inclusive pick the day animation with
        // no background. All other values pick the night animation on a fixed dark background.
        if (nowTime >= 10 * 60 && nowTime <= 30 * 60) {
            itemBinding.animationView.setAnimation("dialog_anim_day.json");
            itemBinding.animationView.setBackground(null);
        } else {
            itemBinding.animationView.setBackgroundColor(Color.parseColor("#2F677B"));
            itemBinding.animationView.setAnimation("dialog_anim_night.json");
        }
        itemBinding.animationView.setOnClickListener((v) -> {
            if (itemBinding.animationView.p()) {
                itemBinding.animationView.q();
            } else {
                itemBinding.animationView.s();
            }
        });

        // The tag compares the lesson against the main activity's current schedule week, not the
        // week the card was opened for.
        if (lesson.inWeek(mainActivity.schedule.getCurrentWeek())) {
            itemBinding.typeTag.setText("本周");
            itemBinding.typeTag.setTextColor(Color.WHITE);
            itemBinding.typeTag.setBackgroundTintList(ColorStateList.valueOf(F().getColor(R.color.colorAccent)));
        } else {
            itemBinding.typeTag.setText("非本周");
            itemBinding.typeTag.setTextColor(F().getColor(R.color.content));
            itemBinding.typeTag.setBackgroundTintList(ColorStateList.valueOf(F().getColor(R.color.page_bg)));
        }

        itemBinding.nameText.setText(lesson.getName());
        itemBinding.classroomText.setText(lesson.getClassRoom());
        itemBinding.teacherText.setText(lesson.getTeacher());
        itemBinding.classNameText.setText(lesson.getClassName());

        String weekHumanStr;
        // A single-week lesson passes one number, e.g. start 5 and end 5 gives "5". Otherwise a
        // range such as "5-12" is passed to schedule_week.
        if (lesson.getStartWeek() == lesson.getEndWeek()) {
            weekHumanStr = M(R.string.schedule_week, String.valueOf(lesson.getStartWeek()));
        } else {
            weekHumanStr = M(R.string.schedule_week, lesson.getStartWeek() + "-" + lesson.getEndWeek());
        }
        itemBinding.weekText.setText(weekHumanStr);

        // The badge shows only for type 3, and the delete button is hidden only for type 0.
        itemBinding.typeBadge.setVisibility(lesson.getType() == 3 ? View.VISIBLE : View.GONE);
        itemBinding.deleteBtn.setVisibility(lesson.getType() == 0 ? View.GONE : View.VISIBLE);

        // First a 400 ms animator fades in the page and scales this card. Then a 500 ms overshoot
        // grows the edit, delete and close buttons, because play(...).before(...) runs the two in
        // sequence.
        if (showAnimation && position == 0) {
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
            scaleAnimator.setInterpolator(new OvershootInterpolator());
            scaleAnimator.setDuration(500);
            scaleAnimator.addUpdateListener(animation -> onScaleUpdate(itemBinding, animation));

            AnimatorSet animatorSet = new AnimatorSet();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(animation -> onAlphaUpdate(itemBinding, lesson, animation));
            valueAnimator.setDuration(400);
            valueAnimator.setInterpolator(new AnticipateOvershootInterpolator());

            animatorSet.play(valueAnimator).before(scaleAnimator);
            animatorSet.start();
        } else {
            // Without animation the buttons get their final vertical scale directly. The close
            // button belongs to the whole page, so only the first card sets it. A current-week
            // lesson starts its animation after 400 ms, the same length as the animated fade.
            itemBinding.editBtn.setScaleY(1);
            itemBinding.deleteBtn.setScaleY(1);
            if (position == 0) {
                binding.closeBtn.setScaleY(1);
            }
            if (lesson.inWeek(mainActivity.schedule.getCurrentWeek())) {
                itemBinding.getRoot().postDelayed(itemBinding.animationView::r, 400);
            }
        }

        itemBinding.deleteBtn.setOnClickListener(v -> onDeleteClick(lesson, v));
        itemBinding.editBtn.setOnClickListener(v -> onEditClick(lesson, v));
    }

    private void onDeleteClick(Lesson lesson, View v) {
        showDeleteOptions(lesson);
    }

    private void onEditClick(Lesson lesson, View v) {
        // F0 runs on the container manager before the edit page is shown on that same manager.
        getContainerFragmentManager().F0();
        LessonInputFragment.newEditInstance(lesson).show(getContainerFragmentManager());
    }

    private void onAlphaUpdate(ItemLessonCardBinding itemBinding, Lesson lesson, ValueAnimator animation) {
        // Animator callbacks can arrive after the fragment is detached. While j() returns null the
        // update is skipped and no views are touched.
        if (j() == null) return;
        float value = (float) animation.getAnimatedValue();
        // The alpha drives the whole page root, while the scale applies only to this card. At
        // exactly 1, the end value, a current-week lesson's animation is started.
        binding.getRoot().setAlpha(value);

        itemBinding.cardContainer.setScaleX(value);
        itemBinding.cardContainer.setScaleY(value);
        if (value == 1 && lesson.inWeek(mainActivity.schedule.getCurrentWeek())) {
            itemBinding.animationView.r();
        }
    }

    private void onScaleUpdate(ItemLessonCardBinding itemBinding, ValueAnimator animation) {
        if (j() == null) return;
        float value = (float) animation.getAnimatedValue();
        itemBinding.deleteBtn.setScaleX(value);
        itemBinding.deleteBtn.setScaleY(value);
        itemBinding.editBtn.setScaleX(value);
        itemBinding.editBtn.setScaleY(value);
        binding.closeBtn.setScaleY(value);
        binding.closeBtn.setScaleX(value);
    }

    public final void showDeleteOptions(final Lesson lesson) {
        // which is the index chosen from the delete_types array, and it is passed on to
        // showDeleteConfirm and performDelete.
        String[] stringArray = F().getStringArray(R.array.delete_types);
        e.o.a.k.a.l0(getHostContext(), stringArray, (title, which) -> showDeleteConfirm(lesson, title, which));
    }

    private void showDeleteConfirm(Lesson lesson, String title, int which) {
        // Index 0 warns that only this lesson at this position is removed. Any other index warns
        // that every user-added lesson with this name is removed.
        DialogUtils.showConfirm(getHostContext(), L(R.string.confirm_delete), which == 0 ? "此操作将删除本周此位置的本节课。确认要删除?" : "此操作将删除所有名称为“" + lesson.getName() + "”的用户自己添加的课程/导入的实验。教务系统导入课程不受影响。\n确认要删除?", L(R.string.delete), "取消").E((dialog, v) -> performDelete(which, lesson, dialog, v));
    }

    private boolean performDelete(int which, Lesson lesson, a dialog, View v) {
        // which 0 deletes only this row. Any other value calls deleteByName with the stored
        // student id and the lesson name, so every matching row for that student goes.
        if (which == 0) {
            App.db.lessonDao().delete(lesson);
        } else {
            App.db.lessonDao().deleteByName(App.getStudentId(), lesson.getName());
        }
        // Both branches post LessonChange(1, lesson) so listeners can refresh, then toast and fade
        // the page out.
        App.getEventBus().l(new LessonChange(1, lesson));
        k_2.o(L(R.string.delete_succeed));
        dismissWithAnimation();
        return false;
    }

    public final void dismissWithAnimation() {
        binding.closeBtn.l();
        // The root fades from 1 to 0 over 300 ms, and closeAfterDelay runs at 350 ms, so the fade
        // is finished before F0 runs.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(binding.getRoot(), "alpha", 1f, 0f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        binding.recyclerView.postDelayed(this::closeAfterDelay, 350);
    }

    private void closeAfterDelay() {
        getContainerFragmentManager().F0();
    }

    private void onCloseClick(View v) {
        dismissWithAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and runs the same fade-out. Every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWithAnimation();
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_card;
    }

    @Override
    public void s0() {
        binding = null;
        super.s0();
    }
}
