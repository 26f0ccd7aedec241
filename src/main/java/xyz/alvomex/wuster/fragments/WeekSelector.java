/*
 * Provides a dialog for picking teaching weeks 1-25 in a five-column grid. The initial selection
 * comes from the int array stored by newInstance, and the odd, even, all and clear buttons replace
 * it with a set built by selectWeeks. On confirm, a non-empty selection is passed to the callback
 * as an Integer array together with the text from formatWeeks, and then the dialog closes.
 * setCallback returns this so it can be chained after newInstance.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import common.app.core.adapter.WeekAdapter;
import common.app.core.databinding.WeekSelectorBinding;

import e.k.a.k_2;

import java.util.Set;
import java.util.TreeSet;

import xyz.alvomex.wuster.R;

public class WeekSelector extends BaseDialogFragment {

    public WeekSelectorBinding binding;
    public WeekAdapter adapter;
    public OnWeeksSelectedListener callback;

    /**
     * With no arguments the stored array is empty, so nothing starts selected.
     */
    public static WeekSelector newInstance(int... selectedWeeks){
        Bundle bundle = new Bundle();
        bundle.putIntArray("set", selectedWeeks);
        WeekSelector selector = new WeekSelector();
        selector.setArguments(bundle);
        return selector;
    }

    @Override
    public String getDialogTag() {
        return "weekSelector";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_week_selector;
    }

    @Override
    public void initViews() {
        binding = WeekSelectorBinding.bind(getRootView());
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getMainActivity(), 5));
        adapter = new WeekAdapter();
        if (getArguments() != null)
            adapter.setSelected(getArguments().getIntArray("set"));
        // A zero change duration makes toggled cells redraw at once instead of cross-fading.
        if (binding.recyclerView.getItemAnimator() != null)
            binding.recyclerView.getItemAnimator().setChangeDuration(0);
        binding.recyclerView.setAdapter(adapter);

        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.confirmButton.setOnClickListener(this::onConfirmClick);

        binding.oddButton.setOnClickListener(this::onOddWeeksClick);
        binding.evenButton.setOnClickListener(this::onEvenWeeksClick);
        binding.allButton.setOnClickListener(this::onAllWeeksClick);
        binding.clearButton.setOnClickListener(this::onClearClick);
    }

    private void onOddWeeksClick(View view) {
        selectWeeks(1);
    }

    private void onEvenWeeksClick(View view) {
        selectWeeks(2);
    }

    private void onAllWeeksClick(View view) {
        selectWeeks(3);
    }

    private void onClearClick(View view) {
        selectWeeks(0);
    }

    /**
     * Each mode builds a new ascending set over weeks 1-25 and hands it to the adapter: 0 gives an
     * empty set, 1 the 13 odd weeks, 2 the 12 even weeks, and 3 all 25. Any other mode also yields
     * an empty set.
     */
    public final void selectWeeks(int mode){
        Set<Integer> set = new TreeSet<>();
        switch (mode){
            case 0:
                set.clear();
                break;
            case 1:
                for (int i = 1; i <= 25; i++) {
                    if (i % 2 != 0){
                        set.add(i);
                    }
                }
                break;
            case 2:
                for (int i = 1; i <= 25; i++) {
                    if (i % 2 == 0){
                        set.add(i);
                    }
                }
                break;
            case 3:
                for (int i = 1; i <= 25; i++) {
                    set.add(i);
                }
                break;
        }
        adapter.setWeeks(set);
    }

    private void onConfirmClick(View view) {
        submitSelection();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public WeekSelector setCallback(OnWeeksSelectedListener callback){
        this.callback = callback;
        return this;
    }

    public final void submitSelection(){
        // An empty selection keeps the dialog open with a prompt, so the callback never receives
        // zero weeks.
        if (adapter.getSelectedWeeks().size() == 0){
            k_2.o("请至少选择一个周");
            return;
        }
        if (callback != null){
            // The array order follows the adapter's set, and formatWeeks expects the weeks in
            // ascending order.
            Integer[] weeks = adapter.getSelectedWeeks().toArray(new Integer[0]);
            callback.onWeeksSelected(weeks, formatWeeks(weeks));
        }
        dismiss();
    }

    // Joins sorted weeks into text, consecutive runs written as "start-end周"
    public static String formatWeeks(Integer[] array) {
        // array must be non-empty because array[0] is read first; a single week gives text such as
        // "3周" and skips the loop.
        int start = array[0];
        int end;
        StringBuilder builder = new StringBuilder();
        if (array.length == 1) {
            builder.append(array[0]).append("周");
        }
        for (int i = 0; i < array.length - 1; i++) {
            int current = array[i];
            int next = array[i + 1];
            // A gap closes the current run: [1,2,3,5] writes "1-3周," at i=2 and then, since that
            // is the last pair, appends "5周".
            if (next - current != 1) {
                end = current;
                if (start == end) {
                    builder.append(end).append("周").append(",");
                }else {
                    builder.append(start).append("-").append(end).append("周").append(",");
                }
                if (i == array.length - 2)
                    builder.append(next).append("周");
                start = next;
                continue;
            }
            // Reached only when the last pair is consecutive, which closes the open run: [1,3,4]
            // yields "1周," and then "3-4周".
            if (i == array.length - 2){
                end = next;
                builder.append(start).append("-").append(end).append("周");
            }
        }
        return builder.toString();
    }

    public interface OnWeeksSelectedListener {
        void onWeeksSelected(Integer[] weeks, String text);
    }
}
