/*
 * Shows one school photo full screen with its author, description and source, scaling and fading
 * it in on open and out on close. initView binds the views, starts the entrance animation and
 * loads the photo from the info argument. Tapping the photo or pressing any key calls close. The
 * isClosing flag lets only the first call run the exit animation, which pops the back stack at its
 * end.
 */
package xyz.alvomex.wuster.fragments;

import android.animation.ValueAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.kongzue.dialogx.dialogs.MessageDialog;
import app.binding.FragmentSchoolPhotoBinding;
import app.input.KeyDownListener;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.SchoolImageInfo;

public class SchoolPhotoFragment extends ChildFragment implements KeyDownListener {
    public FragmentSchoolPhotoBinding binding;
    //页面是否正在关闭
    public boolean isClosing = false;

    private void onCopyrightClick(View view){
        MessageDialog.show(getString(R.string.copyright_statement), getString(R.string.image_copyright_statement_content));
    }

    private void onImageClick(View view){
        close();
    }

    @Override
    public void initView() {
        binding = FragmentSchoolPhotoBinding.bind(getView());
        // Started before the argument check, so the view animates in even when there is no info to
        // show.
        animateIn();
        if (getArguments() == null){
            return;
        }
        // The info argument must hold a serializable SchoolImageInfo.
        SchoolImageInfo image = (SchoolImageInfo) getArguments().getSerializable("info");
        binding.authorView.setText(getString(R.string.author_, image.getAuthor()));
        binding.descriptionView.setText(image.getDescription());
        binding.sourceView.setText(getString(R.string.source_, image.getSource()));
        // Glide shows the placeholder drawable until the photo at the image URL loads.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.picture_image_placeholder);
        Glide.with(this)
                .load(image.getUrl())
                .apply(options)
                .into(binding.photoView);
        // Allows zooming the photo up to ten times its fitted size.
        binding.photoView.setMaximumScale(10);
        binding.sourceView.setOnClickListener(this::onCopyrightClick);
        binding.photoView.setOnClickListener(this::onImageClick);
    }

    /**
     * 关闭该Fragment（带淡出动画）
     */
    public void close(){
        if (isClosing){
            return;
        }
        isClosing = true;
        // Fades and shrinks the photo from 1 to 0 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(this::onCloseAnimationUpdate);
        animator.setDuration(300);
        animator.start();
    }

    private void onCloseAnimationUpdate(ValueAnimator n){
        // Frames arriving after the fragment is detached or its views are gone are ignored.
        if (getContext() == null || binding == null || binding.photoView == null){
            return;
        }
        float value = (float) n.getAnimatedValue();
        binding.getRoot().setAlpha(value);
        binding.photoView.setScaleX(value);
        binding.photoView.setScaleY(value);
        // The final frame reports exactly 0, and only then is the back stack popped, once the
        // photo has fully faded out.
        if (value == 0){
            getParentFragmentManager().popBackStack();
        }
    }

    //入场动画
    public final void animateIn(){
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(this::onOpenAnimationUpdate);
        // OvershootInterpolator with tension 1 makes the value run slightly past 1 before
        // settling, so the photo briefly grows beyond full size.
        animator.setDuration(500).setInterpolator(new OvershootInterpolator(1));
        animator.start();
    }

    //动画每一帧回调
    private void onOpenAnimationUpdate(ValueAnimator n){
        if (binding == null || binding.photoView == null){
            return;
        }
        float value = (float) n.getAnimatedValue();
        binding.getRoot().setAlpha(value);
        binding.photoView.setScaleX(value);
        binding.photoView.setScaleY(value);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not just back, closes the viewer, and returning true marks the key as
        // handled.
        close();
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_school_photo;
    }
}
