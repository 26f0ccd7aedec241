/*
 * Shows a student's course scores as a sectioned list, fetched through UserSession and split into
 * a major list and a minor list, with degreeView choosing which one is shown. rebuildList groups
 * consecutive items by semester, or by academic year when switchMode is on, and calls
 * buildSectionItems for each group; that call returns a SemesterItem header followed by the
 * group's rows and adds to the shared pieEntries and lineEntries chart data. Each header's figures
 * and the overall average score and GPA count one best-scoring item per course name and skip names
 * flagged in excludedMap. Typing in the search field swaps the sections for a flat fuzzy-matched
 * list, and emptying it rebuilds the sections. initView must run first, because it creates
 * binding, gradeColors and scoreAdapter before its final loadScores call.
 */
package xyz.alvomex.wuster.fragments.school;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import session.UserSession;

import home.SemesterItem;
import home.TaggedItem;

import app.support.ApiException;
import app.support.AppPrefs;
import app.support.ErrorObserver;
import app.support.DecimalUtils;
import app.support.DisplayUtils;
import app.support.KeyboardUtils;
import app.support.StatusBarUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import app.ui.AppBarStateChangeListener;
import app.ui.DialogUtils;
import ui.SectionDecoration;

import app.binding.GradeListBinding;

import list.ScoreListAdapter;

import app.input.KeyDownListener;


import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.ScoreInfo;
import xyz.alvomex.wuster.bean.ScoreItem;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.dialog.GPGraphFragment;
import xyz.alvomex.wuster.fragments.AlertFragment;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.LineChart;
import xyz.alvomex.wuster.views.PieChart;

public class ScoreFragment extends ChildFragment implements KeyDownListener {
    /**
     * scoreList holds items that are not minor and minorScoreList holds minor ones; handleResult
     * clears and refills both, and rebuildList and the search filter read the one that degreeView
     * selects.
     */
    public final ArrayList<ScoreItem> scoreList = new ArrayList<>(), minorScoreList = new ArrayList<>();
    /**
     * Keyed by the boxed grade point, so each slice counts the items with that grade point across
     * every section built since rebuildList last cleared it; two items at 3.7 give one slice with
     * value 2.
     */
    public final HashMap<Float, PieChart.PieSlice> pieEntries = new HashMap<>();
    /**
     * buildSectionItems appends one entry per section, in list order; rebuildList reverses the
     * whole list once every section is built.
     */
    public final ArrayList<LineChart.ChartEntry> lineEntries = new ArrayList<>();
    /**
     * Positions passed to the provider index scoreAdapter's data, which mixes SemesterItem headers
     * and ScoreItem rows.
     */
    public final SectionDecoration sectionDecoration = new SectionDecoration(
            new SectionDecoration.SectionProvider<BaseViewHolder>() {
                @Override
                public boolean isSection(int position) {
                    // Only SemesterItem rows count as sections; buildSectionItems puts one at the
                    // start of each group.
                    return scoreAdapter.getData().get(position) instanceof SemesterItem;
                }

                @Override
                public boolean hasData() {
                    return scoreAdapter.getData().size() != 0;
                }

                @Override
                public String getSectionTag(int position) {
                    // Casts every row to TaggedItem; buildSectionItems sets each ScoreItem's tag
                    // to its section tag, so a row reports the same tag as its header.
                    return ((TaggedItem) scoreAdapter.getData().get(position)).getTag();
                }

                @Override
                public BaseViewHolder createHeaderHolder(ViewGroup parent) {
                    return new BaseViewHolder(getLayoutInflater().inflate(R.layout.item_score_section, parent, false));
                }

                @Override
                public void bindHeader(BaseViewHolder headerHolder, int position) {
                    // headerBinder expects a SemesterItem, so positions holding a ScoreItem are
                    // left unbound.
                    if (!isSection(position)) return;
                    scoreAdapter.headerBinder.convert(headerHolder, (SemesterItem) scoreAdapter.getData().get(position));
                }
            });
    /**
     * Maps course name to an excluded flag, keeping insertion order. handleResult adds each name
     * as false, and repeated names collapse to one entry; names that are absent or set to true are
     * skipped in every average.
     */
    public final LinkedHashMap<String, Boolean> excludedMap = new LinkedHashMap<>();
    public GradeListBinding binding;
    /**
     * semesterColors is loaded on first use in buildSectionItems; gradeColors is loaded in
     * initView and indexed by getPieColor.
     */
    public int[] semesterColors, gradeColors;
    public ScoreListAdapter scoreAdapter;
    /**
     * false shows scoreList and true shows minorScoreList.
     */
    public boolean degreeView = false;
    /**
     * Incremented on each re-login after error code -29; the retry is refused once it is above 1,
     * so at most two re-logins are tried (0 to 1, 1 to 2, then the check at 2 stops).
     */
    public int retryCount = 0;

