/*
 * Shows a pie chart and a line chart of score data for the current student. newInstance stores
 * both data lists and a yearMode flag in a Bundle; initContent binds the two chart views, sets the
 * title, and labels each line entry from the year or semester string array before handing the
 * arrays to the charts.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import xyz.alvomex.wuster.databinding.ChartBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.LineChart;
import xyz.alvomex.wuster.views.PieChart;

//显示折线图与饼图
public class ChartFragment extends ChildFragment {
    public static ChartFragment newInstance(ArrayList<PieChart.Slice> pieData, ArrayList<LineChart.Entry> lineData, boolean isYearData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pieData", pieData);
        bundle.putSerializable("lineData", lineData);
        bundle.putBoolean("yearMode", isYearData);
        ChartFragment chartFragment = new ChartFragment();
        chartFragment.r1(bundle);
        return chartFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initContent() {
        ChartBinding bind = ChartBinding.bind(O());
        PieChart pieChart = bind.pieChart;
        LineChart lineChart = bind.lineChart;
        // Set before the bundle check, so the title appears even when no data is supplied.
        setTitle(getString(R.string.score_analysis).toUpperCase() + "•" + viewModel.getStudent().getName());
        if (o() == null) {
            return;
        }
        //用于保存饼图和折线图的数据
        boolean yearMode = o().getBoolean("yearMode");
        String[] lineChartTitles = getResources().getStringArray(yearMode ? R.array.year : R.array.semester);
        ArrayList<LineChart.Entry> lineData = (ArrayList<LineChart.Entry>) o().getSerializable("lineData");
        ArrayList<PieChart.Slice> pieData = (ArrayList<PieChart.Slice>) o().getSerializable("pieData");
        //饼图和折线图设置数据
        if (pieData == null) {
            return;
        }
        // Pie data is applied before the line-data check, so missing line data still leaves the
        // pie chart filled.
        pieChart.setData(pieData.toArray(new PieChart.Slice[0]));
        if (lineData == null) {
            return;
        }
        // Titles are assigned by position: entry i gets lineChartTitles[i], e.g. three entries in
        // yearMode take year[0] to year[2]; more entries than strings throws
        // ArrayIndexOutOfBoundsException.
        int titleIndex = 0;
        for (LineChart.Entry lineDatum : lineData) {
            lineDatum.title = lineChartTitles[titleIndex++];
        }
        lineChart.setData(lineData.toArray(new LineChart.Entry[0]));
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_chart;
    }
}
