/*
 * Shows score statistics as a pie chart and a line chart built from data passed in through the
 * arguments. newInstance serializes both lists and a year-or-semester flag into the Bundle.
 * initView reads them back, sets the title from the current user's name and draws each chart only
 * when its data is present.
 */
package xyz.alvomex.wuster.fragments.school;

import android.os.Bundle;

import java.util.ArrayList;

import app.binding.ChartPageBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.views.LineChart;
import xyz.alvomex.wuster.views.PieChart;

public class ChartFragment extends ChildFragment {

    public static ChartFragment newInstance(ArrayList<PieChart.PieSlice> pieData, ArrayList<LineChart.ChartEntry> lineData, boolean yearMode) {
        Bundle args = new Bundle();
        args.putSerializable("pieData", pieData);
        args.putSerializable("lineData", lineData);
        args.putBoolean("yearMode", yearMode);
        ChartFragment fragment = new ChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "成绩统计";
    }

    @Override
    public void initView() {
        LineChart lineChart;
        PieChart  pieChart;
        ChartPageBinding binding = ChartPageBinding.bind(getView());
        pieChart = binding.pie;
        lineChart = binding.line;
        setTitleText(getString(R.string.score_analysis).toUpperCase() + "•" + User.getInstance().getName());
        // The title is set before this check, so a fragment without arguments still shows its
        // heading, with empty charts.
        if (getArguments() == null) {
            return;
        }
        boolean   yearMode  = getArguments().getBoolean("yearMode");
        String[]  lineTitle = getResources().getStringArray(yearMode ? R.array.year : R.array.semester);
        ArrayList<LineChart.ChartEntry> lineData = (ArrayList<LineChart.ChartEntry>) getArguments().getSerializable("lineData");
        ArrayList<PieChart.PieSlice>    pieData  = (ArrayList<PieChart.PieSlice>) getArguments().getSerializable("pieData");
        // A missing or empty pie list also returns before the line chart, so the line chart
        // appears only when pie data exists.
        if (pieData == null || pieData.size() == 0) {
            return;
        }
        pieChart.setData(pieData.toArray(new PieChart.PieSlice[0]));
        if (lineData == null || lineData.size() == 0) {
            return;
        }
        int i = 0;
        for (LineChart.ChartEntry datum : lineData) {
            // Labels are given by position from the year or semester array: entry 0 gets label 0,
            // and so on. The array needs at least as many labels as lineData has entries, and the
            // titles are written into the entry objects themselves.
            datum.title = lineTitle[i++];
        }
        lineChart.setData(lineData.toArray(new LineChart.ChartEntry[0]));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chart;
    }
}
