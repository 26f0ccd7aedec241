/*
 * Shows one or more lessons as swipeable cards in a banner, with edit and delete actions and an
 * animated entry and exit. The factories store the lesson and a type flag, plus either an
 * animation flag or a week number. initView reads these and builds the list of lessons: only the
 * clicked one for type 0, or for type 1 the clicked one first and then the other lessons stored at
 * the same position in that week. It hands the list to a banner adapter that calls bindLesson for
 * each page. The delete flow (showDeleteDialog, then onDeleteOptionSelected, then deleteLesson),
 * the close button and the back key all end in animateOut, which fades the root and pops the back
 * stack 350 ms later.
 */
package xyz.alvomex.wuster.fragments.school;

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

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;


import app.binding.BannerBinding;
import app.binding.CourseCardBinding;

import app.support.DateUtils;


import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.LessonChange;
import xyz.alvomex.wuster.fragments.BaseFragment;

import app.input.KeyDownListener;

public class LessonCardFragment extends BaseFragment implements KeyDownListener {
    /**
     * Read from the "anim" argument in initView, defaulting to true; when set, only the page at
     * position 0 plays the entry animation.
     */
    public boolean animate;
    /**
     * Banner layout binding; set in initView and cleared in onDestroyView, and read by the
     * animation callbacks and animateOut.
     */
    public BannerBinding binding;

    public static void onItemClick(View view, int position) {
    }

    /**
     * Tapping the animation view pauses a running animation or resumes a paused one.
     */
    public static void toggleAnimation(CourseCardBinding cardBinding, View view) {
        if (cardBinding.animationView.isAnimating())
            cardBinding.animationView.pauseAnimation();
        else
            cardBinding.animationView.resumeAnimation();
    }

