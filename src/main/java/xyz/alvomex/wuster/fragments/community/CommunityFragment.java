/*
 * Hosts the five community feed pages in a swipeable pager with matching tabs, and wires the
 * header controls around them: a publish button that picks its input form from the current page, a
 * search bar with rotating keyword hints, the user avatar and a message button with a badge.
 * Changing page checks planet login for pages 0, 3 and 4 and records page-view analytics. The hint
 * list is first filled from a preference cache and then replaced by a network result, which is
 * also written back to that cache. Badge updates arrive as EventBus events once the fragment is
 * registered in onResume.
 */
package xyz.alvomex.wuster.fragments.community;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.mobstat.StatService;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.support.AppPrefs;
import app.support.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import androidx.core.app.ActivityOptionsCompat;

import org.greenrobot.eventbus.Subscribe;

import app.binding.HomeFragmentBinding;

import rxhttp.RxHttp;
import com.google.gson.Gson;
import logging.LogUtils;

import list.FragmentTabAdapter;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.SearchActivity;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserEvent;
import xyz.alvomex.wuster.event.ClearBadge;
import xyz.alvomex.wuster.fragments.BaseFragment;

public class CommunityFragment extends BaseFragment {

    public HomeFragmentBinding binding;
    public FragmentTabAdapter adapter;
    /**
     * Both arrays are indexed by pager position and must have one entry per page in the same order
     * as fragments; setTabText and onPageSelected read them directly, so a page added without a
     * title and a page name would go out of bounds.
     */
    public final String[] tabTitles = new String[]{"关注", "墙君", "树洞", "竞赛&活动", "失物招领"};
    public final String[] pageNames = {"首页关注", "首页墙君", "首页树洞", "首页竞赛活动", "失物招领"};
    /**
     * Filled only in initView and then handed to FragmentTabAdapter, so the order of the add calls
     * fixes each page's position.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    private void setTabText(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets onClearBadge and onUserEvent receive events; because onUserEvent
        // is sticky, a UserEvent posted before registration is still delivered.
        registerEventBus();
    }

    @Override
    public void initView() {
        // getView() must already be non-null here, so initView has to run after the layout from
        // getLayoutId has been inflated.
        binding = HomeFragmentBinding.bind(getView());
        fragments.add(new FollowFragment());
        fragments.add(new RecommendFragment());
        fragments.add(new TreeHoleFragment());
        fragments.add(new ContestFragment());
        fragments.add(new LostAndFoundFragment());
        binding.btnPub.setOnClickListener(this::onPostClick);

        adapter = new FragmentTabAdapter(fragments, this);
        binding.viewPager.setAdapter(adapter);
        // Keeps one page on each side of the visible page alive.
        binding.viewPager.setOffscreenPageLimit(1);

        // Opens on position 1 without animation; positions 1 and 2 are the only pages that skip
        // the login check below.
        binding.viewPager.setCurrentItem(1, false);

        binding.btnMessage.setOnClickListener(this::onEventClick);

        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0, 3 and 4 need planet login. The dialog cannot be cancelled, and
                // pressing back moves the pager to page 1 before dismissing, so the user cannot
                // stay on a gated page without logging in.
                if (position == 0 || position > 2) {
                    if (!User.getInstance().isPlanetLogin()) {//未登录星球跳转登录
                        MessageDialog dialog = MessageDialog.build()
                                .setTitle("需要登录星球账号")
                                .setMessage("非常抱歉，出于安全性考虑，查看此页面需要您登录星球账号:(")
                                .setCancelable(false)
                                .setOkButton("去注册/登录", (d, v) -> {
                                    RegisterFragment.newInstance(false).show2(getFragmentManager());
                                    return false;
                                });
                        dialog.setOnBackPressedListener(d -> {
                            binding.viewPager.setCurrentItem(1);
                            dialog.dismiss();
                            return false;
                        }).show();
                    }
                }
                // Starts analytics for the selected page and ends it for every other page. For
                // example, selecting position 2 starts page 2 and ends pages 0, 1, 3 and 4,
                // including pages that were never started.
                StatService.onPageStart(requireContext(), pageNames[position]);
                for (int i = 0; i < fragments.size(); i++) {
                    if (i != position) StatService.onPageEnd(requireContext(), pageNames[i]);
                }
            }
        });
        // attach() builds one tab per adapter page and names it through setTabText.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, this::setTabText).attach();
        binding.searchBar.setOnClickListener(this::onSearchClick);

        loadHotKeywords();
        // The avatar reloads each time the shared user LiveData changes; observing with the view
        // lifecycle stops updates once the view is destroyed.
        User.getLiveDataInstance().observe(getViewLifecycleOwner(), this::onUserChanged);
        binding.ivAvatar.setOnClickListener(this::onUserPageClick);
    }

    /**
     * 根据当前页面打开对应的发布页
     */
    private void onPostClick(View view) {
        int currentItem = binding.viewPager.getCurrentItem();
        // Positions 0 and 1 open the plain post form and position 2 the tree-hole form. Positions
        // 3 and 4 prefill a tag and pass the keys "contest" or "lostAndFound"; "contest" is the
        // same key ContestFragment.onChange filters on. Positions outside 0 to 4 do nothing.
        if (currentItem == 0 || currentItem == 1) {
            PostInputFragment.newInstance().show2(getFragmentManager());
        } else if (currentItem == 2) {
            TreeHoleInputFragment.newInstance().show2(getFragmentManager());
        } else if (currentItem == 3) {
            PostInputFragment.newInstanceWithArgs("#竞赛##活动#", "contest").show2(getFragmentManager());
        } else if (currentItem == 4) {
            PostInputFragment.newInstanceWithArgs("#失物招领#", "lostAndFound").show2(getFragmentManager());
        }
    }

