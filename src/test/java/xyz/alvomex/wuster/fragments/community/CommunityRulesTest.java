/*
 * Checks the limits and edge cases the Community screens enforce: paging that keeps the first
 * page's time, how paging ends, like toggling, registration and nickname rules, post length and
 * image count, and who may delete. As in CommunityTestBase's other tests, it signs in with launch,
 * opens pages with show and waits for server answers. postTreeHole adds extra tree holes directly,
 * posted as whichever user is current.
 */
package xyz.alvomex.wuster.fragments.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

import app.support.UserHelper;
import home.TreeHoleItem;
import rxhttp.RxHttp;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.follow.FollowTagFragment;

/** The rules the Community jobs rest on, as the screens have them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest extends CommunityTestBase {

    /**
     * Posts an anonymous tree hole as the current User and blocks until the server answers. The
     * content is spliced into the JSON as it is, so it must hold no quotes or backslashes.
     */
    static void postTreeHole(String content) {
        RxHttp.postForm("https://api.campus.example/community/treeHole")
                .add("treeHole", "{\"content\":\"" + content + "\",\"anonymous\":1}").asResult(null).blockingFirst();
    }

    @Test
    public void laterPagesKeepTheFirstPagesTimeAndFollowTheServersPage() throws Exception {
        // Eleven tree holes from the second account, plus the one the server starts with, make 12,
        // which is more than the first page of 10.
        User.setInstance(UserHelper.login("xiaoyu", "rain2022").blockingFirst());
        for (int i = 0; i < 11; i++) postTreeHole("树洞" + i);
        CommunityFragment community = launch("wallace", "planet2021");
        TreeHoleFragment holes = (TreeHoleFragment) community.fragments.get(2);
        community.binding.viewPager.setCurrentItem(2);
        waitFor(() -> holes.adapter != null && holes.adapter.getData().size() == 10);
        String firstPageTime = holes.latestTime;
        // Posted after page 1: newer than its time, so no later page brings it.
        Thread.sleep(1100);
        postTreeHole("晚到的树洞");

        // Triggering load-more fetches page 2. It must bring exactly the remaining two entries
        // with no repeats, leave out the late post, and keep latestTime from page 1.
        holes.adapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> holes.page == 2);
        List<Object> items = holes.adapter.getData();
        assertEquals(12, items.size());
        assertEquals(12, new HashSet<>(items).size());
        assertFalse(items.stream().anyMatch(o -> ((TreeHoleItem) o).getContent().startsWith("晚到")));
        assertEquals(firstPageTime, holes.latestTime);
    }

    @Test
    public void anEmptyListOrAShortFirstPageOfCommentsEndsThePaging() throws Exception {
        launch("xiaoyu", "rain2022");
        FollowTagFragment tags = show(FollowTagFragment.newInstance());
        // The second account follows no tags, so the list shows its empty view and no load-more
        // footer.
        waitFor(() -> tags.adapter.hasEmptyView());
        assertEquals(0, tags.adapter.getData().size());
        assertFalse(tags.adapter.getLoadMoreModule().hasLoadMoreView());

        PostDetailFragment post = show(PostDetailFragment.newInstance(2));
        // Post 2's single comment is fewer than a full page, so load-more goes straight to End.
        waitFor(() -> post.commentAdapter.getData().size() == 1);
        assertEquals(LoadMoreStatus.End, post.commentAdapter.getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void aLikeToggledTwiceIsUndone() throws Exception {
        launch("xiaoyu", "rain2022");
        PostDetailFragment post = show(PostDetailFragment.newInstance(3));
        waitFor(() -> post.post != null);
        // Each like waits until the button is enabled again, which means the request has finished.
        // Liking and then unliking returns the count to 0.
        post.binding.bottomBar.btnLike.performClick();
        waitFor(() -> post.post.isLiked() && post.binding.bottomBar.btnLike.isEnabled());
        assertEquals(1, post.post.getLikeCount());
        post.binding.bottomBar.btnLike.performClick();
        waitFor(() -> !post.post.isLiked() && post.binding.bottomBar.btnLike.isEnabled());
        assertEquals(0, post.post.getLikeCount());
        assertFalse(post.binding.bottomBar.btnLike.isLiked());

        // Clearing post and reloading it from the server shows that the unlike was stored, not
        // only displayed.
        post.post = null;
        post.loadPostInfo();
        waitFor(() -> post.post != null);
        assertFalse(post.post.isLiked());
    }

    @Test
    public void aLikeOnAPostOpenedAboveLeavesThePageBelowOnItsOwnPost() throws Exception {
        launch("xiaoyu", "rain2022");
        PostDetailFragment below = show(PostDetailFragment.newInstance(3));
        waitFor(() -> below.post != null);
        PostDetailFragment above = show(PostDetailFragment.newInstance(2));
        waitFor(() -> above.post != null);
        // Two detail pages are stacked. Liking the upper one must not rewrite the lower page's
        // content view with the upper post's text.
        boolean liked = above.post.isLiked();
        above.binding.bottomBar.btnLike.performClick();
        waitFor(() -> above.post.isLiked() != liked && above.binding.bottomBar.btnLike.isEnabled());
        assertEquals(below.post.getContent(), below.detailBinding.tvContent.getText().toString());
    }

    @Test
    public void usernamesStartWithALetterAndPasswordsMixLettersAndDigits() {
        launch("xiaoyu", "rain2022");
        RegisterFragment reg = show(RegisterFragment.newInstance(false));
        // The cases give the rules. A username starts with a letter, is 5 to 20 characters long
        // (a123 has 4, the last case 21) and may contain _ and -. A password needs at least 8
        // characters, must mix letters and digits, and may not hold spaces or symbols such as &.
        assertTrue(reg.checkUsername("a1234"));
        assertTrue(reg.checkUsername("a_b-c9xxxxxxxxxxxxxx"));
        assertFalse(reg.checkUsername("a123"));
        assertFalse(reg.checkUsername("1abcd"));
        assertFalse(reg.checkUsername("a_b-c9xxxxxxxxxxxxxxx"));
        assertTrue(reg.checkPassword("abc12345"));
        assertFalse(reg.checkPassword("12345678"));
        assertFalse(reg.checkPassword("abc 12345"));
        assertFalse(reg.checkPassword("abc1234&"));
        assertFalse(reg.checkPassword("abc1234"));
    }

    @Test
    public void nicknamesAreUpToFifteenCharactersWithoutSpaces() {
        launch("xiaoyu", "rain2022");
        UserEditFragment edit = show(UserEditFragment.newInstance());
        edit.binding.tvNickname.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<BaseDialog> dialogs = BaseDialog.getRunningDialogList();
        InputDialog dialog = (InputDialog) dialogs.get(dialogs.size() - 1);
        // The OK listener returns true for rejected input and leaves the nickname unchanged:
        // empty, with a space, or 16 characters. A 15-character name returns false, becomes the
        // editing user's nickname and enables save.
        assertTrue(dialog.getInputOkButtonClickListener().onClick(dialog, null, ""));
        assertTrue(dialog.getInputOkButtonClickListener().onClick(dialog, null, "小 雨"));
        assertTrue(dialog.getInputOkButtonClickListener().onClick(dialog, null, "一二三四五六七八九十一二三四五六"));
        assertFalse(edit.binding.btnSave.isEnabled());
        assertFalse(dialog.getInputOkButtonClickListener().onClick(dialog, null, "一二三四五六七八九十一二三四五"));
        assertEquals("一二三四五六七八九十一二三四五", edit.editingUser.getNickname());
        assertTrue(edit.binding.btnSave.isEnabled());
    }

    @Test
    public void aPostHoldsUpTo800CharactersAndNineImages() throws Exception {
        RecommendFragment feed = (RecommendFragment) launch("xiaoyu", "rain2022").fragments.get(1);
        waitFor(() -> feed.adapter.getData().size() == 5);
        PostInputFragment input = show(PostInputFragment.newInstance());
        MenuItem publish = input.getToolbar().getMenu().findItem(R.id.post_edit_finished);
        // 801 characters are rejected, so after a short wait and an idle the feed still has five
        // items. 800 characters are accepted and published as the sixth item.
        input.binding.etPost.setText(new String(new char[801]).replace('\0', '字'));
        input.getToolbar().getMenu().performIdentifierAction(publish.getItemId(), 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, feed.adapter.getData().size());

        input.binding.etPost.setText(new String(new char[800]).replace('\0', '字'));
        input.getToolbar().getMenu().performIdentifierAction(publish.getItemId(), 0);
        waitFor(() -> feed.adapter.getData().size() == 6);

        PostInputFragment next = show(PostInputFragment.newInstance());
        // Picking media allows up to nine images and starts PictureSelectorActivity from the test
        // activity.
        next.selectMedia();
        assertEquals(9, PictureSelectionConfig.getInstance().maxSelectNum);
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheAuthorIsOfferedToDeleteAPost() throws Exception {
        launch("xiaoyu", "rain2022");
        // The second account wrote post 3, so its delete item is visible there. It did not write
        // post 2, where the item is hidden.
        PostDetailFragment own = show(PostDetailFragment.newInstance(3));
        waitFor(() -> own.post != null);
        assertTrue(own.getToolbar().getMenu().findItem(R.id.post_menuDel).isVisible());
        PostDetailFragment others = show(PostDetailFragment.newInstance(2));
        waitFor(() -> others.post != null);
        assertFalse(others.getToolbar().getMenu().findItem(R.id.post_menuDel).isVisible());
    }
}
