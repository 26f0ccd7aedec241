package xyz.alvomex.wuster.fragments.community;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.mobstat.StatService;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import lifecycle.AndroidLifecycle;

import app.support.AppPrefs;
import app.support.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import compat.ActivityOptionsCompat;

import keys.Subscribe;

import app.binding.HomeFragmentBinding;

import schedulers.MainSchedulers;
import http.HttpClient;
import gson.Gson;
import logging.LogUtils;
import popup.DialogCallback;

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
    public final String[] tabTitles = new String[]{"关注", "墙君", "树洞", "竞赛&活动", "失物招领"};
    public final String[] pageNames = {"首页关注", "首页墙君", "首页树洞", "首页竞赛活动", "失物招领"};
    public final List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    private void setTabText(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    @Override
    public void Q0() {
        super.Q0();
        registerEventBus();
    }

    @Override
    public void initView() {
        binding = HomeFragmentBinding.bind(getView());
        fragments.add(new FollowFragment());
        fragments.add(new RecommendFragment());
        fragments.add(new TreeHoleFragment());
        fragments.add(new ContestFragment());
        fragments.add(new LostAndFoundFragment());
        binding.publishButton.setOnClickListener(this::onPostClick);

        adapter = new FragmentTabAdapter(fragments, this);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.setOffscreenPageLimit(1);

        binding.viewPager.setCurrentItem(1, false);

        binding.messageButton.setOnClickListener(this::onEventClick);

        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0 || position > 2) {
                    if (!User.getInstance().isPlanetLogin()) {//未登录星球跳转登录
                        DialogCallback dialog = DialogCallback.create()
                                .setTitle("需要登录星球账号")
                                .setMessage("非常抱歉，出于安全性考虑，查看此页面需要您登录星球账号:(")
                                .setCancelable(false)
                                .setPositiveButton("去注册/登录", (d, v) -> {
                                    RegisterFragment.newInstance(false).show2(getFragmentManager());
                                    return false;
                                });
                        dialog.setOnCancelListener(() -> {
                            binding.viewPager.setCurrentItem(1);
                            dialog.dismiss();
                            return false;
                        }).show();
                    }
                }
                StatService.onPageStart(requireContext(), pageNames[position]);
                for (int i = 0; i < fragments.size(); i++) {
                    if (i != position) StatService.onPageEnd(requireContext(), pageNames[i]);
                }
            }
        });
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, this::setTabText).attach();
        binding.searchBar.setOnClickListener(this::onSearchClick);

        loadHotKeywords();
        User.getLiveDataInstance().observe(getViewLifecycleOwner(), this::onUserChanged);
        binding.avatar.setOnClickListener(this::onUserPageClick);
    }

    /**
     * 根据当前页面打开对应的发布页
     */
    private void onPostClick(View view) {
        int currentItem = binding.viewPager.getCurrentItem();
        if (currentItem == 0 || currentItem == 1) {
            PostInputFragment.newInstance().show2(getFragmentManager());
        } else if (currentItem == 2) {
            TreeHoleInputFragment.newInstance().show2(getFragmentManager());
        } else if (currentItem == 3) {
            PostInputFragment.newInstance("#竞赛##活动#", "contest").show2(getFragmentManager());
        } else if (currentItem == 4) {
            PostInputFragment.newInstance("#失物招领#", "lostAndFound").show2(getFragmentManager());
        }
    }

    private void onUserChanged(User user) {
        UserHelper.loadUserAvatar(user, binding.avatar);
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
        intent.putExtra("hint", binding.searchSwitcher.getCurrentText());
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), binding.searchBar, "searchBar").toBundle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearBadge(ClearBadge event) {
        hideBadge(binding.messageButton);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserEvent(UserEvent event) {
        LogUtils.log("收到事件");
        if (event.haveNew()) {
            showBadge(binding.messageButton).setBadgeText(" ");
        }
    }

    private void onEventClick(View view) {
        UserEventFragment.newInstance().show2(getFragmentManager());
    }

    public final void loadHotKeywords() {
        binding.searchSwitcher.setTextColor(getResources().getColor(R.color.divider));
        binding.searchSwitcher.setDuration(3);
        //检测并从缓存加载数据
        String json = AppPrefs.prefs.getString("hotKeywordsCache", null);
        //try-catch解析缓存数据
        List<String> hintList = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                hintList = Arrays.asList(new Gson().fromJson(json, String[].class));
            } catch (Exception ignored) {}
        }
        //将解析的缓存数据设置到searchSwitcher
        if (hintList != null) binding.searchSwitcher.setTextList(hintList);
        binding.searchSwitcher.startAutoScroll(getViewLifecycleOwner());
        //请求服务器获得最新数据
        HttpClient.get("https://api.campus.example/community/getSearchTips").setBody(null).subscribeOn(MainSchedulers.io()).autoDispose(AndroidLifecycle.from(this)).subscribe(this::onHotKeywordsLoaded);
    }

    /**
     * 将获得的数据存入缓存，并设置到滚动switcher
     */
    private void onHotKeywordsLoaded(APIResult result) throws Throwable {
        if (result.isSuccessful()) {
            AppPrefs.prefs.edit().putString("hotKeywordsCache", result.getDataString()).apply();
            String[] hotKeywords = new Gson().fromJson(result.getDataString(), String[].class);
            binding.searchSwitcher.setTextList(Arrays.asList(hotKeywords));
        }
    }

}
