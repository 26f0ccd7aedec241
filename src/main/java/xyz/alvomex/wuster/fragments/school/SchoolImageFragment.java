/*
 * Shows the banner images full screen as a paged gallery, with author, description and source
 * printed for the current page. newInstance puts the list and start index into arguments, and
 * initView reads them back to build one PhotoFragment per image. show2 adds the gallery on top of
 * the main frame instead of replacing it, and onPause leaves full-screen mode.
 */
package xyz.alvomex.wuster.fragments.school;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.support.ApiUtils;
import app.support.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import com.kongzue.dialogx.dialogs.MessageDialog;

import list.FragmentTabAdapter2;

import app.binding.ArticleDetailBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.SchoolImageInfo;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.fragments.PhotoFragment;

public class SchoolImageFragment extends BaseFragment {
    public ArticleDetailBinding binding;
    public ArrayList<SchoolImageInfo> imageList;
    public final List<Fragment> fragments = new ArrayList<>();

    private void showCopyright(View view){
        MessageDialog.show(getString(R.string.copyright_statement),
                getString(R.string.image_copyright_statement_content));
    }

    /**
     * Adds this fragment over whatever is in mainFrame with fade animations and pushes it on the
     * back stack, so Back removes it and reveals the screen below.
     */
    @Override
    public void show2(FragmentManager manager) {
        manager.beginTransaction().setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out)
                .addToBackStack("photos").add(R.id.mainFrame, this, "photos").commit();
    }

    public static SchoolImageFragment newInstance(ArrayList<SchoolImageInfo> images, int pos) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("dataList", images);
        bundle.putInt("position", pos);
        SchoolImageFragment fragment = new SchoolImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        // Full screen is switched off before super.onPause so the activity gets its normal window
        // back whenever the gallery leaves the foreground.
        DisplayUtils.setFullScreen(getAppActivity(), false);
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_school_image;
    }

    @Override
    public void initView() {
        // Without arguments the view stays unbound and empty. The stored position must be a valid
        // index into the list, or imageList.get below throws.
        if (getArguments() == null) return;
        imageList = getArguments().getParcelableArrayList("dataList");
        int selection = getArguments().getInt("position");
        binding = ArticleDetailBinding.bind(getView());
        for (SchoolImageInfo info : imageList) {
            fragments.add(PhotoFragment.newInstanceFromUrl(ApiUtils.toPreviewUrl(info.getUrl())));
        }
        DisplayUtils.setFullScreen(getAppActivity(), true);
        binding.viewPager.setAdapter(new FragmentTabAdapter2(getChildFragmentManager(), fragments));
        // The first page's caption is set directly, because the page listener is attached only
        // after setCurrentItem and so does not report the starting page.
        binding.viewPager.setCurrentItem(selection);
        updateInfo(imageList.get(selection));
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateInfo(imageList.get(position));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        binding.tvSource.setOnClickListener(this::showCopyright);
    }

    public final void updateInfo(SchoolImageInfo imageInfo){
        binding.tvAuthor.setText(getString(R.string.author_, imageInfo.getAuthor()));
        binding.tvDesc.setText(imageInfo.getDescription());
        binding.tvSource.setText(getString(R.string.source_, imageInfo.getSource()));
    }
}
