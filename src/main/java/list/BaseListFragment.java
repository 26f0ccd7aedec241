/*
 * Multi-type list adapter that switches its empty view between loading, failed and empty layouts.
 * When a subclass implements LoadMoreModule, it also moves the load-more footer through complete,
 * end and fail. A shared Gson, built on first use, decodes MultiDataEntity values through
 * ItemDeserializer, which picks the concrete class from the itemType field. Callers usually pair a
 * state method with a load result: showLoadingState before a request, then stopRefreshing or
 * showEmptyState on success, or showFailedState on error.
 */
package list;

import android.view.View;

import androidx.annotation.Nullable;

import home.IconTextItem;
import home.PostItem;
import home.SectionTextItem;
import home.TeamCountItem;
import home.TreeHoleItem;
import home.WebBanner;

import java.lang.reflect.Type;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.bean.Contest;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.list.HotTagsItem;

public class BaseListFragment extends com.chad.library.adapter.base.BaseBinderAdapter {
    /**
     * Set from createStatusLayouts in the constructor. A subclass override therefore runs before
     * that subclass's own field initializers and must not rely on them.
     */
    public StatusLayouts statusLayouts;
    /**
     * Static and shared by every instance. It is created on the first getGson call and reused
     * afterwards.
     */
    public static com.google.gson.Gson gson;
    public static ItemDeserializer itemDeserializer;
    public BaseListFragment(){
        statusLayouts = createStatusLayouts();
        // Runs only for subclasses that implement com.chad.library.adapter.base.module.LoadMoreModule. The same check guards every getLoadMoreModule() call in
        // this class.
        if (this instanceof com.chad.library.adapter.base.module.LoadMoreModule) {
            // Load-more is not fired by itself when the items are too few to fill the page.
            getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        }
    }
    /**
     * Lazily builds the Gson once. Any MultiDataEntity it decodes, including list elements, goes
     * through the shared ItemDeserializer.
     */
    public static com.google.gson.Gson getGson() {
        if (gson == null) {
            gson = new com.google.gson.GsonBuilder()
                    .registerTypeAdapter(MultiDataEntity.class,getItemDeserializer())
                    .create();
        }
        return gson;
    }

    public static ItemDeserializer getItemDeserializer() {
        if (itemDeserializer == null) {
            itemDeserializer = new ItemDeserializer();
        }
        return itemDeserializer;
    }

    public void showEmptyState(){
        System.out.println("========================empty=======================");
        if (this instanceof com.chad.library.adapter.base.module.LoadMoreModule) {
            // loadMoreEnd marks that no further pages exist, so the footer stops asking for more.
            getLoadMoreModule().loadMoreEnd();
        }
        // Removes any retry listener a previous failed state left on the empty layout.
        setEmptyView(StatusLayouts.getEmptyLayout(statusLayouts));
        if (getEmptyLayout()!=null){
            getEmptyLayout().setOnClickListener(null);
        }
    }

    public StatusLayouts createStatusLayouts(){
        return new StatusLayouts(R.layout.layout_loading,R.layout.layout_failed,R.layout.layout_empty);
    }

    // Returns the item count when no item is an instance of the class.
    public int indexOfItemClass(Class<?> clazz){
        // isInstance also matches subclasses. For data [PostItem, Tag, Tag] and Tag.class the loop
        // stops at 1. With no Tag in the data it returns 3.
        int index=0;
        for (Object o: getData()){
            if (clazz.isInstance(o))break;
            index++;
        }
        return index;
    }

    /**
     * loadMoreComplete ends the current page load so a later scroll can request the next page.
     * Adapters without LoadMoreModule do nothing here.
     */
    public void stopRefreshing(){
        if (this instanceof com.chad.library.adapter.base.module.LoadMoreModule){
            getLoadMoreModule().loadMoreComplete();
        }
    }

    /**
     * Ends paging like showEmptyState does, but leaves the empty view unchanged.
     */
    public void hideLoadingView(){
        if (this instanceof com.chad.library.adapter.base.module.LoadMoreModule){
            getLoadMoreModule().loadMoreEnd();
        }
    }

    public void showFailedState(@Nullable View.OnClickListener listener){
        if (this instanceof com.chad.library.adapter.base.module.LoadMoreModule){
            // Puts the footer in its failed state before the failed layout replaces the empty
            // view.
            getLoadMoreModule().loadMoreFail();
        }
        // A null listener leaves the empty layout with no click action.
        setEmptyView(StatusLayouts.getFailedLayout(statusLayouts));
        if (getEmptyLayout()!=null){
            getEmptyLayout().setOnClickListener(listener);
        }
    }

    /**
     * Shows the loading layout without touching the load-more footer, and clears any retry
     * listener.
     */
    public void showLoadingState(){
        setEmptyView(StatusLayouts.getLoadingLayout(statusLayouts));
        if (getEmptyLayout()!=null){
            getEmptyLayout().setOnClickListener(null);
        }
    }

    /**
     * Holds the three layout resource ids. The static getters dereference the instance they are
     * given, so a null argument throws.
     */
    public static class StatusLayouts{
        public int loadingLayout;
        public int failedLayout;
        public int emptyLayout;
        public StatusLayouts(int _loadingLayout, int _failedLayout, int _emptyLayout) {
            loadingLayout = _loadingLayout;
            failedLayout = _failedLayout;
            emptyLayout = _emptyLayout;
        }
        public static int getLoadingLayout(StatusLayouts statusLayouts) {
            return statusLayouts.loadingLayout;
        }
        public static int getFailedLayout(StatusLayouts statusLayouts) {
            return statusLayouts.failedLayout;
        }
        public static int getEmptyLayout(StatusLayouts statusLayouts) {
            return statusLayouts.emptyLayout;
        }
    }
    // Picks the concrete entity class from the "itemType" field.
    public static class ItemDeserializer implements com.google.gson.JsonDeserializer<MultiDataEntity> {
        @Override
        public MultiDataEntity deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) throws com.google.gson.JsonParseException {
            // A missing itemType makes get return null, and getAsString then throws
            // NullPointerException. A JSON value that is not an object throws in getAsJsonObject.
            String itemType = json.getAsJsonObject().get("itemType").getAsString();
            switch (itemType){
                case "tag":
                    // Each case uses a new com.google.gson.Gson rather than getGson(), so this deserializer is
                    // not registered on the instance doing the decoding.
                    return new com.google.gson.Gson().fromJson(json, Tag.class);
                case "contest":
                    return new com.google.gson.Gson().fromJson(json, Contest.class);
                case "post":
                    return new com.google.gson.Gson().fromJson(json, PostItem.class);
                case "webBanner":
                    return new com.google.gson.Gson().fromJson(json, WebBanner.class);
                case "user":
                    return new com.google.gson.Gson().fromJson(json, User.class);
                case "comment":
                    return new com.google.gson.Gson().fromJson(json, Comment.class);
                case "sectionText":
                    return new com.google.gson.Gson().fromJson(json, SectionTextItem.class);
                case "hotTags":
                    return new com.google.gson.Gson().fromJson(json, HotTagsItem.class);
                case "treeHole":
                    return new com.google.gson.Gson().fromJson(json, TreeHoleItem.class);
                // Divider entries decode to IconTextItem, the class MainFeedFragment binds with
                // DividerItemBinder.
                case "divider":
                    return new com.google.gson.Gson().fromJson(json, IconTextItem.class);
                case "teamCount":
                    return new com.google.gson.Gson().fromJson(json, TeamCountItem.class);
            }
            // An unknown itemType yields null, which Gson stores as a null element in the decoded
            // list.
            return null;
        }
    }
}
