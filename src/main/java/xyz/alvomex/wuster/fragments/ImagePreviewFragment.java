/*
 * Shows one or more images full screen in a swipeable pager, each image in its own photo fragment.
 * The factory methods store either a single URL or a list with a start index in the arguments, and
 * initView turns these into pages and a "current/total" counter. Full screen is switched on in
 * onStart and off in onDestroyView. The bottom padding from the parent class is skipped.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.binding.PhotoPagerBinding;

import list.FragmentTabAdapter2;

import app.support.ApiUtils;
import app.support.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xyz.alvomex.wuster.R;

public class ImagePreviewFragment extends ChildFragment {
    public final List<Fragment> pages = new ArrayList<>();
    public ArrayList<String> imageUrls;
    public PhotoPagerBinding binding;

    /**
     * A single URL is passed through ApiUtils.toPreviewUrl in initView before it is shown.
     */
    public static ImagePreviewFragment newSingleInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * type is stored as the start index in the pager.
     */
    public static ImagePreviewFragment newInstance(ArrayList<String> imageUrls, int type) {
        Bundle args = new Bundle();
        args.putStringArrayList("dataList", imageUrls);
        args.putInt("position", type);

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isPaddingSkipped() {
        // Returning true stops the parent class from adding navigation-bar padding to the
        // full-screen layout.
        return true;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    public void onDestroyView() {
        DisplayUtils.setFullScreen(getAppActivity(), false);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayUtils.setFullScreen(getAppActivity(), true);
    }

    @Override
    public void show2(FragmentManager fm) {
        // Fades in over the main frame under the "photos" tag and back-stack name, so the back key
        // removes the preview.
        fm.beginTransaction().setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out).addToBackStack("photos")
                .add(R.id.mainFrame, this, "photos").commit();
    }

    @Override
    public void initView() {
        if (getArguments() == null) return;
        int position = 0;
        // A non-empty "url" argument takes precedence; the list and position are read only when it
        // is missing or empty.
        String url = getArguments().getString("url");

        if (!TextUtils.isEmpty(url)) {
            imageUrls = new ArrayList<>();
            imageUrls.add(ApiUtils.toPreviewUrl(url));
        } else {
            imageUrls = getArguments().getStringArrayList("dataList");
            position = getArguments().getInt("position");
        }
        // With nothing to show, the fragment removes itself from the back stack instead of showing
        // an empty pager.
        if (imageUrls == null || imageUrls.size() == 0) {
            getParentFragmentManager().popBackStack();
            return;
        }
        binding = PhotoPagerBinding.bind(getView());
        for (String img : imageUrls) {
            // Paths starting with "images/" go through the preview-URL mapping first; after that,
            // http addresses are loaded from the network and anything else is treated as a local
            // file path.
            if (img.startsWith("images/")) img = ApiUtils.toPreviewUrl(img);
            if (img.startsWith("http")) pages.add(PhotoFragment.newInstanceFromUrl(img));
            else pages.add(PhotoFragment.newInstanceFromFile(new File(img)));
        }
        binding.viewPager.setAdapter(new FragmentTabAdapter2(getChildFragmentManager(), pages));
        // position is 0 for a single image, otherwise the index given to newInstance.
        binding.viewPager.setCurrentItem(position);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The counter is only updated when there is more than one image; with position 1
                // of 5 it shows "2/5".
                if (getImageUrls(ImagePreviewFragment.this).size() > 1)
                    getBinding(ImagePreviewFragment.this).tvCount.setText(String.format(Locale.CHINA, "%d/%d", position + 1, getImageUrls(ImagePreviewFragment.this).size()));

            }
        });
        // Sets the counter for the first page shown, since onPageSelected does not fire for the
        // initial setCurrentItem.
        if (imageUrls.size() > 1)
            binding.tvCount.setText(String.format(Locale.CHINESE, "%d/%d", position + 1, imageUrls.size()));
    }

    public static PhotoPagerBinding getBinding(ImagePreviewFragment imagePreviewFragment) {
        return imagePreviewFragment.binding;
    }

    public static ArrayList getImageUrls(ImagePreviewFragment imagePreviewFragment) {
        return imagePreviewFragment.imageUrls;
    }
}
