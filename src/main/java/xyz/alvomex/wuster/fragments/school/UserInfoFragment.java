/*
 * Shows the current user's academic details as a two-column grid of key and value cards, where
 * tapping a card copies its value and shows a toast naming the copied key. initView fills the item
 * list from the User singleton, sets the grid's span rules, and attaches the adapter and its click
 * listener.
 */
package xyz.alvomex.wuster.fragments.school;

import androidx.recyclerview.widget.GridLayoutManager;

import app.binding.RecyclerPageBinding;
import app.support.ViewUtils;

import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import list.ClickableAdapter;
import list.UserInfoAdapter;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserInfoItem;
import xyz.alvomex.wuster.fragments.ChildFragment;

public class UserInfoFragment extends ChildFragment {

    public RecyclerPageBinding binding;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    /**
     * Shared by the adapter and the click handler, which looks up items by adapter position.
     */
    public final List<UserInfoItem> userInfoItems = new ArrayList<>();

    private void onItemClicked(int position) {
        ViewUtils.copyText(requireContext(), userInfoItems.get(position).value);
        ToastUtils.show("已复制" + userInfoItems.get(position).key);
    }

    /**
     * Appends five items in display order, so positions 0 to 4 hold name, student id, major, class
     * and college.
     */
    public final void populateItems() {
        User user = User.getInstance();
        userInfoItems.add(new UserInfoItem("姓名", user.getName()));
        userInfoItems.add(new UserInfoItem("学号", user.getStudentId()));
        userInfoItems.add(new UserInfoItem("专业", user.getMajor()));
        userInfoItems.add(new UserInfoItem("班级", user.getClazz()));
        userInfoItems.add(new UserInfoItem("学院", user.getCollege()));
    }

    @Override
    public boolean isPaddingSkipped() {
        return true;
    }

    @Override
    public void initView() {
        binding = RecyclerPageBinding.bind(getView());
        setTitleText("教务信息");
        populateItems();
        GridLayoutManager manager = new GridLayoutManager(requireContext(), 2);
        // 前两项和第6到第9项各占一列，其余占满整行
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 1 and positions 5 to 8 take one of the two columns, and every
                // other position takes the full row. With the five items added here, the first two
                // share a row and the other three each fill one.
                if (position < 2) return 1;
                else if (position > 4 && position < 9) return 1;
                else return 2;
            }
        });
        binding.recyclerView.setLayoutManager(manager);
        ClickableAdapter adapter = new UserInfoAdapter(userInfoItems);
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClicked);
    }
}
