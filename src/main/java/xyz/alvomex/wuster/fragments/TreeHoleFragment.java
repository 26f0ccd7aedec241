/*
 * Shows a paged feed of tree-hole posts in a RecyclerView, with pull-to-refresh, a scroll-to-top
 * button and two entry points to PostInputFragment. onViewCreated sets up the adapter and click
 * handlers, then calls loadPage(1) for the first page. A refresh reloads page 1, and the adapter's
 * H().x hook calls loadNextPage for the following page. Each request sends the page number and the
 * id chosen by getLastId. A non-empty success appends the items and records that page in the page
 * field. TreeHoleChange events from the event bus patch the list in place, and toggleLike applies
 * the like state the server returns.
 */
package xyz.alvomex.wuster.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.nikartm.button.FitButton;

import e.e.a.c.a.b_2;
import e.i.c.z.a;
import e.k.a.k_2;
import e.u.a.l_2;

import java.util.ArrayList;
import java.util.List;

import l.a.a.m_2;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.TreeHoleItem;
import xyz.alvomex.wuster.common.ItemClickListener;
import xyz.alvomex.wuster.common.JsonUtils;
import xyz.alvomex.wuster.common.TreeHoleAdapter;
import xyz.alvomex.wuster.common.ViewInflater;
import xyz.alvomex.wuster.databinding.TreeHoleBinding;
import xyz.alvomex.wuster.databinding.TreeHoleHeaderBinding;
import xyz.alvomex.wuster.event.TreeHoleChange;
import xyz.alvomex.wuster.utils.JsonCallback;

/**
 * 树洞
 */
public class TreeHoleFragment extends ChildFragment {
    private TreeHoleAdapter adapter;
    private TreeHoleBinding binding;

    /**
     * Last page number that loaded with items, starting at 1. Only a non-empty success in loadPage
     * writes it, so a failed or empty load leaves it as is. Example: after pages 1 and 2 have
     * loaded it holds 2, and loadNextPage asks for page 3.
     */
    private int page=1;

    /**
     * Tapping the header and tapping the post button (below) do the same thing: both open
     * PostInputFragment with argument 2.
     */
    private void onPostInputClick(View v){
        PostInputFragment.newInstance(2).show(getHostActivity());
    }

    private void onPostInputButtonClick(View view) {
        PostInputFragment.newInstance(2).show(getHostActivity());
    }

    private void onScrollTopClick(View view) {
        binding.recyclerView.scrollToPosition(0);
    }

    @Override
    public void onViewCreated() {
        binding = TreeHoleBinding.bind(O());
        setTitle("WUST树洞");
        initToolbar();
        adapter = new TreeHoleAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(l1()));
        TreeHoleHeaderBinding headerBinding = TreeHoleHeaderBinding.bind(ViewInflater.inflate((ViewGroup) O(), R.layout.tree_hole_header));
        adapter.h(headerBinding.getRoot());
        headerBinding.getRoot().setOnClickListener(this::onPostInputClick);
        binding.postButton.setOnClickListener(this::onPostInputButtonClick);
        binding.scrollTopButton.setOnClickListener(this::onScrollTopClick);
        // Chooses the avatar by exact string comparison of the gender value. Any other value gets
        // the female drawable.
        binding.avatarImage.setImageResource(UserSession.getUserInfo().getGender().equals("男") ? R.drawable.ic_anonymous_male : R.drawable.ic_anonymous_female);
        binding.recyclerView.setAdapter(adapter);
        adapter.c0(true);
        adapter.d0(b_2.a.SlideInBottom);
        binding.refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.itemProvider.setOnItemClickListener(new ItemClickListener<TreeHoleItem>() {
            @Override
            public void onItemClick(View view, TreeHoleItem data) {
                PostDetailFragment.newPostInstance(data).show(getHostActivity());
            }

            @Override
            public void onDetailClick(View view, TreeHoleItem data) {
                PostDetailFragment.newPostInstance(data).show(getHostActivity());
            }

            @Override
            public void onImageClick(ImageView view, TreeHoleItem data, int position) {
                ImagePreviewFragment.newInstance((ArrayList) data.getImages(), position).show(getHostActivity());
            }

            @Override
            public void onLikeClick(View view, TreeHoleItem data) {
                // Only a FitButton can toggle a like, because toggleLike has to update that
                // button's state. Taps on any other view are ignored.
                if (!(view instanceof FitButton)) return;
                toggleLike((FitButton) view, data);
            }
        });
        // loadNextPage is handed to the adapter here. Nothing else in this class calls it.
        adapter.H().x(this::loadNextPage);