    /**
     * Type 1 makes initView also load every other lesson at the clicked lesson's position for this
     * week; no "anim" key is stored, so animate falls back to true.
     */
    public static LessonCardFragment newWeekInstance(int week, Lesson lesson) {
        Bundle args = new Bundle();
        args.putInt("week", week);
        args.putSerializable("lesson", lesson);
        args.putInt("type", 1);
        LessonCardFragment fragment = new LessonCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static LessonCardFragment newInstance(Lesson lesson) {
        return newInstanceWithAnim(lesson, true);
    }

    /**
     * Type 0 shows only the given lesson; anim false skips the entry animators and sets the button
     * scale directly in bindLesson.
     */
    public static LessonCardFragment newInstanceWithAnim(Lesson lesson, boolean anim) {
        Bundle args = new Bundle();
        args.putSerializable("lesson", lesson);
        args.putBoolean("anim", anim);
        args.putInt("type", 0);
        LessonCardFragment fragment = new LessonCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据动画值应用缩放更新
     *
     * @param cardBinding 绑定实例
     * @param animation   动画值
     */
    private void applyScaleUpdate(CourseCardBinding cardBinding, ValueAnimator animation) {
        // Every frame returns early while getActivity() is null.
        if (getActivity() == null)
            return;
        // The value runs from 0 to 1 through an OvershootInterpolator, so it passes 1 briefly
        // before settling, which gives the buttons a pop.
        float animatedFraction = (float) animation.getAnimatedValue();
        cardBinding.fabDelete.setScaleX(animatedFraction);
        cardBinding.fabDelete.setScaleY(animatedFraction);
        cardBinding.fabEdit.setScaleX(animatedFraction);
        cardBinding.fabEdit.setScaleY(animatedFraction);
        // fabClose lives in the banner binding, not the card, so it grows together with the first
        // card's buttons.
        binding.fabClose.setScaleY(animatedFraction);
        binding.fabClose.setScaleX(animatedFraction);
    }

    /**
     * 应用Alpha更新
     *
     * @param courseCardBinding 绑定
     * @param lesson            课程
     * @param animation         动画值
     */
    private void applyAlphaUpdate(CourseCardBinding courseCardBinding, Lesson lesson, ValueAnimator animation) {
        if (getActivity() == null)
            return;
        // Under AnticipateOvershootInterpolator this value first dips below 0 and then passes 1
        // before ending at exactly 1.
        float animatedFraction = (float) animation.getAnimatedValue();
        binding.getRoot().setAlpha(animatedFraction);
        courseCardBinding.card.setScaleX(animatedFraction);
        courseCardBinding.card.setScaleY(animatedFraction);
        // The exact-1 test matches only the final frame, so playAnimation() is called once, after the fade
        // ends, and only for a lesson in the current week.
        if (animatedFraction == 1 && lesson.inWeek(ScheduleHolder.viewModel.getCurrentWeek()))
            courseCardBinding.animationView.playAnimation();
    }

    /**
     * 当删除按钮被点击的时候
     *
     * @param lesson 课程
     */
    private void onDeleteClick(Lesson lesson, View view) {
        showDeleteDialog(lesson);
    }

    /**
     * 显示编辑课程的UI
     *
     * @param lesson 课程
     */
    private void openEditor(Lesson lesson, View view) {
        // Pops this card before opening the editor, prefilled with the lesson, on the same
        // fragment manager.
        getFragmentManager().popBackStack();
        LessonInputFragment.newInstanceForLesson(lesson).show2(getFragmentManager());
    }

    /**
     * i is the index chosen in the delete menu: 0 removes only this lesson record, and any other
     * index calls deleteByCourse with the current student and this lesson's name.
     */
    private boolean deleteLesson(int i, Lesson lesson, MessageDialog dialog, View v) {
        if (i == 0)
            App.database.lessonDao().deleteLesson(lesson);
        else
            App.database.lessonDao().deleteByCourse(App.getStudentId(), lesson.getName());
        // Posted before the fade starts, so subscribers hear of the deletion while this fragment
        // is still attached.
        App.eventBus().post(new LessonChange(1, lesson));
        ToastUtils.show(getString(R.string.delete_succeed));
        animateOut();
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_card;
    }

    /**
     * Only builds the confirmation text for the chosen index (this week's slot for 0, all
     * same-named lessons otherwise); nothing is deleted until OK runs deleteLesson.
     */
    private boolean onDeleteOptionSelected(Lesson lesson, BottomMenu dlg, CharSequence text, int i) {
        MessageDialog.show(
                getString(R.string.confirm_delete),
                i == 0 ? "此操作将删除本周此位置的本节课。确认要删除?"
                : "此操作将删除所有名称为“" + lesson.getName() + "”的用户自己添加的课程/导入的实验。教务系统导入课程不受影响。\n确认要删除?",
                getString(R.string.delete),
                "取消"
        ).setOkButton((aDialog, aV) -> deleteLesson(i, lesson, aDialog, aV));
        return false;
    }

    private void popIfVisible() {
        // Runs 350 ms after animateOut; popping is skipped once the state is saved, when
        // popBackStack would throw, or once removal has begun.
        if (getFragmentManager() != null && !getFragmentManager().isStateSaved() && !isRemoving())
            getFragmentManager().popBackStack();
    }

    private void onDismissClick(View v) {
        animateOut();
    }

    /**
     * 绑定课程到卡片UI
     *
     * @param itemHolder 课程壳体
     * @param lesson     课程
     */
    public final void bindLesson(BaseViewHolder<Lesson> itemHolder, Lesson lesson, int position) {
        // itemView was inflated from item_lesson_card by the adapter's getLayoutId.
        CourseCardBinding cardBinding = CourseCardBinding.bind(itemHolder.itemView);
        // Type 0 lessons cannot be deleted here; the button is also set to GONE further down.
        if (lesson.getType() == 0) {
            cardBinding.fabDelete.hide();
        }
        int currentTimeInMinutes = DateUtils.nowHourMinute();
        // 6:00 - 18:00 使用日间动画
        if (currentTimeInMinutes >= 600 && currentTimeInMinutes <= 1800) {
            cardBinding.animationView.setAnimation("dialog_anim_day.json");
            cardBinding.animationView.setBackground(null);
        } else {
            // The night animation gets a fixed dark background, while the day branch clears it.
            cardBinding.animationView.setBackgroundColor(Color.parseColor("#2F677B"));
            cardBinding.animationView.setAnimation("dialog_anim_night.json");
        }
        cardBinding.animationView.setOnClickListener(view -> toggleAnimation(cardBinding, view));
        // The badge and its colours depend on whether the lesson falls in the view model's current
        // week.
        if (lesson.inWeek(ScheduleHolder.viewModel.getCurrentWeek())) {
            cardBinding.tvWeekFlag.setText("本周");
            cardBinding.tvWeekFlag.setTextColor(Color.WHITE);
            cardBinding.tvWeekFlag.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        } else {
            cardBinding.tvWeekFlag.setText("非本周");
            cardBinding.tvWeekFlag.setTextColor(getResources().getColor(R.color.content));
            cardBinding.tvWeekFlag.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.page_bg)));
        }
        cardBinding.tvName.setText(lesson.getName());
        cardBinding.tvRoom.setText(lesson.getClassRoom());
        cardBinding.tvTeacher.setText(lesson.getTeacher());
        cardBinding.tvClassName.setText(lesson.getClassName());
        // The week text is one number when the range is a single week, otherwise "start-end"; for
        // example, 3 to 3 gives "3" and 1 to 16 gives "1-16", each inserted into schedule_week.
        String weekDesc =
                lesson.getStartWeek() == lesson.getEndWeek() ?
                        getString(R.string.schedule_week, String.valueOf(lesson.getStartWeek())) :
                        getString(R.string.schedule_week, lesson.getStartWeek() + "-" + lesson.getEndWeek());
        cardBinding.tvWeek.setText(weekDesc);
        // Only type 3 lessons show the experiment flag.
        cardBinding.tvExperimentFlag.setVisibility(lesson.getType() == 3 ? View.VISIBLE : View.GONE);
        cardBinding.fabDelete.setVisibility(lesson.getType() == 0 ? View.GONE : View.VISIBLE);
        // Only the first page animates, which is the clicked lesson because initView puts it
        // first.
        if (animate && position == 0) {
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
            scaleAnimator.setInterpolator(new OvershootInterpolator());
            scaleAnimator.setDuration(500);
            scaleAnimator.addUpdateListener(animation -> applyScaleUpdate(cardBinding, animation));

            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
            alphaAnimator.addUpdateListener(animation -> applyAlphaUpdate(cardBinding, lesson, animation));
            alphaAnimator.setDuration(400);
            alphaAnimator.setInterpolator(new AnticipateOvershootInterpolator());

            // The alpha animator runs 400 ms, then the scale animator runs 500 ms, so the buttons
            // grow only after the card has faded in and applyAlphaUpdate has started the animation
            // view.
            animatorSet.play(alphaAnimator).before(scaleAnimator);
            animatorSet.start();
        } else {
            // Without the animators, vertical scale is set straight to 1; fabClose belongs to the
            // banner, so only page 0 touches it.
            cardBinding.fabEdit.setScaleY(1);
            cardBinding.fabDelete.setScaleY(1);
            if (position == 0)
                binding.fabClose.setScaleY(1);
            if (lesson.inWeek(ScheduleHolder.viewModel.getCurrentWeek()))
                cardBinding.getRoot().postDelayed(cardBinding.animationView::playAnimation, 400);
        }

