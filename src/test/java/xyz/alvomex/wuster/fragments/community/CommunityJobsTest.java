/*
 * Drives the Community screens end to end inside MainActivity, against the StandInServer that
 * CommunityTestBase holds in server. Each test signs in through launch with a username and
 * password, or stays signed out by passing nulls. It opens pages with show or finds them by
 * fragment tag with top, and clicks the real views. It calls waitFor before asserting, because
 * server answers arrive asynchronously. The tests share the User singleton and AppPrefs.store.
 * Their expected counts and ids rest on the posts, users and tags the server starts with, such as
 * posts 1 to 3.
 */
package xyz.alvomex.wuster.fragments.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import app.support.AppPrefs;
import app.support.UserHelper;
import home.PostItem;
import home.SectionTextItem;
import home.TreeHoleItem;
import rxhttp.RxHttp;
import standin.StandInServer;
import ui.fragment.CommentInputFragment;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.activities.SearchActivity;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserEvent;
import xyz.alvomex.wuster.dialog.DatePickerDialog;
import xyz.alvomex.wuster.fragments.LoginFragment;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.fragments.follow.FollowUserFragment;
import xyz.alvomex.wuster.fragments.search.SearchListFragment;
import xyz.alvomex.wuster.list.HotTagsItem;

/** The Community tab's jobs (J2, J4, J22–J34) from MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends CommunityTestBase {
    @Test
    public void signInNeedsThePrivacyBox() throws Exception {
        // With null credentials nobody is signed in, so the LOGIN fragment is on top and the first
        // page of its pager is the community sign-in form.
        launch(null, null);
        LoginFragment login = top("LOGIN");
        CommunityLoginFragment form = (CommunityLoginFragment) login.mAdapter.getItem(0);
        form.binding.etUser.setText("wallace");
        form.binding.etPassword.setText("planet2021");
        // With the privacy box unchecked, the click must not sign in. Idling the main looper runs
        // anything the click posted before the check is made.
        form.binding.cbPolicy.setChecked(false);
        form.binding.fabLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(User.getInstance().isPlanetLogin());

        form.binding.cbPolicy.setChecked(true);
        form.binding.fabLogin.performClick();
        // Once the box is checked, the sign-in goes to the server, so the test waits for it. The
        // nickname comes from the returned account, and the agreement is persisted under
        // agreePolicy.
        waitFor(() -> User.getInstance().isPlanetLogin());
        assertEquals("墙君", User.getInstance().getNickname());
        assertTrue(AppPrefs.store.getBoolean("agreePolicy", false));
        // A successful sign-in also closes the LOGIN fragment.
        waitFor(() -> top("LOGIN") == null);
    }

    @Test
    public void registeringHandsTheNewNameToTheSignIn() throws Exception {
        launch(null, null);
        CommunityLoginFragment form = (CommunityLoginFragment) ((LoginFragment) top("LOGIN")).mAdapter.getItem(0);
        // The register card opens RegisterFragment, which loads its captcha image from the server
        // before the form can be used.
        form.binding.cardReg.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment reg = top("RegisterFragment");
        waitFor(() -> reg.binding.captchaImage.getDrawable() instanceof BitmapDrawable);

        // The captcha answer is read by reflection from the server's community object and its
        // captchas map. Taking the first value assumes that only one captcha has been issued in
        // this test.
        Field field = StandInServer.class.getDeclaredField("community");
        field.setAccessible(true);
        Object community = field.get(server);
        field = community.getClass().getDeclaredField("captchas");
        field.setAccessible(true);
        String captcha = ((Map<String, String>) field.get(community)).values().iterator().next();
        reg.binding.usernameInput.setText("newbie01");
        reg.binding.passwordInput.setText("abc12345");
        reg.binding.confirmPasswordInput.setText("abc12345");
        reg.binding.captchaInput.setText(captcha);
        reg.binding.submitButton.performClick();
        // On success the register page removes itself and fills the new username into the sign-in
        // form. A direct UserHelper.login then confirms that the account exists with that
        // password.
        waitFor(() -> !reg.isAdded());
        assertEquals("newbie01", form.binding.etUser.getText().toString());
        assertEquals("newbie01", UserHelper.login("newbie01", "abc12345").blockingFirst().getUsername());
    }

    @Test
    public void theRecommendedFeedShowsBannersHotTagsAndPosts() throws Exception {
        // Page 1 of the community pager is the recommended feed. Its five items start with a
        // banner and the hot-tags row, followed by the posts, with post 3 first.
        RecommendFragment feed = (RecommendFragment) launch("wallace", "planet2021").fragments.get(1);
        waitFor(() -> feed.adapter.getData().size() == 5);
        assertTrue(feed.adapter.getData().get(0) instanceof home.WebBanner);
        Tag hot = ((HotTagsItem) feed.adapter.getData().get(1)).getTags().get(0);
        assertEquals(3, ((PostItem) feed.adapter.getData().get(2)).getId());

        // The hot-tags listener is called directly with a null view, which is enough to open the
        // TagFragment for the tapped tag's name.
        feed.adapter.hotTagsBinder.listener.onTagClick(null, hot);
        shadowOf(Looper.getMainLooper()).idle();
        TagFragment page = top("TagFragment");
        assertEquals(hot.getName(), page.tagName);
    }

    @Test
    public void followingAUserFillsTheFollowingFeed() throws Exception {
        CommunityFragment community = launch("wallace", "planet2021");
        // User 2 starts with no fans. Following from the profile page raises the shown count to 1
        // and sets isFollowing.
        UserPageFragment xiaoyu = show(UserPageFragment.newInstance(2));
        waitFor(() -> xiaoyu.user != null);
        assertEquals("0", xiaoyu.binding.tvFansCount.getText().toString());
        xiaoyu.binding.btnFollow.performClick();
        waitFor(() -> xiaoyu.binding.tvFansCount.getText().toString().equals("1"));
        assertTrue(xiaoyu.user.isFollowing());

        // FollowUserFragment with argument 0 lists the followed users, and the user followed above
        // is its only entry.
        FollowUserFragment following = show(FollowUserFragment.newInstance(0));
        waitFor(() -> following.adapter.getData().size() == 1);
        assertEquals("小雨", ((User) following.adapter.getData().get(0)).getNickname());
        FollowFragment feed = (FollowFragment) community.fragments.get(0);
        // The following feed, page 0 of the pager, is fetched again from page 1 and now holds
        // three items.
        feed.fetchData(1, false);
        waitFor(() -> feed.adapter.getData().size() == 3);
    }

    @Test
    public void aTreeHoleIsPostedToANamedUserOpenedAndDeleted() throws Exception {
        CommunityFragment community = launch("wallace", "planet2021");
        TreeHoleFragment holes = (TreeHoleFragment) community.fragments.get(2);
        // Selecting tab 2 shows the tree-hole page. Idling the looper for a second lets delayed
        // main-looper work finish before the list is checked.
        community.binding.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> holes.adapter != null && holes.adapter.getData().size() == 1);
        // A visible rect as wide as the view pager shows that the page is fully on screen and not
        // partly scrolled.
        Rect shown = new Rect();
        assertTrue(holes.getView().getGlobalVisibleRect(shown));
        assertEquals(community.binding.viewPager.getWidth(), shown.width());
        TreeHoleInputFragment input = show(TreeHoleInputFragment.newInstance());
        ((android.widget.EditText) input.getView().findViewById(R.id.etPost)).setText("给小雨：谢谢你的笔记");
        ((com.allen.library.SuperTextView) input.getView().findViewById(R.id.tvBottleName)).setRightString("小雨");
        // The recipient is set through the right string of the bottle-name row, and the publish
        // menu item sends the tree hole. The new entry appears first, with that recipient.
        input.getToolbar().getMenu().performIdentifierAction(R.id.post_edit_finished, 0);
        waitFor(() -> holes.adapter.getData().size() == 2);
        TreeHoleItem posted = (TreeHoleItem) holes.adapter.getData().get(0);
        assertEquals("小雨", posted.getToUser());

        TreeHoleDetailFragment detail = show(TreeHoleDetailFragment.newInstance(posted.getId()));
        waitFor(() -> detail.treeHole != null);
        // The delete menu item asks for confirmation, which confirm accepts. The list then drops
        // back to the single tree hole it started with.
        detail.getToolbar().getMenu().performIdentifierAction(R.id.post_menuDel, 0);
        confirm();
        waitFor(() -> holes.adapter.getData().size() == 1);
    }

    @Test
    public void contestsAndLostAndFoundShowTheirTaggedPosts() throws Exception {
        CommunityFragment community = launch("wallace", "planet2021");
        ContestFragment contests = (ContestFragment) community.fragments.get(3);
        LostAndFoundFragment lost = (LostAndFoundFragment) community.fragments.get(4);
        // The adapters of pages 3 and 4 may still be null until those pages are shown, so each
        // page is made current before its list is awaited. Contests hold post 2, and
        // lost-and-found holds post 1.
        community.binding.viewPager.setCurrentItem(3);
        waitFor(() -> contests.adapter != null && contests.adapter.getData().size() == 1);
        community.binding.viewPager.setCurrentItem(4);
        waitFor(() -> lost.adapter != null && lost.adapter.getData().size() == 1);
        assertEquals(2, ((PostItem) contests.adapter.getData().get(0)).getId());
        assertEquals(1, ((PostItem) lost.adapter.getData().get(0)).getId());
    }

    @Test
    public void aPostWithAnImageIsPublishedShownAndDeleted() throws Exception {
        RecommendFragment feed = (RecommendFragment) launch("wallace", "planet2021").fragments.get(1);
        waitFor(() -> feed.adapter.getData().size() == 5);
        PostInputFragment input = show(PostInputFragment.newInstance());
        input.binding.etPost.setText("#学习# 自习室的窗外");
        // The image path is added straight to filePaths, which skips the picker. The published
        // post is inserted at index 2, after the banner and the hot tags.
        input.filePaths.add(image().getPath());
        input.getToolbar().getMenu().performIdentifierAction(R.id.post_edit_finished, 0);
        waitFor(() -> feed.adapter.getData().size() == 6);
        PostItem posted = (PostItem) feed.adapter.getData().get(2);

        PostDetailFragment detail = show(PostDetailFragment.newInstance(posted.getId()));
        waitFor(() -> detail.post != null);
        // The content is checked with startsWith, so the saved text may carry more after the typed
        // part. The image is stored under a path starting with images/.
        assertTrue(detail.post.getContent().startsWith("#学习# 自习室的窗外"));
        assertTrue(detail.post.getImageList().get(0).startsWith("images/"));
        // Deleting from the detail page and confirming takes the feed back to five items.
        detail.getToolbar().getMenu().performIdentifierAction(R.id.post_menuDel, 0);
        confirm();
        waitFor(() -> feed.adapter.getData().size() == 5);
    }

    @Test
    public void aReplyToACommentIsSentAndShown() throws Exception {
        launch("wallace", "planet2021");
        PostDetailFragment detail = show(PostDetailFragment.newInstance(2));
        // Post 2 has one comment, and a reply to it is opened with newReplyInstance. Idling for
        // 400 ms lets delayed main-looper tasks run before the text is typed.
        waitFor(() -> detail.commentAdapter.getData().size() == 1);
        Comment comment = (Comment) detail.commentAdapter.getData().get(0);
        CommentInputFragment input = show(CommentInputFragment.newReplyInstance(comment, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        input.binding.etContent.setText("一起吧");
        input.binding.btnSubmit.performClick();
        // Submitting updates the same Comment object the adapter holds, so its reply count and
        // reply list change in place. Reloading page 1 shows that the server returns the reply
        // too.
        waitFor(() -> comment.getReplyCount() == 1);
        assertEquals("一起吧", comment.getReplyList().get(0).getContent());
        detail.loadComments(1, false);
        waitFor(() -> ((Comment) detail.commentAdapter.getData().get(0)).getReplyList().size() == 1);
    }

    @Test
    public void theTagPageShowsItsPostsAndFollowsTheTag() throws Exception {
        // The second account does not follow the tag yet. Following sets the button text to 已关注
        // and the tag's fan count to 1.
        launch("xiaoyu", "rain2022");
        TagFragment page = show(TagFragment.newInstance("校园生活"));
        waitFor(() -> page.tag != null && page.adapter.getData().size() == 1);
        assertFalse(page.tag.isFollowing());
        page.binding.btnFollow.performClick();
        waitFor(() -> page.tag.isFollowing());
        assertEquals("已关注", page.binding.btnFollow.getText().toString());
        assertEquals(1, page.tag.getFansCount());
        assertTrue(page.binding.btnFollow.isShown() && page.binding.btnPost.isShown());
        // The post button opens PostInputFragment with the tag name, wrapped in #, as the start
        // text.
        page.binding.btnPost.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#校园生活#", this.<PostInputFragment>top("PostInputFragment").binding.etPost.getText().toString());
    }

    /** The search page for wallace, opened with the hint and searched, one result on its first tab. */
    private SearchActivity searchTheHint(String hint) throws Exception {
        // Opening SearchActivity with only a hint extra and clicking search looks up the hint
        // itself, because no key was typed. The first tab's list is expected to hold one result.
        launch("wallace", "planet2021");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("hint", hint)).setup().get();
        search.binding.btnSearch.performClick();
        waitFor(() -> ((SearchListFragment) search.fragments.get(0)).adapter.getData().size() == 1);
        return search;
    }

    @Test
    public void searchFindsPostsTagsAndUsers() throws Exception {
        SearchActivity search = searchTheHint("热干面");
        SearchListFragment all = (SearchListFragment) search.fragments.get(0);
        PostItem found = (PostItem) all.adapter.getData().get(0);
        assertEquals(3, found.getId());
        // A touch on the #tag# opens the topic; one on the rest of the text opens the post.
        TextView text = (TextView) all.adapter.getViewByPosition(0, R.id.tvContent);
        // Offset + 1 lands inside #校园生活#, on its first character. The second touch lands at the
        // start of 热干面, outside the tag.
        touch(text, found.getContent().indexOf("#校园生活#") + 1);
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("TagFragment").isAdded());
        search.getSupportFragmentManager().popBackStackImmediate();
        touch(text, found.getContent().indexOf("热干面"));
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("PostDetailFragment").isAdded());

        // A second search with a nickname replaces the list with a single User.
        search.binding.etKey.setText("小雨");
        search.performSearch();
        waitFor(() -> all.adapter.getData().size() == 1 && all.adapter.getData().get(0) instanceof User);
    }

    /** A tap through the window on the character at the given offset of the text. */
    private static void touch(TextView text, int offset) {
        // The tap point is in window coordinates. Horizontally it is the view's window location
        // plus its padding plus the glyph's position, nudged 1 px right so it falls inside the
        // character. Vertically it is the middle of the character's line.
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        float x = at[0] + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = at[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // Both DOWN and UP go through the root view at the same point, as a real tap does, so
        // click spans in the text see a complete click. Each event is recycled after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            text.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs whatever the click posted, so callers can check the new page at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSecondSearchShowsOnTheFirstTabAfterTheLast() throws Exception {
        SearchActivity search = searchTheHint("热干面");
        SearchListFragment all = (SearchListFragment) search.fragments.get(0);
        // On the last tab the first is dropped, and it comes back for the second search.
        search.binding.tabLayout.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        search.binding.etKey.setText("小雨");
        search.performSearch();
        search.binding.tabLayout.getTabAt(0).select();
        waitFor(() -> all.adapter.getData().size() == 1 && all.adapter.getData().get(0) instanceof User);
        assertTrue(all.getView().isAttachedToWindow());
    }

    @Test
    public void messagesListTheRepliesAndLikesOfTheWeek() throws Exception {
        // As the second account, the test comments on post 2 and likes it through direct requests.
        // It then signs in as the first account to see those events.
        User.setInstance(UserHelper.login("xiaoyu", "rain2022").blockingFirst());
        RxHttp.postForm("community/comment").add("comment", "{\"content\":\"加我一个\",\"contentId\":2,\"type\":0}")
                .asResult(null).blockingFirst();
        RxHttp.postForm("https://api.service.example/community/like").add("contentId", 2).add("isLiked", 0)
                .add("type", 0).asResult(null).blockingFirst();
        launch("wallace", "planet2021");
        UserEventFragment events = show(UserEventFragment.newInstance());
        // The list has four items: a section header for post replies first, and an event for
        // content 2 last.
        waitFor(() -> events.adapter.getData().size() == 4);
        assertEquals("帖子回复", ((SectionTextItem) events.adapter.getData().get(0)).getText());
        assertEquals(2, ((UserEvent.EventItem) events.adapter.getData().get(3)).getContentId());
    }

    @Test
    public void theUserPageShowsTheProfileAndPosts() throws Exception {
        launch("wallace", "planet2021");
        UserPageFragment page = show(UserPageFragment.newInstance(2));
        // User 2's page loads the profile and two posts, and shows the username with an @ in
        // front.
        waitFor(() -> page.user != null && page.adapter.getData().size() == 2);
        assertEquals("小雨", page.binding.tvNickname.getText().toString());
        assertEquals("@xiaoyu", page.binding.tvUsername.getText().toString());
    }

    @Test
    public void aProfileEditIsSaved() throws Exception {
        launch("xiaoyu", "rain2022");
        UserEditFragment edit = show(UserEditFragment.newInstance());
        // Save stays disabled until something is edited.
        assertFalse(edit.binding.btnSave.isEnabled());
        edit.binding.tvBirthday.performClick();
        // Idling shows the date picker, and its listener is then called directly. A birthday of 1
        // August sets the star-sign field to 狮子座 (Leo).
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) top("datePicker")).listener.onDateSelected("2004-08-01");
        assertEquals("狮子座", edit.binding.tvStar.getRightString());
        // Saving updates the current User once the server answers, and a fresh login confirms that
        // the birthday was stored.
        edit.binding.btnSave.performClick();
        waitFor(() -> "2004-08-01".equals(User.getInstance().getBirthday()));
        assertEquals("2004-08-01", UserHelper.login("xiaoyu", "rain2022").blockingFirst().getBirthday());
    }

    @Test
    public void favouritesListTheLikedPosts() throws Exception {
        launch("xiaoyu", "rain2022");
        FavoriteFragment favorites = show(new FavoriteFragment());
        // The second account's favourites hold one post, post 2.
        waitFor(() -> favorites.adapter.getData().size() == 1);
        assertEquals(2, ((PostItem) favorites.adapter.getData().get(0)).getId());
    }
}
