/*
 * Shows the timetable settings from an XML preference screen under an inflated toolbar and
 * forwards changes to the rest of the app. The campus-area list is filled at runtime from the
 * session's areas and posts an AreaChange event, while three switches push their values into the
 * activity-scoped MainViewModel settings. The fragment forces a dark status bar while shown and
 * restores the earlier mode when its view is destroyed. showIn adds it to a container with a back
 * stack entry.
 */
package xyz.alvomex.wuster.fragments.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import viewmodel.MainViewModel;

import app.support.StatusBarUtils;
import app.support.AppPrefs;
import app.support.DisplayUtils;
import app.support.ApiUtils;

import com.kongzue.dialogx.dialogs.MessageDialog;

import session.UserSession;

import java.util.List;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.SchoolArea;
import xyz.alvomex.wuster.event.AreaChange;
import xyz.alvomex.wuster.views.IntListPreference;

public class ScheduleSettingsFragment extends PreferenceFragmentCompat {
    public View toolbarView;
    public MainViewModel viewModel;

    /**
     * Captured when the fragment is constructed, before onViewCreated forces the dark status bar,
     * so onDestroyView can restore the earlier state.
     */
    public final boolean savedFlag=StatusBarUtils.darkMode;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.setStatusBarDarkTheme(requireActivity(),true);
        // Scoped to the activity, so the switches below update the same settings object that other
        // screens of that activity read.
        viewModel=new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        ViewGroup rootView = (ViewGroup) view;
        toolbarView = inflater.inflate(R.layout.tool_bar, rootView, false);
        // The toolbar becomes the root's first child, ahead of the preference list.
        rootView.addView(toolbarView,0);
        View listView = getListView();
        listView.setBackgroundColor(getResources().getColor(R.color.page_bg));
        // 12 dp converted to pixels, used as left and right padding only.
        int dp12 = (int) DisplayUtils.dp2px(requireContext(), 12.0F);
        listView.setPadding(dp12, 0, dp12, 0);
        // Both run after onCreatePreferences has inflated the XML screen, so findPreference can
        // find its items.
        setupToolbar();
        setupPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.schedule_preferences, rootKey);
    }

    @Override
    public void onDestroyView() {
        // The status bar is changed back only when its mode differs from the one captured at
        // construction.
        if (savedFlag!=StatusBarUtils.darkMode)
            StatusBarUtils.setStatusBarDarkTheme(requireActivity(),savedFlag);
        super.onDestroyView();
    }

    public final void setupPreferences() {
        IntListPreference campusAreaPreference = findPreference("campusArea");
        List<SchoolArea> areas = UserSession.getInstance().getAreas();
        // Entry i reads as the area name plus a timetable suffix and its value is the string of i,
        // so the stored preference is a list index; the second area has value "1".
        int size = areas.size();

        CharSequence[] entries = new CharSequence[size];
        CharSequence[] values = new CharSequence[size];

        for (int i = 0; i < size; i++) {
            entries[i] = areas.get(i).getName() + "时间表";
            values[i] = String.valueOf(i);
        }
        // The stored index is used directly into entries, so this requires at least one area and a
        // stored index below their count.
        int area = AppPrefs.prefs.getInt("campusArea", 0);
        campusAreaPreference.setSummary("正在使用" + entries[area]);
        campusAreaPreference.setEntries(entries);
        campusAreaPreference.setEntryValues(values);
        campusAreaPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // A null value is accepted without changing the summary or sending an event.
            if (newValue == null) {
                return true;
            }
            int value = Integer.parseInt((String) newValue);
            preference.setSummary("正在使用" + entries[Integer.parseInt((String)newValue)]);
            // The event carries both the index and the area name looked up from the session again;
            // returning true lets the preference save the new index.
            ApiUtils.postEvent(new AreaChange(value, UserSession.getInstance()
                    .getAreas().get(value).getName()));
            return true;
        });

        Preference weekDayOffset = findPreference("weekDayOffset");
        if (weekDayOffset != null) {
            // The week start cannot be set here; a click only shows an explanatory dialog, and
            // returning true marks the click as handled.
            weekDayOffset.setOnPreferenceClickListener(p -> {
                MessageDialog.show(getString(R.string.tips),
                        getString(R.string.can_not_set_first_day_of_week));
                return true;
            });
        }

        SwitchPreference showOtherWeek = findPreference("showOtherWeek");
        if (showOtherWeek != null) {
            showOtherWeek.setOnPreferenceChangeListener((pre, newValue) -> {
                // The cast relies on a SwitchPreference supplying a Boolean; returning true lets
                // the switch save its new state too.
                viewModel.settings.getShowOtherWeek().setValue((Boolean) newValue);
                return true;
            });
        }

        SwitchPreference showLessonTime = findPreference("showLessonTime");
        if (showLessonTime != null) {
            showLessonTime.setOnPreferenceChangeListener((pre, newValue) -> {
                viewModel.settings.getShowLessonTime().setValue((Boolean) newValue);
                return true;
            });
        }

        SwitchPreference showVacation = findPreference("showVacation");
        if (showVacation != null) {
            showVacation.setOnPreferenceChangeListener((pre, newValue) -> {
                viewModel.settings.getShowVacation().setValue((Boolean) newValue);
                return true;
            });
        }
    }


    public final void setupToolbar() {
        // The toolbar is found by tag, so the tool_bar layout must tag its Toolbar with "toolbar".
        Toolbar toolbar = toolbarView.findViewWithTag("toolbar");
        toolbar.setTitle(R.string.schedule_setting);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        // Goes through the activity's back handling, so the toolbar arrow behaves like the system
        // back key.
        requireActivity().onBackPressed();
    }

    /**
     * Adds this fragment to the container under the name ScheduleSetting with a back stack entry
     * and the pop_in and pop_out animations for both entering and popping, and hides the parent
     * fragment when there is one.
     */
    public void showIn(FragmentManager manager, int containerId) {
        FragmentTransaction ft = manager.beginTransaction()
                .addToBackStack("ScheduleSetting")
                .setCustomAnimations(R.anim.pop_in, R.anim.pop_out, R.anim.pop_in, R.anim.pop_out)
                .add(containerId, this, "ScheduleSetting");
        if (getParentFragment() != null) {
            ft.hide(getParentFragment());
        }
        ft.commit();
    }
}
