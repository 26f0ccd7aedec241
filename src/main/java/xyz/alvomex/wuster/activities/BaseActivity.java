/*
 * Common base for screens that react to session events. It registers itself on the app event bus
 * when created. On a Logout event it resets the user, wipes local lessons, weeks, semester and
 * session on a background thread, removes saved credentials, clears the badge and refreshes the
 * schedule widget. A TokenError for a planet-login account shows a non-cancelable forced-offline
 * dialog whose button runs the same logout.
 */
package xyz.alvomex.wuster.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialogx.dialogs.MessageDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.support.AppPrefs;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.ClearBadge;
import xyz.alvomex.wuster.event.Logout;
import xyz.alvomex.wuster.event.TokenError;
import xyz.alvomex.wuster.views.DayScheduleWidget;

public class BaseActivity extends AppCompatActivity {

    public static void clearUserData() {
        App.database.lessonDao().clearLessons();
        App.database.weekDao().clear();
        Semester.resetInstance();
        App.getContext().clearSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!App.eventBus().isRegistered(this))
            App.eventBus().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(Logout event) {
        System.out.println("========logout==========");
        User.setDefaultInstance();
        // Database clearing runs off the main thread, and the preference removals below don't wait
        // for it to finish.
        new Thread(BaseActivity::clearUserData).start();
        AppPrefs.store
                .edit()
                .remove("user")
                .remove("easPass")
                .remove("experimentPass")
                .remove("experimentUserName")
                .apply();
        App.eventBus().post(new ClearBadge());
        // Reset so the next event fetch starts without a last-event cursor.
        AppPrefs.setLastEventTime(null);
        DayScheduleWidget.refreshAll(this);
    }

    private boolean onReloginClicked(MessageDialog dialog, View view) {
        logout(new Logout());
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenError event) {
        User user = User.getInstance();
        if (user.isPlanetLogin()) {
            MessageDialog.show("Token无效", "账号在其他地方登录，本设备被强制下线，如果不是您本人操作，请修改您的星球账号密码（非教务系统密码）").setCancelable(false)
                    .setOkButton("重新登录", (dialog, which) -> onReloginClicked(dialog, which));
        }
    }

    /**
     * Empty hook that subclasses override to react to ClearBadge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearBadge(ClearBadge event) {}

}
