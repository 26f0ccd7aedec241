/*
 * Shows a paged, pull-to-refresh list of team-up posts and lets the user open, post, edit, close,
 * delete, contact or report them. initViews wires the adapter and buttons, then loads page 1.
 * loadTeams is the single path for the first load, refresh, next page and retry; it uses getLastId
 * and the shared page field to ask the server for the following page. Changes made in other
 * screens arrive as TeamItemChange events on the main thread and are applied to the adapter
 * without reloading.
 */
package xyz.alvomex.wuster.fragments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;

import e.e.a.c.a.b_2;
import e.k.a.k_2;
import e.u.a.l_2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.MultiDataAdapter;
import xyz.alvomex.wuster.adapter.TeamAdapter;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Team;
import xyz.alvomex.wuster.databinding.FragmentTeamBinding;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.event.TeamItemChange;
import xyz.alvomex.wuster.model.ItemClickHolder;
import xyz.alvomex.wuster.model.LinkItem;
import xyz.alvomex.wuster.utils.DimensionUtils;
import xyz.alvomex.wuster.utils.ResponseObserver;

public class TeamFragment extends ChildFragment {

    /**
     * Highest page index whose response added at least one team; loadNextPage asks for page + 1.
     */
    public int page = 1;
    public FragmentTeamBinding binding;
    public TeamAdapter adapter;

    @Override
    public void initViews() {
        binding = FragmentTeamBinding.bind(O());

        // After setupStatusBar, the toolbar's top margin is set to the status bar height so its
        // content sits below the status bar.
        setupStatusBar();
        ((CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams()).topMargin = DimensionUtils.getStatusBarHeight(getMainActivity());

        adapter = new TeamAdapter();
        adapter.teamClickHolder.setOnUserClickListener(this::showTeamUser);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(l1()));
        binding.recyclerView.setAdapter(adapter);
        adapter.c0(true);
        adapter.d0(b_2.a.SlideInBottom);

        setupAdapterListeners();

        binding.addButton.setOnClickListener(this::openTeamInput);
        binding.backTopButton.setOnClickListener(this::scrollToTop);
        adapter.H().x(this::loadNextPage);
        // Pull-to-refresh reloads page 1 with reloadOnError true, the only caller that also shows
        // a toast when the request fails.
        binding.refreshLayout.setOnRefreshListener(this::refreshFirstPage);

        // Initial load: page 1 with lastId 0, and no toast on failure.
        loadTeams(1, false);
    }

    private void showTeamUser(View view, Team t) {
        UserPageFragment.newInstance(t.getUser()).show(getHostManager());
    }

    private void openTeamInput(View v) {
        TeamInputFragment.newInstance().show(getHostManager());
    }

    private void scrollToTop(View v) {
        binding.recyclerView.smoothScrollToPosition(0);
    }

    private void loadNextPage() {
        loadTeams(page + 1, false);
    }

    private void refreshFirstPage() {
        loadTeams(1, true);
    }