    /**
     * 将搜索词转换为模糊匹配的正则表达式
     */
    public static String toFuzzyRegex(String searchKey) {
        // A null or empty key comes back unchanged; filterItems treats an empty pattern as
        // match-all.
        if (TextUtils.isEmpty(searchKey)) {
            return searchKey;
        }
        // A marker before, between and after each character lets any text fill the gaps, so the
        // key matches as a subsequence of the name.
        StringBuilder builder = new StringBuilder("%w%");
        for (char c : searchKey.toCharArray()) {
            builder.append(c);
            builder.append("%w%");
        }
        String regex = builder.toString();
        //转义正则特殊字符
        String[] specialChars = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
        for (String specialChar : specialChars) {
            if (regex.contains(specialChar)) {
                regex = regex.replace(specialChar, "\\" + specialChar);
            }
        }
        // Markers become lazy wildcards only after escaping; "c+" becomes "%w%c%w%+%w%", then
        // "%w%c%w%\+%w%", then ".*?c.*?\+.*?".
        return regex.replace("%w%", ".*?");
    }

    private void onKeyboardHeightChanged(int height, boolean isOpen) {
        // Does nothing before initView has bound the views.
        if (binding == null) return;
        System.out.println("height = " + height + ", show = " + isOpen);
        // Moves the search field up by the keyboard height when it opens and back down when it
        // closes; the offset only returns to its start if each close reports the same height as
        // its open.
        binding.etSearch.setTranslationY(binding.etSearch.getTranslationY() + height * (isOpen ? -1 : 1));
    }

