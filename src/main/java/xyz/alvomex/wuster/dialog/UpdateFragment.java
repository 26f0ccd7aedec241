/*
 * Offers an app update described by a VersionUpdate passed in through newInstance. setupViews
 * shows the description, the current and new version names and the size, and a force value of 1
 * hides the ignore box and relabels cancel. Update downloads the APK with FileDownloader into the
 * external cache while a progress bar advances. When the download completes, the installer opens
 * right away if the app is in the foreground; otherwise downloadFinished lets onResume open it
 * when the user returns. Cancel can record the version code to skip, and a third button opens the
 * store page.
 */
package xyz.alvomex.wuster.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.hjq.toast.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import app.support.AppPrefs;
import app.support.ProgressListener;
import app.support.FileOpener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import app.binding.UpdateDialogBinding;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.VersionUpdate;

public class UpdateFragment extends BaseDialogFragment {

    public VersionUpdate versionUpdate;
    public File apkFile;
    public UpdateDialogBinding binding;

    /**
     * This is set only by the download completion callback and read by onResume, which opens the
     * installer once the app is back in view.
     */
    public boolean downloadFinished = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update;
    }

    @Override
    public void setupViews() {
        // With no arguments, binding stays null and no button is wired.
        if (getArguments() == null) {
            return;
        }
        binding = UpdateDialogBinding.bind(getDialogView());

        versionUpdate = (VersionUpdate) getArguments().getSerializable("version");
        // With no version argument, the binding exists but the buttons are left unwired.
        if (versionUpdate == null) {
            return;
        }
        binding.tvDesc.setText(versionUpdate.description);
        binding.tvNew.setText(versionUpdate.name);
        binding.tvSize.setText(formatFileSize(versionUpdate.size));
        binding.tvVersion.setText(App.getVersionName());
        // With force equal to 1, the ignore box is hidden, so dismissAndIgnore never stores the
        // version, and the cancel button reads cancel instead of show next time.
        binding.cbIgnore.setVisibility(versionUpdate.force == 1 ? View.GONE : View.VISIBLE);
        binding.btnCancel.setText(versionUpdate.force == 1 ? R.string.cancel : R.string.show_next_time);

        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnUpdate.setOnClickListener(this::onUpdateClick);
        binding.btnOpenLink.setOnClickListener(this::onOpenBrowserClick);
    }

    public static UpdateFragment newInstance(VersionUpdate versionUpdate) {
        Bundle args = new Bundle();
        args.putSerializable("version", versionUpdate);
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(args);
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
        // The version code is stored under ignoreVersion, as the update check reads it, only when
        // the box is ticked.
        if (binding.cbIgnore.isChecked()) {
            AppPrefs.store.edit().putInt("ignoreVersion", versionUpdate.code).apply();
        }
        dismiss();
    }

    // Values are truncated, not rounded, to two decimals
    public final String formatFileSize(long size) {
        final int _1K = 1024;
        // Each unit is computed from the previous, already truncated value. 512 gives "512.0B".
        // 1536 gives "1.5KB". 5,000,000 becomes 4882.8125 and is truncated to 4882.81, which
        // divided by 1024 truncates to 4.76, giving "4.76MB".
        if (size < _1K) {
            return (double) size + "B";
        } else {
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
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    public final void startDownload() {
        // The APK goes into a Wuster folder under the app's external cache, named from
        // versionUpdate.name; for example, name 2.1 gives wuster_v2.1.apk. requireContext throws
        // if the fragment is detached.
        File downloadDir = new File(requireContext().getExternalCacheDir(), "Wuster");
        File targetFile = new File(downloadDir, "wuster_v" + versionUpdate.name + ".apk");
        // The file name comes from the update data, so path segments in it could resolve outside
        // downloadDir. The canonical-path check refuses such a target and falls back to a toast
        // suggesting the link button.
        if (!isInsideDir(downloadDir, targetFile)) {
            ToastUtils.show("下载失败!推荐点击打开链接按钮进行下载");
            dismiss();
            return;
        }
        // For the rest of the download, the button bar is replaced by the progress bar and the
        // ignore box is hidden.
        binding.btnBar.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.cbIgnore.setVisibility(View.GONE);
        apkFile = targetFile;
        FileDownloader.setup(getHostActivity());
        // FileDownloader is given the target path, up to 3 automatic retries, and at most 100
        // progress callbacks.
        FileDownloader.getImpl()
                .create(versionUpdate.url)
                .setPath(apkFile.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setCallbackProgressTimes(100)
                .setListener(new ProgressListener() {
                    @Override
                    public void onPercentChanged(final int progress) {
                        // %% prints a literal percent sign after the number, so a progress of 42
                        // ends the title with 42%.
                        binding.tvTitle.setText(String.format(Locale.CHINA, "正在下载:%d%%", progress));
                        binding.progressBar.setProgress(progress);
                    }

                    @Override
                    public void completed(final BaseDownloadTask task) {
                        // If getActivity() is null or finishing, downloadFinished stays false, so
                        // onResume will not install either.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        downloadFinished = true;
                        // Install right away only while the app is visible; otherwise onResume does it on return
                        if (isAppInForeground(getActivity())) {
                            FileOpener.openFile(getActivity(), apkFile);
                            dismiss();
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, final Throwable  e) {
                        // On failure, a toast points to the open-link button and the dialog
                        // closes.
                        ToastUtils.show("下载失败!推荐点击打开链接按钮进行下载");
                        dismiss();
                    }
                }).start();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The separator is appended so that a sibling folder that shares the prefix, such as
            // WusterOld, does not count as inside. An IOException yields false, which refuses the
            // download.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when a running process is named exactly like the package and has
     * importance FOREGROUND. A null activity, service or process list gives false, and processes
     * with any other name are ignored.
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
    public void onResume() {
        // apkFile is assigned before the download starts, so it is non-null whenever
        // downloadFinished is true. The existence check covers the file having been removed since
        // the download finished.
        if (downloadFinished && apkFile.exists()) {
            ToastUtils.show("新版下载完成！点击安装按钮升级:)");
            FileOpener.openFile(getHostActivity(), apkFile);
            dismiss();
        }
        super.onResume();
    }
}
