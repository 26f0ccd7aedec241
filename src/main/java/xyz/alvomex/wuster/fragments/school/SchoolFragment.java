/*
 * Builds the school tab as one scrolling list: a card with a greeting, an image banner and a
 * flipping poem goes in as header 0, a grid of service tiles as the next header, and fetched
 * notices fill the body under a section title. initView must create the binding and
 * MainListAdapter before the header builders run, because both add headers to that adapter. Banner
 * images arrive later through a sticky bus event. Every service tile first checks that an account
 * is bound and a password is stored, and asks for whichever is missing instead of opening the
 * tool.
 */
package xyz.alvomex.wuster.fragments.school;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.util.InputInfo;
import com.kongzue.dialogx.util.TextInfo;
import com.rxjava.rxlife.RxLife;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import session.UserSession;

import home.ClickableItemBinder;
import home.FunctionItem;
import home.SectionTextItem;

import app.support.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import web.CacheDirs;

import list.MainListAdapter;

import app.binding.IconTitleItemBinding;
import app.binding.SchoolCardBinding;
import app.binding.ToolbarListBinding;

import account.BindAccountDialog;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.FunctionListAdapter;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.News;
import xyz.alvomex.wuster.bean.SchoolImageInfo;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.SchoolListEvent;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.list.NoticeListItem;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.RoundCornerImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import rxhttp.RxHttp;

/**
 * The four public fields are filled in initView and initBanner, and the event and click handlers
 * below read them after that point.
 */
public class SchoolFragment extends BaseFragment {
    public ToolbarListBinding binding;
    public BannerViewPager<SchoolImageInfo> bannerPager;
    public MainListAdapter adapter;
    public SchoolCardBinding headerBinding;

    /**
     * Opens a full-screen gallery at the tapped banner page. The cast works only while the
     * banner's data list is an ArrayList, which newInstance needs in order to put it in a Bundle.
     */
    private void openImagePreview(View view, int pos) {
        SchoolImageFragment.newInstance((ArrayList<SchoolImageInfo>) bannerPager.getData(), pos)
                .show2(SchoolFragment.this.getFragmentManager());
    }

