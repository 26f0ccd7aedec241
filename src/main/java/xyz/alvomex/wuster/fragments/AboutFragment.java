package xyz.alvomex.wuster.fragments;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.hjq.toast.ToastUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import web.CacheDirs;

import app.binding.AboutBinding;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.event.CheckUpdate;

public class AboutFragment extends ChildFragment {

    public AboutBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public String getPageName() {
        // A null page name keeps BaseFragment from sending page start and end statistics for this
        // page.
        return null;
    }

    @Override
    public void initView() {
        binding = AboutBinding.bind(getView());
        setTitleRes(R.string.about_this_app);
        binding.tvVersion.setText(getString(R.string.version_name, App.getVersionName()));
        binding.tvCopyright.setText(getString(R.string.app_copyright_, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.app_name)));
        binding.btnPolicy.setOnClickListener(this::openHomepage);
        binding.btnUpdate.setOnClickListener(this::checkUpdate);
        binding.btnOpen.setOnClickListener(this::showOpenSourceLicenses);
    }

    private void openHomepage(View view) {
        String link = CacheDirs.pageUrl(getString(R.string.app_name));
        WebFragment.createPage(link, null).show2(getActivityFragmentManager());
    }

    /**
     * Requires the host activity to be a MainActivity, because the status bar call below casts to
     * it.
     */
    private void checkUpdate(View view) {
        // Stays disabled until a CheckUpdate arrives, so further taps cannot start another check
        // meanwhile.
        binding.btnUpdate.setEnabled(false);
        binding.btnUpdate.setText(R.string.checking_update);
        // Same guard as BaseFragment.registerEventBus.
        registerEventBus();
        ((MainActivity) getAppActivity()).applyStatusBarStyle(true);
    }

    private void showOpenSourceLicenses(View view) {
        // The items have no click listener, so the list is display-only and the OK button just
        // closes the dialog.
        new AlertDialog.Builder(getAppActivity())
                .setTitle(R.string.open_sources)
                .setItems(getResources().getStringArray(R.array.open_source), null)
                .setPositiveButton(R.string.ok, null).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateChecked(CheckUpdate checkUpdate) {
        binding.btnUpdate.setEnabled(true);
        binding.btnUpdate.setText(R.string.check_update);
        // When a newer version exists, this method shows no toast; only the up-to-date case is
        // reported here.
        if (!checkUpdate.haveNewVersion) {
            ToastUtils.show(getString(R.string.is_latest_version));
        }
    }
}
