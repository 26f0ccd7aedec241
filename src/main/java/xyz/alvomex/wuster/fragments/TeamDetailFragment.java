/*
 * Shows one team-up post passed in as a serialized Team argument. Its owner can close or delete
 * it, and other users can contact the poster or report the post. initView reads the argument,
 * fills the views through updateViews, and wires the buttons and toolbar menu items. The static
 * helpers closeTeaming and deleteTeaming send a request carrying the app token and post a
 * TeamItemChange event on success. onChange receives those events on the main thread: it redraws
 * for type 607 and closes the page for type 741.
 */
package xyz.alvomex.wuster.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import c.r.n_2;

import e.k.a.k_2;
import e.u.a.l_2;

import f.a.a.a.b.b_2;

import l.a.a.m_2;

import wuster.app.common.adapter.ItemClickHolder;
import wuster.app.common.databinding.FragmentTeamDetailBinding;
import wuster.app.common.dialog.MessageDialogs;
import wuster.app.common.util.LoadingObserver;
import wuster.app.common.util.TimeUtils;
import wuster.app.common.util.UrlUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.MainActivity;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Team;
import xyz.alvomex.wuster.event.TeamItemChange;

public class TeamDetailFragment extends ChildFragment {

    public Team team;
    public FragmentTeamDetailBinding teamBinding;

    /**
     * Stores the Team under the "team" key that initView reads back, so Team has to be
     * serializable for the Bundle.
     */
    public static TeamDetailFragment newInstance(Team item) {
        Bundle args = new Bundle();
        args.putSerializable("team", item);
        TeamDetailFragment fragment = new TeamDetailFragment();
        fragment.r1(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team_detail;
    }

    @Override
    public void initView() {
        setTitle("组队信息");
        // Without arguments the fragment stops after setting the title, leaving teamBinding and
        // team null.
        if (o() == null) {
            return;
        }
        showMenu();
        inflateMenu(R.menu.teaming_menu);
        teamBinding = FragmentTeamDetailBinding.bind(O());
        team = (Team) o().getSerializable("team");
        updateViews();
        teamBinding.contactButton.setOnClickListener(this::onContactClicked);
        teamBinding.contest.setOnClickListener(this::onContestClicked);
        teamBinding.closeButton.setOnClickListener(this::onCloseClicked);
        setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.teaming_menuDel) {
            deleteTeaming(this, getMainActivity(), team);
        } else if(item.getItemId() == R.id.teaming_menuEdit) {
            TeamInputFragment.newEditInstance(team).showIn(getContainer());
        } else if(item.getItemId() == R.id.teaming_menuIllegalReport) {
            // Opens the report page with the post type, the current user's student id and this
            // team's id as parameters.
            WebFragment.Builder.create("http://app.example/report")
                    .param("type", "team")
                    .param("user", UserSession.getUser().getStudentId())
                    .param("id", String.valueOf(team.getId()))
                    .mode(WebFragment.Builder.DEFAULT_MODE)
                    .build().showIn(getContainer());
        }
        // Returns false for every menu item.
        return false;
    }

    private void onCloseClicked(View v) {
        closeTeaming(this, getMainActivity(), team);
    }

    private void onContestClicked(View v) {
        WebFragment.Builder.create("https://app.example/v4/contest/contest.php?name=" + team.getContest())
                .mode(WebFragment.Builder.DEFAULT_MODE).build().showIn(getContainer());
    }

    private void onContactClicked(View v) {
        contactViaQq(getMainActivity(), team.getContact());
    }

