/*
 * Decodes JSON feeds into MultiDataEntity items with BaseListFragment's Gson and shows them in a
 * real RecyclerView inside a Robolectric activity. It checks that each item is bound by the binder
 * its itemType selects. show builds and lays out the list so every row has a view holder at once.
 * check then compares, position by position, the holder's view type against the expected binder
 * and searches the row's TextViews for an expected text. A second test drives NewsListAdapter's
 * failed and empty states through its empty layout.
 */
package list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseBinderAdapter;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.list.HotTagsItem;
import xyz.alvomex.wuster.list.WebBannerBinder;

/** The feeds show each item type the server sends, through the binder registered for it. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    /**
     * One post item reused in both feeds; images holds a JSON array inside a string.
     */
    private static final String POST = "{\"itemType\":\"post\",\"id\":7,\"userId\":3,\"nickname\":\"Ann\","
            + "\"content\":\"post text\",\"createdTime\":\"2024-03-01 10:00:00\",\"images\":\"[]\",\"likeCount\":2}";
    /**
     * Seven items in the order the binders array below expects; the banner and hot-tag items each
     * hold two nested entries, counted later.
     */
    private static final String FEED = "[{\"itemType\":\"webBanner\",\"bannerList\":[{\"imageUrl\":\"\",\"intentUrl\":\"u1\"},"
            + "{\"imageUrl\":\"\",\"intentUrl\":\"u2\"}]},"
            + "{\"itemType\":\"divider\",\"iconUrl\":\"\",\"text\":\"divider text\"}," + POST + ","
            + "{\"itemType\":\"hotTags\",\"title\":\"hot\",\"tags\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]},"
            + "{\"itemType\":\"tag\",\"id\":5,\"name\":\"tag name\",\"count\":3,\"fansCount\":4},"
            + "{\"itemType\":\"user\",\"id\":9,\"username\":\"bob\",\"nickname\":\"Bob\",\"gender\":1},"
            + "{\"itemType\":\"sectionText\",\"text\":\"section text\"}]";
    /**
     * The same post, a tree hole and a comment, which HomeListAdapter must route to its own three
     * binders.
     */
    private static final String DETAIL = "[" + POST + ","
            + "{\"itemType\":\"treeHole\",\"id\":8,\"content\":\"hole text\",\"anonymous\":1,\"gender\":0,"
            + "\"createdTime\":\"2024-03-01 10:00:00\",\"images\":\"\"},"
            + "{\"itemType\":\"comment\",\"id\":4,\"nickname\":\"Cy\",\"content\":\"comment text\","
            + "\"createdTime\":\"2024-03-01 10:00:00\",\"replyList\":[]}]";

    @Test
    public void eachItemTypeLandsOnItsBinderAndBinds() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MainFeedFragment is passed to show as a BaseListFragment and to check as a
        // BaseBinderAdapter, so here it acts as the list's adapter.
        MainFeedFragment feed = new MainFeedFragment(activity.getLifecycle());
        RecyclerView list = show(activity, feed, FEED);
        Object[] binders = {feed.bannerBinder, feed.dividerBinder, feed.postBinder, feed.hotTagsBinder,
                feed.tagBinder, feed.userBinder, feed.sectionTextBinder};
        // null skips the text check for the banner and hot-tag rows, whose contents are checked by
        // count below.
        String[] texts = {null, "divider text", "post text", null, "tag name", "Bob", "section text"};
        check(feed, list, binders, texts);
        // These casts throw ClassCastException if another holder type sits at positions 0 or 3,
        // failing the test.
        WebBannerBinder.BannerViewHolder banner = (WebBannerBinder.BannerViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(2, banner.getBannerView().getData().size());
        HotTagsItem.HotTagViewHolder tags = (HotTagsItem.HotTagViewHolder) list.findViewHolderForAdapterPosition(3);
        assertEquals(2, tags.binding.recyclerView.getAdapter().getItemCount());

        HomeListAdapter detail = new HomeListAdapter();
        // A new RecyclerView is built for the detail adapter; the earlier list is replaced as the
        // activity's content.
        list = show(activity, detail, DETAIL);
        check(detail, list, new Object[] {detail.webPostBinder, detail.treeHoleBinder, detail.commentBinder},
                new String[] {"post text", "hole text", "comment text"});
    }

    /** A failed load shows the retry text and retries on a tap; an empty list then drops the retry. */
    @Test
    public void failedStateRetriesOnTapUntilTheListIsEmpty() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsListAdapter adapter = new NewsListAdapter();
        show(activity, adapter, "[]");
        // A one-element array lets the lambda change the count.
        int[] retries = {0};
        adapter.showFailedState(v -> retries[0]++);
        // performClick runs the listener at once, so the count is already updated on the next
        // line.
        adapter.getEmptyLayout().performClick();
        assertEquals(1, retries[0]);
        assertEquals(activity.getString(R.string.list_failed), ((TextView) adapter.getEmptyLayout().getChildAt(0)).getText());
        // Switching to the empty state must remove the retry listener: a further click leaves the
        // count at 1.
        adapter.showEmptyState();
        adapter.getEmptyLayout().performClick();
        assertEquals(1, retries[0]);
        assertEquals(activity.getString(R.string.list_empty), ((TextView) adapter.getEmptyLayout().getChildAt(0)).getText());
    }

    private static RecyclerView show(FragmentActivity activity, BaseListFragment adapter, String json) {
        List<MultiDataEntity> items = BaseListFragment.getGson().fromJson(json,
                new TypeToken<ArrayList<MultiDataEntity>>() {}.getType());
        // The theme wrapper lets the item layouts resolve AppTheme's attributes.
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(activity, R.style.AppTheme));
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        adapter.addData(items);
        // The list is 20000 px tall so every row is laid out and gets a holder; a shorter list
        // would leave later positions without one, and findViewHolderForAdapterPosition would
        // return null.
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 20000));
        // Measuring and laying out by hand creates the holders now, without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static void check(BaseBinderAdapter adapter, RecyclerView list, Object[] binders, String[] texts) {
        // The adapter must hold exactly one item per expected binder.
        assertEquals(binders.length, adapter.getData().size());
        for (int i = 0; i < binders.length; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertNotNull("no view at " + i, holder);
            // getItemBinder maps the holder's view type back to a binder, which must be the
            // adapter's own field object.
            assertEquals("binder at " + i, binders[i], adapter.getItemBinder(holder.getItemViewType()));
            if (texts[i] != null) {
                List<String> shown = new ArrayList<>();
                collectTexts(holder.itemView, shown);
                // The texts are joined only for the search and the failure message; the expected
                // text may sit inside any shown text.
                assertTrue(texts[i] + " not in " + shown, String.join("|", shown).contains(texts[i]));
            }
        }
    }

    /**
     * Walks the view tree depth first and records the text of every TextView, including subclasses
     * such as Button.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