        cardBinding.fabDelete.setOnClickListener(b -> onDeleteClick(lesson, b));
        cardBinding.fabEdit.setOnClickListener(b -> openEditor(lesson, b));
    }

    public final void showDeleteDialog(Lesson lesson) {
        // The index of the tapped entry becomes i in onDeleteOptionSelected and deleteLesson.
        final String[] deleteTypes = getResources().getStringArray(R.array.delete_types);
        BottomMenu.show(
                deleteTypes
        ).setOnMenuItemClickListener((dlg, text, i) -> onDeleteOptionSelected(lesson, dlg, text, i));
    }

    public final void animateOut() {
        // binding is nulled in onDestroyView, so calls that arrive after that (back key, delete callback) do
        // nothing.
        if (binding != null && !isDetached()) {
            binding.fabClose.hide();
            // Fades the whole root from 1 to 0 over 300 ms; the pop is posted at 350 ms so the
            // fade finishes before the fragment leaves.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(binding.getRoot(), "alpha", 1f, 0f);
            alpha.setDuration(300);
            alpha.start();
            binding.bannerView.postDelayed(this::popIfVisible, 350);
        }
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void initView() {
        // Bound before any early return, because animateOut does nothing while binding is null.
        binding = BannerBinding.bind(getView());
        if (getArguments() == null) {
            animateOut();
            return;
        }
        animate = getArguments().getBoolean("anim", true);
        int type = getArguments().getInt("type");
        Lesson clickedLesson = (Lesson) getArguments().getSerializable("lesson");
        if (clickedLesson == null) {
            // A missing lesson pops at once, without the fade.
            getFragmentManager().popBackStack();
            return;
        }
        List<Lesson> lessons = new ArrayList<>();
        if (type == 0)
            lessons.add(clickedLesson);
        else {
            int week = getArguments().getInt("week");
            // Query keyed by semester name, student id, the week argument and the clicked lesson's
            // position.
            Lesson[] allLessons = App.database.lessonDao().findLessonsInRange(
                    Semester.getInstance().getName(), App.getStudentId(), week, clickedLesson.getPosition());
            // The clicked lesson goes first so it lands on page 0; equals filters out its copy
            // from the query result so it is not shown twice.
            lessons.add(clickedLesson);
            for (Lesson lesson : allLessons)
                if (!lesson.equals(clickedLesson))
                    lessons.add(lesson);
        }
        if (lessons.size() == 0) {
            animateOut();
            return;
        }
        // The lifecycle hookup ties the banner to this fragment, and create(lessons) builds one
        // page per lesson through bindData and bindLesson.
        binding.bannerView
                .setLifecycleRegistry(getLifecycle())
                .setAdapter(new BaseBannerAdapter<Lesson>() {
                    @Override
                    public void bindData(BaseViewHolder<Lesson> holder, Lesson lesson, int position, int pageSize) {
                        bindLesson(holder, lesson, position);
                    }

                    @Override
                    public int getLayoutId(int viewType) {
                        return R.layout.item_lesson_card;
                    }
                }).setOnPageClickListener(LessonCardFragment::onItemClick)
                .create(lessons);
        binding.fabClose.setOnClickListener(this::onDismissClick);
        // Keeps up to two pages on each side of the current one created and bound.
        binding.bannerView.setOffScreenPageLimit(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the fade-out; every other key returns false so it is
        // not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animateOut();
            return true;
        }
        return false;
    }
}
