/*
 * Lets the user pick teaching weeks in a five-column grid and hands back the chosen week numbers
 * along with a compact text form. newInstance passes the preselected weeks under "set", and
 * setupViews loads them into a WeekSelectorAdapter. The odd, even, all and clear buttons replace
 * the adapter's selection through selectWeeks, covering weeks 1 to 25. OK refuses an empty
 * selection; otherwise it gives the listener the weeks and the text from formatWeeks, then
 * dismisses.
 */
package xyz.alvomex.wuster.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.hjq.toast.ToastUtils;

import java.util.Set;
import java.util.TreeSet;

import list.WeekSelectorAdapter;

import app.binding.FilterDialogBinding;

import xyz.alvomex.wuster.R;

public class WeekSelector extends BaseDialogFragment {

    public FilterDialogBinding binding;
    public WeekSelectorAdapter adapter;
    public WeekSelector.OnWeekSelectedListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_week_selector;
    }

    @Override
    public void setupViews() {
        binding = FilterDialogBinding.bind(getDialogView());
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 5));
        adapter = new WeekSelectorAdapter();
        if (getArguments() != null) {
            adapter.addWeeks(getArguments().getIntArray("set"));
        }
        if (binding.recyclerView.getItemAnimator() != null) {
            // Setting the change duration to zero makes selection toggles redraw at once instead
            // of cross-fading.
            binding.recyclerView.getItemAnimator().setChangeDuration(0);
        }
        binding.recyclerView.setAdapter(adapter);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnOk.setOnClickListener(this::onOkClick);
        binding.btnOdd.setOnClickListener(this::onSelectOddClick);
        binding.btnEven.setOnClickListener(this::onSelectEvenClick);
        binding.btnAll.setOnClickListener(this::onSelectAllClick);
        binding.btnEmpty.setOnClickListener(this::onClearClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        confirmSelection();
    }

    private void onSelectOddClick(View view) {
        selectWeeks(1);
    }

    private void onSelectEvenClick(View view) {
        selectWeeks(2);
    }

    private void onSelectAllClick(View view) {
        selectWeeks(3);
    }

    private void onClearClick(View view) {
        selectWeeks(0);
    }

    public static WeekSelector newInstance(int... weeks) {
        Bundle args = new Bundle();
        args.putIntArray("set", weeks);
        WeekSelector fragment = new WeekSelector();
        fragment.setArguments(args);
        return fragment;
    }

    // 0: none, 1: odd weeks, 2: even weeks, 3: all of weeks 1-25
    public final void selectWeeks(int options) {
        // TreeSet keeps the weeks in ascending order. Any option other than 1, 2 or 3 leaves the
        // set empty, just like 0.
        Set<Integer> set = new TreeSet<>();
        switch (options) {
            case 0:
                set.clear();
                break;
            case 1:
                for (int i = 1; i <= 25; i++)
                    if (i % 2 != 0) set.add(i);
                break;
            case 2:
                for (int i = 1; i <= 25; i++)
                    if (i % 2 == 0) set.add(i);
                break;
            case 3:
                for (int i = 1; i <= 25; i++)
                    set.add(i);
                break;
        }
        // The new set replaces the adapter's selection rather than adding to it.
        adapter.setSelectedWeeks(set);
    }

    @Override
    public String getDialogTag() {
        return "weekSelector";
    }

    public WeekSelector setListener(WeekSelector.OnWeekSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public final void confirmSelection() {
        int selectSize = adapter.getSelectedWeeks().size();
        // An empty selection keeps the dialog open with a toast, so formatWeeks is never reached
        // with an empty array from here.
        if (selectSize == 0) {
            ToastUtils.show("请至少选择一个周");
            return;
        }
        if (listener != null) {
            // The array follows the adapter set's iteration order, and formatWeeks expects that
            // order to be ascending.
            Integer[] weeks = adapter.getSelectedWeeks().toArray(new Integer[0]);
            listener.onWeeksSelected(weeks, formatWeeks(weeks));
        }
        dismiss();
    }

    // Joins sorted weeks into ranges, e.g. 1-3周,5周
    public static String formatWeeks(Integer[] weeks) {
        // weeks must not be empty, because weeks[0] throws ArrayIndexOutOfBoundsException on an
        // empty array.
        int start = weeks[0];
        StringBuilder sb = new StringBuilder();
        // With a single week the loop body never runs; for example, {4} gives "4周".
        if (weeks.length == 1) {
            sb.append(weeks[0]).append("周");
        }
        for (int i = 0; i < weeks.length - 1; i++) {
            int curr = weeks[i];
            int next = weeks[i + 1];
            // A gap closes the current run. Tracing {1,2,3,5}: at i=2, curr is 3 and next is 5, so
            // "1-3周," is written; because this is the last pair, "5周" is appended as well.
            if (next - curr != 1) {
                if (start == curr) {
                    sb.append(curr).append("周").append(",");
                } else {
                    sb.append(start).append("-").append(curr).append("周").append(",");
                }
                if (i == weeks.length - 2) {
                    sb.append(next).append("周");
                }
                start = next;
            } else if (i == weeks.length - 2) {
                sb.append(start).append("-").append(next).append("周");
            }
        }
        return sb.toString();
    }

    public interface OnWeekSelectedListener {
        void onWeeksSelected(Integer[] weeks, String weeksText);
    }
}
