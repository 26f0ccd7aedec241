/*
 * Shows a student's course scores as a sectioned list with per-section and overall averages, and
 * lets the user search by course name, switch between two degree lists and leave courses out of
 * the averages. initView wires the views and listeners, then calls loadScores. The success handler
 * of loadScores splits the results into first- and second-degree lists, resets excludedCourses and
 * calls rebuildDisplay. rebuildDisplay groups the active list into term or year runs, passes each
 * run to buildSectionItems and recomputes the overall averages; buildSectionItems also fills the
 * pie and line chart data that openCalculationChart hands on. displayedItems is the one list read
 * by both the adapter and sectionDecoration.
 */
package xyz.alvomex.wuster.fragments;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;

import e.k.a.k_2;
import e.u.a.l_2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.app.core.adapter.ScoreAdapter;
import common.app.core.adapter.ScoreListAnimation;
import common.app.core.databinding.FragmentScoreBinding;
import common.app.core.listener.OnKeyDownHandler;
import common.app.core.model.ListItem;
import common.app.core.model.SectionHeader;
import common.app.core.util.ApiException;
import common.app.core.util.DialogObserver;
import common.app.core.util.DimensionUtils;
import common.app.core.util.DisplayUtils;
import common.app.core.util.LoadingObserver;
import common.app.core.util.NumberUtils;
import common.app.core.widget.AppBarStateChangeListener;
import common.app.core.widget.DialogUtils;
import common.app.core.widget.SectionDecoration;
import common.app.core.widget.TipDialogHelper;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Avatar;
import xyz.alvomex.wuster.bean.ScoreInfo;
import xyz.alvomex.wuster.entity.Student;
import xyz.alvomex.wuster.views.LineChart;
import xyz.alvomex.wuster.views.PieChart;

