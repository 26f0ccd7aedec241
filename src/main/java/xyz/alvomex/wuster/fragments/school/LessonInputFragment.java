/*
 * Form for adding a lesson at a schedule slot or editing an existing one. Both factories store a
 * position and weeks, and the edit factory also stores the lesson. initView reads these, fills the
 * form, picks a starting colour and wires the clicks. The week selector writes the chosen weeks
 * into the weeks field and a printable string into tvWeek's tag, and the colour picker writes its
 * choice into tvColor's tag; saveLesson reads both tags. Saving either updates a type 0 lesson in
 * place, or builds one new lesson per week range, deletes the edited lesson if any, inserts the
 * new ones, posts a LessonChange and pops the back stack.
 */
package xyz.alvomex.wuster.fragments.school;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hjq.toast.ToastUtils;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.kongzue.dialogx.dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.binding.CourseEditBinding;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.dialog.WeekSelector;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.LessonChange;
import xyz.alvomex.wuster.fragments.ChildFragment;

public class LessonInputFragment extends ChildFragment {
    /**
     * Null before initView, and it stays null when there are no arguments; cleared in
     * onDestroyView.
     */
    public CourseEditBinding binding;
    /**
     * Used both as the colour picker's presets and as the pool randomColor draws from.
     */
    public final int[] colorPalette = new int[]{
            -1271673703,
            -1269488965,
            -1272813893,
            -1265028199,
            -1271673601,
            -1269480261,
            -1269475841,
            -1266120483,
            -1271686708
    };
    /**
     * Non-null only in edit mode; saveLesson uses it to choose between updating in place and
     * replacing.
     */
    public Lesson lesson;
    /**
     * Seeded from the arguments and replaced by weekListener; saveLesson requires it to be
     * non-empty but parses the ranges from tvWeek's tag.
     */
    public int[] weeks;


    /**
     * Slot index stored on every new lesson; getSectionLabel turns it into a day and a section
     * pair.
     */
    public int position;
    public final WeekSelector.OnWeekSelectedListener weekListener = new WeekSelector.OnWeekSelectedListener() {
        @Override
        public void onWeeksSelected(Integer[] weeks, String printable) {
            // Copies the boxed selection into int[] so the next WeekSelector opens with the
            // current choice.
            LessonInputFragment.this.weeks = new int[weeks.length];
            System.out.println(Arrays.toString(weeks));
            for (int i = 0; i < weeks.length; i++) {
                LessonInputFragment.this.weeks[i] = weeks[i];
            }
            // An empty selection shows "未选择"; longer text is cut to 15 characters plus "...",
            // while the tag keeps the full printable form for saveLesson.
            String s = weeks.length == 0 ? "未选择" : "第" + printable;
            binding.tvWeek.setRightString(s.length() > 15 ? s.substring(0, 15) + "..." : s);
            binding.tvWeek.setTag(printable);
        }
    };

    /**
     * %08X prints all 32 bits, alpha included, as eight uppercase hex digits, and negative ints
     * come out as their unsigned bits, so -1 gives "#FFFFFFFF".
     */
    public static String toHexColor(int color) {
        return String.format("#%08X", Integer.valueOf(color));
    }

    private void onWeekClick(View view) {
        WeekSelector.newInstance(weeks).setListener(weekListener).showDialog(getFragmentManager());
    }

    private void onSaveClick(View view) {
        saveLesson();
    }

    private void onColorClick(View view) {
        showColorPicker();
    }

    /**
     * The position row is wired here, so the slot of a lesson cannot be changed.
     */
    public static void onUnsupportedClick(View view) {
        ToastUtils.show("暂不支持修改，敬请期待:)");
    }


    /**
     * Add mode: no lesson argument, so initView picks a random colour and leaves the fields empty.
     */
    public static LessonInputFragment newInstanceForWeeks(int position, int... weeks) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putIntArray("weeks", weeks);
        LessonInputFragment fragment = new LessonInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LessonInputFragment newInstanceForLesson(Lesson lesson) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        bundle.putInt("position", lesson.getPosition());
        bundle.putIntArray("weeks", lesson.getWeekRange());
        LessonInputFragment fragment = new LessonInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * The day comes from week_days[position % 7], and the section block from thresholds of 7; for
     * example, 10 gives day index 3 with "3-4", and 40 gives index 5 with "11-12".
     */
    public final String getSectionLabel(int position) {
        String day = getResources().getStringArray(R.array.week_days)[position % 7];
        if (position <= 7)
            return day + " " + getString(R.string.class_section_, "1-2");
        else if (position <= 14)
            return day + " " + getString(R.string.class_section_, "3-4");
        else if (position <= 21)
            return day + " " + getString(R.string.class_section_, "5-6");
        else if (position <= 28)
            return day + " " + getString(R.string.class_section_, "7-8");
        else if (position <= 35)
            return day + " " + getString(R.string.class_section_, "9-10");
        else
            return day + " " + getString(R.string.class_section_, "11-12");
    }

    public final void fillFields() {
        // Type 0 lessons keep their name and weeks locked and show the lock tip.
        binding.etName.setEnabled(lesson.getType() != 0);
        binding.etName.setText(lesson.getName());
        binding.etClassRoom.setText(lesson.getClassRoom());
        binding.etTeacher.setText(lesson.getTeacher());
        binding.tvWeek.setEnabled(lesson.getType() != 0);
        if (lesson.getType() == 0)
            binding.tvLockTip.setVisibility(View.VISIBLE);
    }