    private void onUserChanged(User user) {
        UserHelper.loadUserAvatar(user, binding.ivAvatar);
    }

    /**
     * 点击头像显示用户详情
     */
    private void onUserPageClick(View view) {
        UserPageFragment.newInstance(User.getUserID()).show2(getFragmentManager());
    }

    private void onSearchClick(View view) {
        openSearch();
    }

    public final void openSearch() {
        Intent intent = new Intent(requireContext(), SearchActivity.class);
        // Passes the hint currently on screen as the "hint" extra and animates the search bar as a
        // shared element named "searchBar".
        intent.putExtra("hint", binding.searchTv.getCurrentText());
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), binding.searchBar, "searchBar").toBundle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearBadge(ClearBadge event) {
        hideBadge(binding.btnMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserEvent(UserEvent event) {
        LogUtils.log("收到事件");
        if (event.haveNew()) {
            // A single space gives the badge a blank label instead of a count. Nothing in this
            // method hides it, since that only happens on ClearBadge.
            showBadge(binding.btnMessage).setBadgeText(" ");
        }
    }

    private void onEventClick(View view) {
        UserEventFragment.newInstance().show2(getFragmentManager());
    }

    public final void loadHotKeywords() {
        binding.searchTv.setTextColor(getResources().getColor(R.color.divider));
        binding.searchTv.setDuration(3);
        //检测并从缓存加载数据
        String json = AppPrefs.prefs.getString("hotKeywordsCache", null);
        //try-catch解析缓存数据
        List<String> hintList = null;
        // The cache holds a JSON string array under "hotKeywordsCache". A missing or unparsable
        // cache leaves hintList null, so the switcher keeps no hints until the network reply
        // arrives.
        if (!TextUtils.isEmpty(json)) {
            try {
                hintList = Arrays.asList(new Gson().fromJson(json, String[].class));
            } catch (Exception ignored) {}
        }
        //将解析的缓存数据设置到searchSwitcher
        if (hintList != null) binding.searchTv.setTextList(hintList);
        // Binds the switcher to the view lifecycle and then requests fresh keywords. Request
        // errors are ignored, so cached hints stay on screen; RxLife ends the subscription
        // together with this fragment.
        binding.searchTv.bindLifecycle(getViewLifecycleOwner());
        //请求服务器获得最新数据
        RxHttp.get("https://api.campus.example/community/getSearchTips").asResult(null).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this)).subscribe(this::onHotKeywordsLoaded, throwable -> {
        });
    }

    /**
     * 将获得的数据存入缓存，并设置到滚动switcher
     */
    private void onHotKeywordsLoaded(APIResult result) throws Throwable {
        // Only a successful result updates the cache and the switcher; the cache stores the raw
        // data string, which is the same form loadHotKeywords parses on the next start.
        if (result.isSuccessful()) {
            AppPrefs.prefs.edit().putString("hotKeywordsCache", result.getDataString()).apply();
            String[] hotKeywords = new Gson().fromJson(result.getDataString(), String[].class);
            binding.searchTv.setTextList(Arrays.asList(hotKeywords));
        }
    }

}
