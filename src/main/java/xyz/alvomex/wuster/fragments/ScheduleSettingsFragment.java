/*
 * Preference screen for schedule display options, loaded from the schedule_preferences XML with a
 * toolbar inflated and inserted above the list. onViewCreated gets a ScheduleViewModel through
 * ViewModelProvider, adds the toolbar and then wires the toolbar and the preferences in that
 * order. Each switch change is written to the matching setting on viewModel.settings, and the
 * week-day offset item only shows a tip. show builds a fragment transaction tagged
 * "ScheduleSetting" with four slide animations into the given container.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import c.p.d.i_2;
import c.p.d.o;

import core.app.shared.viewmodel.ScheduleViewModel;
import core.app.shared.widget.DialogUtils;

import xyz.alvomex.wuster.R;

public class ScheduleSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Receives every switch change; the listeners use it, so it must be set before they can fire.
     */
    public ScheduleViewModel viewModel;
    /**
     * Inserted as child 0 of the root view, which places it above the preference list.
     */
    public View toolbarView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(k1()).get(ScheduleViewModel.class);

        LayoutInflater inflater = LayoutInflater.from(l1());
        ViewGroup viewGroup = (ViewGroup) view;
        toolbarView = inflater.inflate(R.layout.tool_bar, viewGroup, false);
        viewGroup.addView(toolbarView, 0);

        J1().setBackgroundColor(0xffffffff);

        setupToolbar();
        // bindPreferences runs after viewModel is assigned, so each listener finds it set.
        bindPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.schedule_preferences, rootKey);
    }

    public void show(i_2 fragmentManager, int containerViewId) {
        o transaction = fragmentManager.i()
                .g("ScheduleSetting")
                .u(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .b(containerViewId, this, "ScheduleSetting");
        if (C() != null)
            transaction.p(C());
        transaction.i();
    }

    /**
     * Each lookup is null-checked, so a key missing from the XML is simply left unbound. The three
     * switch keys must be SwitchPreference, or the casts throw.
     */
    public final void bindPreferences() {
        Preference preference = findPreference("weekDayOffset");

        if (preference != null) {
            preference.setOnPreferenceClickListener(this::onFirstDayOfWeekClick);
        }

        preference = (SwitchPreference) findPreference("showOtherWeek");
        if (preference != null)
            preference.setOnPreferenceChangeListener(this::onShowOtherWeekChanged);
        preference = (SwitchPreference) findPreference("showLessonTime");
        if (preference != null)
            preference.setOnPreferenceChangeListener(this::onShowLessonTimeChanged);
        preference = (SwitchPreference) findPreference("showVacation");
        if (preference != null)
            preference.setOnPreferenceChangeListener(this::onShowVacationChanged);
    }

    public final void setupToolbar() {
        Toolbar toolbar = toolbarView.findViewWithTag("toolbar");
        toolbar.setTitle(R.string.schedule_setting);
        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
    }

    /**
     * Returns true to mark the click as handled; the value itself is never changed here.
     */
    private boolean onFirstDayOfWeekClick(Preference preference) {
        DialogUtils.showTips(((AppCompatActivity) k1()), L(R.string.tips), L(R.string.can_not_set_first_day_of_week));
        return true;
    }

    private void onToolbarNavigationClick(View v) {
        k1().onBackPressed();
    }

    /**
     * newValue must be a Boolean. Returning true lets the preference keep the new value after the
     * view model has been updated.
     */
    private boolean onShowOtherWeekChanged(Preference preference, Object newValue) {
        viewModel.settings.showOtherWeek().k(((Boolean) newValue));
        return true;
    }

    private boolean onShowLessonTimeChanged(Preference preference, Object newValue) {
        viewModel.settings.showLessonTime().k(((Boolean) newValue));
        return true;
    }

    private boolean onShowVacationChanged(Preference preference, Object newValue) {
        viewModel.settings.showVacation().k(((Boolean) newValue));
        return true;
    }
}