    /**
     * Boxes the ints because WeekSelector.formatWeeks takes Integer[].
     */
    public final Integer[] toIntegerArray(int[] ints) {
        Integer[] res = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            res[i] = ints[i];
        }
        return res;
    }

    public final void saveLesson() {
        // The tag holds the Integer set in initView or by the colour picker, and the cast unboxes
        // it.
        int color = (int) binding.tvColor.getTag();
        // For a type 0 lesson only teacher, room and colour change, in place, without any name or
        // week checks.
        if (lesson != null && lesson.getType() == 0) {
            lesson.setTeacher(binding.etTeacher.getText().toString());
            lesson.setClassRoom(binding.etClassRoom.getText().toString());
            lesson.setBgColor(toHexColor(color));
            App.database.lessonDao().updateLessons(lesson);
            App.eventBus().post(new LessonChange());
            getFragmentManager().popBackStack();
            return;
        }
        String name = binding.etName.getText().toString();
        String teacher = binding.etTeacher.getText().toString();
        String classroom = binding.etClassRoom.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getString(R.string.please_input_course_name));
            return;
        }
        String weeks = (String) binding.tvWeek.getTag();
        if (this.weeks == null || this.weeks.length == 0 || TextUtils.isEmpty(weeks)) {
            ToastUtils.show(getString(R.string.please_select_weeks));
            return;
        }
        // Strips "周" and spaces, then splits on commas, where each piece is "a-b" or "a"; for
        // example, "1-8, 10周" becomes "1-8,10" and gives the ranges 1 to 8 and 10 to 10.
        weeks = weeks.replace("周", "").replace(" ", "");
        String[] weeksArr = weeks.split(",");
        List<Lesson> lessonList = new ArrayList<>();
        for (String week : weeksArr) {
            int startWeek, endWeek;
            if (week.contains("-")) {
                String startStr = week.substring(0, week.indexOf("-"));
                String endStr = week.substring(week.indexOf("-") + 1);
                startWeek = Integer.parseInt(startStr);
                endWeek = Integer.parseInt(endStr);
            } else {
                startWeek = Integer.parseInt(week);
                endWeek = startWeek;
            }

            // One record per range, each with span 1 and the same name, slot, semester, student
            // and colour.
            Lesson lesson = new Lesson(1);
            lesson.setName(name);
            lesson.setTeacher(teacher);
            lesson.setClassRoom(classroom);
            lesson.setSemester(Semester.getInstance().getName());
            lesson.setPosition(position);
            lesson.setStudentId(App.getStudentId());
            lesson.setBgColor(toHexColor(color));
            lesson.setStartWeek(startWeek);
            lesson.setEndWeek(endWeek);
            lesson.setSpan(1);
            lessonList.add(lesson);
        }

        // An edit outside type 0 is a replacement: the old record is deleted before the new ones
        // are inserted.
        if (this.lesson != null) {
            App.database.lessonDao().deleteLesson(this.lesson);
        }
        App.database.lessonDao().insertLessons(lessonList);

        MessageDialog.show(
                getString(R.string.add_lesson_finished),
                getString(R.string.lesson_all_added)
        );
        App.eventBus().post(new LessonChange());
        getFragmentManager().popBackStack();
    }

    public final int randomColor() {
        // Math.random() is in [0, 1), so the product floors to an index from 0 to length minus 1.
        int index = (int) (Math.random() * colorPalette.length);
        return colorPalette[index];
    }

    public final void showColorPicker() {
        // The picker opens at the current tag colour with the alpha slider on, and toHexColor
        // keeps the alpha that is chosen.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setDialogTitle(R.string.background_color)
                .setPresets(colorPalette).setColor((int) binding.tvColor.getTag()).setShowAlphaSlider(true).create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                // Updating the tag is what saveLesson reads; the label only displays the colour.
                binding.tvColor.setTag(color);
                binding.tvColor.setRightTextColor(color);
                binding.tvColor.setRightString(toHexColor(color));
            }

            @Override
            public void onDialogDismissed(int dialogId) {
            }
        });
        dialog.show(getFragmentManager(), "color-picker-dialog");
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_input;
    }

    @Override
    public void initView() {
        // Without arguments nothing is bound or wired.
        if (getArguments() == null)
            return;
        binding = CourseEditBinding.bind(getView());
        int color;
        // A lesson argument switches the form to edit mode and prefills it.
        if ((lesson = (Lesson) getArguments().getSerializable("lesson")) != null) {
            setTitleText("编辑课程");
            color = lesson.getColor();
            binding.btnAdd.setText("保存课程信息");
            fillFields();
        } else {
            color = randomColor();
            setTitleText("添加课程");
        }

        position = getArguments().getInt("position");
        weeks = getArguments().getIntArray("weeks");
        // With no weeks, the method returns before the slot label, week row, save button and
        // colour row are set up.
        if (weeks == null || weeks.length == 0)
            return;
        binding.tvPosition.setRightString("第" + getSectionLabel(position));
        String weekStr = WeekSelector.formatWeeks(toIntegerArray(weeks));
        binding.tvWeek.setRightString(weekStr.length() > 15 ? weekStr.substring(0, 15) + "..." : weekStr);
        // The tag keeps the untruncated string, which saveLesson parses into week ranges.
        binding.tvWeek.setTag(weekStr);
        binding.tvWeek.setOnClickListener(this::onWeekClick);
        binding.btnAdd.setOnClickListener(this::onSaveClick);

        binding.tvColor.setRightTextColor(color);
        binding.tvColor.setTag(color);
        binding.tvColor.setRightString(toHexColor(color));
        binding.tvColor.setOnClickListener(this::onColorClick);

        // 暂不支持修改
        binding.tvPosition.setOnClickListener(LessonInputFragment::onUnsupportedClick);
    }
}
