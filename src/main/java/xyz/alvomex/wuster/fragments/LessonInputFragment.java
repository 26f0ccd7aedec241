/*
 * Form for adding a lesson, opened through newInstance with a position and weeks, or for editing
 * one, opened through newEditInstance with an existing lesson. setupViews reads that bundle back
 * and fills the fields. It keeps the chosen color and the full weeks text in the tags of
 * colorInput and weekInput, and the color picker and WeekSelector callbacks update those tags.
 * saveLesson reads the tags back: a type 0 lesson is only updated in place. Any other save parses
 * the weeks text into one type 1 Lesson per range, replaces the edited lesson if there is one, and
 * posts LessonChange.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import e.k.a.k_2;
import e.n.a.a.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.app.core.databinding.FragmentLessonInputBinding;
import common.app.core.dialog.DialogUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.event.LessonChange;

public class LessonInputFragment extends ChildFragment {
    public FragmentLessonInputBinding binding;
    public Lesson lesson;
    public int position;
    public int[] weeks;
    /**
     * Fixed palette offered by the color picker and drawn from by randomColor for new lessons.
     */
    public final int[] colors = new int[]{-1271673703, -1269488965, -1272813893, -1265028199, -1271673601, -1269480261, -1269475841, -1266120483, -1271686708};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_input;
    }

    @Override
    public void setupViews() {
        if (o() == null) return;

        binding = FragmentLessonInputBinding.bind(O());
        int defaultColor;
        // A lesson in the bundle means edit mode, and its stored color becomes the default.
        // Otherwise a random palette entry is the default.
        if ((lesson = (Lesson) o().getSerializable("lesson")) != null) {
            setPageTitle("编辑课程");
            defaultColor = lesson.getColor();
            binding.saveBtn.setText("保存课程信息");
            fillFields();
        } else {
            defaultColor = randomColor();
            setPageTitle("添加课程");
        }
        position = o().getInt("position");
        weeks = o().getIntArray("weeks");
        // Without weeks the method returns here, before the week label and the save, color and
        // week listeners are set.
        if (weeks == null || weeks.length == 0) return;
        binding.weekTitle.U("第" + weekLabel(position));

        final String weeksStr = WeekSelector.formatWeeks(toIntegerArray(weeks));
        // The visible text is cut to 15 characters plus "...", while the tag keeps the full string
        // that saveLesson parses.
        binding.weekInput.U((weeksStr.length() > 15 ? weeksStr.substring(0, 15) + "..." : weeksStr));
        binding.weekInput.setTag(weeksStr);

        binding.weekInput.setOnClickListener(this::onWeekClick);

        binding.saveBtn.setOnClickListener(this::onSaveClick);

        binding.colorInput.V(defaultColor);
        binding.colorInput.setTag(defaultColor);
        binding.colorInput.U(formatColor(defaultColor));
        binding.colorInput.setOnClickListener(this::onColorClick);
        binding.weekTitle.setOnClickListener(v -> {
            k_2.o("暂不支持修改，敬请期待:)");
        });
    }

    private void onColorClick(View view) {
        showColorPicker();
    }

    private void onSaveClick(View v) {
        saveLesson();
    }

    private void onWeekClick(View v) {
        WeekSelector.newInstance(weeks)
                .setCallback(weekSelectListener)
                .showDialog(getContainerFragmentManager());
    }

    public final void saveLesson() {
        int color = (int) binding.colorInput.getTag();
        // For type 0 lessons only teacher, classroom and color are rewritten and updated in place;
        // their name and weeks are locked by fillFields.
        if (lesson != null && lesson.getType() == 0) {
            lesson.setTeacher(binding.teacherInput.getText().toString());
            lesson.setClassRoom(binding.classroomInput.getText().toString());
            lesson.setBgColor(formatColor(color));
            App.db.lessonDao().update(lesson);
            App.getEventBus().l(new LessonChange());
            getContainerFragmentManager().F0();
            return;
        }
        String name = binding.nameInput.getText().toString();
        String teacher = binding.teacherInput.getText().toString();
        String classRoom = binding.classroomInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            k_2.o(L(R.string.please_input_course_name));
            return;
        }
        String checkWeeksStr = (String) binding.weekInput.getTag();
        if (weeks == null || weeks.length == 0 || TextUtils.isEmpty(checkWeeksStr)) {
            k_2.o(L(R.string.please_select_weeks));
            return;
        }
        //处理字符串生成实体类
        checkWeeksStr = checkWeeksStr.replace("周", "").replace(" ", "");

        // Example: a tag of "1-3, 5周" becomes "1-3,5" and splits into "1-3" and "5", giving two
        // lessons with weeks 1 to 3 and 5 to 5. Any piece that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        String[] split = checkWeeksStr.split(",");
        List<Lesson> saveLessons = new ArrayList<>();
        for (String singleWeek : split) {
            int startWeek;
            int endWeek;
            if (singleWeek.contains("-")) {
                String startStr = singleWeek.substring(0, singleWeek.indexOf("-"));
                String endStr = singleWeek.substring(singleWeek.indexOf("-") + 1);
                startWeek = Integer.parseInt(startStr);
                endWeek = Integer.parseInt(endStr);
            } else {
                startWeek = Integer.parseInt(singleWeek);
                endWeek = startWeek;
            }
            // Each saved lesson is created as type 1 with span 1, at the form's position and in
            // the current semester.
            Lesson l = new Lesson(1);
            l.setName(name);
            l.setTeacher(teacher);
            l.setClassRoom(classRoom);
            l.setSemester(App.db.semesterDao().getCurrent().getName());
            l.setPosition(position);
            l.setStudentId(App.getStudentId());
            l.setBgColor(formatColor(color));
            l.setStartWeek(startWeek);
            l.setEndWeek(endWeek);
            l.setSpan(1);
            saveLessons.add(l);
        }
        // When a non-type-0 lesson is edited, the old row is deleted and the new rows are
        // inserted, so one edited lesson can become several.
        if (lesson != null) App.db.lessonDao().delete(lesson);
        App.db.lessonDao().insertAll(saveLessons);
        DialogUtils.showMessage(getHostContext(),L(R.string.add_lesson_finished), L(R.string.lesson_all_added));
        App.getEventBus().l(new LessonChange());
        getContainerFragmentManager().F0();
    }

    public static String colorToText(int hsla) {
        return formatColor(hsla);
    }

    public static String formatColor(int color) {
        // Prints the int as eight uppercase hex digits, alpha first. Negative values print as
        // their unsigned bits, e.g. -1 gives "#FFFFFFFF".
        return String.format("#%08X", color);
    }

    public static LessonInputFragment newInstance(int position, int... weeks) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putIntArray("weeks", weeks);
        LessonInputFragment fragment = new LessonInputFragment();
        fragment.r1(bundle);
        return fragment;
    }

    public static LessonInputFragment newEditInstance(Lesson lesson) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        bundle.putInt("position", lesson.getPosition());
        bundle.putIntArray("weeks", lesson.getWeekRange());
        LessonInputFragment fragment = new LessonInputFragment();
        fragment.r1(bundle);
        return fragment;
    }

    public final void showColorPicker() {
        final ColorPickerDialog colorPickerDialog = ColorPickerDialog.e2()
                .f(R.string.background_color)
                .h(colors)
                .d((Integer) binding.colorInput.getTag())
                .i(true).a();
        colorPickerDialog.j2(new c_2() {
            @Override
            public void b(int dialogId, int color) {
                binding.colorInput.setTag(color);
                binding.colorInput.V(color);
                binding.colorInput.U(colorToText(color));
            }

            @Override
            public void a(int dialogId) {
            }
        });
        colorPickerDialog.U1(getContainerFragmentManager(), "color-picker-dialog");
    }

    public final int randomColor() {
        // Math.random is always below 1, so the index runs from 0 to colors.length - 1.
        return colors[(int) (Math.random() * colors.length)];
    }

    public final WeekSelector.OnWeeksSelectedListener weekSelectListener = new WeekSelector.OnWeeksSelectedListener() {
        @Override
        public void onWeeksSelected(Integer[] values, String text) {
            // The selection replaces weeks, and the tag gets the selector's text. With no values
            // the label shows 未选择, and the empty weeks array makes saveLesson refuse to save.
            weeks = new int[values.length];
            System.out.println(Arrays.toString(values));
            for (int i = 0; i < values.length; i++) {
                weeks[i] = values[i];
            }
            String label;
            if (values.length == 0) {
                label = "未选择";
            } else {
                label = "第" + text;
            }
            binding.weekInput.U((label.length() > 15 ? label.substring(0, 15) + "..." : label));
            binding.weekInput.setTag(text);
        }
    };

    public final String weekLabel(int position) {
        String[] weekDays = F().getStringArray(R.array.week_days);
        // Positions count seven per section row: the day comes from position % 7 and the section
        // from the range. For example, position 9 gives week_days[2] with 3-4, and position 36
        // gives week_days[1] with 11-12.
        String day = weekDays[position % 7];
        if (position <= 7) {
            return day + " " + M(R.string.class_section_, "1-2");
        } else if (position <= 14) {
            return day + " " + M(R.string.class_section_, "3-4");
        } else if (position <= 21) {
            return day + " " + M(R.string.class_section_, "5-6");
        } else if (position <= 28) {
            return day + " " + M(R.string.class_section_, "7-8");
        } else if (position <= 35) {
            return day + " " + M(R.string.class_section_, "9-10");
        } else {
            return day + " " + M(R.string.class_section_, "11-12");
        }
    }


    public final void fillFields() {
        // Type 0 lessons cannot change name or weeks and show lockedHint; all other types keep
        // both fields editable.
        binding.nameInput.setEnabled(lesson.getType() != 0);
        binding.nameInput.setText(lesson.getName());
        binding.classroomInput.setText(lesson.getClassRoom());
        binding.teacherInput.setText(lesson.getTeacher());
        binding.weekInput.setEnabled(lesson.getType() != 0);
        if (lesson.getType() == 0) {
            binding.lockedHint.setVisibility(View.VISIBLE);
        }
    }

    public final Integer[] toIntegerArray(int[] weeks) {
        Integer[] result = new Integer[weeks.length];
        for (int i = 0; i < weeks.length; i++) {
            result[i] = weeks[i];
        }
        return result;
    }

    @Override
    public void s0() {
        // Here the binding is released after super.s0 runs.
        super.s0();
        binding = null;
    }
}
