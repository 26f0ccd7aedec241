/*
 * Base for the app's fragments. It inflates the layout once and reuses it, and runs initView once
 * per view creation or state restore. It reports page start and end to StatService when a page
 * name is given. It also offers helpers for event bus registration, badges, loading dialogs,
 * permissions and pushing itself onto the main container. onAttach stores the host activity and,
 * inside MainActivity, fetches the shared MainViewModel; onDestroy unregisters the fragment from
 * the event bus.
 */
package xyz.alvomex.wuster.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.baidu.mobstat.StatService;

import com.tbruyelle.rxpermissions3.RxPermissions;

import viewmodel.MainViewModel;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.utils.Loading;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Set in onAttach by casting the context, so the host must be an AppCompatActivity or the cast
     * throws.
     */
    public AppCompatActivity activity;

    public RxPermissions presenter;

    /**
     * Non-null only when the host is MainActivity; subclasses elsewhere must not rely on it.
     */
    public MainViewModel mainViewModel;

    /**
     * Badges keyed by the target view's hashCode; the map is created lazily by showBadge.
     */
    public SparseArray<Badge> badgeViews;

    /**
     * Inflated once and kept across view recreation; getView and findView both read it.
     */
    public View rootView;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView returns the same view tree when the framework asks for the view again,
        // for example after a back-stack return.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    /**
     * Mirrors registerEventBus: the isRegistered check guards the unregister call.
     */
    @Override
    public void onDestroy() {
        System.out.println("onDestroy:" + getClass().getSimpleName());
        if (App.eventBus().isRegistered(this)) {
            App.eventBus().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the page only under the same non-empty-name condition that started it in
        // onViewCreated.
        if (!TextUtils.isEmpty(getPageName())) {
            System.out.println("onPageEnd:" + getPageName());
            StatService.onPageEnd(requireContext(), getPageName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consumes touches on the root (see onTouch), so they don't fall through to fragments
        // stacked underneath by show2.
        view.setOnTouchListener(this);
        // With saved state, initView waits for onViewStateRestored, so it runs once on either
        // path.
        if (savedInstanceState == null) {
            initView();
        }
        if (!TextUtils.isEmpty(getPageName())) {
            System.out.println("onPageStart:" + getPageName());
            StatService.onPageStart(requireContext(), getPageName());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        System.out.println("onViewStateRestored:" + this.getClass().getName() + " savedInstanceState = " + savedInstanceState);
        // after a restore the views are set up here instead of in onViewCreated
        if (savedInstanceState != null) {
            initView();
        }
    }

    /**
     * Subclasses return a non-empty name to turn on page statistics; the default null keeps them
     * off.
     */
    public String getPageName() {
        return null;
    }

    public void show2(FragmentManager manager) {
        // The simple class name serves as both back-stack name and fragment tag, so two instances
        // of one class share a tag.
        final String tag = getClass().getSimpleName();
        // Uses add rather than replace, so the previous fragment stays underneath, and pressing
        // back pops this one.
        manager.beginTransaction().addToBackStack(tag).add(R.id.mainFrame, this, tag).commit();
    }

    public Badge showBadge(View view) {
        if (badgeViews == null) {
            badgeViews = new SparseArray<>();
        }
        // An existing badge is reused, so repeated calls for one view keep a single badge.
        Badge badgeView = getBadge(view);
        if (badgeView == null) {
            badgeView = new QBadgeView(view.getContext());
            badgeViews.put(view.hashCode(), badgeView);
        }
        badgeView.setBadgePadding(0, true).bindTarget(view).setGravityOffset(5, 12, true);
        // the view's parent takes over the view's id
        ((View) view.getParent()).setId(view.getId());
        return badgeView;
    }

    public void hideBadge(View view) {
        Badge badge = getBadge(view);
        if (badge != null) {
            // hide(false) hides without animation; the badge stays in the map and is reused by the
            // next showBadge.
            badge.hide(false);
        }
    }

    public Badge getBadge(View view) {
        return badgeViews == null ? null : badgeViews.get(view.hashCode());
    }

    public Loading showLoading(int tip) {
        // tip is a string resource id, resolved through the fragment's own getString.
        return createLoading(getString(tip));
    }

    public Loading showLoading() {
        // The default message is the loading string, resolved through the activity stored in
        // onAttach.
        return createLoading(getAppActivity().getString(R.string.loading));
    }

    public Loading createLoading(String msg) {
        return Loading.withMessage(msg);
    }

    public void registerEventBus() {
        // The guard makes repeated calls harmless, since EventBus throws when one subscriber is
        // registered twice.
        if (!App.eventBus().isRegistered(this)) {
            App.eventBus().register(this);
        }
    }

    public void postEvent(Object event) {
        App.eventBus().post(event);
    }

    public void postStickyEvent(Object event) {
        // Sticky events stay in the bus and are also delivered to subscribers that register later.
        App.eventBus().postSticky(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch unless the root is a ScrollView, which must keep its own touch
        // handling to scroll.
        return !(this.getView() instanceof ScrollView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        if (context instanceof MainActivity) {
            // Scoped to the activity, so every fragment inside one MainActivity gets the same
            // MainViewModel instance.
            mainViewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        }
    }

    public FragmentManager getActivityFragmentManager() {
        return getAppActivity().getSupportFragmentManager();
    }

    public <VIEW extends View> VIEW findView(int viewId) {
        // Valid only after onCreateView has set rootView.
        return rootView.findViewById(viewId);
    }

    public RxPermissions getPresenter() {
        // Created on first use and cached, so all permission requests from this fragment share one
        // RxPermissions.
        if (this.presenter == null) {
            this.presenter = new RxPermissions(this);
        }
        return presenter;
    }

    @Override
    public View getView() {
        // Returns the cached rootView, so this stays non-null after onDestroyView, unlike the
        // framework's view.
        return rootView;
    }

    public AppCompatActivity getAppActivity() {
        return activity;
    }
}
