/*
 * Shows a crash report passed in the "error" intent extra and offers recovery actions on it:
 * copying the text, reporting it through DataFactory, joining a support group, checking for an
 * update, and wiping local data. onCreate wires each button to a private handler. An unforced
 * update check runs on open, and a forced one runs on demand. onUpdateChecked and showNewVersion
 * take the resulting CheckUpdate and VersionUpdate objects, restoring the check button or offering
 * an UpdateFragment.
 */
package xyz.alvomex.wuster;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.common.databinding.ActivityCrashBinding;
import app.core.common.dialog.ConfirmDialog;
import app.core.common.dialog.DialogUtils;

import e.k.a.k_2;

import java.io.File;

import l.a.a.m_2;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.event.CheckUpdate;
import xyz.alvomex.wuster.event.VersionUpdate;
import xyz.alvomex.wuster.fragments.UpdateFragment;
import xyz.alvomex.wuster.utils.DataFactory;
import xyz.alvomex.wuster.utils.Loading;

public class CrashActivity extends AppCompatActivity {
    public ActivityCrashBinding binding;

    /**
     * Copies the crash text as plain text. When no clipboard service is returned, only a failure
     * message is shown and nothing is copied.
     */
    private void copyText(String info,View v){
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("Label", info);
        if(clip != null){
            clip.setPrimaryClip(data);
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, "复制失败，请手动复制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the report behind a non-cancelable loading message, then disables and relabels the
     * button at once, so each activity instance sends at most one report through it, even before
     * the upload finishes.
     */
    private void reportError(String info,View v){
        new DataFactory(this).setLoading(Loading.create(this).setMessage("上报中...").setCancelable(false)).report("report","report",info);
        binding.reportButton.setEnabled(false);
        binding.reportButton.setText("已上报");
    }

    private void joinQqGroup(View v){
        if(!App.getQQHelper().joinGroup(this)){
            DialogUtils.showMessage(this,getString(R.string.tips),"检测到您未安装手机QQ，你可以手动加群：123456789");
        }
    }

    /**
     * Disables the button and shows the checking label before the forced check. Only
     * onUpdateChecked re-enables it and restores the normal label, so the button stays disabled
     * until a CheckUpdate is received.
     */
    private void checkUpdate(View v){
        binding.checkUpdateButton.setEnabled(false);
        binding.checkUpdateButton.setText(R.string.checking_update);
        if (!App.getEventBus().j(this)){
            App.getEventBus().q(CrashActivity.this);
        }
        loadData(true);
    }
    /**
     * Deletes lessons, students and both caches, then the shared_prefs files. Only after every
     * store is cleared does it close this activity and those beneath it with the same affinity,
     * and exit the process, so the next start has no login state.
     */
    private boolean clearAppData(e.o.a.j.a dialog,View v){
        App.storage.lessonDao().deleteAll();
        App.storage.sessionCache().clear();
        App.storage.studentDao().deleteAll();
        App.storage.memoryCache().clear();
        deleteDirectoryContents(new File("/data/data/" + getApplicationContext().getPackageName() + "/shared_prefs"));
        k_2.o("清除成功，请重启应用:)");
        finishAffinity();
        System.exit(0);
        return false;
    }
    /**
     * clearAppData runs only from the dialog's callback, so nothing is wiped by the button press
     * itself.
     */
    private void confirmLogout(View v){
        ConfirmDialog.showConfirm(this,"请注意!!!", "执行清楚数据操作将注销登录,确定要继续？", (dialog1, v1) -> clearAppData(dialog1,v1));
    }
    public void loadData(boolean forceUpdate) {
        if (!App.getEventBus().j(this)){
            App.getEventBus().q(this);
        }
        new DataFactory(this).checkUpdate2(forceUpdate);
    }
    /**
     * Deletes only the direct children of dir. A non-empty subdirectory fails File.delete and
     * stays, as does any file that cannot be removed. A null, missing or non-directory argument,
     * or a null listing, leaves everything untouched.
     */
    public final void deleteDirectoryContents(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] crashFiles = dir.listFiles();
        // 确保crashFiles不为null，避免NPE
        if (crashFiles == null) {
            return;
        }

        for (File crashFile : crashFiles) {
            crashFile.delete();
        }
    }
    @SuppressLint("SdCardPath")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCrashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String info = getIntent().getStringExtra("error");
        // Without an error extra the activity shows only the bare layout: no button gets a
        // listener and the automatic update check is skipped.
        if(info==null) return;
        binding.errorText.setText(info);
        // Removing the key listener keeps the crash text from being edited.
        binding.errorText.setKeyListener(null);
        binding.copyButton.setOnClickListener(v -> copyText(info,v));
        binding.reportButton.setOnClickListener(v -> reportError(info,v));
        binding.joinGroupButton.setOnClickListener(v -> joinQqGroup(v));
        binding.checkUpdateButton.setOnClickListener(this::checkUpdate);
        binding.clearDataButton.setOnClickListener(this::confirmLogout);



        // An unforced check runs on every open that has crash text.
        loadData(false);
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onUpdateChecked(CheckUpdate event){
        binding.checkUpdateButton.setEnabled(true);
        binding.checkUpdateButton.setText(R.string.check_update);
        if (!event.haveNewVersion){
            k_2.o(getString(R.string.is_latest_version));
        }
    }
    @m_2(threadMode = ThreadMode.MAIN)
    public void showNewVersion(VersionUpdate updateInfo){
        UpdateFragment updateFragment = UpdateFragment.newInstance(updateInfo);
        updateFragment.Q1(false);
        k_2.o("发现新版本，该版本可能会解决问题，建议更新:)");
        // The update dialog is skipped once the activity is finishing.
        if (!isFinishing()){
            updateFragment.show(getSupportFragmentManager());
        }
    }
}
