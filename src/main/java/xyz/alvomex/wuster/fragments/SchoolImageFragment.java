package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import c.p.d.i_2;

import java.util.ArrayList;
import java.util.List;

import wuster.app.shared.util.UrlUtils;
import wuster.app.shared.dialog.DialogUtils;
import wuster.app.shared.adapter.SchoolImagePagerAdapter;
import wuster.app.shared.databinding.FragmentSchoolImageBinding;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.SchoolImageInfo;

public class SchoolImageFragment extends BaseFragment {
    public FragmentSchoolImageBinding binding;
    public ArrayList<SchoolImageInfo> images;
    public final List<Fragment> fragments = new ArrayList<>();

    private void onCopyrightClick(View view){
        DialogUtils.showMessage(getHostContext(), getString(R.string.copyright_statement), getString(R.string.image_copyright_statement_content));
    }

    public static SchoolImageFragment newInstance(ArrayList<SchoolImageInfo> images, int position){
        Bundle args = new Bundle();
        // Keys dataList and position must match those read back in initViews.
        args.putParcelableArrayList("dataList", images);
        args.putInt("position", position);
        SchoolImageFragment fragment = new SchoolImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showIn(i_2 fm) {
        fm.i()
                .t(R.anim.fragment_fade_in, R.anim.fragment_fade_out)
                .g("photos")
                .b(R.id.mainFrame, this, "photos")
                .i();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_school_image;
    }

    @Override
    public void initViews() {
        if (getArguments() == null){
            // Without arguments nothing is bound, so binding stays null.
            return;
        }
        images = getArguments().getParcelableArrayList("dataList");
        int position = getArguments().getInt("position");
        binding = FragmentSchoolImageBinding.bind(getView());
        for (SchoolImageInfo image: images){
            // Each image URL goes through UrlUtils.toPhotoUrl before reaching its PhotoFragment;
            // pages follow list order, so page index equals image index.
            fragments.add(PhotoFragment.newInstance(UrlUtils.toPhotoUrl(image.getUrl())));
        }
        binding.viewPager.setAdapter(new SchoolImagePagerAdapter(p(), fragments));
        binding.viewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first caption is set by hand;
        // position must be a valid index into images or get throws.
        showInfo(images.get(position));
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption in step with the page the user swiped to.
                showInfo(images.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        binding.sourceView.setOnClickListener(this::onCopyrightClick);
    }

    public final void showInfo(SchoolImageInfo image){
        // Author and source are inserted into format strings, while the description is shown
        // unchanged.
        binding.authorView.setText(getString(R.string.author_, image.getAuthor()));
        binding.descriptionView.setText(image.getDescription());
        binding.sourceView.setText(getString(R.string.source_, image.getSource()));
    }
}