        // The first load passes tip=false, so a failure shows only the adapter's error view with
        // retry, not a toast.
        loadPage(1,false);
    }


    private void onRefresh(){
        loadPage(1,true);
    }

    private void loadNextPage(){
        loadPage(page+1,false);
    }

    /**
     * The parameter page shadows the field. The callbacks capture the requested page, so a retry
     * reloads exactly that page. tip decides whether a network error also shows a toast, and only
     * onRefresh passes true.
     */
    private void loadPage(int page, boolean tip){
        adapter.showLoading();
        m.k_2.q("https://api.campus.example/wusterV4/post.php?act=queryTreeHoleList")
                .t("token",App.getToken())
                .t("lastId",getLastId(page))
                .t("page",page)

                .f()
                .z(f.a.a.a.b.b_2.b())
                .G(l_2.b(this))
                .c(new JsonCallback<String>(null) {
                    @Override
                    public void onError(Throwable error) {
                        binding.refreshLayout.setRefreshing(false);
                        System.out.println("TeamFragment.onError");
                        super.onError(error);
                        // A retry always passes tip=false, so repeated failures do not stack
                        // toasts.
                        adapter.showError(view -> loadPage(page, false));
                        if (tip){
                            k_2.o("请求数据失败！请检测网络后再试:)");
                        }
                    }

                    @Override
                    public void onSuccess(String s) throws Throwable {
                        binding.refreshLayout.setRefreshing(false);
                        System.out.println("TeamFragment.onLoaded");
                        if (getJson().getInt("error")==0){
                            List<MultiDataEntity> list = JsonUtils.getGson().l(getJson().getString("data"), new a<ArrayList<MultiDataEntity>>(){}.e());
                            // The clear runs before the emptiness check. If a refresh returns no
                            // items, the feed ends up empty.
                            if (page==1) adapter.w().clear();
                            // An empty page ends loading more and does not advance the page field.
                            if (list.size()==0){
                                adapter.loadMoreEnd();
                            } else {
                                adapter.g(list);
                                TreeHoleFragment.this.page=page;
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A non-zero server error code shows the error view and the server's
                            // msg whatever tip is.
                            adapter.showError(view -> loadPage(page, false));
                            k_2.o(getJson().getString("msg"));
                        }

                    }
                });
    }

    /**
     * 获取请求第page页数据时使用的lastId
     * @param page 页码
     * @return 请求的数据条目id
     */
    private int getLastId(int page) {
        // Page 1 always sends lastId 0. Later pages send the id of the item at the position
        // returned by indexOfType(TreeHoleItem.class). If that position is at or past the list
        // size (for example, any position in an empty list), 0 is sent instead.
        if (page==1)
            return 0;
        int index = adapter.indexOfType(TreeHoleItem.class);
        if (index >= adapter.w().size()){
            return 0;
        } else {
             return ((TreeHoleItem)adapter.w().get(index)).getId();
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onPost(TreeHoleChange treeHoleChange){
        // Any type value other than the three cases is ignored.
        switch (treeHoleChange.getType()){
            case 607:
                // 更新帖子
                adapter.e0(adapter.w().indexOf(treeHoleChange.getData()),treeHoleChange.getData());
                break;
            case 459:
                // 插入新帖子并滚动到该位置
                int index = adapter.indexOfType(TreeHoleItem.class);
                // The new post goes in at the same index indexOfType reports. adapter.C() is added
                // to that index before scrolling.
                adapter.e(index,treeHoleChange.getData());
                binding.recyclerView.smoothScrollToPosition(index+adapter.C());
                break;
            case 741:
                // 移除帖子
                adapter.Z(treeHoleChange.getData());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tree_hole;
    }

    /**
     * 点赞
     */
    private void toggleLike(FitButton btn, TreeHoleItem item){
        // Sends the item's current liked state as 1 or 0. The local state then follows the
        // server's "liked" answer, not a local toggle.
        m.k_2.q("https://api.campus.example/wusterV4/post.php?act=likePost")
                .t("token",App.getToken())
                .t("postId",item.getId())
                .t("isLiked",item.isLiked()?1:0)

                .f()
                .z(f.a.a.a.b.b_2.b())
                .G(l_2.b(this))
                .c(new JsonCallback<String>(null) {
                    @Override
                    public void onSuccess(String s) throws Throwable {
                        // A non-zero error code leaves the item and the button unchanged. Because
                        // onError is not overridden here, network failures get JsonCallback's
                        // default handling.
                        if (getErrorCode()==0){
                            item.setLiked(getJson().getBoolean("liked"));
                            // The count moves by one in the direction of the returned state.
                            // Example: 5 likes and liked=true gives 6; liked=false gives 4.
                            if (item.isLiked()){
                                item.setLikesCount(item.getLikesCount()+1);
                            } else {
                                item.setLikesCount(item.getLikesCount()-1);
                            }
                            adapter.w().set(adapter.w().indexOf(item),item);
                            // The tapped button is refreshed directly rather than by rebinding its
                            // row.
                            adapter.itemProvider.updateLikeButton(btn,item);
                        }
                    }
                });
    }
}
