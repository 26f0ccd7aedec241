/*
 * Shows an error report, passed in the "code" extra, as read-only text with buttons to copy it,
 * mark it reported, join a support group, check for updates and wipe local data. Update checks go
 * through ApiUtils.checkUpdate2, whose results come back as CheckUpdate and VersionUpdate events,
 * so the activity registers on the event bus before each check. Without the extra the layout is
 * shown, but no button is wired and no check starts.
 */
package xyz.alvomex.wuster.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.CrashActivityBinding;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.support.ApiUtils;

import app.ui.DialogUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.dialog.UpdateFragment;
import xyz.alvomex.wuster.event.CheckUpdate;
import xyz.alvomex.wuster.event.VersionUpdate;

public class CrashActivity extends AppCompatActivity {
    public CrashActivityBinding binding;

    private void copyCode(String code, View view) {
        // With no clipboard service the user is told to copy the text by hand.
        ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
        ClipData clipData = ClipData.newPlainText("Label", code);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "复制失败，请手动复制", Toast.LENGTH_SHORT).show();
        }

    }

    private void markReported(View view) {
        // Only relabels and disables the button; nothing is sent from this method.
        this.binding.btnReport.setEnabled(false);
        this.binding.btnReport.setText("已上报");
    }

    private void joinQqGroup(View view) {
        // A false result from joinQqGroup shows a dialog with the group number, for joining by
        // hand.
        if (!App.getContext().joinQqGroup(this))
            MessageDialog.show(this.getString(R.string.tips), "检测到您未安装手机QQ，你可以手动加群：123456789");
    }

    private void onCheckUpdateClicked(View view) {
        // Stays disabled until onUpdateChecked re-enables it, so repeated taps can't start
        // overlapping checks.
        this.binding.btnUpdate.setEnabled(false);
        this.binding.btnUpdate.setText(R.string.checking_update);
        if (!App.eventBus().isRegistered(this))
            App.eventBus().register(this);

        this.checkForUpdate(true);
    }

    private boolean clearDataAndExit(MessageDialog dialog, View v) {
        App.database.lessonDao().clearLessons();
        App.database.semesterDao().deleteAll();
        App.database.weekDao().clear();
        // Only files directly inside the app's shared_prefs folder are deleted. The process is
        // then ended, so the app restarts without its in-memory state.
        String prefsPath = "/data/data/" + this.getApplicationContext().getPackageName() + "/shared_prefs";
        File sharedPrefsFolder = new File(prefsPath);
        this.clearDirectory(sharedPrefsFolder);
        ToastUtils.show("清除成功，请重启应用:)");
        this.finishAffinity();
        System.exit(0);
        return false;
    }

    private void showClearConfirm(View view) {
        DialogUtils.createConfirmDialog("请注意!!!", "执行清楚数据操作将注销登录,确定要继续？", (dialog, v) -> {
            return this.clearDataAndExit(dialog, v);
        });
    }

    public void checkForUpdate(boolean alertOnEnd) {
        if (!App.eventBus().isRegistered(this))
            App.eventBus().register(this);

        ApiUtils.checkUpdate2(alertOnEnd);
    }

    /**
     * Not recursive: a subfolder is removed only if it is already empty, and failed deletions are
     * ignored. When listFiles returns null (an I/O error), the call does nothing.
     */
    public final void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                file.delete();
            }

        }
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = CrashActivityBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        String code = this.getIntent().getStringExtra("code");
        if (code == null)
            return;
        this.binding.etError.setText(code);
        // A null key listener keeps the report text from being edited.
        this.binding.etError.setKeyListener(null);
        this.binding.btnCopy.setOnClickListener((view) -> {
            this.copyCode(code, view);
        });
        this.binding.btnReport.setOnClickListener((view) -> {
            this.markReported(view);
        });
        this.binding.btnJoin.setOnClickListener((view) -> {
            this.joinQqGroup(view);
        });
        this.binding.btnUpdate.setOnClickListener((view) -> {
            this.onCheckUpdateClicked(view);
        });
        this.binding.btnClear.setOnClickListener((view) -> {
            this.showClearConfirm(view);
        });
        // Quiet check on open; the manual button passes true instead.
        this.checkForUpdate(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateChecked(CheckUpdate event) {
        // Restores the button whatever the result; only a "no new version" answer produces a
        // toast.
        this.binding.btnUpdate.setEnabled(true);
        this.binding.btnUpdate.setText(R.string.check_update);
        if (!event.haveNewVersion) {
            ToastUtils.show(this.getString(R.string.is_latest_version));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewVersion(VersionUpdate event) {
        // The update dialog can't be cancelled, and it is shown only while the activity isn't
        // finishing.
        UpdateFragment df = UpdateFragment.newInstance(event);
        df.setCancelable(false);
        ToastUtils.show("发现新版本，该版本可能会解决问题，建议更新:)");
        if (!this.isFinishing()) {
            df.showDialog(this.getSupportFragmentManager());
        }

    }
}