    public final void updateViews() {
        if (team == null) {
            return;
        }

        // The self flag decides which toolbar menu group is shown and which action buttons appear
        // below.
        boolean self = UserSession.getUser().getStudentId().equals(team.getUser());
        getToolbar().getMenu().setGroupVisible(R.id.group_own, self);
        getToolbar().getMenu().setGroupVisible(R.id.group_other, !self);

        teamBinding.avatar.setOnClickListener(v-> UserPageFragment.newInstance(team.getUser()).showIn(getContainer()));
        teamBinding.content.setText(team.getContent());
        teamBinding.major.setText(team.getMajor());
        teamBinding.postTime.setText(TimeUtils.formatTime(team.getPostTime(), true));
        teamBinding.nickname.setText(team.getNickname());
        ItemClickHolder.loadAvatar(teamBinding.avatar, team.getAvatar());
        // Status 0 marks a closed post: it shows the closed tag and hides both contact and close.
        // For status 1, the owner sees only close and another user sees only contact.
        teamBinding.closedTag.setVisibility(team.getStatus() == 0 ? View.VISIBLE : View.GONE);
        teamBinding.contactButton.setVisibility(self || team.getStatus() == 0 ? View.GONE : View.VISIBLE);
        teamBinding.closeButton.setVisibility(self && team.getStatus() != 0 ? View.VISIBLE : View.GONE);
        teamBinding.contest.T(team.getContest());
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onChange(TeamItemChange item) {
        // 607 is the type closeTeaming posts after setting status 0, so the views are redrawn with
        // the event's Team. 741 is the type deleteTeaming posts, so the page is closed.
        if (item.getType() == 607) {
            team = item.getData();
            updateViews();
        } else if (item.getType() == 741) {
            getContainer().F0();
        }

    }

    public static void closeTeaming(n_2 owner, MainActivity activity, Team t) {
        m.k_2.q("https://app.example/v4/team.php?act=closeTeaming")
                .t("token", App.getToken())
                .t("teamingId", t.getId())
                .f()
                .z(b_2.b())
                .G(l_2.b(owner))
                .c(new LoadingObserver<String>(activity.loading.j("关闭中...")) {
                    @Override
                    public void onResult(String s) throws Throwable {
                        JSONObject jsonObject = new JSONObject(s);
                        // A nonzero error field leaves the team unchanged, and the msg text is
                        // passed to k_2.o.
                        if (jsonObject.getInt("error") != 0) {
                            k_2.o(jsonObject.getString("msg"));
                        } else {
                            // Status is set to 0 locally to match the closed state. The event
                            // carries this Team, so an open detail page redraws with the closed
                            // tag.
                            t.setStatus(0);
                            App.eventBus().l(new TeamItemChange(607, t));
                        }
                    }
                });
    }

    public static void deleteTeaming(n_2 owner, MainActivity activity, Team t) {
        MessageDialogs.showConfirmAction(activity, "删除", "确认要删除此组队信息？", "删除",
                (dialog, v) -> {
                    m.k_2.q("https://app.example/v4/team.php?act=deleteTeaming")
                            .t("token", App.getToken())
                            .t("teamingId", t.getId())
                            .f()
                            .z(b_2.b())
                            .G(l_2.b(owner))
                            .c(new LoadingObserver<String>(activity.loading.j("删除中...")) {
                                @Override
                                public void onResult(String s) throws Throwable {
                                    if (getJson().getInt("error") != 0) {
                                        k_2.o(getJson().getString("msg"));
                                    } else {
                                        // Deletion posts type 741, which makes onChange close this
                                        // page.
                                        App.eventBus().l(new TeamItemChange(741, t));
                                    }
                                }
                            });
                    return false;
                });
    }

    public static void contactViaQq(MainActivity activity, String qq) {
        // The contact number is copied before the dialog, so it stays on the clipboard even if
        // neither app can be launched.
        UrlUtils.copyText(activity, qq);
        MessageDialogs.showConfirmAction(activity, "打开QQ", "QQ号:" + qq + "已经复制到剪切版，打开QQ/TIM之后粘贴搜索即可联系组队发起人:)",
                "打开QQ",
                (dialog, v) -> {
                    PackageManager packageManager = activity.getPackageManager();
                    // Tries the first messaging app package, then the second. If neither has a
                    // launch intent, a message is shown instead of starting an activity.
                    Intent intent = packageManager.
                            getLaunchIntentForPackage("com.tencent.mobileqq");
                    if (intent == null) {
                        intent = packageManager.
                                getLaunchIntentForPackage("com.tencent.tim");
                    }
                    if (intent == null) {
                        k_2.o("未安装手机QQ或TIM");
                    } else {
                        activity.startActivity(intent);
                    }
                    return false;
                });
    }
}
