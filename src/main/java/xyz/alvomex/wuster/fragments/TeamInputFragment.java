/*
 * Form for posting a new team-up request or editing an existing one. newInstance leaves the
 * arguments empty for create mode, while newEditInstance stores the team under the key team.
 * initViews reads that team back, picks the title and pre-fills the fields. submit validates the
 * three fields, stops at the first failing check and posts them. On success it broadcasts a
 * TeamItemChange so the team list updates without reloading.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import e.u.a.l_2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import m.k_2;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Team;
import xyz.alvomex.wuster.databinding.FragmentTeamInputBinding;
import xyz.alvomex.wuster.event.TeamItemChange;
import xyz.alvomex.wuster.utils.DateUtils;
import xyz.alvomex.wuster.utils.ResponseObserver;

public class TeamInputFragment extends ChildFragment {

    public FragmentTeamInputBinding binding;
    /**
     * null means create mode. It is set from the arguments in initViews and used by submit to
     * choose teamingId and the event type.
     */
    public Team team;

    public static TeamInputFragment newInstance() {
        Bundle args = new Bundle();
        TeamInputFragment fragment = new TeamInputFragment();
        fragment.r1(args);
        return fragment;
    }

    public static TeamInputFragment newEditInstance(Team team) {
        Bundle args = new Bundle();
        // A null team leaves the arguments empty, so the form behaves like newInstance.
        if (team != null)
            args.putSerializable("team", team);
        TeamInputFragment fragment = new TeamInputFragment();
        fragment.r1(args);
        return fragment;
    }

    @Override
    public void initViews() {
        // Without arguments from o(), the view is never bound and the submit button gets no
        // listener.
        if (o() == null) return;
        binding = FragmentTeamInputBinding.bind(O());
        setTitle((team = (Team) o().getSerializable("team")) == null ? "组队" : "编辑");
        if (team != null) {
            fillForm();
        }
        binding.submitButton.setOnClickListener(this::onSubmitClick);
    }

    public final void fillForm() {
        Objects.requireNonNull(binding.contactLayout.getEditText()).setText(team.getContact());
        Objects.requireNonNull(binding.contentLayout.getEditText()).setText(team.getContent());
        Objects.requireNonNull(binding.contestLayout.getEditText()).setText(team.getContest());
    }

    private void onSubmitClick(View view) {
        submit();
    }

    public final void submit() {
        final String contest = Objects.requireNonNull(binding.contestLayout.getEditText()).getText().toString();
        final String contact = Objects.requireNonNull(binding.contactLayout.getEditText()).getText().toString();
        final String content = Objects.requireNonNull(binding.contentLayout.getEditText()).getText().toString();
        // Spaces are removed before the empty check, so a name of only spaces is rejected. The
        // 20-character limit below counts the raw text, including spaces.
        if (TextUtils.isEmpty(contest.replace(" ", ""))) {
            binding.contestLayout.setError("竞赛名称不能为空:<");
            return;
        }
        // Each passed check clears the error it could have set, so a message from an earlier
        // attempt disappears once that field is valid.
        binding.contestLayout.setError(null);
        if (contest.length() > 20) {
            binding.contestLayout.setError("竞赛名称不能超过20字:<");
            return;
        }
        binding.contestLayout.setError(null);
        if (TextUtils.isEmpty(contact)) {
            binding.contactLayout.setError("联系方式不能为空:<");
            return;
        }
        binding.contactLayout.setError(null);
        // Only newlines are removed here, so content made of spaces passes this check. The 250
        // limit then counts characters without newlines and spaces; for example, 260 characters
        // including 20 spaces pass.
        if (TextUtils.isEmpty(content.replace("\n", ""))) {
            binding.contentLayout.setError("队友要求不能为空:<");
            return;
        }
        binding.contentLayout.setError(null);
        if (content.replace("\n", "").replace(" ", "").length() > 250) {
            binding.contentLayout.setError("队友要求不能超过250字:<");
            return;
        }
        binding.contentLayout.setError(null);
        // Checked last and by length only: 5 characters are rejected, 6 to 11 are accepted, and
        // digits are not enforced.
        if (contact.length() < 6 || contact.length() > 11) {
            binding.contactLayout.setError("请输入正确的QQ号");
            return;
        }
        binding.contactLayout.setError(null);
        // teamingId 0 asks for a new post, otherwise the edited team's id is sent. The contest is
        // sent with spaces removed, while content and contact go as typed.
        k_2.q("https://app.example/wusterV4/team.php?act=postTeaming")
                .t("token", App.getToken())
                .t("teamingId", team != null ? team.getId() : 0)
                .t("contest", contest.replace(" ", ""))
                .t("title", "")
                .t("content", content)
                .t("tags", "")
                .t("contact", contact)
                .t("deadline", "2025-04-20 20:00")
                .f()
                .z(AndroidSchedulers.mainThread())
                .G(l_2.b(this))
                .c(new ResponseObserver<String>(createLoadingDialog("提交中...")) {

                    @Override
                    public void onResult(String result) throws Throwable {
                        System.out.println("=========" + result);
                        // A nonzero error shows the server's msg and keeps the form open.
                        if (getJson().getInt("error") != 0)
                            e.k.a.k_2.o(getJson().getString("msg"));
                        else {
                            // Edit mode updates the held team in place and sends type 607 with it.
                            if (team != null) {
                                team.setContact(contact);
                                team.setContent(content);
                                team.setContest(contest);
                                App.getEventBus().l(new TeamItemChange(607, team));
                            } else {
                                // Create mode builds the Team from the response data. It fills in
                                // the form fields, the current student id, status 1 and the
                                // current time before sending it. team is null here, so the event
                                // type is 459.
                                Team t = new Gson().fromJson(getJson().getString("data"), Team.class);
                                t.setContact(contact);
                                t.setContent(content);
                                t.setContest(contest);
                                t.setUser(accountManager.getUser().getStudentId());
                                t.setStatus(1);
                                t.setPostTime(DateUtils.formatNow(DateUtils.DEFAULT_FORMAT));
                                App.getEventBus().l(new TeamItemChange(team != null ? 607 : 459, t));
                            }
                            getHostManager().F0();
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team_input;
    }
}
