/*
 * Lets the user edit the schedule background skin on a live preview and save it to the local
 * database. initView loads the stored skin, or the default one, puts its mode values into the
 * switches and seek bars, draws the preview with applyBackground, and then attaches listeners so
 * later edits redraw, blur or scale the preview. Every handler shares the skin field: picking an
 * image and restoring the default replace its content, hasChanges copies the controls back into
 * it, and saveSkin writes it. Back presses and key events compare it with the stored skin and
 * offer a save dialog before leaving.
 */
package xyz.alvomex.wuster.fragments.school;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import app.binding.BlurSettingsBinding;
import app.input.KeyDownListener;
import app.support.GlideImageLoader;
import app.support.ImageUtils;
import app.support.DisplayUtils;
import app.ui.DialogUtils;

import java.util.List;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Skin;
import xyz.alvomex.wuster.fragments.ChildFragment;


public class SkinFragment extends ChildFragment implements KeyDownListener {

    public BlurSettingsBinding binding;
    /**
     * Skin being edited. It starts as the stored skin and is changed in place until saveSkin
     * writes it.
     */
    public Skin skin;
    /**
     * Downward shift of the preview in pixels while full screen is off, computed in initView from
     * 22dp.
     */
    public int headerTranslationY;
    /**
     * Drawable from the last successful load of a picked image. The blur bar blurs it directly,
     * and while it is null the built-in table background is blurred instead.
     */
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
        binding.switchScale.setSwitchIsChecked(!binding.switchScale.getSwitchIsChecked());
    }

    /**
     * Shows or hides the blur controls first, then redraws so the blur is added to or dropped from
     * the preview.
     */
    private void onBlurSwitchChanged(CompoundButton button, boolean isChecked) {
        updateBlurVisibility();
        applyBackground();
    }

    private void onBlurToggleClicked(View v) {
        binding.switchBlur.setSwitchIsChecked(!binding.switchBlur.getSwitchIsChecked());
    }

    private void onFullScreenToggleClicked(View v) {
        binding.switchFull.setSwitchIsChecked(!binding.switchFull.getSwitchIsChecked());
    }

    private void onFullScreenSwitchChanged(CompoundButton button, boolean isChecked) {
        applyBackground();
    }

    private void onFullScreenSwitchRefreshed(CompoundButton button, boolean isChecked) {
        applyBackground();
    }

    /**
     * Clearing the cached drawable makes the blur seek bar fall back to the built-in background.
     * The switch changes below run their listeners, and applyBackground then rebuilds the preview
     * from the new default skin also when no switch changed.
     */
    private boolean onRestoreDefaultConfirmed(MessageDialog dialog, View v) {
        backgroundDrawable = null;
        skin = Skin.getDefaultSkin();
        binding.switchBlur.getSwitch().setChecked(skin.getScheduleSkinMode().isBlur());
        binding.switchFull.getSwitch().setChecked(skin.getScheduleSkinMode().isFullScreen());
        binding.switchScale.getSwitch().setChecked(skin.getScheduleSkinMode().isScale());
        binding.seekBarScaleTime.setProgress(skin.getScheduleSkinMode().getScaleTimeMs());
        binding.seekBarScale.setProgress(skin.getScheduleSkinMode().getScaleMax() * 100);
        binding.seekBarBlur.setProgress(skin.getScheduleSkinMode().getBlurRadius());
        applyBackground();
        return false;
    }

    private boolean onExitCancelled(MessageDialog dialog, View v) {
        requireActivity().onBackPressed();
        return false;
    }

    private boolean onSaveConfirmed(MessageDialog dialog, View v) {
        saveSkin();
        getActivityFragmentManager().popBackStack();
        return false;
    }

    /**
     * Writes the current switch and seek bar values into the edited skin's mode, so the skin field
     * matches the screen after this call, then compares it with the stored skin, or with the
     * default when none is stored. The scale bar holds a percentage, so a progress of 150 is
     * stored as a factor of 1.5.
     */
    public final boolean hasChanges() {
        skin.getScheduleSkinMode()
                .blur(binding.switchBlur.getSwitchIsChecked())
                .fullScreen(binding.switchFull.getSwitchIsChecked())
                .blurRadius(binding.seekBarBlur.getProgress())
                .scale(binding.switchScale.getSwitchIsChecked())
                .scaleMax(binding.seekBarScale.getProgressFloat() / 100)
                .scaleTimeMs(binding.seekBarScaleTime.getProgress());
        Skin beforeSkin = App.database.skinDao().getSkin();
        if (beforeSkin == null) beforeSkin = Skin.getDefaultSkin();
        return !skin.equals(beforeSkin);
    }

    /**
     * Blur is applied only while the blur switch is on, with the blur bar's progress as the
     * radius. Full screen keeps the preview at the top under a transparent header; otherwise the
     * preview is moved down by headerTranslationY and the header gets the gradient.
     */
    public final void updateHeaderStyle() {
        if (binding.switchBlur.getSwitchIsChecked()) {
            ImageUtils.applyBlurToView(binding.ivPreview, binding.seekBarBlur.getProgress());
        }
        if (binding.switchFull.getSwitchIsChecked()) {
            binding.ivPreview.setTranslationY(0F);
            binding.ivHeader.setBackgroundResource(R.color.schedule_header_transparent);
        } else {
            binding.ivPreview.setTranslationY(headerTranslationY);
            binding.ivHeader.setBackgroundResource(R.drawable.gradient_bg);
        }
    }

    /**
     * Type 0 shows the built-in table background, type 1 loads the image path held in the skin
     * argument with Glide, and any other type leaves the preview as it is. Both branches end in
     * updateHeaderStyle, for type 1 only once the image is ready.
     */
    public final void applyBackground() {
        switch (skin.getScheduleSkinMode().getType()) {
            case 0:
                binding.ivPreview.setImageResource(R.drawable.table_bg);
                updateHeaderStyle();
                break;
            case 1:
                // The built-in background stays as the placeholder until the picked image arrives.
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.table_bg);
                Glide.with(SkinFragment.this)
                        .load(skin.getScheduleSkinArg())
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Caching the drawable here is what lets the blur bar re-blur the
                                // picked image later. Returning true tells Glide the listener has
                                // set the image, so Glide does not deliver it to the target.
                                backgroundDrawable = resource;
                                binding.ivPreview.setImageDrawable(resource);
                                updateHeaderStyle();
                                return true;
                            }
                        })
                        .transition(DrawableTransitionOptions.withCrossFade(800))
                        .into(binding.ivPreview);
                break;
        }
    }

    /**
     * Id 1 is set before each save, so every save goes to the same id.
     */
    public final void saveSkin() {
        skin.setId(1);
        App.database.skinDao().saveSkin(skin);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void initView() {
        setTitleText("个性换肤");
        binding = BlurSettingsBinding.bind(getView());

        // With nothing stored, editing starts from the default skin.
        skin = App.database.skinDao().getSkin();
        if (skin == null) skin = Skin.getDefaultSkin();
        System.out.println(skin.getScheduleSkinMode().toString());

        // 22dp converted to pixels for the current screen density.
        headerTranslationY = (int) DisplayUtils.dp2px(requireContext(), 22);

        // These values are set before their listeners are attached below, so setting them triggers
        // no redraw; applyBackground then draws the preview once.
        binding.seekBarBlur.setProgress(skin.getScheduleSkinMode().getBlurRadius());
        binding.switchFull.getSwitch().setChecked(skin.getScheduleSkinMode().isFullScreen());
        binding.switchBlur.getSwitch().setChecked(skin.getScheduleSkinMode().isBlur());
        updateBlurVisibility();

        applyBackground();
        binding.switchBlur.getSwitch().setOnCheckedChangeListener(this::onBlurSwitchChanged);
        binding.switchFull.getSwitch().setOnCheckedChangeListener(this::onFullScreenSwitchChanged);
        binding.switchFull.getSwitch().setOnCheckedChangeListener(this::onFullScreenSwitchRefreshed);

        binding.seekBarScale.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress is a percentage: a progress of 125 shows as 1.25倍 and scales the
                // preview by 1.25 on both axes.
                float scale = seekParams.progressFloat / 100F;
                binding.tvScaleMax.setRightString(String.format("%.2f倍", scale));
                binding.ivPreview.setScaleX(scale);
                binding.ivPreview.setScaleY(scale);
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });
        binding.seekBarScaleTime.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                binding.tvScaleTime.setRightString(String.format("%dms", seekParams.progress));
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });
        updateScaleVisibility();
        // The listener is attached before the stored value is set, so a stored value that differs
        // from the switch's current state runs updateScaleVisibility again.
        binding.switchScale.getSwitch().setOnCheckedChangeListener(this::onScaleSwitchChanged);
        binding.switchScale.getSwitch().setChecked(skin.getScheduleSkinMode().isScale());
        binding.btnSelect.setOnClickListener(this::onPickImageClicked);
        binding.btnDefault.setOnClickListener(this::onRestoreDefaultClicked);
        binding.seekBarBlur.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dragging has no effect while blur is off.
                if (!binding.switchBlur.getSwitchIsChecked()) return;
                // Type 0, or a picked image that has not loaded yet, blurs the built-in
                // background. Otherwise the cached picked image is blurred, mutated so the change
                // does not reach other drawables that share its state.
                if (skin.getScheduleSkinMode().getType() == 0 || backgroundDrawable == null) {
                    binding.ivPreview.setImageResource(R.drawable.table_bg);
                    ImageUtils.applyBlurToView(binding.ivPreview, binding.seekBarBlur.getProgress());
                } else {
                    ImageUtils.applyBlur(binding.ivPreview, backgroundDrawable.mutate(), seekParams.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });
        // The stored scale factor is shown as a percentage, so a factor of 1.2 becomes a progress
        // of about 120.
        binding.seekBarScale.setProgress(skin.getScheduleSkinMode().getScaleMax() * 100);
        binding.seekBarScaleTime.setProgress(skin.getScheduleSkinMode().getScaleTimeMs());
        // Clicking a switch's row view flips that switch's checked state.
        binding.switchBlur.setOnClickListener(this::onBlurToggleClicked);
        binding.switchFull.setOnClickListener(this::onFullScreenToggleClicked);
        binding.switchScale.setOnClickListener(this::onScaleToggleClicked);
    }

    private void onPickImageClicked(View v) {
        openImagePicker();
    }

    /**
     * Opens the gallery for one image, cropped to the screen's width-to-height ratio and
     * compressed. The result only changes the edited skin and the preview; nothing is stored until
     * saveSkin runs.
     */
    public final void openImagePicker() {
        PictureSelector.create(SkinFragment.this)
                .openGallery(PictureMimeType.ofImage())
                .isEnableCrop(true)
                .withAspectRatio(DisplayUtils.getScreenWidth(requireContext()), DisplayUtils.getScreenHeight(requireContext()))
                .selectionMode(1)
                .isPreviewImage(false)
                .isCompress(true)
                .compressQuality(100)
                .minimumCompressSize(1000)
                .hideBottomControls(false)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result leaves the skin unchanged.
                        if (result.size() == 0) return;
                        LocalMedia localMedia = result.get(0);
                        // The picked item must be cropped, or the pick is ignored.
                        if (!localMedia.isCut()) return;
                        // A compressed file is preferred over the plain crop output.
                        String path = localMedia.isCompressed() ? localMedia.getCompressPath() : localMedia.getCutPath();
                        // Switching the skin to type 1 makes applyBackground load this path.
                        skin.getScheduleSkinMode().type(1);
                        skin.setScheduleSkinArg(path);
                        applyBackground();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * With scaling on, the preview is scaled by the scale bar's percentage and all four scale
     * controls are shown; with it off, the preview returns to its natural size and the controls
     * are hidden.
     */
    public final void updateScaleVisibility() {
        if (binding.switchScale.getSwitchIsChecked()) {
            binding.ivPreview.setScaleY(binding.seekBarScale.getProgressFloat() / 100);
            binding.ivPreview.setScaleX(binding.seekBarScale.getProgressFloat() / 100);
            binding.tvScaleMax.setVisibility(View.VISIBLE);
            binding.tvScaleTime.setVisibility(View.VISIBLE);
            binding.seekBarScaleTime.setVisibility(View.VISIBLE);
            binding.seekBarScale.setVisibility(View.VISIBLE);
        } else {
            binding.ivPreview.setScaleY(1);
            binding.ivPreview.setScaleX(1);
            binding.tvScaleMax.setVisibility(View.GONE);
            binding.tvScaleTime.setVisibility(View.GONE);
            binding.seekBarScaleTime.setVisibility(View.GONE);
            binding.seekBarScale.setVisibility(View.GONE);
        }
    }

    public final void updateBlurVisibility() {
        if (binding.switchBlur.getSwitchIsChecked()) {
            binding.tvBlurProgress.setVisibility(View.VISIBLE);
            binding.seekBarBlur.setVisibility(View.VISIBLE);
        } else {
            binding.tvBlurProgress.setVisibility(View.GONE);
            binding.seekBarBlur.setVisibility(View.GONE);
        }
    }

    /**
     * Confirming runs onRestoreDefaultConfirmed, which resets the controls and the preview.
     */
    public final void showRestoreDialog() {
        DialogUtils.createConfirmDialog("恢复默认皮肤", "当前已设置的参数将被重置为默认参数(包括已经选择的图片)，确认要恢复默认皮肤吗？", this::onRestoreDefaultConfirmed);
    }

    /**
     * Save stores the skin and pops the fragment; leave goes back without saving.
     */
    public final void showSaveDialog() {
        MessageDialog.show("保存更改", "退出前要保存您刚才设置的皮肤吗？", "保存", "离开")
                .setOkButton(this::onSaveConfirmed)
                .setCancelButton(this::onExitCancelled);
    }

    /**
     * Returns true, consuming the event, only when there are unsaved changes, after showing the
     * save dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (hasChanges()) {
            System.out.println("changed");
            showSaveDialog();
            return true;
        }
        return false;
    }

    /**
     * Without unsaved changes, the decision is left to the parent class.
     */
    @Override
    public boolean isBackHandled() {
        if (hasChanges()) {
            showSaveDialog();
            return true;
        }
        return super.isBackHandled();
    }
}