    /**
     * Requests one page of teams and merges it into the adapter: pageIndex 1 replaces the list and
     * any other index appends. reloadOnError only decides whether a network failure also shows a
     * toast. In every failure case the adapter shows an error whose click retries the same page
     * without the toast.
     */
    public final void loadTeams(int pageIndex, boolean reloadOnError) {
        System.out.println("getData:" + getLastId(pageIndex));
        adapter.showLoading();
        m.k_2.q("https://app.example/wusterV4/team.php?act=queryTeaming")
                .t("token", App.getToken())
                .t("lastId", getLastId(pageIndex))
                .t("page", pageIndex)
                .f()
                .z(AndroidSchedulers.mainThread())
                .G(l_2.b(TeamFragment.this))
                .c(new ResponseObserver<String>(null) {

                    @Override
                    public void onError(Throwable e) {
                        // The refresh spinner is stopped first on both the error and the result
                        // path, so it does not stay on after a response.
                        binding.refreshLayout.setRefreshing(false);
                        super.onError(e);
                        adapter.showError(v -> reloadPage(pageIndex, false));
                        if (reloadOnError)
                            k_2.o("请求数据失败！请检测网络后再试:)");
                    }

                    @Override
                    public void onResult(String result) throws Throwable {
                        binding.refreshLayout.setRefreshing(false);
                        // An error value of 0 means success; any other value shows the server's
                        // msg and the same retry-on-click error state.
                        if (getJson().getInt("error") == 0) {
                            List<MultiDataEntity> teams = MultiDataAdapter.getGson().fromJson(getJson().getString("data"), new TypeToken<ArrayList<MultiDataEntity>>() {
                            }.getType());

                            // Cleared only after a successful page-1 response, so a failed refresh
                            // keeps the old items visible.
                            if (pageIndex == 1)
                                adapter.w().clear();
                            // An empty page ends loading more and leaves page untouched; for
                            // example, with page 2 shown and page 3 empty, page stays 2.
                            if (teams.size() == 0) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.g(teams);
                                // page advances only when items were actually added.
                                page = pageIndex;
                                adapter.loadMoreComplete();
                            }
                        } else {
                            adapter.showError(v -> reloadPage(pageIndex, false));
                            k_2.o(getJson().getString("msg"));
                        }
                    }
                });
    }

    private void reloadPage(int pageIndex, boolean withDialog) {
        loadTeams(pageIndex, withDialog);
    }

    // Paging cursor: id of the first team already shown, 0 for the first page
    public final int getLastId(int currentPage) {
        // Page 1 skips the scan because its result clears the list anyway.
        if (currentPage == 1) return 0;
        // Non-Team entries are skipped; if no entry is a Team, the cursor falls back to 0.
        for (Object item : adapter.w()) {
            if (item instanceof Team)
                return ((Team) item).getId();
        }
        return 0;
    }

    /**
     * Tapping a team opens its details, a long press shows an action menu, and link items can open
     * in-app URLs.
     */
    public final void setupAdapterListeners() {
        adapter.teamClickHolder.setOnChildClickListener(t -> System.out.println(t.getText()));
        adapter.teamClickHolder.setOnItemClickListener(new ItemClickHolder.OnItemClickListener<Team>() {

            @Override
            public void onItemClick(View view, Team team, int pos) {
                TeamDetailFragment.newInstance(team).show(getHostManager());
            }

            @Override
            public boolean onItemLongClick(View view, Team team, int pos) {
                System.out.println("onLongClick");
                // The menu depends on ownership: the team's user field is compared with the
                // signed-in student id.
                boolean mine = team.getUser().equals(accountManager.getUser().getStudentId());
                String[] items = mine ? new String[]{"关闭组队", "编辑", "删除"} : new String[]{"联系Ta", "举报"};
                // The chosen index i refers to whichever items array was built. An owner gets 0
                // close, 1 edit and 2 delete; others get 0 contact and 1 report. Any other index
                // does nothing.
                e.o.a.k.a.l0(getMainActivity(), items, (t, i) -> {
                    if (mine) {
                        switch (i) {
                            case 0:
                                TeamDetailFragment.closeTeaming(TeamFragment.this, getMainActivity(), team);
                                break;
                            case 1:
                                TeamInputFragment.newEditInstance(team).show(getHostManager());
                                break;
                            case 2:
                                TeamDetailFragment.deleteTeaming(TeamFragment.this, getMainActivity(), team);
                                break;
                        }
                    } else {
                        switch (i) {
                            case 0:
                                TeamDetailFragment.openContact(getMainActivity(), team.getContact());
                                break;
                            case 1:
                                // The report page is opened with a POST carrying type team, the
                                // reporter's student id and the team id as a string.
                                WebFragment.Builder.create("http://app.example/report")
                                        .param("type", "team")
                                        .param("user", accountManager.getUser().getStudentId())
                                        .param("id", String.valueOf(team.getId()))
                                        .method(WebFragment.Builder.POST)
                                        .build().show(TeamFragment.this.getHostManager());
                                break;
                        }
                    }
                }).j0("操作");
                return true;
            }
        });
        adapter.linkClickHolder.setOnItemClickListener(new ItemClickHolder.OnItemClickListener<LinkItem>() {

            @Override
            public void onItemClick(View view, LinkItem link, int pos) {
                // Only URLs with the wuster prefix are routed in-app; any other link tap is
                // ignored.
                if (link.getUrl().startsWith("wuster"))
                    TeamFragment.this.openIntentUrl(IntentUrl.parse("api", link.getUrl()));
            }
        });
    }

    /**
     * Runs on the main thread because it touches the adapter and the RecyclerView. Types 607 and
     * 459 are posted by TeamInputFragment after a successful save, and unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(TeamItemChange change) {
        System.out.println("Change:" + change.getType());
        switch (change.getType()) {
            // team removed
            case 741:
                adapter.Z(change.getData());
                break;
            // team edited
            case 607:
                adapter.e0(adapter.G(change.getData()), change.getData());
                break;
            // new team posted: insert before the first team and scroll up
            case 459:
                adapter.e(adapter.indexOfFirst(Team.class), change.getData());
                binding.recyclerView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_team;
    }
}
