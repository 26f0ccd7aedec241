/*
 * Builds the campus home screen: a greeting title, a poem line, an image banner, and a list whose
 * header is a twelve-entry function grid followed by notices. initViews wires these in a fixed
 * order. It creates the notice adapter before initFunctionList adds its header to it, and before
 * initBanner sets bannerView, which onBannerClick and onAdEvent later read. onAdEvent refills both
 * the notice list and the banner when a SchoolListEvent with status 0 arrives. Function taps go
 * through onFunctionClick, banner taps open SchoolImageFragment, and notice taps open a
 * WebFragment.
 */
package xyz.alvomex.wuster.fragments;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zhpan.bannerview.BannerViewPager;

import e.e.a.c.a.b_2;
import e.e0.a.a;
import e.k.a.k_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import l.a.a.m_2;

import wuster.app.shared.list.FunctionItem;
import wuster.app.shared.list.SectionHeaderItem;
import wuster.app.shared.list.ItemClickHolder;
import wuster.app.shared.util.DimensionUtils;
import wuster.app.shared.adapter.NoticeListAdapter;
import wuster.app.shared.databinding.FunctionListHeaderBinding;
import wuster.app.shared.databinding.FragmentSchoolBinding;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.FunctionListAdapter;
import xyz.alvomex.wuster.bean.SchoolImageInfo;
import xyz.alvomex.wuster.event.SchoolListEvent;
import xyz.alvomex.wuster.list.NoticeListItem;
import xyz.alvomex.wuster.views.RoundCornerImageView;

/**
 * 校园公告列表Fragment
 */
public class SchoolFragment extends BaseFragment {
    /**
     * Created in initViews; showPoem and animatePoemText check it for null before touching any
     * view.
     */
    public FragmentSchoolBinding binding;
    public NoticeListAdapter adapter;
    /**
     * Assigned from binding in initBanner; onBannerClick and onAdEvent use it, so neither may run
     * before initViews.
     */
    public BannerViewPager<SchoolImageInfo> bannerView;

    //banner图片点击事件
    private void onBannerClick(View view, int position) {
        // The banner's data list is cast to ArrayList so it can be passed on as the viewer's
        // argument list, and the tapped position becomes the image the viewer opens on.
        SchoolImageFragment.newInstance((ArrayList<SchoolImageInfo>) bannerView.getData(), position).showIn(getHostFragmentManager());
    }

