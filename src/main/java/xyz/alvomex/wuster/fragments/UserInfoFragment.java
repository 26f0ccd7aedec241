/*
 * Shows the signed-in student's record as a two-column grid of label/value rows, with a logout
 * button below it. onViewCreated fills items from the session's current Student and then hands
 * that same list to InfoAdapter, so the adapter shows whatever loadUserInfo added. Tapping a row
 * copies its value, and confirming the logout dialog posts a Logout event on the app's event bus.
 */
package xyz.alvomex.wuster.fragments;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import common.app.core.adapter.InfoAdapter;
import common.app.core.databinding.UserInfoBinding;
import common.app.core.util.UrlUtils;
import common.app.core.widget.DialogUtils;

import e.k.a.k_2;

import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.UserInfoItem;
import xyz.alvomex.wuster.entity.Student;
import xyz.alvomex.wuster.event.Logout;

public class UserInfoFragment extends ChildFragment {
    public final List<UserInfoItem> items = new ArrayList<>();
    public UserInfoBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public void onViewCreated() {
        binding = UserInfoBinding.bind(getRootView());
        setTitle("教务信息");

        // Runs before the adapter is created, so the list is already filled when it is attached;
        // with no Student the grid stays empty.
        loadUserInfo();
        GridLayoutManager layoutManager = new GridLayoutManager(getHostContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Short fields share a row, the rest take the full width
            @Override
            public int getSpanSize(int position) {
                // Positions 0-1 and 5-8 take one of the two spans, so the ten items fill rows 0+1,
                // 2, 3, 4, 5+6, 7+8 and 9; these ranges depend on the add order in loadUserInfo.
                if (position < 2) return 1;
                if (position > 4 && position < 9) return 1;
                return 2;
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        InfoAdapter adapter = new InfoAdapter(items);
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::copyItem);
        binding.logoutButton.setOnClickListener(this::onLogoutClick);
    }

    public final void loadUserInfo() {
        Student student = UserSession.getStudentLiveData().getValue();
        if (student == null) return;
        // Appends without clearing, so each call adds another ten rows; the order here is what the
        // span lookup in onViewCreated relies on.
        items.add(new UserInfoItem("姓名", student.getName()));
        items.add(new UserInfoItem("学号", student.getStudentId()));
        items.add(new UserInfoItem("专业", student.getMajorIn()));
        items.add(new UserInfoItem("班级", student.getClassName()));
        items.add(new UserInfoItem("学院", student.getCollage()));
        items.add(new UserInfoItem("层次", student.getStudyLevel()));
        items.add(new UserInfoItem("籍贯", student.getArea()));
        items.add(new UserInfoItem("民族", student.getNation()));
        items.add(new UserInfoItem("政治面貌", student.getPoliticalIdentity()));
        items.add(new UserInfoItem("入学日期", student.getEntryDate()));
    }

    private void onLogoutClick(View view) {
        showLogoutDialog();
    }

    private void copyItem(int item) {
        // item is an adapter position, which indexes this list because the adapter was built on
        // the same list.
        UrlUtils.copyText(requireContext(), items.get(item).value);
        k_2.o("已复制" + items.get(item).key);
    }

    public final void showLogoutDialog() {
        DialogUtils.showConfirm(getHostContext(), "注销", "注销后您添加的课程将保留？确认退出登录吗？", "确认", "取消")
                .E((dialog, v) -> {
                    // Only the confirm action is wired here; what happens on logout is left to the
                    // event bus subscribers.
                    App.getEventBus().post(new Logout());
                    return false;
                });
    }
}
