package xyz.alvomex.wuster.fragments.school;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.warkiz.tickseekbar.TickSeekBar;

import app.binding.BlurSettingsBinding;
import app.input.KeyDownListener;
import app.support.GlideImageLoader;
import app.support.ImageUtils;
import support.ScreenUtil;
import app.ui.DialogUtils;

import h4.a_2;

import j4.q_2;

import java.util.List;

import k7.e_2;

import q8.m_2;

import qa.c_2;

import s4.d_2;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Skin;
import xyz.alvomex.wuster.fragments.ChildFragment;

import z4.h_2;
import z4.i_2;

/**
 * Edits the schedule skin on a live preview. Control changes go into the in-memory skin and are
 * written to the database only when the user confirms saving on exit.
 */
public class SkinFragment extends ChildFragment implements KeyDownListener {

    public BlurSettingsBinding binding;
    public Skin skin;
    public int headerTranslationY;
    public Drawable backgroundDrawable;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_skin;
    }

    private void onRestoreDefaultClicked(View v) {
        showRestoreDialog();
    }

    private void onScaleSwitchChanged(CompoundButton button, boolean isChecked) {
        updateScaleVisibility();
    }

    private void onScaleToggleClicked(View v) {
        binding.scaleSwitch.Y(!binding.scaleSwitch.getSwitchIsChecked());
    }

    private void onBlurSwitchChanged(CompoundButton button, boolean isChecked) {
        updateBlurVisibility();
        applyBackground();
    }

    private void onBlurToggleClicked(View v) {
        binding.blurSwitch.Y(!binding.blurSwitch.getSwitchIsChecked());
    }

    private void onFullScreenToggleClicked(View v) {
        binding.fullSwitch.Y(!binding.fullSwitch.getSwitchIsChecked());
    }

    private void onFullScreenSwitchChanged(CompoundButton button, boolean isChecked) {
        applyBackground();
    }

    private void onFullScreenSwitchRefreshed(CompoundButton button, boolean isChecked) {
        applyBackground();
    }

    /**
     * Clearing the cached drawable makes the blur seek bar fall back to the built-in background.
     * The switch changes below run their listeners, which rebuild the preview from the new default
     * skin.
     */
    private boolean onRestoreDefaultConfirmed(e_2 dialog, View v) {
        backgroundDrawable = null;
        skin = Skin.getDefaultSkin();
        binding.blurSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isBlur());
        binding.fullSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isFullScreen());
        binding.scaleSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isScale());
        binding.scaleTimeSeekBar.setProgress(skin.getScheduleSkinMode().getScaleTimeMs());
        // scaleMax is a multiplier and the seek bar works in hundredths, so 1.5 becomes 150.
        binding.scaleSeekBar.setProgress(skin.getScheduleSkinMode().getScaleMax() * 100);
        binding.blurSeekBar.setProgress(skin.getScheduleSkinMode().getBlurRadius());
        return false;
    }

    /**
     * Leaving drops the edits: hasChanges only changed the in-memory skin, and nothing is saved
     * here.
     */
    private boolean onExitCancelled(e_2 dialog, View v) {
        Y1().onBackPressed();
        return false;
    }

    /**
     * This saves the skin as filled in by the hasChanges call that opened this dialog.
     */
    private boolean onSaveConfirmed(e_2 dialog, View v) {
        saveSkin();
        getHostFragmentManager().Z0();
        return false;
    }

    /**
     * This copies the current control values into the skin before comparing, so it changes the
     * skin. The save path relies on that: saveSkin stores whatever the last call here wrote. The
     * seek bar stores scale times 100, so a progress of 125 becomes a scaleMax of 1.25. With no
     * stored skin, the default skin is the baseline, so an untouched default does not count as a
     * change.
     */
    public final boolean hasChanges() {
        skin.getScheduleSkinMode()
                .blur(binding.blurSwitch.getSwitchIsChecked())
                .fullScreen(binding.fullSwitch.getSwitchIsChecked())
                .blurRadius(binding.blurSeekBar.getProgress())
                .scale(binding.scaleSwitch.getSwitchIsChecked())
                .scaleMax(binding.scaleSeekBar.getProgressFloat() / 100)
                .scaleTimeMs(binding.scaleTimeSeekBar.getProgress());
        Skin beforeSkin = App.database.skinDao().getSkin();
        if (beforeSkin == null) beforeSkin = Skin.getDefaultSkin();
        return !skin.equals(beforeSkin);
    }

    /**
     * In full screen the preview starts at the top behind a transparent header. Otherwise it is
     * moved down by headerTranslationY under the gradient header.
     */
    public final void updateHeaderStyle() {
        if (binding.blurSwitch.getSwitchIsChecked()) {
            ImageUtils.applyBlurToView(binding.previewImage, binding.blurSeekBar.getProgress());
        }
        if (binding.fullSwitch.getSwitchIsChecked()) {
            binding.previewImage.setTranslationY(0F);
            binding.headerImage.setBackgroundResource(R.color.schedule_header_transparent);
        } else {
            binding.previewImage.setTranslationY(headerTranslationY);
            binding.headerImage.setBackgroundResource(R.drawable.gradient_bg);
        }
    }

    /**
     * Type 0 uses the built-in image and type 1 loads scheduleSkinArg. Any other type leaves the
     * preview unchanged.
     */
    public final void applyBackground() {
        switch (skin.getScheduleSkinMode().getType()) {
            case 0:
                binding.previewImage.setImageResource(R.drawable.table_bg);
                updateHeaderStyle();
                break;
            case 1:
                i_2 options = new i_2().c().h(R.drawable.table_bg);
                Glide.with(SkinFragment.this)
                        .load(skin.getScheduleSkinArg())
                        .a(options)
                        .t0(new h_2<Drawable>() {
                            @Override
                            public boolean e(q_2 exception, Object model, a5.i_2<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean a(Drawable resource, Object model, a5.i_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                                // The loaded drawable is cached so the blur seek bar can re-blur
                                // it without loading the image again.
                                backgroundDrawable = resource;
                                binding.previewImage.setImageDrawable(resource);
                                updateHeaderStyle();
                                return true;
                            }
                        })
                        .B0(d_2.h(800))
                        .into(binding.previewImage);
                break;
        }
    }

    public final void saveSkin() {
        // Every save uses id 1, so the skin is always kept under that one fixed id.
        skin.setId(1);
        App.database.skinDao().saveSkin(skin);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void initView() {
        setTitleText("个性换肤");
        binding = BlurSettingsBinding.bind(Z());

        skin = App.database.skinDao().getSkin();
        if (skin == null) skin = Skin.getDefaultSkin();
        System.out.println(skin.getScheduleSkinMode().toString());

        headerTranslationY = (int) ScreenUtil.dpToPx(Y1(), 22);

        binding.blurSeekBar.setProgress(skin.getScheduleSkinMode().getBlurRadius());
        binding.fullSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isFullScreen());
        binding.blurSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isBlur());
        updateBlurVisibility();

        // This runs after the saved switch states are set and before their listeners are attached,
        // so setting those states does not trigger extra redraws.
        applyBackground();
        binding.blurSwitch.getSwitch().setOnCheckedChangeListener(this::onBlurSwitchChanged);
        binding.fullSwitch.getSwitch().setOnCheckedChangeListener(this::onFullScreenSwitchChanged);
        binding.fullSwitch.getSwitch().setOnCheckedChangeListener(this::onFullScreenSwitchRefreshed);

        binding.scaleSeekBar.setOnSeekChangeListener(new c_2() {
            @Override
            public void c(qa.e_2 seekParams) {
                // A progress of 150 shows "1.50倍" and scales the preview to 1.5 times its size.
                float scale = seekParams.c / 100F;
                binding.scaleMaxText.V(String.format("%.2f倍", scale));
                binding.previewImage.setScaleX(scale);
                binding.previewImage.setScaleY(scale);
            }

            @Override
            public void a(TickSeekBar seekBar) {

            }

            @Override
            public void b(TickSeekBar seekBar) {

            }
        });
        binding.scaleTimeSeekBar.setOnSeekChangeListener(new c_2() {
            @Override
            public void c(qa.e_2 seekParams) {
                binding.scaleTimeText.V(String.format("%dms", seekParams.b));
            }

            @Override
            public void a(TickSeekBar seekBar) {

            }

            @Override
            public void b(TickSeekBar seekBar) {

            }
        });
        updateScaleVisibility();
        // The listener is attached before the saved state is set. If that state differs from the
        // current one, updateScaleVisibility runs again.
        binding.scaleSwitch.getSwitch().setOnCheckedChangeListener(this::onScaleSwitchChanged);
        binding.scaleSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isScale());
        binding.selectButton.setOnClickListener(this::onPickImageClicked);
        binding.defaultButton.setOnClickListener(this::onRestoreDefaultClicked);
        binding.blurSeekBar.setOnSeekChangeListener(new c_2() {
            @Override
            public void c(qa.e_2 seekParams) {
                // Moving the slider does nothing while blur is off.
                if (!binding.blurSwitch.getSwitchIsChecked()) return;
                // When there is no custom image, or its drawable has not loaded yet, the built-in
                // background is blurred in place.
                if (skin.getScheduleSkinMode().getType() == 0 || backgroundDrawable == null) {
                    binding.previewImage.setImageResource(R.drawable.table_bg);
                    ImageUtils.applyBlurToView(binding.previewImage, binding.blurSeekBar.getProgress());
                } else {
                    // mutate() keeps the blur from changing drawables that share state with this
                    // one.
                    ImageUtils.applyBlur(binding.previewImage, backgroundDrawable.mutate(), seekParams.b);
                }
            }

            @Override
            public void a(TickSeekBar seekBar) {

            }

            @Override
            public void b(TickSeekBar seekBar) {

            }
        });
        binding.scaleSeekBar.setProgress(skin.getScheduleSkinMode().getScaleMax() * 100);
        binding.scaleTimeSeekBar.setProgress(skin.getScheduleSkinMode().getScaleTimeMs());
        binding.blurSwitch.setOnClickListener(this::onBlurToggleClicked);
        binding.fullSwitch.setOnClickListener(this::onFullScreenToggleClicked);
        binding.scaleSwitch.setOnClickListener(this::onScaleToggleClicked);
    }

    private void onPickImageClicked(View v) {
        openImagePicker();
    }

    public final void openImagePicker() {
        PictureSelector.create(SkinFragment.this)
                .openGallery(j8.a_2.w())
                .isEnableCrop(true)
                .withAspectRatio(ScreenUtil.getScreenWidth(Y1()), ScreenUtil.getScreenHeight(Y1()))
                .selectionMode(1)
                .isPreviewImage(false)
                .isCompress(true)
                .compressQuality(100)
                .minimumCompressSize(1000)
                .hideBottomControls(false)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new m_2<LocalMedia>() {
                    @Override
                    public void b(List<LocalMedia> result) {
                        // Only the first pick is used, which matches single selection mode. An
                        // empty result leaves the skin unchanged.
                        if (result.size() == 0) return;
                        LocalMedia localMedia = result.get(0);
                        // Both checks on the picked item must pass, or the pick is ignored.
                        if (!localMedia.U()) return;
                        if (!localMedia.T()) return;
                        // Switching to type 1 only affects the preview until the skin is saved.
                        skin.getScheduleSkinMode().type(1);
                        skin.setScheduleSkinArg(localMedia.g());
                        applyBackground();
                    }

                    @Override
                    public void a() {
                    }
                });
    }

    public final void updateScaleVisibility() {
        if (binding.scaleSwitch.getSwitchIsChecked()) {
            binding.previewImage.setScaleY(binding.scaleSeekBar.getProgressFloat() / 100);
            binding.previewImage.setScaleX(binding.scaleSeekBar.getProgressFloat() / 100);
            binding.scaleMaxText.setVisibility(View.VISIBLE);
            binding.scaleTimeText.setVisibility(View.VISIBLE);
            binding.scaleTimeSeekBar.setVisibility(View.VISIBLE);
            binding.scaleSeekBar.setVisibility(View.VISIBLE);
        } else {
            binding.previewImage.setScaleY(1);
            binding.previewImage.setScaleX(1);
            binding.scaleMaxText.setVisibility(View.GONE);
            binding.scaleTimeText.setVisibility(View.GONE);
            binding.scaleTimeSeekBar.setVisibility(View.GONE);
            binding.scaleSeekBar.setVisibility(View.GONE);
        }
    }

    public final void updateBlurVisibility() {
        if (binding.blurSwitch.getSwitchIsChecked()) {
            binding.blurProgressText.setVisibility(View.VISIBLE);
            binding.blurSeekBar.setVisibility(View.VISIBLE);
        } else {
            binding.blurProgressText.setVisibility(View.GONE);
            binding.blurSeekBar.setVisibility(View.GONE);
        }
    }

    public final void showRestoreDialog() {
        DialogUtils.createConfirmDialog("恢复默认皮肤", "当前已设置的参数将被重置为默认参数(包括已经选择的图片)，确认要恢复默认皮肤吗？", this::onRestoreDefaultConfirmed);
    }

    public final void showSaveDialog() {
        e_2.D1("保存更改", "退出前要保存您刚才设置的皮肤吗？", "保存", "离开")
                .w1(this::onSaveConfirmed)
                .r1(this::onExitCancelled);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (hasChanges()) {
            System.out.println("changed");
            showSaveDialog();
            return true;
        }
        return false;
    }

    @Override
    public boolean isBackHandled() {
        if (hasChanges()) {
            showSaveDialog();
            return true;
        }
        return super.isBackHandled();
    }
}