    //功能列表点击事件
    private void onFunctionClick(b_2 adapter, View view, int position) {
        // Positions map one-to-one onto the order of items added in initFunctionList (position 0,
        // the score entry, becomes case 1), so reordering that list requires reordering these
        // cases; any position outside 0 to 11 does nothing.
        switch (position + 1) {
            case 1:
                new ScoreFragment().showIn(getHostFragmentManager());
                break;
            case 2:
                new LibFragment().showIn(getHostFragmentManager());
                break;
            case 3:
                new NewsFragment().showIn(getHostFragmentManager());
                break;
            case 4:
                new CreditFragment().showIn(getHostFragmentManager());
                break;
            case 5:
                WebFragment.newInstance("https://app-server.example/wusterV4/bus/").showIn(getHostFragmentManager());
                break;
            case 6:
                new PhoneBookFragment().showIn(getHostFragmentManager());
                break;
            case 7:
                WebFragment.Builder.of("https://app-server.example/wusterV4/queryRoom")
                        .setConfig(WebFragment.Builder.DEFAULT)
                        .build()
                        .showIn(getHostFragmentManager());
                break;
            case 8:
                WebFragment.Builder.of("https://app-server.example/wusterV4/calendar")
                        .setConfig(WebFragment.Builder.DEFAULT)
                        .build()
                        .showIn(getHostFragmentManager());
                break;
            case 9:
                WebFragment.newInstance("https://app-server.example/wusterV4/queryLesson").showIn(getHostFragmentManager());
                break;
            case 10:
                new PlanFragment().showIn(getHostFragmentManager());
                break;
            case 11:
                new ToolsFragment().showIn(getHostFragmentManager());
                break;
            case 12:
                // The last entry needs a login: without one a login dialog is shown instead of the
                // experiment screen.
                if (!App.isLogin()){
                    new ExperimentLoginFragment().showDialog(getHostFragmentManager());
                } else{
                    new ExperimentFragment().showIn(getHostFragmentManager());
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_school;
    }

    //根据当前时间获取相应的问候语
    @SuppressWarnings("AlibabaAvoidComplexCondition")
    public final String getGreeting() {
        //获取字符串数组
        String[] greetings = getResources().getStringArray(R.array.greetings);
        //获取当前时间的小时数
        int current = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        //凌晨，半夜不睡觉？
        if (current < 5) {
            // The checks run from the earliest hour upward, so each one only sees hours not caught
            // above. Hours 0 to 4 and 18 to 23 use index 4, 5 to 7 index 0, 8 to 11 index 1, 12 to
            // 13 index 2, and 14 to 17 index 3. For example, 13:30 gives hour 13 and index 2, so
            // the array needs at least five entries.
            return greetings[4];
        }
        //早晨
        if (current < 8) {
            return greetings[0];
        }
        //上午
        if (current < 12) {
            return greetings[1];
        }
        //中午
        if (current < 14) {
            return greetings[2];
        }
        //下午
        if (current < 18) {
            return greetings[3];
        }
        //晚上
        return greetings[4];
    }

    /**
     * 初始化Banner
     */
    public final void initBanner() {
        bannerView = binding.bannerView;
        // Pages are built by the anonymous adapter below, and page clicks are forwarded to
        // onBannerClick with their position.
        bannerView.H(getLifecycle())
                .E(new a<SchoolImageInfo>() {
                    @Override
                    public int g(int viewType) {
                        // Every banner page, whatever its view type, uses the same item layout.
                        return R.layout.item_image_banner_item;
                    }

                    @Override
                    public void d(e.e0.a.b_2<SchoolImageInfo> holder, SchoolImageInfo data, int position, int size) {
                        RoundCornerImageView img = (RoundCornerImageView) holder.a(R.id.ivBanner);
                        // Radius zero makes banner images show with square corners; the load chain
                        // below uses the data's URL, the img_school drawable and this image view.
                        img.setRadius(0);
                        e.d.a.b_2.u(holder.itemView)
                                .t(data.getUrl())
                                .R(R.drawable.img_school)
                                .h(R.drawable.img_school)
                                .q0(img);
                    }
                })
                .F(true)
                .M(1000)
                .J((view, position) -> {
                    onBannerClick(view, position);
                })
                .G(8)
                .j();
    }

    //初始化常用系统列表
    public final void initFunctionList() {
        // The header is inflated with the notice RecyclerView as parent but not attached, so it
        // gets that parent's layout params and is attached later through addHeaderView.
        FunctionListHeaderBinding b = FunctionListHeaderBinding.inflate(LayoutInflater.from(l1()).inflate(R.layout.function_list_header, binding.recyclerView, false));
        // Twelve entries; their order is the position order that onFunctionClick switches on.
        List<FunctionItem> functions = new ArrayList<>();
        functions.add(new FunctionItem(R.drawable.ic_fun_score, getString(R.string.score_query)));
        functions.add(new FunctionItem(R.drawable.ic_fun_lib, getString(R.string.library)));
        functions.add(new FunctionItem(R.drawable.ic_fun_notice, getString(R.string.school_notice)));
        functions.add(new FunctionItem(R.drawable.ic_fun_credit, getString(R.string.credits_detail)));
        functions.add(new FunctionItem(R.drawable.ic_fun_bus, getString(R.string.school_bus)));
        functions.add(new FunctionItem(R.drawable.ic_fun_note, getString(R.string.phone_book)));

        functions.add(new FunctionItem(R.drawable.ic_classroom_query, getString(R.string.classroom_query)));
        functions.add(new FunctionItem(R.drawable.ic_calendar_color, getString(R.string.school_calendar)));
        functions.add(new FunctionItem(R.drawable.ic_other_lessons, getString(R.string.query_lessons)));
        functions.add(new FunctionItem(R.drawable.ic_plan, getString(R.string.training_program)));

        functions.add(new FunctionItem(R.drawable.ic_ehall, getString(R.string.service_hall)));
        functions.add(new FunctionItem(R.drawable.ic_fun_more, "物理实验"));

        // The grid has its own adapter inside the header's RecyclerView, separate from the notice
        // adapter.
        final b_2 functionAdapter = new FunctionListAdapter(functions, b.recyclerView, 4);
        b.recyclerView.setAdapter(functionAdapter);
        b.icon.setImageResource(R.drawable.ic_fun);
        b.title.setText(R.string.service);
        // Events passed to this lambda are forwarded unchanged to onFunctionClick.
        functionAdapter.p0((adapter, view, position) -> {
            onFunctionClick(adapter, view, position);
        });
        // Requires adapter to exist already, which is why initViews creates the notice adapter
        // before calling this method.
        adapter.addHeaderView(b.getRoot());
    }

    //初始化数据
    @Override
    public void initViews() {
        binding = FragmentSchoolBinding.inflate(getLayoutInflater());
        // The greeting is read once here, so the title reflects the hour at which the views were
        // built.
        binding.title.setText(getGreeting());
        //为展开状态的标题栏设置上边距, 防止其被状态栏遮挡
        ((CollapsingToolbarLayout.LayoutParams) binding.titleBar.getLayoutParams()).topMargin = DimensionUtils.getStatusBarHeight(getHostContext());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(l1()));
        // The assignment inside setAdapter keeps the field pointing at the adapter the
        // RecyclerView uses; initFunctionList and onAdEvent both go through this field.
        binding.recyclerView.setAdapter(adapter = new NoticeListAdapter(getLifecycle()));
        initFunctionList();
        initBanner();
        onViewsReady();
        adapter.itemClickHolder.setOnItemClickListener(new ItemClickHolder.OnItemClickListener<NoticeListItem>() {
            @Override
            public void onItemClick(View itemView, NoticeListItem item, int position) {
                // Notices whose URL contains that support host open a configured WebFragment
                // carrying the user's id, the saved nickname (with a default greeting when none is
                // saved) and the saved avatar as parameters; every other notice opens its own URL.
                if (item.url.contains("https://support.qq.com")) {
                    WebFragment.Builder.of("https://support.qq.com/products/YOUR_PRODUCT_ID")
                            .setConfig(WebFragment.Builder.DEFAULT)
                            .addParam("openid", user.getId().equals("200000000000") ? "1000000000" : user.getId())
                            .addParam("nickname", App.prefs.getString("nickname", "好好学习"))
                            .addParam("avatar", App.prefs.getString("avatar", ""))
                            .build()
                            .showIn(getHostFragmentManager());
                } else {
                    WebFragment.newInstance(item.url).showIn(getHostFragmentManager());
                }
            }
        });
        // Started last, after every view is set up, so the poem animation has a bound text view.
        showPoem();
    }

    //展示诗词
    public void showPoem() {
        System.out.println("showPoem");
        // Returns without doing anything while the views are not built.
        if (binding == null){
            return;
        }
        String[] poems = getResources().getStringArray(R.array.poems);
        // Random index in 0 to length-1: Math.random() is below 1, so the product never reaches
        // length.
        String poem = poems[(int) (Math.random() * poems.length)];
        // A poem equal to the current text is rejected and another is drawn, so consecutive poems
        // differ.
        if (poem.equals(binding.poemView.getText().toString())){
            showPoem();
            return;
        }
        // Only poems containing that phrase make the text view clickable; for every other poem the
        // listener is removed and clickability turned off, so a previous poem's click handler does
        // not linger.
        if (poem.contains("小星星")){
            binding.poemView.setClickable(true);
            binding.poemView.setFocusable(true);
            binding.poemView.setOnClickListener(view -> k_2.o("小星星，亮晶晶✨"));
        } else {
            binding.poemView.setOnClickListener(null);
            binding.poemView.setClickable(false);
            binding.poemView.setFocusable(false);
        }
        // Keyframes 0, 90, 95 and 180 are spread evenly over the animation's progress, so a third
        // of it is spent on the short 90 to 95 span, where animatePoemText swaps the text while
        // the view is edge-on; the whole flip runs for one second after a one-second delay.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 90, 95, 180);
        animator.addUpdateListener(n -> animatePoemText(poem, n));
        animator.setStartDelay(1000);
        animator.setDuration(1000);
        animator.start();
    }

    private void animatePoemText(String poem, ValueAnimator n){
        Float value = (float) n.getAnimatedValue();
        // Binding is checked on every frame, so frames arriving without views are skipped.
        if (binding == null){
            return;
        }
        // Text and size change only while the value is strictly between 90 and 95, when the view
        // is turned edge-on; poems longer than 15 characters get 18sp, shorter ones 20sp.
        if (value > 90 && value < 95){
            binding.poemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, poem.length() > 15 ? 18 : 20);
            binding.poemView.setText(poem);
        }
        // First half: rotation goes from 0 to 90 while the view fades out and rises. At value 45,
        // p is 0.5, so alpha is 0.5 and translationY is -15.
        if (value < 90){
            binding.poemView.setRotationX(value);
            float p = (90 - value) / 90;
            binding.poemView.setTranslationY(-(1 - p) * 30);
            binding.poemView.setAlpha(p);
        } else {
            // Second half: the view comes back from below. Rotation is value+180, so it ends at
            // 360, which looks like 0. At value 135, p is 0.5, translationY is +15 and rotation is
            // 315; at 180, alpha is 1 and translationY is 0.
            float p = (value - 90)/90;
            binding.poemView.setTranslationY((1 - p) * 30);
            binding.poemView.setAlpha(p);
            binding.poemView.setRotationX(value + 180);
        }
    }

    //获取到新数据后将数据添加到列表中
    @m_2(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAdEvent(SchoolListEvent event) {
        // Any non-zero status ends handling here, leaving the list and banner unchanged.
        if (event.status != 0) {
            return;
        }
        // When point is set, the event's version string is saved under schoolListVersion.
        if (event.point) {
            App.prefs.edit().putString("schoolListVersion", event.version).apply();
        }
        // Old items are cleared first; the section header is added only when there are new items,
        // so an empty list ends with no header.
        adapter.getItems().clear();
        if (event.listItems.size() != 0) {
            adapter.addHeader(new SectionHeaderItem("公告", "https://app-server.example/wusterV4/img/default/notice.png"));
            adapter.addAll(event.listItems);
        }
        // Banner data is cleared before the event's images are handed over, so the banner holds
        // only the new set.
        bannerView.getData().clear();
        bannerView.i(event.bannerImages);
        App.getEventBus().r(SchoolListEvent.class);
    }
}
