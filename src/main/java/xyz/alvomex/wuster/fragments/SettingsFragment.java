/*
 * Settings page that wires each entry to an action: schedule settings and about open further
 * fragments, feedback goes through App.openSupport, and clear-cache calls the app context. Logout
 * asks for confirmation before acting. The community switch is stored in AppPrefs under
 * "closeCommunity".
 */
package xyz.alvomex.wuster.fragments;

import android.view.View;

import app.binding.SettingsBinding;

import app.support.AppPrefs;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.PopTip;

import app.ui.DialogUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.Logout;
import xyz.alvomex.wuster.fragments.school.ScheduleSettingsFragment;

public class SettingsFragment extends ChildFragment {
    public SettingsBinding binding;

    @Override
    public void initView() {
        binding = SettingsBinding.bind(getView());
        setTitleText("设置");
        binding.tvScheduleSettings.setOnClickListener(this::onScheduleClick);
        binding.tvAbout.setOnClickListener(this::onAboutClick);
        binding.tvLogout.setOnClickListener(this::onLogoutClick);
        // Read once when the view is set up; the listener compares against this captured value,
        // not the last saved one. Example: starting off, switching on shows the restart toast, and
        // switching back off shows none. Every change is still saved.
        boolean closeCommunity = AppPrefs.prefs.getBoolean("closeCommunity", false);
        binding.tvCloseCommunity.setSwitchIsChecked(closeCommunity);
        binding.tvCloseCommunity.getSwitch().setOnCheckedChangeListener((s, checked) -> {
            if (checked != closeCommunity) {
                ToastUtils.show("下次打开应用时生效");
            }
            AppPrefs.prefs.edit().putBoolean("closeCommunity", checked).apply();
        });
        binding.tvFeedback.setOnClickListener(this::onSettingsEntryClick);
        binding.tvClearCache.setOnClickListener(this::onClearCacheClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public String getPageName() {
        return null;
    }

    private void onScheduleClick(View v) {
        new ScheduleSettingsFragment().showIn(getFragmentManager(), R.id.mainFrame);
    }

    private void onAboutClick(View v) {
        new AboutFragment().show2(getFragmentManager());
    }

    private void onLogoutClick(View v) {
        // After confirmation the settings page is popped first, then a Logout event is posted for
        // its listeners.
        DialogUtils.createConfirmDialog("注销", "确定要注销吗？", (d, w) -> {
            getFragmentManager().popBackStack();
            postEvent(new Logout());
            return false;
        });
    }

    private void onSettingsEntryClick(View v) {
        App.openSupport(getFragmentManager());
    }

    private void onClearCacheClick(View v) {
        App.getContext().clearCache();
        PopTip.show(R.drawable.ic_check, "清理成功:)");
    }
}
