package xyz.alvomex.wuster.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import toast.ToastUtils;

import app.support.AppPrefs;
import app.support.DownloadListener;
import app.support.FileOpener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import download.DownloadTask;
import download.Downloader;

import app.binding.UpdateDialogBinding;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.VersionUpdate;

public class UpdateFragment extends BaseDialogFragment {

    public VersionUpdate versionUpdate;
    public File apkFile;
    public UpdateDialogBinding binding;

    public boolean downloadFinished = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update;
    }

    @Override
    public void setupViews() {
        if (q() == null) {
            return;
        }
        binding = UpdateDialogBinding.bind(getDialogView());

        versionUpdate = (VersionUpdate) q().getSerializable("version");
        if (versionUpdate == null) {
            return;
        }
        binding.description.setText(versionUpdate.description);
        binding.newLabel.setText(versionUpdate.name);
        binding.sizeText.setText(formatFileSize(versionUpdate.size));
        binding.versionText.setText(App.getVersionName());
        // force == 1 hides the ignore box and labels the cancel button R.string.cancel instead of
        // show_next_time.
        binding.ignoreCheckBox.setVisibility(versionUpdate.force == 1 ? View.GONE : View.VISIBLE);
        binding.cancelButton.setText(versionUpdate.force == 1 ? R.string.cancel : R.string.show_next_time);

        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.updateButton.setOnClickListener(this::onUpdateClick);
        binding.openLinkButton.setOnClickListener(this::onOpenBrowserClick);
    }

    public static UpdateFragment newInstance(VersionUpdate versionUpdate) {
        Bundle args = new Bundle();
        args.putSerializable("version", versionUpdate);
        UpdateFragment fragment = new UpdateFragment();
        fragment.D1(args);
        return fragment;
    }

    private void onCancelClick(View view) {
        dismissAndIgnore();
    }
    private void onUpdateClick(View view) {
        startDownload();
    }
    private void onOpenBrowserClick(View view) {
        openDownloadPage();
    }

    @Override
    public String getDialogTag() {
        return "update";
    }

    public void dismissAndIgnore() {
        // The version name is stored under ignoreVersion only when the box is ticked.
        if (binding.ignoreCheckBox.isChecked()) {
            AppPrefs.store.edit().putString("ignoreVersion", versionUpdate.name).apply();
        }
        Y1();
    }

    // Values are truncated, not rounded, to two decimals
    public final String formatFileSize(long size) {
        final int _1K = 1024;
        if (size < _1K) {
            // Below 1024 bytes the value still prints as a double, e.g. 1023 gives "1023.0B".
            return (double) size + "B";
        } else {
            // Each step divides the already truncated value, e.g. 1572864 bytes gives 1536.0KB,
            // then "1.5MB".
            double kbSize = new BigDecimal(size / 1024.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            if (kbSize < _1K) {
                return kbSize + "KB";
            } else {
                double mbSize = new BigDecimal(kbSize / 1024.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                if (mbSize < _1K) {
                    return mbSize + "MB";
                } else {
                    return new BigDecimal(mbSize / 1024.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "GB";
                }
            }
        }
    }

    public final void openDownloadPage() {
        Uri uri = Uri.parse("https://www.coolapk.com/apk/xyz.alvomex.wuster");
        Intent intent =new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        P1(intent);
    }

    public final void startDownload() {
        File downloadDir = new File(x1().getExternalCacheDir(), "Wuster");
        File targetFile = new File(downloadDir, "wuster_v" + versionUpdate.name + ".apk");
        // The version name comes from the update data and becomes part of the file name. The
        // canonical-path check refuses any name that would place the file outside downloadDir,
        // e.g. one containing "../".
        if (!isInsideDir(downloadDir, targetFile)) {
            ToastUtils.show("下载失败!推荐点击打开链接按钮进行下载");
            Y1();
            return;
        }
        // The button bar is hidden while downloading, so the download cannot be started a second
        // time from it.
        binding.btnBar.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.ignoreCheckBox.setVisibility(View.GONE);
        apkFile = targetFile;
        Downloader.setup(getHostActivity());
        Downloader.getInstance()
                .create(versionUpdate.url)
                .setPath(apkFile.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setCallbackProgressTimes(100)
                .setListener(new DownloadListener() {
                    @Override
                    public void onProgress(final int progress) {
                        // progress is shown as a percentage. %% prints a literal percent sign.
                        binding.titleText.setText(String.format(Locale.CHINA, "正在下载:%d%%", progress));
                        binding.progressBar.setProgress(progress);
                    }

                    @Override
                    public void onCompleted(final DownloadTask task) {
                        // If m() is null or finishing, downloadFinished stays false, so Q0 will
                        // not install either.
                        if (m() == null || m().isFinishing()) {
                            return;
                        }
                        downloadFinished = true;
                        // Install right away only while the app is visible; otherwise Q0 does it on return
                        if (isAppInForeground(m())) {
                            FileOpener.openFile(m(), apkFile);
                            Y1();
                        }
                    }

                    @Override
                    public void onError(DownloadTask task, final Throwable  e) {
                        // Any error gives up and points the user to the open-link button.
                        ToastUtils.show("下载失败!推荐点击打开链接按钮进行下载");
                        Y1();
                    }
                }).start();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so a sibling such as "Wuster2" does not pass as inside
            // "Wuster". An IOException counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only for a process named after the package at foreground importance. A null service or
     * process list counts as background.
     */
    public final boolean isAppInForeground(Activity activity) {
        if (activity == null) return false;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) return false;
        String packageName = activity.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void Q0() {
        // apkFile is assigned before the download starts, so it is non-null whenever
        // downloadFinished is true.
        if (downloadFinished && apkFile.exists()) {
            ToastUtils.show("新版下载完成！点击安装按钮升级:)");
            FileOpener.openFile(getHostActivity(), apkFile);
            Y1();
        }
        super.Q0();
    }
}