    private void onScoreItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The position indexes adapter data that includes headers, so a tap on a header row shows
        // nothing.
        if (scoreAdapter.getData().get(position) instanceof SemesterItem) return;
        ScoreItem score = ((ScoreItem) scoreAdapter.getData().get(position));
        String name = score.getName();
        String semester = score.getSemester();
        float bzNum = score.getGradePoint();
        String mark = score.getMark();
        Object hour = score.getHour();
        float xfNum = score.getCredit();
        String attribute = score.getAttribute();
        String testStatus = score.getTestStatus();
        // The resit line is appended only when the item has a non-empty review semester.
        String appendMsg = TextUtils.isEmpty(score.getReviewSemester()) ? "" : getString(R.string.resit_semester, score.getReviewSemester());
        // The eight values fill the HTML string resource in the order given, and appendMsg is
        // added after it.
        String msg = getString(R.string.score_info_html, name,
                semester,
                bzNum,
                mark,
                hour,
                xfNum,
                attribute,
                testStatus) + appendMsg;
        AlertFragment.newInstance(getString(R.string.score_detail), msg)
                .showDialog(getActivityFragmentManager());
    }

    private void onNavigationClick2(View view) {
        getActivityFragmentManager().popBackStack();
    }

    private void onMinorToggleChanged(CompoundButton buttonView, boolean isChecked) {
        // switchMode changes grouping between semester and academic year, so the list is rebuilt
        // with the new grouping.
        rebuildList();
    }

    private boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.score_menuGraph) {
            new GPGraphFragment().showDialog(getActivityFragmentManager());
        } else if (itemId == R.id.score_menuStatement) {
            MessageDialog.show(R.string.tips, R.string.score_statement_info);
        }
        return true;
    }

    private void onDegreeToggleClick(View view) {
        toggleDegreeView();
    }

    private void onChartButtonClick(View view) {
        showChart();
    }

    private void onFilterButtonClick(View view) {
        // Shows the tip until its "不再提醒" button stores false under "showFilterTip"; after that the
        // exclude dialog opens directly.
        if (AppPrefs.store.getBoolean("showFilterTip", true)) {
            showFilterTip();
        } else {
            showExcludeDialog();
        }
    }

    private boolean onFilterLongClick(View view) {
        showFilterTip();
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    private void onRetryClick(View view) {
        loadScores();
    }

    public static int compareByName(Map.Entry entry1, Map.Entry entry2) {
        // Orders names with a Chinese-locale Collator instead of raw char codes; a new Collator is
        // fetched on each comparison and both keys are cast to String.
        Locale locale = Locale.CHINESE;
        Collator collator = Collator.getInstance(locale);
        return collator.compare((String) entry1.getKey(), (String) entry2.getKey());
    }

    private void onExcludeChecked(String[] courseNames, DialogInterface dialog, int which, boolean isChecked) {
        // which indexes courseNames, which must be in the same order as excludedMap's keys when
        // the dialog was built.
        excludedMap.put(courseNames[which], isChecked);
    }

    private void onExcludeAllClick(DialogInterface dialog, int which) {
        // Sets every flag to false, so all courses count again, then rebuilds and closes the
        // dialog.
        for (String key : excludedMap.keySet()) {
            excludedMap.put(key, false);
        }
        rebuildList();
        dialog.dismiss();
    }

    private void onExcludeConfirm(DialogInterface dialog, int which) {
        // Rebuilds so the headers and overall figures reflect the flags just stored.
        rebuildList();
        Snackbar.make(getView(), R.string.already_excluded_calc, 2000).show();
    }

    private boolean onTipNeutral(MessageDialog dialog, View view) {
        showExcludeDialog();
        // Opens the exclude dialog and stores the flag that makes onFilterButtonClick skip this
        // tip from then on.
        AppPrefs.store.edit().putBoolean("showFilterTip", false).apply();
        return false;
    }

    private boolean onTipPositive(MessageDialog dialog, View view) {
        showExcludeDialog();
        return false;
    }

    public final void showChart() {
        ArrayList<PieChart.PieSlice> chartEntries;
        // With no rows in the adapter there is nothing to chart, so only a snackbar shows.
        if (scoreAdapter.getData().size() == 0) {
            Snackbar.make(getView(), getString(R.string.empty_score_item), 2000).show();
            return;
        } else {
            // Copies the slices from the HashMap, whose iteration order is unspecified, so slices
            // are not ordered by grade point.
            chartEntries = new ArrayList<>(pieEntries.values());
        }
        // The chart gets the current year-view state along with the pie and line data.
        ChartFragment.newInstance(chartEntries,
                lineEntries,
                binding.switchMode.isChecked()).show2(getActivityFragmentManager());
    }

    /**
     * 按搜索关键字模糊匹配课程名
     */
    public final ArrayList<TaggedItem> filterItems(String searchKey, ArrayList<ScoreItem> scoreItems) {
        ArrayList<TaggedItem> result = new ArrayList<>();
        // Null or empty input yields an empty list without compiling a pattern.
        if (scoreItems == null || scoreItems.size() == 0) {
            return result;
        }
        // Both the key and each name are lower-cased with the default locale, so matching ignores
        // case; searchKey must not be null here.
        String regex = toFuzzyRegex(searchKey.toLowerCase());
        Pattern pattern = Pattern.compile(regex);
        for (int i = 0; i < scoreItems.size(); i++) {
            ScoreItem scoreItem = scoreItems.get(i);
            if (TextUtils.isEmpty(regex)) {
                result.add(scoreItem);
            } else if (pattern.matcher(scoreItem.getName().toLowerCase()).find()) {
                result.add(scoreItem);
            } //end else
        } //end for
        // Returns a flat sorted list with no SemesterItem headers, which is why the caller
        // disables the section decoration.
        Collections.sort(result, new ScoreItem.Sorter(false));
        return result;
    } //end filterItems()

    /**
     * 设置学位切换按钮是否显示
     */
    public final void setDegreeButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the button takes no space when there are no minor scores.
        binding.tvDegreeSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 展示排除列表弹窗
     */
    public final void showExcludeDialog() {
        // An empty map means no scores are loaded, so no dialog is shown.
        if (excludedMap.size() == 0) {
            Snackbar.make(getView(), R.string.empty_score_item, 2000).show();
            return;
        } else {
            ArrayList<Map.Entry<String, Boolean>> list = new ArrayList<>(excludedMap.entrySet());
            // Re-inserting the sorted entries makes excludedMap iterate in collated order, so
            // courseNames, statusList and the later index-based writes all use the same order.
            Collections.sort(list, (o1, o2) -> compareByName(o1, o2));
            excludedMap.clear();
            for (Map.Entry<String, Boolean> entry : list) {
                excludedMap.put(entry.getKey(), entry.getValue());
            }
        }
        String[] courseNames = excludedMap.keySet().toArray(new String[0]);
        Boolean[] selected = excludedMap.values().toArray(new Boolean[0]);
        // setMultiChoiceItems needs a primitive array, so the boxed flags are unboxed one by one.
        boolean[] statusList = new boolean[selected.length];
        for (int i = 0; i < selected.length; i++) {
            statusList[i] = selected[i];
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Ignore_list_of_calc)
                .setMultiChoiceItems(courseNames, statusList, (dialog, which, isChecked) -> statusList[which] = isChecked)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.empty, (dialog, which) -> onExcludeAllClick(dialog, which))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Copies every checkbox state before one rebuild, rather than rebuilding per
                    // course.
                    for (int i = 0; i < courseNames.length; i++)
                        onExcludeChecked(courseNames, dialog, i, statusList[i]);
                    onExcludeConfirm(dialog, which);
                }).show();
    }

    public final void showFilterTip() {
        // Both buttons open the exclude dialog; only the second also turns the tip off.
        DialogUtils.createDialogWithButtons("奖学金计算",
                "筛选计算功能可以用于奖学金绩点的计算：\n计算方法：\n1:将“学年视图”开关打开,Wuster会显示每个学年的平均绩点;\n2:在筛选计算列表中按照学院政策选择不纳入计算的课程。\n大功告成🎈,Wuster当前显示的学年平均绩点就是按照奖学金计算公式计算出的绩点了:)\n注意：辅修其他课程的同学，所辅修的课程成绩不会纳入奖学金计算！",
                "好的", (dialog, view) -> onTipPositive(dialog, view),
                "不再提醒", (dialog, view) -> onTipNeutral(dialog, view));
    }

    public final void toggleDegreeView() {
        // Clicks stay disabled until the fade reaches its low point, so a second tap cannot flip
        // degreeView mid-animation.
        binding.tvDegreeSwitch.setClickable(false);
        degreeView = !degreeView;
        Snackbar.make(getView(), getString(R.string.switch_to_degree_view_, degreeView ? getString(R.string.second_degree) : getString(R.string.first_degree)), 2000).show();
        rebuildList();
        // Alpha runs 1 to 0 to 1 over 500 ms; the label is swapped while the button is nearly
        // invisible.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0, 1).setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Kept per animator instance, so each toggle swaps the label once.
            public boolean reachedZero = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = (Float) animation.getAnimatedValue();
                binding.tvDegreeSwitch.setAlpha(f);
                //若小于0.1则认为已经达到0
                if (f < 0.1 && !reachedZero) {
                    reachedZero = true;//保证只进入该分支一次
                    System.out.println("f=0");
                    binding.tvDegreeSwitch.setClickable(true);
                    // The label names the other degree, the one a tap would switch to.
                    binding.tvDegreeSwitch.setText(getString(degreeView ? R.string.first_degree : R.string.second_degree));
                } //end if
            } //end onAnimationUpdate()
        });
        alphaAnimator.start();
    } //end toggleDegreeView()

    /**
     * term comes from String.valueOf(float), e.g. "3.7". The ten listed values map to gradeColors
     * indices 0 to 9, so the array needs at least ten entries; any other string gets grey.
     */
    public final int getPieColor(String term) {
        switch (term) {
            case "0.0":
                return gradeColors[0];
            case "1.0":
                return gradeColors[1];
            case "1.5":
                return gradeColors[2];
            case "2.0":
                return gradeColors[3];
            case "2.3":
                return gradeColors[4];
            case "2.7":
                return gradeColors[5];
            case "3.0":
                return gradeColors[6];
            case "3.3":
                return gradeColors[7];
            case "3.7":
                return gradeColors[8];
            case "4.0":
                return gradeColors[9];
            default:
                return 0xFF888888;
        }
    }

    public final void loadScores() {
        // Shows the loading state first; a result or an error later replaces it.
        scoreAdapter.showLoadingState();
        final String username = User.getInstance().getStudentId();
        final String password = AppPrefs.getEasPassword();
        UserSession.getInstance()
                .getScoreInfo(username, password)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<ScoreInfo>(null) {
                    @Override
                    public void handleError(Throwable e, ApiException apiException) {
                        super.handleError(e, apiException);
                        // Without an ApiException there is no code to act on, so the generic
                        // failure state shows.
                        if (apiException == null) {
                            showLoadError();
                        } else {
                            switch (apiException.getCode()) {
                                case -29:
                                    //身份验证失败，重新登录后再次获取成绩
                                    if (retryCount > 1) {
                                        System.out.println("身份验证失败，请尝试重新登录");
                                        ToastUtils.show(getString(R.string.authentication_failed_retry));
                                        return;
                                    }
                                    retryCount++;
                                    // Logs in again on the io scheduler; on success loadScores
                                    // restarts from the loading state, and on failure the error
                                    // state shows.
                                    UserSession.getInstance().login(App.getStudentId(), AppPrefs.getEasPassword(), null).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).to(RxLife.to(ScoreFragment.this)).subscribe(new ErrorObserver<String[]>() {
                                        @Override
                                        public void handleResult(String[] strings) {
                                            loadScores();//刷新用户信息后重新获取成绩信息
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            showLoadError();
                                        }
                                    });
                                    return;
                                case 2:
                                    //需先完成评教才能查询成绩
                                    Snackbar.make(getView(), getString(R.string.complete_evaluation_before_query_score), 2000).show();
                                    // Code 2 shows the evaluation message and leaves this page by
                                    // popping the back stack.
                                    getActivityFragmentManager().popBackStack();
                                    return;
                                default:
                                    showLoadError();
                            } //end switch
                        } //end last else
                    } //end handleError

                    @Override
                    public void handleResult(ScoreInfo scoreInfo) {
                        // Cached data is still shown, with a tip naming when it was saved.
                        if (scoreInfo.isCache()) {
                            PopTip.show(R.drawable.ic_info, "获取最新成绩失败,为您展示" + scoreInfo.getUpdateTime() + "的缓存")
                                    .autoDismiss(3000);
                        }
                        //start load scores
                        excludedMap.clear();
                        minorScoreList.clear();
                        scoreList.clear();
                        // The empty state is set here, and rebuildList sets it again because it
                        // adds no rows.
                        if (scoreInfo.getScoreList().size() == 0) {
                            scoreAdapter.showEmptyState();
                        } //end if
                        for (ScoreItem scoreItem : scoreInfo.getScoreList()) {
                            if (scoreItem.isMinor()) {
                                minorScoreList.add(scoreItem);
                            } else {
                                scoreList.add(scoreItem);
                            } //end else
                            // Every name starts out included; a name seen twice keeps a single
                            // entry.
                            excludedMap.put(scoreItem.getName(), false);
                        } //end for
                        //设置辅修成绩切换按钮是否显示
                        setDegreeButtonVisible(minorScoreList.size() != 0);
                        //只有成绩数据不为0时才显示搜索
                        binding.etSearch.setVisibility(scoreInfo.getScoreList().size() == 0 ? View.GONE : View.VISIBLE);
                        //start draw UI;
                        rebuildList();
                    } //end handleResult()
                });
    } //end loadScores()

    /**
     * Builds one section from a group of consecutive items that share a semester or year: a
     * SemesterItem header first, then the sorted rows. It also adds to pieEntries and appends one
     * line entry.
     */
    public final ArrayList<TaggedItem> buildSectionItems(List<ScoreItem> list, boolean showWholeYear) {
        System.out.println("getSectionItem:" + list.size());
        ArrayList<TaggedItem> result = new ArrayList<>();
        // An empty group adds no header, no rows and no line entry.
        if (list.size() == 0) return result;
        if (semesterColors == null) {
            semesterColors = getResources().getIntArray(R.array.colors);
        } //end if
        //为列表设置学期标签
        String tag = list.get(0).getSemester();//获取标签
        if (showWholeYear) {
            // In year view the tag uses the first nine characters of the first item's semester, so
            // that string must have at least nine characters.
            tag = getString(R.string.academic_year,tag.substring(0,9));
        }
        float cumulativeCredits = 0.0f;
        float cumulativeScores = 0.0f;
        float cumulativeGradePoint = 0.0f;
        float cumulativeItemCount = 0.0f;
        HashMap<String, ScoreItem> courseMap = new HashMap<>();

        for (ScoreItem scoreItem : list) {
            scoreItem.setTag(tag);
            result.add(scoreItem);
            //计算饼状图
            PieChart.PieSlice pieSlice = pieEntries.get(scoreItem.getGradePoint());
            if (pieSlice == null) {
                pieSlice = new PieChart.PieSlice(String.valueOf(scoreItem.getGradePoint()), 1.0f, getPieColor(String.valueOf(scoreItem.getGradePoint())));
            } else {
                pieSlice.value += 1;
            }
            // pieEntries is shared by every section, so counts add up across the whole rebuild.
            pieEntries.put(scoreItem.getGradePoint(), pieSlice);
            //处理科目成绩(刷分重新计算就体现于此处)
            ScoreItem item = courseMap.get(scoreItem.getName());
            // Keeps one item per course name, the one with the highest score; on a tie the first
            // seen stays. A course taken at 55 and again at 78 counts as the 78 item.
            if (item == null) {
                courseMap.put(scoreItem.getName(), scoreItem);
            } else {
                if (item.getScore() < scoreItem.getScore()) {
                    courseMap.put(scoreItem.getName(), scoreItem);
                } //end if
            } //end else
            //end 计算饼状图
        } //end for
        // Rows are sorted before the header is inserted at index 0, so the header stays first.
        Collections.sort(result, new ScoreItem.Sorter(false));//课程成绩排序
        //start 计算所有科目总绩点总学分和总算数平均分
        for (ScoreItem item : courseMap.values()) {
            Boolean isExcluded = excludedMap.get(item.getName());
            // Names that are absent from excludedMap or flagged true add nothing to the header's
            // figures.
            if (isExcluded == null || isExcluded) {
                continue;
            } //end if
            // Scores average per course, while grade points are weighted by credit: 90 with 3
            // credits at 4.0 and 70 with 2 credits at 2.0 give a score mean of 80 and a GPA of (12
            // + 4) / 5 = 3.2.
            cumulativeScores += item.getScore();
            cumulativeCredits += item.getCredit();
            cumulativeGradePoint += item.getCredit() * item.getGradePoint();
            cumulativeItemCount += 1;
        } //end for

        // Returns 0 instead of dividing when every course in the group is excluded.
        float score_mean = (cumulativeItemCount == 0) ? 0.0f : cumulativeScores / cumulativeItemCount;
        float gradePoint_mean = (cumulativeCredits == 0) ? 0.0f : cumulativeGradePoint / cumulativeCredits;

        //添加折线图实体
        result.add(0, new SemesterItem(tag, courseMap.size(), gradePoint_mean, score_mean));
        // The colour index is the section's position in lineEntries, so R.array.colors needs at
        // least as many entries as there are sections.
        lineEntries.add(new LineChart.ChartEntry("", gradePoint_mean, semesterColors[lineEntries.size()]));
        return result;
    }

    @Override
    public void initView() {
        User loginBean = User.getInstance();
        // Binding is created from the inflated view before any listener that reads it.
        binding = GradeListBinding.bind(getView());
        //设置饼状图颜色
        gradeColors = getResources().getIntArray(R.array.red_to_green_colors);

        // The keyboard listener is registered on the activity, not on this fragment's view.
        KeyboardUtils.registerKeyboardListener(requireActivity(), this::onKeyboardHeightChanged);

        //设置适配器
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        scoreAdapter = new ScoreListAdapter();
        // Clicks are registered on the cardView child, so they arrive through the child-click
        // listener below.
        scoreAdapter.addChildClickViewIds(R.id.cardView);
        //设置点击
        scoreAdapter.setOnItemChildClickListener((adp, view, pos) -> onScoreItemClick(adp, view, pos));
        binding.recyclerView.setAdapter(scoreAdapter);
        binding.tvName.setText(loginBean.getName());
        binding.tvStudentId.setText(loginBean.getStudentId());
        binding.recyclerView.addItemDecoration(sectionDecoration);
        //---Toolbar start---
        //设置顶部空白,须要加上状态栏高度
        float toolbarTopMargin = DisplayUtils.dp2px(requireContext(), 50);//Toolbar基本高度
        // The toolbar is pushed below the status bar; thresh adds that height to the toolbar's
        // base 50 dp.
        int statusBarH = StatusBarUtils.getStatusBarHeight(requireContext());
        ((CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams()).topMargin = statusBarH;
        Drawable navigationIcon = Objects.requireNonNull(binding.toolbar.getNavigationIcon());
        navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        binding.toolbar.setNavigationOnClickListener(view -> onNavigationClick2(view));
        final float thresh = statusBarH + toolbarTopMargin;
        binding.appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() { //设置 AppBarLayout 滚动监听
            @Override
            public void onOffsetUpdate(AppBarLayout appBarLayout, int offset) {
                // offset is 0 when expanded and negative while collapsing, so t grows from 0; with
                // cl 300 px tall and thresh 150 px, an offset of -75 gives t = 0.5, fading the
                // title in and cl out by half.
                float t = -offset / (binding.cl.getHeight() - thresh);
                binding.tvTitle.setAlpha(t);
                binding.cl.setAlpha(1 - t);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // On full collapse the alphas are set to their end values whatever t last was.
                if (state == State.COLLAPSED) {
                    binding.tvTitle.setAlpha(1);
                    binding.cl.setAlpha(0);
                }
            }
        });
        //---Toolbar end---
        //搜索过滤列表
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before any scores load changes nothing.
                if (scoreList.size() == 0 && minorScoreList.size() == 0) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    // Clearing the text brings back the sections, so the header decoration is
                    // enabled again.
                    sectionDecoration.setEnabled(true);
                    rebuildList();
                } else {
                    // The filtered list has no SemesterItem headers, so the decoration is turned
                    // off before the data is replaced.
                    sectionDecoration.setEnabled(false);
                    scoreAdapter.getData().clear();
                    // Searches whichever list degreeView selects, major or minor.
                    scoreAdapter.addData(filterItems(s.toString(), degreeView ? minorScoreList : scoreList));
                    if (scoreAdapter.getData().size() == 0) { //若列表内容为空，则显示空列表
                        scoreAdapter.showEmptyState();
                    }
                }
            }
        });
        //设置学年视图切换
        binding.switchMode.setOnCheckedChangeListener((buttonView, isChecked) -> onMinorToggleChanged(buttonView, isChecked));
        //设置Toolbar菜单
        binding.toolbar.inflateMenu(R.menu.score_menu);
        binding.toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        //设置辅修成绩切换按钮,单击切换为辅修成绩
        binding.tvDegreeSwitch.setOnClickListener(this::onDegreeToggleClick);
        //设置成绩图标按钮,单击打开迷你图表
        binding.btnChart.setOnClickListener(btn -> onChartButtonClick(btn));
        //设置奖学金计算按钮,单击打开筛选列表
        binding.btnFilter.setOnClickListener(btn -> onFilterButtonClick(btn));
        binding.btnFilter.setOnLongClickListener(btn -> onFilterLongClick(btn));
        // Loading starts only after the adapter and every listener it relies on exist.
        loadScores();
    } //end initView()

    //重新布局列表
    public final void rebuildList() {
        ArrayList<ScoreItem> scoreItems;
        if (degreeView) {
            scoreItems = minorScoreList;
        } else {
            scoreItems = scoreList;
        }
        // The decoration, the scroll position and both chart collections are reset, because
        // buildSectionItems adds to the chart data rather than replacing it.
        sectionDecoration.reset();
        binding.recyclerView.scrollToPosition(0);
        if (pieEntries.size() != 0) pieEntries.clear();
        if (lineEntries.size() != 0) lineEntries.clear();
        // Holds the best item per course name across the whole list, so a retake in a later
        // section replaces the earlier one in the overall figures, while each header counts only
        // its own section.
        HashMap<String, ScoreItem> map = new HashMap<>();
        scoreAdapter.getData().clear();
        // Data is cleared and the view told before sections are added back.
        scoreAdapter.notifyDataSetChanged();
        ArrayList<ScoreItem> currentSemesterItems = new ArrayList<>();
        for (int i = 0; i < scoreItems.size(); i++) {
            //以sectionDecoration标签分割成部分重新添加
            //计算绩点及成绩
            ScoreItem item = scoreItems.get(i);
            //处理科目成绩(刷分重新计算就体现于此处)
            ScoreItem scoreItem = map.get(item.getName());
            if (scoreItem == null) {
                map.put(item.getName(), item);
            } else {
                if (scoreItem.getScore() < item.getScore()) {
                    map.put(item.getName(), item);
                } //end if
            } //end else
            currentSemesterItems.add(item);
            // While the next item is in the same semester, or the same year in year view, the item
            // is only collected; a change of group or the last item closes the group, so the final
            // group is always built.
            if ((i != scoreItems.size() - 1) &&
                    (binding.switchMode.isChecked() ? item.compareYear(scoreItems.get(i + 1)) : item.compareSemester(scoreItems.get(i + 1)))
            ) continue;
            if (i == scoreItems.size() - 1) {
                ArrayList<TaggedItem> list = buildSectionItems(currentSemesterItems, binding.switchMode.isChecked());
                scoreAdapter.addData(list);
                currentSemesterItems.clear();
            } else {
                ArrayList<TaggedItem> list = buildSectionItems(currentSemesterItems, binding.switchMode.isChecked());
                scoreAdapter.addData(list);
                currentSemesterItems.clear();
            }
        } //end for
        //重新绘制总GPA或平均分
        float cumulativeScores = 0.0f;
        float cumulativeCredits = 0.0f;
        float cumulativeGradePoint = 0.0f;
        float cumulativeItemCount = 0.0f;
        // Overall figures use the same rule as each header: unweighted mean score and
        // credit-weighted GPA, skipping excluded or unknown names.
        for (ScoreItem item : map.values()) {
            Boolean isExcluded = excludedMap.get(item.getName());
            if (isExcluded == null || isExcluded) {
                continue;
            } //end if
            cumulativeItemCount++;
            cumulativeScores += item.getScore();
            cumulativeCredits += item.getCredit();
            cumulativeGradePoint += item.getCredit() * item.getGradePoint();
        } //end for
        float score_mean = (cumulativeItemCount == 0.0f) ? 0 : cumulativeScores / cumulativeItemCount;
        float gradePoint_mean = (cumulativeCredits == 0) ? 0 : cumulativeGradePoint / cumulativeCredits;
        // Both figures are shown with three decimals.
        binding.tvAvg.setText(DecimalUtils.formatDecimal(score_mean, 3));
        binding.tvGPA.setText(DecimalUtils.formatDecimal(gradePoint_mean, 3));
        // Reverses the line data so it runs opposite to the list order.
        Collections.reverse(lineEntries);
        if (scoreAdapter.getData().size() == 0) {
            scoreAdapter.showEmptyState();
        }
    } //end rebuildList()

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With search text present, Back clears it, which triggers afterTextChanged and
            // rebuildList, and consumes the event; otherwise it returns false so Back is handled
            // as usual.
            if (!TextUtils.isEmpty(binding.etSearch.getText())) {
                binding.etSearch.setText("");
                binding.etSearch.clearFocus();
                return true; //表示不将此事件执行后续操作
            }
        }
        return false;
    }

    @Override
    public boolean isPaddingSkipped() {
        // Applies the header padding to the adapter and moves the search field, then returns true.
        addHeaderPadding(scoreAdapter);
        translateViewUp(binding.etSearch);
        return true;
    }

    public final void showLoadError() {
        PopTip.show(R.drawable.ic_info, "获取成绩信息失败，请稍候再试:(")
                .autoDismiss(2000);
        // The failed state's retry button calls loadScores again.
        scoreAdapter.showFailedState(view -> onRetryClick(view));
    }


    @Override
    public int getToolbarStyle() {
        return 749;
    }

    @Override
    public String getPageName() {
        return "成绩查询";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score;
    }
}