public class ScoreFragment extends ChildFragment implements OnKeyDownHandler {
    public FragmentScoreBinding binding;
    /**
     * Ten colours indexed 0 to 9 by getGradeColor, from the lowest grade point to the highest.
     */
    public int[] redToGreenColors;
    public float fixedPixelSize;
    /**
     * Filled only by loadScores: courses whose name does not end in "S" go here and the rest go to
     * secondDegreeScores. The secondDegree flag picks which list is shown.
     */
    public final ArrayList<ScoreInfo> firstDegreeScores = new ArrayList<>();
    public final ArrayList<ScoreInfo> secondDegreeScores = new ArrayList<>();
    public ScoreAdapter adapter;
    /**
     * Backing list shared with the adapter and the section callbacks. Items of type 1 are section
     * headers and items of type 0 are ScoreInfo rows.
     */
    public final ArrayList<ListItem> displayedItems = new ArrayList<>();
    /**
     * Keyed by grade point. Each slice's value counts how many displayed scores have that grade
     * point. Cleared in rebuildDisplay and refilled section by section in buildSectionItems.
     */
    public final HashMap<Float, PieChart.Slice> gradePointPieEntries = new HashMap<>();
    /**
     * Holds one point per section, added in buildSectionItems and reversed at the end of
     * rebuildDisplay.
     */
    public final ArrayList<LineChart.Point> lineChartEntries = new ArrayList<>();
    /**
     * Loaded lazily on the first buildSectionItems call. Each line point takes the colour at the
     * index equal to the number of points already added.
     */
    public int[] sectionColors;
    public final SectionDecoration sectionDecoration = new SectionDecoration(
            new SectionDecoration.Callback() {
                @Override
                public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup viewGroup) {
                    return SectionHeader.Companion.createViewHolder(viewGroup);
                }

                @Override
                public boolean isSection(int i) {
                    return displayedItems.get(i).getItemType() == 1;
                }

                @Override
                public void bindSection(RecyclerView.ViewHolder viewHolder, int i) {
                    // The decoration may ask for any position, so only header rows are bound
                    // through the adapter's normal binding path.
                    if (!isSection(i)) return;
                    adapter.onBindViewHolder(viewHolder, i);
                }

                @Override
                public boolean hasSections() {
                    return displayedItems.size() != 0;
                }

                @Override
                public String getSectionTag(int i) {
                    return displayedItems.get(i).getTag();
                }
            }
    );
    /**
     * Maps course name to true when that course is left out of the averages. Insertion order is
     * the order shown in the exclusion dialog, so showExcludeDialog rebuilds the map in sorted
     * order.
     */
    public final LinkedHashMap<String, Boolean> excludedCourses = new LinkedHashMap<>();
    public boolean secondDegree = false; //是否显示第二学位的成绩
    /**
     * Counts re-login attempts made after error code -29. It is never reset here, so the cap
     * applies to the fragment's whole life.
     */
    public int retryCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score;
    }

    @Override
    public void initView() {
        System.out.println("init");
        Student student = viewModel.getStudent();
        binding = FragmentScoreBinding.bind(O());
        redToGreenColors = getResources().getIntArray(R.array.red_to_green_colors);
        fixedPixelSize = DisplayUtils.dpToPx(l1(), 20);

        //加载用户头像
        viewModel.getAvatar().observe(getViewLifecycleOwner(), this::updateAvatar);
        // The adapter and section decoration are created after the layout manager and read
        // displayedItems, which loadScores fills later through rebuildDisplay.
        binding.scoreList.setLayoutManager(new LinearLayoutManager(getAttachedContext()));
        adapter = new ScoreAdapter(displayedItems);
        adapter.setOnItemClickListener(this::onScoreItemClick); //设置item点击事件
        binding.scoreList.setAdapter(adapter);
        binding.nameText.setText(student.getName());
        binding.studentIdText.setText(student.getStudentId());
        binding.scoreList.addItemDecoration(sectionDecoration);

        float collapsedOffset = DisplayUtils.dpToPx(getAttachedContext(), 50);
        int statusBarHeight = DimensionUtils.getStatusBarHeight(getAttachedContext());
        ((CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams()).topMargin = statusBarHeight;
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Y position of the toolbar's bottom edge when the bar is collapsed: the status bar height
        // plus 50dp.
        float finalTopBarCollapsedY = statusBarHeight + collapsedOffset;
        //折叠时淡出头部并淡入标题
        binding.appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onOffsetChange(AppBarLayout layout, int verticalOffset) {
                // Fraction of the collapsible distance already scrolled. For example, a 400px
                // header with a collapsed Y of 150 and an offset of -125 gives 125/250 = 0.5, so
                // the title and the header are both half visible.
                float factor = (float) (-verticalOffset) / (binding.headerLayout.getHeight() - finalTopBarCollapsedY);
                binding.collapsedTitle.setAlpha(factor);
                binding.headerLayout.setAlpha(1 - factor);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Pins the alpha values exactly on full collapse, because the last offset callback
                // may leave the factor just short of 1.
                if (state == State.COLLAPSED) {
                    binding.collapsedTitle.setAlpha(1);
                    binding.headerLayout.setAlpha(0);
                }
            }
        });

        //按课程名搜索成绩
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty query restores the grouped view with headers. Any other text shows a
                // flat, sorted list of matches from the current degree list, with section headers
                // hidden.
                if (TextUtils.isEmpty(editable)) {
                    sectionDecoration.setSectionsVisible(true); //更新section效果
                    System.out.println("textChangeHandle");
                    rebuildDisplay();
                } else {
                    sectionDecoration.setSectionsVisible(false);
                    displayedItems.clear();
                    displayedItems.addAll(filterScores(editable.toString(), secondDegree ? secondDegreeScores : firstDegreeScores));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        binding.yearViewSwitch.setOnCheckedChangeListener(this::onYearViewToggled);
        adapter.setAnimation(new ScoreListAnimation());
        binding.toolbar.inflateMenu(R.menu.score_menu);
        binding.toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        binding.degreeSwitchText.setOnClickListener(this::onDegreeSwitchClick);
        binding.calculateButton.setOnClickListener(this::onCalculateClick);
        binding.filterButton.setOnClickListener(this::onFilterClick);
        binding.filterButton.setOnLongClickListener(this::onFilterLongClick);
        // Scores are requested only after every listener and the adapter exist, because the result
        // handlers write into them.
        loadScores();
    }

    /**
     * 打开成绩计算图表Fragment
     */
    public final void openCalculationChart() {
        // Chart data is built only during rebuildDisplay, so an empty list means there is nothing
        // to chart.
        if (displayedItems.size() == 0) {
            Snackbar.make(O(), getString(R.string.empty_score_item), 2000).show();
            return;
        }
        // The pie slices are copied out of the map in the map's own iteration order. The
        // year-switch state tells the chart whether each line point stands for a year or a term.
        ChartFragment.newInstance(new ArrayList<>(gradePointPieEntries.values()), lineChartEntries, binding.yearViewSwitch.isChecked()).show(getHostFragment());
    }

    /**
     * 根据课程名过滤成绩
     *
     * @param filter     需要过滤的课程名
     * @param allScores  全课程表
     * @return 过滤后的成绩
     */
    public final ArrayList<ListItem> filterScores(String filter, ArrayList<ScoreInfo> allScores) {
        ArrayList<ListItem> filteredList = new ArrayList<>();
        if (allScores == null || allScores.size() == 0)
            return filteredList;
        // The query is lower-cased and turned into a lazy wildcard regex, and each course name is
        // lower-cased before matching. The search is therefore case-insensitive and matches the
        // query's characters in order, even with other characters between them.
        filter = escapeToWildcardPattern(filter.toLowerCase());
        Pattern pattern = Pattern.compile(filter);
        Matcher matcher;
        for (int i = 0; i < allScores.size(); i++) {
            ScoreInfo score = allScores.get(i);
            // Reached only when the query is empty: escapeToWildcardPattern returns empty text
            // unchanged, so every score is kept.
            if (TextUtils.isEmpty(filter)) {
                filteredList.add(score);
                continue;
            }
            matcher = pattern.matcher(score.getName().toLowerCase());
            if (matcher.find()) {
                filteredList.add(score);
            }
        }
        // Uses the same comparator as buildSectionItems, so filtered rows keep the order they have
        // within sections.
        Collections.sort(filteredList, new ScoreInfo.Sorter(false));
        return filteredList;
    }

    /**
     * 设置学位切换按钮可见性
     *
     * @param visible 是否可见，当第二学位成绩为空时隐藏
     */
    public final void setDegreeSwitchVisibility(boolean visible) {
        binding.degreeSwitchText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示计算扣除的课程对话框
     */
    public final void showExcludeDialog() {
        // The map is filled on load with every course name, so it is empty only when no scores
        // were loaded.
        if (excludedCourses.size() == 0) {
            Snackbar.make(O(), R.string.empty_score_item, 2000).show();
            return;
        }
        //排序一遍再显示
        ArrayList<Map.Entry<String, Boolean>> lst = new ArrayList<>(excludedCourses.entrySet());
        // Names are ordered with a Chinese-locale collator rather than by raw char values. The map
        // is then cleared and refilled so that its iteration order matches the sorted order.
        Collections.sort(lst, (a, b) -> Collator.getInstance(Locale.CHINESE).compare(a.getKey(), b.getKey()));
        excludedCourses.clear();
        for (Map.Entry<String, Boolean> entry : lst) {
            excludedCourses.put(entry.getKey(), entry.getValue());
        }
        // keys and aBoolArr are built from the same map iteration, so index i in each refers to
        // the same course.
        String[] keys = excludedCourses.keySet().toArray(new String[0]);
        Boolean[] boolArr = excludedCourses.values().toArray(new Boolean[0]);
        boolean[] aBoolArr = new boolean[boolArr.length];
        for (int i = 0; i < boolArr.length; i++) {
            aBoolArr[i] = boolArr[i];
        }
        new AlertDialog.Builder(l1())
                .setTitle(R.string.Ignore_list_of_calc)
                .setMultiChoiceItems(keys, aBoolArr, (dialogInterface, i, b) -> aBoolArr[i] = b)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.empty, (dialogInterface, which) -> onResetExclusions(dialogInterface, which))
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    for (int i = 0; i < keys.length; i++)
                        onExcludeItemChanged(keys, dialogInterface, i, aBoolArr[i]);
                    onExcludeConfirmed(dialogInterface, which);
                })
                .show();
    }

    /**
     * 显示成绩过滤提示对话框，用于解释奖学金计算功能
     */
    public final void showFilterTip() {
        TipDialogHelper.show(getAttachedContext(),
                "奖学金计算",
                "筛选计算功能可以用于奖学金绩点的计算：\n" +
                        "计算方法：\n" +
                        "1:将“学年视图”开关打开,Wuster会显示每个学年的平均绩点;\n" +
                        "2:在筛选计算列表中按照学院政策选择不纳入计算的课程。\n" +
                        "大功告成🎈,Wuster当前显示的学年平均绩点就是按照奖学金计算公式计算出的绩点了:)\n" +
                        "注意：辅修其他课程的同学，所辅修的课程成绩不会纳入奖学金计算！",
                "好的",
                this::onGotItClick,
                "不再提醒",
                this::onNeverRemindClick);
    }

    /**
     * 在第一学位与第二学位成绩视图之间切换
     */
    public final void switchDegreeView() {
        // Blocks repeated taps until the fade-out is nearly finished, so the flag cannot flip
        // twice during one animation.
        binding.degreeSwitchText.setClickable(false);
        secondDegree = !secondDegree;
        Snackbar.make(O(),
                getString(R.string.switch_to_degree_view_,
                        getString(secondDegree ? R.string.second_degree : R.string.first_degree)),
                2000).show();
        rebuildDisplay(); //更新成绩表与平均绩点成绩
        //控件先淡出再淡入，接近完全透明时更换文字并恢复可点击
        ValueAnimator va = ValueAnimator.ofFloat(1, 0, 1).setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Alpha stays below 0.1 for several frames, so this flag makes the text swap and the
            // re-enabling happen only once per animation.
            public boolean switched = false;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float f = (Float) valueAnimator.getAnimatedValue();
                binding.degreeSwitchText.setAlpha(f);
                if (f < 0.1 && !switched) {
                    switched = true;
                    System.out.println("f=0");
                    binding.degreeSwitchText.setClickable(true);
                    // The label names the degree a tap would switch to, the opposite of the one
                    // now shown.
                    binding.degreeSwitchText.setText(getString(secondDegree ? R.string.first_degree : R.string.second_degree));
                }
            }
        });
        va.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //搜索输入的取消优先于返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with a non-empty query only clears the search and reports the key as handled.
            // Clearing the text fires the watcher, which restores the grouped list. Otherwise
            // false lets normal back handling run.
            if (!TextUtils.isEmpty(binding.searchInput.getText())) {
                binding.searchInput.setText("");
                binding.searchInput.clearFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * 应用用户头像
     */
    private void updateAvatar(Avatar avatar) {
        App.loadAvatar(binding.avatarImage, avatar);
    }

    /**
     * Maps a grade-point string to a colour. For example, a grade point of 3.7f becomes "3.7"
     * through String.valueOf and picks index 8. Any string outside the ten listed values gets
     * gray.
     */
    public final int getGradeColor(String gradeString){
        int color;
        switch (gradeString) {
            case "4.0":
                color = redToGreenColors[9];
                break;
            case "3.7":
                color = redToGreenColors[8];
                break;
            case "3.3":
                color = redToGreenColors[7];
                break;
            case "3.0":
                color = redToGreenColors[6];
                break;
            case "2.7":
                color = redToGreenColors[5];
                break;
            case "2.3":
                color = redToGreenColors[4];
                break;
            case "2.0":
                color = redToGreenColors[3];
                break;
            case "1.5":
                color = redToGreenColors[2];
                break;
            case "1.0":
                color = redToGreenColors[1];
                break;
            case "0.0":
                color = redToGreenColors[0];
                break;
            default:
                color = Color.GRAY;
        }
        return color;
    }

    /**
     * 加载成绩
     */
    public final void loadScores() {
        System.out.println("getScore");
        getApi().getScores()
                .z(f.a.a.a.b.b_2.b())
                .G(l_2.b(this))
                .c(new LoadingObserver<ArrayList<ScoreInfo>>(getLoadingDialog(R.string.query_loading)) {
                    @Override
                    public void onError(Throwable e, ApiException ex) {
                        super.onError(e, ex);
                        if (ex != null) {
                            // Code 2 leaves the screen. Code -29 logs in again and reloads the
                            // scores. Any other code, or a missing ApiException, only shows a
                            // message.
                            switch (ex.getCode()) {
                                case 2:
                                    Snackbar.make(O(), getString(R.string.complete_evaluation_before_query_score), 2000).show();
                                    getHostFragment().goBack();
                                    break;
                                case -29:
                                    // The cap allows two re-logins. With retryCount at 0, then 1,
                                    // a login is attempted and retryCount rises. On the third -29
                                    // error the count is 2, so a message is shown and loading
                                    // stops.
                                    if (retryCount > 1) {
                                        System.out.println("身份验证失败，请尝试重新登录");
                                        k_2.o(getString(R.string.authentication_failed_retry));
                                        return;
                                    }
                                    retryCount++;
                                    // The stored "pass" preference is used as the password,
                                    // falling back to the account name when none is saved. A
                                    // successful login re-enters loadScores, which can reach this
                                    // branch again.
                                    getApi().login(App.getAccount(), App.preferences.getString("pass", App.getAccount()))
                                            .z(f.a.a.a.b.b_2.b())
                                            .F(f.a.a.i.a.c())
                                            .G(l_2.b(ScoreFragment.this))
                                            .c(new DialogObserver<String>(getLoadingDialogWithText("验证身份中..."), getAttachedContext(), O()) {
                                                @Override
                                                public void onSuccess(String s) {
                                                    loadScores();
                                                }
                                            });
                                    break;
                                default:
                                    Snackbar.make(O(), "获取成绩信息失败，请稍候再试:(", 2000).show();
                                    break;
                            }
                        } else {
                            Snackbar.make(O(), "获取成绩信息失败，请稍候再试:(", 2000).show();
                        }
                    }

                    @Override
                    public void onSuccess(ArrayList<ScoreInfo> scores) {
                        // A reload drops all previous exclusions: each fetched name is set to
                        // false. Repeated names collapse into one map entry.
                        excludedCourses.clear();
                        secondDegreeScores.clear();
                        firstDegreeScores.clear();
                        for (ScoreInfo item : scores) {
                            // A name ending in "S" is the only thing that sends a score to the
                            // second-degree list.
                            if (item.getName().endsWith("S")) {
                                secondDegreeScores.add(item);
                            } else firstDegreeScores.add(item);
                            excludedCourses.put(item.getName(), false);
                        }
                        // The degree switch is shown only when second-degree scores exist, and the
                        // search box only when any score exists.
                        setDegreeSwitchVisibility(secondDegreeScores.size() != 0); //更新学位切换按钮
                        binding.searchInput.setVisibility(scores.size() == 0 ? View.GONE : View.VISIBLE);
                        rebuildDisplay(); //刷新整个列表
                    }
                });
    }

    /**
     * 获取section内的项目数组
     *
     * @param items     应展示的列表项
     * @param showYears 是否将同一学年放在同一个tag下
     * @return 排序后的section项目数组
     */
    public final ArrayList<ListItem> buildSectionItems(List<ScoreInfo> items, boolean showYears) {
        System.out.println("getSectionItem:" + items.size());
        ArrayList<ListItem> arr = new ArrayList<>();
        // An empty run adds no header and no line point.
        if (items.size() == 0)
            return arr;
        if (sectionColors == null)
            sectionColors = getResources().getIntArray(R.array.colors);
        HashMap<String, ScoreInfo> bestScores = new HashMap<>();
        // Every item in the run gets the first item's semester as its tag. This relies on the
        // caller passing only items from one term or one year. In year mode, the first nine
        // characters of that semester are formatted into the academic-year label.
        String tag = items.get(0).getSemester();
        if (showYears) {
            tag = getString(R.string.academic_year, tag.substring(0, 9));
        }
        for (ScoreInfo item : items) {
            item.setTag(tag);
            arr.add(item);
            // Slices accumulate across every section of one rebuild, so the pie covers the whole
            // list, not just this run.
            PieChart.Slice pieEntry = gradePointPieEntries.get(item.getGradePoint());
            if (pieEntry == null) {
                pieEntry = new PieChart.Slice(String.valueOf(item.getGradePoint()),
                        1f,
                        getGradeColor(String.valueOf(item.getGradePoint())));
            } else {
                pieEntry.value++;
            }
            gradePointPieEntries.put(item.getGradePoint(), pieEntry);

            // When a course appears more than once in the run, only the attempt with the highest
            // score counts toward this section's averages.
            ScoreInfo info = bestScores.get(item.getName());
            if (info == null) {
                bestScores.put(item.getName(), item);
            } else if (info.getScore() < item.getScore()) {
                bestScores.put(item.getName(), item);
            }
        }
        // Rows are sorted before the header is inserted, so the header always stays at index 0 of
        // the returned list.
        Collections.sort(arr, new ScoreInfo.Sorter(false));
        float sum = 0;
        float count = 0;
        float creditsSum = 0;
        float cxcjSum = 0;
        for (ScoreInfo info : bestScores.values()) {
            Boolean mask = excludedCourses.get(info.getName());
            // Courses marked true, or absent from excludedCourses, are skipped in both averages.
            if (mask == null || mask) continue;
            sum += info.getScore();
            creditsSum += info.getCredit();
            cxcjSum += info.getCredit() * info.getGradePoint();
            count++;
        }
        // Plain mean of scores and credit-weighted mean of grade points, both 0 when nothing
        // counts. For example, 2 credits at 4.0 and 3 credits at 3.0 give (8 + 9) / 5 = 3.4.
        float pjcj = count == 0 ? 0 : sum / count;
        float jdjd = creditsSum == 0 ? 0 : cxcjSum / creditsSum;
        // The header's course count is the number of distinct names in the run, and it includes
        // excluded courses.
        arr.add(0, new SectionHeader(tag, bestScores.size(), jdjd, pjcj));
        lineChartEntries.add(new LineChart.Point("", jdjd, sectionColors[lineChartEntries.size()]));
        return arr;
    }

    /**
     * 重新展开成绩表,刷新平均绩点
     */
    public final void rebuildDisplay() {
        // Chart data and the displayed list are cleared and rebuilt from scratch on every call.
        // Calling this twice in a row does not duplicate sections or pie counts.
        ArrayList<ScoreInfo> scores = secondDegree ? secondDegreeScores : firstDegreeScores;
        sectionDecoration.reset();
        binding.scoreList.scrollToPosition(0);
        if (gradePointPieEntries.size() != 0) gradePointPieEntries.clear();
        if (lineChartEntries.size() != 0) lineChartEntries.clear();
        // Best attempts are tracked over the whole degree list, so a course retaken in a later
        // term counts once in the overall averages.
        HashMap<String, ScoreInfo> bestScores = new HashMap<>();
        displayedItems.clear();
        ArrayList<ScoreInfo> buffer = new ArrayList<>();
        for (int i = 0; i < scores.size(); i++) {
            ScoreInfo item = scores.get(i);
            ScoreInfo info = bestScores.get(item.getName());
            if (info == null) {
                bestScores.put(item.getName(), item);
            } else if (info.getScore() < item.getScore()) {
                bestScores.put(item.getName(), item);
            }
            buffer.add(item);
            // Closes a section when the next score differs in year (year mode) or in semester, and
            // always at the last score. For example, with A and B in one term and C in the next,
            // sections close at B and at C. Scores of one term that are not next to each other
            // produce separate sections.
            if ((i != scores.size() - 1 && (binding.yearViewSwitch.isChecked() ?
                    !item.compareYear(scores.get(i + 1)) :
                    !item.compareSemester(scores.get(i + 1)))) || (i == scores.size() - 1)) {
                ArrayList<ListItem> arr = buildSectionItems(buffer, binding.yearViewSwitch.isChecked());
                displayedItems.addAll(arr);
                buffer.clear();
            }
        }
        float count = 0;
        float creditsSum = 0;
        float cxcjSum = 0;
        float sum = 0;
        for (ScoreInfo score : bestScores.values()) {
            //只计入未标记为扣除计算的成绩
            Boolean mask = excludedCourses.get(score.getName());
            if (mask == null || mask) continue;
            count++;
            sum += score.getScore();
            creditsSum += score.getCredit();
            cxcjSum += score.getCredit() * score.getGradePoint();
        }
        float pjcj = count == 0 ? 0f : sum / count;
        float jdjd = creditsSum == 0 ? 0f : cxcjSum / creditsSum;
        binding.averageScoreText.setText(NumberUtils.format(pjcj, 3));
        binding.gpaText.setText(NumberUtils.format(jdjd, 3));
        // Points are created in list order. Reversing them gives the line chart the sections in
        // the opposite order.
        Collections.reverse(lineChartEntries);
        adapter.playAnimation(binding.scoreList);
    }

    /**
     * item点击监听
     *
     * @param position 被点击的位置
     */
    private void onScoreItemClick(int position) {
        // Only score rows open the detail dialog. Header taps are ignored before the cast to
        // ScoreInfo.
        if (displayedItems.get(position).getItemType() != 0)
            return;
        ScoreInfo score = (ScoreInfo) displayedItems.get(position);
        AlertFragment.newInstance(
                getString(R.string.score_detail),
                getString(R.string.score_info_html,
                        score.getName(),
                        score.getSemester(),
                        score.getGradePoint(),
                        score.getMark(),
                        score.getHour(),
                        score.getCredit(),
                        score.getAttribute(),
                        score.getTestStatus()) +
                        (TextUtils.isEmpty(score.getReviewSemester()) ? "" :
                                getString(R.string.resit_semester, score.getReviewSemester()))
        ).showDialog(getHostFragment());
    }

    //region Non-anonymous Event Handlers

    private void onNavigationClick(View v) {
        getHostFragment().goBack();
    }

    private boolean onGotItClick(e.o.a.j.a dialog, View view) {
        showExcludeDialog();
        return false;
    }

    private boolean onNeverRemindClick(e.o.a.j.a dialog, View view) {
        showExcludeDialog();
        // Either button moves on to the exclusion dialog. "Never remind" also stores false, so
        // later filter taps skip the tip. Returning false is passed back to the dialog helper.
        App.preferences.edit().putBoolean("showFilterTip", false).apply();
        return false;
    }

    private void onFilterClick(View v) {
        // The tip shows by default until "showFilterTip" has been saved as false. A long press
        // always shows it.
        boolean firstOpen = App.preferences.getBoolean("showFilterTip", true);
        if (firstOpen) {
            showFilterTip();
        } else {
            showExcludeDialog();
        }
    }

    private boolean onFilterLongClick(View v) {
        showFilterTip();
        return false;
    }

    private void onResetExclusions(DialogInterface dialog, int which) {
        // Only values are replaced, never keys, so changing the map during this iteration is
        // allowed, and the sorted order is kept.
        for (String key : excludedCourses.keySet())
            excludedCourses.put(key, false);
        rebuildDisplay();
        dialog.dismiss();
    }

    private void onExcludeConfirmed(DialogInterface dialog, int which) {
        rebuildDisplay();
        Snackbar.make(O(), R.string.already_excluded_calc, 2000).show();
    }

    private void onExcludeItemChanged(String[] keys, DialogInterface dialog, int which, boolean isChecked) {
        // which is an index into the keys array built by showExcludeDialog, in that dialog's
        // sorted order.
        excludedCourses.put(keys[which], isChecked);
    }

    private void onCalculateClick(View v) {
        openCalculationChart();
    }

    private void onDegreeSwitchClick(View ignoredV) {
        switchDegreeView();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.score_menuGraph) {
            GPGraphFragment fragment = new GPGraphFragment();
            fragment.showDialog(getHostFragment());
        } else if (id == R.id.score_menuStatement) {
            DialogUtils.showMessage(getAttachedContext(), R.string.tips, R.string.score_statement_info);
        }
        // Every menu item is reported as handled, including ids not matched here.
        return true;
    }

    private void onYearViewToggled(CompoundButton ignoredButton, boolean ignoredA) {
        // The switch state is read again inside rebuildDisplay, so the callback arguments are not
        // needed.
        rebuildDisplay(); //重新生成平均绩点和成绩表
    }
//endregion

    /**
     * 字面意思，为text中的所有字符添加模糊查找，以支持搜索课程
     *
     * @param text 搜索文本
     * @return 模糊化文本
     */
    public static String escapeToWildcardPattern(String text) {
        // Puts a "%w%" marker before, between and after the characters. Regex metacharacters are
        // then escaped, and the markers are finally turned into ".*?". For example, "c+" becomes
        // "%w%c%w%+%w%", then "%w%c%w%\+%w%", then ".*?c.*?\+.*?".
        if (!TextUtils.isEmpty(text)) {
            StringBuilder sb = new StringBuilder("%w%");
            for (char c : text.toCharArray()) {
                sb.append(c).append("%w%");
            }
            text = sb.toString();
            // The backslash comes first in this array. That way the backslashes added for later
            // characters are not escaped a second time. The marker characters '%' and 'w' are not
            // in the list, so the markers survive escaping.
            for (String s : new String[]{
                    "\\", "$", "(", ")", "*", "+", ".",
                    "[", "]", "?", "^", "{", "}", "|"}) {
                if (text.contains(s)) {
                    text = text.replace(s, "\\" + s);
                }
            }
            text = text.replace("%w%", ".*?");
        }
        return text;
    }
}
