/*
 * Runs a search screen with a text field, a wrapped list of hot keywords and five tabbed result
 * pages in a ViewPager2. Every way of starting a search (the keyboard search or Enter key, the
 * search button, tapping a hot keyword) ends in performSearch. performSearch hides the keyword
 * card and passes the current text and an index to every result fragment. init must create the
 * fragment list before the pager adapter is built from it. Hot keywords are shown from a JSON
 * cache in preferences first, then replaced by the network response, which also refreshes the
 * cache.
 */
package xyz.alvomex.wuster.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.mobstat.StatService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

import app.support.AppPrefs;
import app.support.DimenUtils;
import app.support.StatusBarUtils;
import app.support.ThreadSchedulers;

import app.binding.SearchActivityBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import list.FragmentTabAdapter;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.fragments.search.BaseSearchFragment;
import xyz.alvomex.wuster.fragments.search.SearchListFragment;

public class SearchActivity extends BaseActivity {

  public SearchActivityBinding binding;
  public String hint;
  public BaseQuickAdapter<String, BaseViewHolder> hotKeywordAdapter;
  /**
   * The order matches the fragment list: configureTab indexes this array by pager position, so it
   * needs at least as many titles as there are fragments (five each).
   */
  public final String[] tabTitles = { "综合", "帖子", "树洞", "话题", "用户" };
  public List<Fragment> fragments;
  public FragmentTabAdapter pagerAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android only accepts requestFeature before content is set, so this must stay ahead of
    // setContentView.
    getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // From Android P on, lets the layout extend into the display cutout area so the transparent
      // status bar covers it.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }
    StatusBarUtils.setTransparentStatusBar(this);
    DimenUtils.applyNavigationBar(this, true);
    binding = SearchActivityBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    StatusBarUtils.setStatusBarDarkTheme(this, true);
    binding.etKey.requestFocus();
    Intent intent = this.getIntent();
    // getExtras() returns null when the intent has no extras, so callers must launch this activity
    // with an extras bundle; a missing "hint" key gives an empty hint.
    hint = intent.getExtras().getString("hint", "");
    StatService.start(this);
    init();
  }

  @SuppressWarnings("Convert2MethodRef")
  public final void init() {
    binding.etKey.setHint(hint);
    setupHotKeywords();
    setupFragments();
    setupViewPager();

    binding.etKey.setOnEditorActionListener((view, ac, ev) -> onSearchAction(view, ac, ev));
    binding.btnSearch.setOnClickListener(v -> onSearchClick(v));
  }

  private boolean onSearchAction(TextView view, int ac, KeyEvent ev) {
    // Accepts either the IME search action or an Enter key event; returning true consumes it so
    // the editor does not also run its default action.
    if (ac == EditorInfo.IME_ACTION_SEARCH || (ev != null && ev.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      performSearch();
      return true;
    }
    return false;
  }

  private void onSearchClick(View v) {
    // With an empty field the button searches the hint text instead, so tapping it right away
    // searches the suggested keyword.
    if (TextUtils.isEmpty(binding.etKey.getText()))
      binding.etKey.setText(binding.etKey.getHint());
    performSearch();
  }

  public final void performSearch() {
    if (binding.etKey.getText() == null)
      return;
    // Hiding the keyword card leaves the tabbed results in view.
    binding.keyCard.setVisibility(View.GONE);
    int i = 0;
    // The fragments are all the same class, so the index, counting from 0 in list and tab order,
    // is the only per-page value this activity passes.
    for (Fragment fragment : fragments) {
      ((BaseSearchFragment) fragment).search(binding.etKey.getText().toString(), i++);
    }
  }

  public final void setupHotKeywords() {
    // Turning off vertical scrolling makes the wrapped rows lay out every keyword at full height
    // instead of scrolling inside the card.
    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };
    hotKeywordAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hot_keywords) {
      @Override
      public void convert(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.tvKeyword, item);
      }
    };
    hotKeywordAdapter.setOnItemClickListener(((adapter, view, pos) -> onHotKeywordClick(adapter, view, pos)));
    binding.recyclerView.setLayoutManager(layoutManager);
    binding.recyclerView.setAdapter(hotKeywordAdapter);
    loadHotKeywords();
  }

  private void onHotKeywordClick(BaseQuickAdapter adapter, View view, int pos) {
    // The tapped keyword replaces whatever was typed before the search runs.
    binding.etKey.setText((String) adapter.getData().get(pos));
    performSearch();
  }

  public final void setupFragments() {
    fragments = new ArrayList<>();
    fragments.add(new SearchListFragment());
    fragments.add(new SearchListFragment());
    fragments.add(new SearchListFragment());
    fragments.add(new SearchListFragment());
    // Five pages, one per entry in tabTitles; adding or removing one requires changing the titles
    // too.
    fragments.add(new SearchListFragment());
  }

  public final void setupViewPager() {
    pagerAdapter = new FragmentTabAdapter(fragments, this);
    binding.viewPager.setAdapter(pagerAdapter);
    // Keeps one page on each side alive, so neighbouring result lists are not rebuilt on every
    // swipe.
    binding.viewPager.setOffscreenPageLimit(1);
    binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
      }
    });
    new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, pos) -> configureTab(tab, pos)).attach();
  }

  private void configureTab(TabLayout.Tab tab, int pos) {
    tab.setText(tabTitles[pos]);
  }

  public final void loadHotKeywords() {
    String keywordsJson = AppPrefs.prefs.getString("hotKeywordsCache", null);
    List<String> cachedKeywords = null;
    if (!TextUtils.isEmpty(keywordsJson)) {
      try {
        // Malformed cached JSON is ignored and leaves cachedKeywords null, so the list stays as it
        // was until the network reply arrives.
        cachedKeywords = Arrays.asList(new Gson().fromJson(keywordsJson, String[].class));
      } catch (Exception ignored) {
      }
    }
    if (cachedKeywords != null) {
      hotKeywordAdapter.getData().clear();
      hotKeywordAdapter.addData(cachedKeywords);
    }
    // The subscription is bound to this activity's lifecycle through RxLife. The error handler
    // does nothing, so a failed request leaves the cached keywords on screen.
    RxHttp.get("https://api.campus.example/community/getSearchTips").asResult(null)
        .compose(ThreadSchedulers.getTransformer())
        .to(RxLife.to(this)).subscribe(result -> onSearchTipsLoaded(result), throwable -> {
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    App.eventBus().unregister(this);
  }

  private void onSearchTipsLoaded(APIResult result) throws Throwable {
    if (result.isSuccessful()) {
      // The raw data string is written to the cache before parsing, so the next launch can show
      // these keywords immediately.
      AppPrefs.prefs.edit().putString("hotKeywordsCache", result.getDataString()).apply();
      String[] keywords = new Gson().fromJson(result.getDataString(), String[].class);
      // Clearing before adding replaces the cached list rather than appending to it.
      hotKeywordAdapter.getData().clear();
      hotKeywordAdapter.addData(Arrays.asList(keywords));
    }
  }
}
