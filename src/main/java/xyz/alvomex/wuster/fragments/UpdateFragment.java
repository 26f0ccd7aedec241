/*
 * Dialog that offers an app update described by a VersionUpdate, which newInstance passes in its
 * arguments. initViews fills in the texts and hides the ignore checkbox for forced updates. The
 * three buttons either dismiss the dialog (optionally remembering the version), open the market
 * page, or download the APK into the external cache. When the download completes the APK is
 * installed at once if the app is in the foreground. Otherwise downloadFinished is set and the
 * install happens later in the G0 override. apkFile and downloadFinished are the state shared
 * between startDownload, its callback and G0.
 */
package xyz.alvomex.wuster.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import e.k.a.k_2;
import e.p.a.a;
import e.p.a.q;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.databinding.UpdateBinding;
import xyz.alvomex.wuster.event.VersionUpdate;
import xyz.alvomex.wuster.utils.ApkInstaller;
import xyz.alvomex.wuster.utils.DownloadCallback;

/**
 * 升级弹窗
 */
public class UpdateFragment extends BaseDialogFragment {
    private UpdateBinding binding;

    private VersionUpdate versionInfo;

    /**
     * Set only in onCompleted after the activity check. G0 reads it together with apkFile to run a
     * deferred install.
     */
    private boolean downloadFinished = false;

    private File apkFile;


    private void onIgnoreClick(View view) {
        ignoreVersion();
    }

    private void onDownloadClick(View view) {
        startDownload();
    }

    private void onOpenLinkClick(View view) {
        openCoolapkMarket();
    }

    public static UpdateFragment newInstance(VersionUpdate versionUpdate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("version", versionUpdate);
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void G0() {
        // The short-circuit matters: apkFile stays null until startDownload runs, and this check
        // never reaches apkFile.exists() unless downloadFinished is already true.
        if (downloadFinished && apkFile.exists()){
            k_2.o("新版下载完成！点击安装按钮升级:)");
            ApkInstaller.install(getMainActivity(),apkFile);
            J1();
        }
        super.G0();
    }

    @Override
    public void initViews() {
        // Without arguments the method returns early and nothing is bound or wired.
        if (o() == null) {
            return;
        }
        binding = UpdateBinding.bind(getRootView());

        versionInfo = (VersionUpdate) o().getSerializable("version");
        if (versionInfo == null) {
            return;
        }

        binding.descriptionText.setText(versionInfo.description);
        binding.versionNameText.setText(versionInfo.name);
        binding.sizeText.setText(formatSize(versionInfo.size));
        binding.currentVersionText.setText(App.getVersionName());

        // 强制更新
        binding.ignoreCheckBox.setVisibility((versionInfo.force == 1) ? View.GONE : View.VISIBLE);
        // The force flag is only compared with 1. A value of 1 turns the button into a plain
        // cancel; any other value shows "next time".
        binding.ignoreButton.setText((versionInfo.force == 1) ? R.string.cancel : R.string.show_next_time);
        binding.ignoreButton.setOnClickListener(this::onIgnoreClick);
        binding.downloadButton.setOnClickListener(this::onDownloadClick);
        binding.openLinkButton.setOnClickListener(this::onOpenLinkClick);
    }

    /**
     * Returns true only when a running process has this package's name and IMPORTANCE_FOREGROUND.
     * A null activity, service or process list gives false, which defers the install to G0.
     */
    private boolean isAppRunningForeground(Activity activity) {
        // 如果应用程序上下文为空，则直接返回false
        if (activity == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // 前台程序
            if (appProcess.processName.equals(activity.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void ignoreVersion() {
        // The version name is stored under "ignoreVersion" only when the box is ticked. The dialog
        // is closed by J1() either way.
        if (binding.ignoreCheckBox.isChecked()) {
            App.preferences
                    .edit()
                    .put("ignoreVersion", versionInfo.name)
                    .apply();
        }
        J1();
    }

    /**
     * Sizes of 1024 and above are divided by 1024 step by step, and each step is truncated to two
     * decimals with ROUND_DOWN. Example: 1536 gives "1.5KB". 5,000,000 gives 4882.8125, truncated
     * to 4882.81, then 4.7683 truncated to "4.76MB". Under 1024 the value is cast to double, so
     * 500 becomes "500.0B".
     */
    private String formatSize(long size) {
        if (size < 1024) {
            return (double) size + "B";
        } else {
            BigDecimal d = new BigDecimal((double) size / 1024);
            double kb = d.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            if (kb < 1024) {
                return kb + "KB";
            } else {
                d = new BigDecimal(kb / 1024);
                double mb = d.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                if (mb < 1024) {
                    return mb + "MB";
                } else {
                    d = new BigDecimal(mb / 1024);
                    double gb = d.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                    return gb + "GB";
                }
            }
        }
    }

    private void openCoolapkMarket() {
        Uri uri = Uri.parse("https://www.coolapk.com/apk/xyz.alvomex.wuster");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // 将按钮变为进度条
        binding.buttonLayout.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.ignoreCheckBox.setVisibility(View.GONE);

        // The APK goes into a "Wuster" folder inside the external cache directory obtained through
        // l1(). The file name includes the server-supplied version name.
        File downloadDir = new File(l1().getExternalCacheDir(), "Wuster");
        apkFile = new File(downloadDir,
                "wuster_v" + versionInfo.name + ".apk");
        // The version name comes from the response. If it contains path segments such as "../",
        // the file would resolve outside downloadDir, so the download is refused and the dialog
        // closes.
        if (!isInsideDir(apkFile, downloadDir)) {
            k_2.o("下载失败!推荐点击打开链接按钮进行下载");
            J1();
            return;
        }

        q.h(getMainActivity());
        q.d()
                .c(versionInfo.url)
                .l(apkFile.getAbsolutePath())
                .E(3)
                .H(100)
                .P(new DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        binding.progressText.setText(String.format(Locale.CHINA, "正在下载:%d%%", progress));
                        binding.progressBar.setProgress(progress);
                    }

                    @Override
                    public void onCompleted(a downloadTask) {
                        // The callback can arrive after the activity is gone or finishing. In that
                        // case it returns without setting downloadFinished.
                        if (UpdateFragment.this.j()==null || UpdateFragment.this.j().isFinishing()) return;
                        downloadFinished=true;
                        // 下载完成，安装新版
                        if (isAppRunningForeground(UpdateFragment.this.j())){
                            ApkInstaller.install(UpdateFragment.this.j(), apkFile);
                            UpdateFragment.this.J1();
                        }
                    }

                    @Override
                    public void onFailed(a task, Throwable e) {
                        k_2.o("下载失败!推荐点击打开链接按钮进行下载");
                        UpdateFragment.this.J1();
                    }

                })
                .start();
    }

    private static boolean isInsideDir(File file, File dir) {
        try {
            // Appending the separator means a sibling folder whose name merely starts with
            // "Wuster" does not pass. Comparing canonical paths resolves ".." and links before the
            // prefix test.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // If canonical paths cannot be resolved, the file counts as outside the directory.
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update;
    }

    @Override
    public String getDialogTag() {
        return "update";
    }
}