    /**
     * Runs two gates in order before dispatching: with no bound account it shows the bind dialog,
     * and with a bound account but an empty stored password it asks for that password. Either way
     * it returns without opening anything.
     */
    private void onFunctionClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (!User.getInstance().isBind()) {
            new BindAccountDialog().show(getAppActivity());
            return;
        } else if (TextUtils.isEmpty(AppPrefs.getEasPassword())) {
            showLoginDialog();
            return;
        }
        // The case numbers are one-based positions in the eight tiles built by initFunctionList,
        // so the two lists must keep the same order. For example, tapping the third tile gives
        // position 2, which becomes case 3 and opens NewsFragment.
        switch (position + 1) {
            case 1: //成绩查询
                new ScoreFragment().show2(getFragmentManager());
                break;
            case 2: //图书搜索
                LibFragment.newInstance(UserSession.getSessionToken()).show2(getFragmentManager());
                break;
            case 3: //校园资讯
                new NewsFragment().show2(getFragmentManager());
                break;
            case 4: //学分详情
                new CreditFragment().show2(getFragmentManager());
                break;
            case 5: //校园车次
                WebFragment.createPage("http://ewcsc.wust.edu.cn:8090/thirdpart_ydxy/schoolBus/index/0", "校车")
                        .show2(getFragmentManager());
                break;
            case 6: //电话簿
                WebFragment.createWithTheme(CacheDirs.phoneBookPage, "电话簿", WebFragment.Builder.defaultTheme).show2(getFragmentManager());
                break;
            case 7: //校历
                // The calendar page is chosen by the current semester's name, so it follows
                // whatever Semester holds at tap time.
                WebFragment.createWithTheme(CacheDirs.calendarPage(Semester.getInstance().getName()), "校历",
                        WebFragment.Builder.defaultTheme).show2(getFragmentManager());
                break;
            case 8: //计划
            case 10:
                new PlanFragment().show2(getFragmentManager());
                break;
            default:
        }
    }

    /**
     * OK handler of the password dialog; input is the typed password and is sent with the bound
     * student id. It returns true and leaves dismissal to handleResult, so after a failed attempt
     * the dialog stays up for another try.
     */
    private boolean loginEduSystem(InputDialog dialog, View v, String input) {
        UserSession.getInstance().login(User.getInstance().getStudentId(), input,
                null).observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<String[]>(Loading.withMessage("登录中...")) {
                    @Override
                    public void handleResult(String[] data) {
                        PopTip.show(R.drawable.ic_check, "登录教务系统成功，可以继续操作:)");
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e1) {
                        // The call to super comes first so LoadingObserver can close its "logging
                        // in" indicator before the error tip is shown for 2000 ms.
                        super.onError(e1);
                        PopTip.show(R.drawable.ic_info, e1.getMessage())
                                .autoDismiss(2000);
                    }
                });
        return true;
    }
    /**
     * Sends the user to the support group from the second dialog and returns false so that dialog
     * closes.
     */
    private boolean onRebindConfirm(MessageDialog dlg, View view){
        App.getContext().joinQqGroup(getAppActivity());
        return false;
    }
    /**
     * Unbinding is not offered in the app; this only explains that and offers the group link
     * through onRebindConfirm.
     */
    private boolean onUnbindClick(MessageDialog dlg, View view) {
        MessageDialog.show("解绑/换绑教务账号",
                "教务账号目前不支持用户手动解绑/换绑，请进用户群联系管理员。", "加入用户qq群", "取消")
                .setOkButton(this::onRebindConfirm);
        return false;
    }
    public static void showEasterEgg(View v){
        ToastUtils.show("小星星，亮晶晶✨");
    }
    /**
     * Update step of the poem flip, driven by the animator in showPoem through values 0 to 180.
     * Below 90 the old text tilts away, fades out and rises up to 30 px. Above 90 the new text
     * comes back from 30 px below. For example, value 45 gives alpha 0.5 and translationY -15, and
     * value 135 gives alpha 0.5, translationY +15 and rotationX 315, which looks like -45.
     */
    private void updateFlipAnimation(TextView tvPoem, String poem, ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        if (binding == null) return;
        // The animator has keyframes at 90 and 95, so this window covers the middle third of the
        // run, when alpha is at most 5/90. The text swap therefore lands on many frames while the
        // view is almost invisible. Poems longer than 15 characters use 18sp instead of 20sp.
        if (value > 90 && value < 95) {
            tvPoem.setTextSize(TypedValue.COMPLEX_UNIT_SP, poem.length() > 15 ? 18f : 20f);
            tvPoem.setText(poem);
        }
        // 计算需要旋转的角度
        if (value < 90) {
            tvPoem.setRotationX(value);
            float alpha = (90 - value) / 90;
            tvPoem.setTranslationY(-(1 - alpha) * 30);
            tvPoem.setAlpha(alpha);
        } else {
            float alpha = (value - 90) / 90;
            tvPoem.setTranslationY((1 - alpha) * 30);
            tvPoem.setAlpha(alpha);
            // 把另一面旋转回正
            tvPoem.setRotationX(value + 180);
        }
    }
    /**
     * Fetches page 1 of notices on the IO scheduler and builds the list on the main thread. Only a
     * successful result replaces the list: the old items are cleared, then the "教务通知" section
     * header and the parsed News items are added. On failure the current content stays as it is.
     */
    public final void loadNews() {
        RxHttp.get("https://api.campus.example/school/getNews").add("page", 1)
                .asResult(null).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .to(RxLife.to(this)).subscribe(new LoadingObserver<APIResult>(null) {
            @Override
            public void handleResult(APIResult data) throws Throwable {
                if(data.isSuccessful()) {
                    // The "list" field is a JSON string that is parsed on its own. The TypeToken
                    // keeps the generic List<News> type, which Gson needs to build News objects
                    // rather than maps.
                    List<News> newsList = new Gson().fromJson(data.getData().getString("list"),
                            new TypeToken<List<News>>() {}.getType());
                    adapter.getData().clear();
                    SectionTextItem section = new SectionTextItem();
                    section.setText("教务通知");
                    adapter.addData(section);
                    adapter.addData(newsList);
                }
            }
        });
    }
    /**
     * Password prompt for an account that is already bound. OK calls loginEduSystem with the typed
     * text, and the extra button opens the unbind explanation.
     */
    public final void showLoginDialog() {
        InputInfo params = new InputInfo();
        params.setTextInfo(new TextInfo().setFontSize(16));
        // 128 = InputType.TYPE_TEXT_VARIATION_PASSWORD
        params.setInputType(128);
        InputDialog.show("登录教务处", "已绑定教务账号:" + User.getInstance().getStudentId(), getString(R.string.ok))
                .setInputInfo(params)
                .setInputHintText("请输入教务密码")
                .setOkButton(this::loginEduSystem)
                .setOtherButton("解绑/换绑教务账号", this::onUnbindClick);
    }
    /**
     * Picks a random poem and animates it onto tvPoem after a one-second delay over one second. If
     * the pick equals the text already shown, it draws again, so the flip always changes the text.
     */
    public void showPoem(TextView tvPoem) {

        System.out.println("showPoem");
        if (binding == null) return;
        String[] poems = getResources().getStringArray(R.array.poems);
        // Math.random() is below 1, so the index always falls in 0 to length-1.
        String poem = poems[(int) (Math.random() * poems.length)];
        if (poem.equals(tvPoem.getText().toString())) {
            showPoem(tvPoem);
            return;
        }
        // The click state is reset on every call, so the easter-egg listener never stays on a
        // later poem that lacks "小星星".
        if (poem.contains("小星星")) {
            tvPoem.setClickable(true);
            tvPoem.setFocusable(true);
            tvPoem.setOnClickListener(SchoolFragment::showEasterEgg);
        } else {
            tvPoem.setOnClickListener(null);
            tvPoem.setClickable(false);
            tvPoem.setFocusable(false);
        }
        ValueAnimator animation = ValueAnimator.ofFloat(0, 90f, 95, 180);
        animation.addUpdateListener(animator -> updateFlipAnimation(tvPoem, poem, animator));
        animation.setStartDelay(1000);
        animation.setDuration(1000);
        animation.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_school;
    }

    @Override
    public void initView() {
        binding = ToolbarListBinding.bind(getView());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter = new MainListAdapter(getLifecycle()));
        initBanner();
        initFunctionList();
        registerEventBus();
        // Notice taps with an empty intentUrl do nothing; a support-site URL opens the in-app
        // support page, and any other URL opens in a web page.
        adapter.noticeBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<NoticeListItem>(){
            @Override
            public void onClick2(View itemView, NoticeListItem item, int position) {
                if(TextUtils.isEmpty(item.intentUrl))return;
                if(item.intentUrl.contains("https://support.qq.com"))
                    App.openSupport(getFragmentManager());
                else
                    WebFragment.createPage(item.intentUrl, null).show2(getFragmentManager());
            }
        });
        loadNews();
        adapter.newsBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<News>(){
            @Override
            public void onChildClick2(View itemView, News item, int position) {
                WebFragment.createPage(CacheDirs.newsPage(item.url), "教务公告详情")
                        .show2(getFragmentManager());
            }
        });
    }

    /**
     * Sticky delivery means images posted before registerEventBus in initView are still handed
     * over as soon as the fragment registers; bannerPager already exists by then because
     * initBanner runs first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSchoolPageEvent(SchoolListEvent event) {
        // Only status 0 updates the banner. The sticky event is then removed so it is not
        // delivered again on a later registration. With any other status the event is ignored and
        // stays sticky.
        if (event.status == 0) {
            bannerPager.getData().clear();
            bannerPager.refreshData(event.bannerImages);
            App.eventBus().removeStickyEvent(SchoolListEvent.class);
        }
    }

    /**
     * Maps the local hour to one of five greetings, so the array needs at least five entries.
     * Hours 0–4 and 18–23 share index 4, 5–7 give 0, 8–11 give 1, 12–13 give 2 and 14–17 give 3.
     * For example, 13:30 has hour 13 and returns greetings[2].
     */
    public final String getGreeting() {
        String[] greetings = getResources().getStringArray(R.array.greetings);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 5) {
            return greetings[4];
        } else if (hour < 8) {
            return greetings[0];
        } else if (hour < 12) {
            return greetings[1];
        } else if (hour < 14) {
            return greetings[2];
        } else if (hour < 18) {
            return greetings[3];
        } else {
            return greetings[4];
        }
    }

    public final void initBanner() {
        // The card is inflated against the list root with attachToRoot false so it gets layout
        // params, then added as header at position 0, above the function grid.
        headerBinding = SchoolCardBinding.inflate(getLayoutInflater(), binding.getRoot(), false);
        String greeting = getGreeting();
        headerBinding.tvGreeting.setText(greeting);
        adapter.addHeaderView(headerBinding.getRoot(), 0);
        bannerPager = headerBinding.bannerView;
        // Passing the lifecycle lets the banner pause and resume its looping with the fragment.
        // The banner pages every 1000 ms and opens the image preview on tap.
        bannerPager.setLifecycleRegistry(getLifecycle()).setAdapter(new BaseBannerAdapter<SchoolImageInfo>() {
            @Override
            public void bindData(BaseViewHolder<SchoolImageInfo> holder, SchoolImageInfo data, int position, int pageSize) {
                RoundCornerImageView imageView = holder.findViewById(R.id.ivBanner);
                imageView.setRadius(0);
                // The same bundled school image serves as placeholder and error image, so a page
                // never shows empty.
                Glide.with(holder.itemView).load(data.getUrl()).placeholder(R.drawable.img_school)
                        .error(R.drawable.img_school).into(imageView);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_image_banner_item;
            }

        }).setCanLoop(true).setInterval(1000).setOnPageClickListener(this::openImagePreview).setPageMargin(8).create();
        showPoem(headerBinding.tvPoem);
    }

    /**
     * The local headerBinding is separate from the field of the same name. It is added as the
     * second header, after the card that initBanner put at index 0.
     */
    public final void initFunctionList() {
        IconTitleItemBinding headerBinding = IconTitleItemBinding.bind(LayoutInflater.from(getContext())
                .inflate(R.layout.function_list_header, binding.recyclerView, false));
        // Tile order defines the position-to-case mapping in onFunctionClick, so tiles must be
        // inserted here in the order of the switch cases.
        List<FunctionItem> functionItems = new ArrayList<>();
        functionItems.add(new FunctionItem(R.drawable.ic_fun_score, getString(R.string.score_query)));
        functionItems.add(new FunctionItem(R.drawable.ic_fun_lib, getString(R.string.library)));
        functionItems.add(new FunctionItem(R.drawable.ic_fun_notice, getString(R.string.school_notice)));
        functionItems.add(new FunctionItem(R.drawable.ic_fun_credit, getString(R.string.credits_detail)));
        functionItems.add(new FunctionItem(R.drawable.ic_fun_bus, getString(R.string.school_bus)));
        functionItems.add(new FunctionItem(R.drawable.ic_fun_note, getString(R.string.phone_book)));
        functionItems.add(new FunctionItem(R.drawable.ic_calendar_color, getString(R.string.school_calendar)));
        functionItems.add(new FunctionItem(R.drawable.ic_plan, getString(R.string.training_program)));
        BaseQuickAdapter<?, ?> functionList = new FunctionListAdapter(functionItems, headerBinding.recyclerView, 4);
        headerBinding.recyclerView.setAdapter(functionList);
        headerBinding.ivIcon.setImageResource(R.drawable.ic_fun);
        headerBinding.tvTitle.setText(R.string.service);
        functionList.setOnItemClickListener(this::onFunctionClick);
        adapter.addHeaderView(headerBinding.getRoot());
    }
}
