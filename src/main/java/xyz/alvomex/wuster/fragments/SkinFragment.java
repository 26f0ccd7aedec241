/*
 * Lets the user edit the schedule background skin, which is either the built-in image or a picture
 * picked from the gallery, with optional blur, full-screen placement and a scale effect, all
 * previewed live in the background view. initView loads the stored Skin, or the default when none
 * is stored, and pushes its mode values into the switches and seek bars. It then wires listeners
 * that rerun loadBackgroundImage, updateBlurVisibility and updateScaleState. The Skin object and
 * the cached skinDrawable are shared state. Switch and bar values are copied back into the Skin
 * only in hasUnsavedChanges, which compares it with the stored record and raises a save-or-leave
 * dialog on back navigation.
 */
package xyz.alvomex.wuster.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.warkiz.tickseekbar.TickSeekBar;

import e.d.a.b_2;
import e.d.a.n.o.q;
import e.d.a.n.q.f.c_2;
import e.d.a.r.g_2;
import e.d.a.r.h_2;
import e.d.a.r.l.i_2;
import e.o.a.j.a;
import e.q.a.a.u0.j_2;

import java.util.List;

import wuster.app.common.databinding.FragmentSkinBinding;
import wuster.app.common.dialog.DialogUtils;
import wuster.app.common.dialog.MessageDialogs;
import wuster.app.common.listener.OnKeyDownHandler;
import wuster.app.common.util.BlurUtils;
import wuster.app.common.util.PictureEngine;
import wuster.app.common.util.ScreenUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.Skin;

public class SkinFragment extends ChildFragment implements OnKeyDownHandler {

    public FragmentSkinBinding skinBinding;
    /**
     * Working copy being edited. It is replaced by the default in resetSkinSettings and stored
     * under id 1 by saveSkin.
     */
    public Skin skin;
    /**
     * Last image delivered by the loader for a picked image. It is null until such a load succeeds
     * and again after a reset; while null, blur radius changes fall back to the built-in image.
     */
    public Drawable skinDrawable;
    /**
     * Downward shift in pixels applied to the background when full-screen is off, derived from
     * 22dp; on a screen with density 3 that is 66 px.
     */
    public int translationOffset;

    @Override
    @SuppressLint("DefaultLocale")
    public void initView() {
        setTitle("个性换肤");
        skinBinding = FragmentSkinBinding.bind(O());
        // Reads the stored skin record, which is null when nothing has been saved yet, hence the
        // default fallback.
        skin = App.db.skinDao().get();
        if (skin == null) {
            skin = Skin.getDefaultSkin();
        }
        System.out.println(skin.getScheduleSkinMode().toString());
        translationOffset = (int) ScreenUtils.dpToPx(getMainActivity(), 22.0F);
        // The blur and full-screen switches are set before their change listeners are attached
        // further down, so these setChecked calls trigger no reloads. The explicit calls below do
        // that work once.
        skinBinding.blurRadiusBar.setProgress(skin.getScheduleSkinMode().getBlurRadius());
        skinBinding.fullScreenSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isFullScreen());
        skinBinding.blurSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isBlur());
        updateBlurVisibility();
        loadBackgroundImage();
        skinBinding.blurSwitch.getSwitch().setOnCheckedChangeListener(this::onBlurSwitchChanged);
        skinBinding.fullScreenSwitch.getSwitch().setOnCheckedChangeListener(this::onFullScreenChanged);
        skinBinding.fullScreenSwitch.getSwitch().setOnCheckedChangeListener(this::onFullScreenUpdated);
        skinBinding.scaleMaxBar.setOnSeekChangeListener(new e.a0.a.c_2() {
            @Override
            public void a(TickSeekBar tickSeekBar) {

            }

            @Override
            public void b(TickSeekBar tickSeekBar) {

            }

            @Override
            public void c(e.a0.a.e_2 seekParams) {
                // Maps the bar value to a zoom factor. A value of 150 gives 1.5, labelled "1.50倍",
                // and it is applied to both axes so the preview zooms evenly.
                float scale = seekParams.c / 100.0f;
                skinBinding.scaleMaxText.U(String.format("%.2f倍", scale));
                skinBinding.background.setScaleX(scale);
                skinBinding.background.setScaleY(scale);
            }
        });
        skinBinding.scaleTimeBar.setOnSeekChangeListener(new e.a0.a.c_2() {
            @Override
            public void a(TickSeekBar tickSeekBar) {

            }

            @Override
            public void b(TickSeekBar tickSeekBar) {

            }

            @Override
            public void c(e.a0.a.e_2 seekParams) {
                skinBinding.scaleTimeText.U(String.format("%dms", seekParams.b));
            }
        });
        // Runs before the scale switch is set from the skin, so it first reflects the switch's
        // layout state. The listener is attached before setChecked, so the following setChecked
        // reaches updateScaleState again through onScaleSwitchChanged.
        updateScaleState();
        skinBinding.scaleSwitch.getSwitch().setOnCheckedChangeListener(this::onScaleSwitchChanged);
        skinBinding.scaleSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isScale());
        skinBinding.pickImageButton.setOnClickListener(this::onPickImageClicked);
        skinBinding.restoreButton.setOnClickListener(this::onRestoreDefaultClicked);
        skinBinding.blurRadiusBar.setOnSeekChangeListener(new e.a0.a.c_2() {
            @Override
            public void a(TickSeekBar tickSeekBar) {

            }

            @Override
            public void b(TickSeekBar tickSeekBar) {

            }

            @Override
            public void c(e.a0.a.e_2 seekParams) {
                // Radius changes are ignored while blur is off, matching the hidden radius bar.
                if (!skinBinding.blurSwitch.getSwitchIsChecked()) {
                    return;
                }
                // Type 0, or no cached drawable, means the built-in image is shown. It is loaded
                // again before blurring so the blur is applied to the plain image.
                if (skin.getScheduleSkinMode().getType() == 0 ||
                        skinDrawable == null) {
                    skinBinding.background.setImageResource(R.drawable.table_bg);
                    BlurUtils.blurImageView(skinBinding.background, skinBinding.blurRadiusBar.getProgress());
                } else {
                    // mutate gives the drawable its own state, so blurring the preview does not
                    // change other users of the same cached drawable.
                    BlurUtils.blurDrawable(skinBinding.background, skinDrawable.mutate(), seekParams.b);
                }
            }
        });
        // The stored scaleMax is a factor, so it is multiplied by 100 to match the bar scale the
        // listener divides back down; 1.2 becomes 120.
        skinBinding.scaleMaxBar.setProgress(skin.getScheduleSkinMode().getScaleMax() * 100);
        skinBinding.scaleTimeBar.setProgress(skin.getScheduleSkinMode().getScaleTimeMs());
        skinBinding.blurSwitch.setOnClickListener(this::toggleBlur);
        skinBinding.fullScreenSwitch.setOnClickListener(this::toggleFullScreen);
        skinBinding.scaleSwitch.setOnClickListener(this::toggleScale);
    }

    private void onBlurSwitchChanged(CompoundButton button, boolean checked) {
        updateBlurVisibility();
        loadBackgroundImage();
    }

    private void onFullScreenChanged(CompoundButton button, boolean checked) {
        loadBackgroundImage();
    }

    private void onFullScreenUpdated(CompoundButton button, boolean checked) {
        loadBackgroundImage();
    }

    private void onScaleSwitchChanged(CompoundButton button, boolean checked) {
        updateScaleState();
    }

    private void onPickImageClicked(View view) {
        pickBackgroundImage();
    }

    private void onRestoreDefaultClicked(View view) {
        showRestoreDialog();
    }

    private void toggleBlur(View view) {
        skinBinding.blurSwitch.X(!skinBinding.blurSwitch.getSwitchIsChecked());
    }

    private void toggleFullScreen(View view) {
        skinBinding.fullScreenSwitch.X(!skinBinding.fullScreenSwitch.getSwitchIsChecked());
    }

    private void toggleScale(View view) {
        skinBinding.scaleSwitch.X(!skinBinding.scaleSwitch.getSwitchIsChecked());
    }

    public final void loadBackgroundImage() {
        // Type 0 shows the built-in image directly, and type 1 loads scheduleSkinArg through the
        // image loader. Any other type leaves the current image as it is.
        switch (skin.getScheduleSkinMode().getType()) {
            case 0:
                skinBinding.background.setImageResource(R.drawable.table_bg);
                // For the built-in image, blur and header layout run at once. For type 1 they run
                // from the load callback, once the new image is in the view.
                applyHeaderLayout();
                break;
            case 1:
                h_2 options = new h_2()
                        .c()
                        .h(R.drawable.table_bg);

                g_2<Drawable> listener = new g_2<Drawable>() {
                    @Override
                    public boolean l(q e, Object model, i_2<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean b(Drawable resource, Object model, i_2<Drawable> target, e.d.a.n.a dataSource, boolean isFirstResource) {
                        // Caches the loaded drawable so later blur radius changes can reblur it
                        // without another load. It is set on the view before applyHeaderLayout, so
                        // the blur acts on the new image.
                        skinDrawable = resource;
                        skinBinding.background.setImageDrawable(resource);
                        applyHeaderLayout();
                        return true;
                    }
                };

                b_2.v(this)
                        .t(skin.getScheduleSkinArg())
                        .a(options)
                        .s0(listener)
                        .A0(c_2.h(800))
                        .q0(skinBinding.background);
                break;
        }
    }

    public final void saveSkin() {
        // The id is fixed at 1 so each save writes the same record id.
        skin.setId(1);
        App.db.skinDao().save(skin);
    }

    public final void pickBackgroundImage() {
        PictureSelector.create(this)
                .openGallery(e.q.a.a.n0.a.q())
                .isEnableCrop(true)
                .withAspectRatio(ScreenUtils.getScreenWidth(getMainActivity()), ScreenUtils.getScreenHeight(getMainActivity()))
                .selectionMode(1)
                .isPreviewImage(false)
                .isCompress(true)
                .compressQuality(100)
                .minimumCompressSize(1000)
                .hideBottomControls(false)
                .imageEngine(PictureEngine.getInstance())
                .forResult(new j_2<LocalMedia>() {

                    @Override
                    public void b(List<LocalMedia> result) {
                        // An empty result leaves the skin untouched, and only the first entry is
                        // used.
                        if (result.size() == 0) {
                            return;
                        }
                        LocalMedia media = result.get(0);
                        // Both checks on the media item must pass. Otherwise the pick is dropped
                        // and the type and argument stay as before.
                        if (!media.s()) {
                            return;
                        }
                        if (!media.r()) {
                            return;
                        }
                        // Only the in-memory skin changes here. Nothing is stored until the user
                        // chooses to save when leaving.
                        skin.getScheduleSkinMode().type(1);
                        skin.setScheduleSkinArg(media.c());
                        loadBackgroundImage();
                    }

                    @Override
                    public void a() {

                    }
                });
    }

    public final void updateBlurVisibility() {
        if (skinBinding.blurSwitch.getSwitchIsChecked()) {
            skinBinding.blurRadiusTitle.setVisibility(View.VISIBLE);
            skinBinding.blurRadiusBar.setVisibility(View.VISIBLE);
        } else {
            skinBinding.blurRadiusTitle.setVisibility(View.GONE);
            skinBinding.blurRadiusBar.setVisibility(View.GONE);
        }
    }

    public final void showRestoreDialog() {
        MessageDialogs.showConfirm(getMainActivity(), "恢复默认皮肤",
                "当前已设置的参数将被重置为默认参数(包括已经选择的图片)，确认要恢复默认皮肤吗？",
                this::resetSkinSettings);
    }

    private boolean resetSkinSettings(a dialog, View v) {
        // Clearing the cached drawable makes radius changes use the built-in image until a new
        // picture loads. Switch changes may already reload the background through their listeners;
        // the final loadBackgroundImage covers the case where no switch value changed.
        skinDrawable = null;
        skin = Skin.getDefaultSkin();
        skinBinding.blurSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isBlur());
        skinBinding.fullScreenSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isFullScreen());
        skinBinding.scaleSwitch.getSwitch().setChecked(skin.getScheduleSkinMode().isScale());
        skinBinding.scaleTimeBar.setProgress(skin.getScheduleSkinMode().getScaleTimeMs());
        skinBinding.scaleMaxBar.setProgress(skin.getScheduleSkinMode().getScaleMax() * 100);
        skinBinding.blurRadiusBar.setProgress(skin.getScheduleSkinMode().getBlurRadius());
        loadBackgroundImage();
        return false;
    }

    public final void updateScaleState() {
        if (skinBinding.scaleSwitch.getSwitchIsChecked()) {
            // A bar value of 120 scales both axes by 1.2. With scaling off, the view is set back
            // to 1 so the preview is unscaled.
            skinBinding.background.setScaleY(skinBinding.scaleMaxBar.getProgressFloat() / 100);
            skinBinding.background.setScaleX(skinBinding.scaleMaxBar.getProgressFloat() / 100);
            skinBinding.scaleMaxText.setVisibility(View.VISIBLE);
            skinBinding.scaleTimeText.setVisibility(View.VISIBLE);
            skinBinding.scaleTimeBar.setVisibility(View.VISIBLE);
            skinBinding.scaleMaxBar.setVisibility(View.VISIBLE);
        } else {
            skinBinding.background.setScaleY(1);
            skinBinding.background.setScaleX(1);
            skinBinding.scaleMaxText.setVisibility(View.GONE);
            skinBinding.scaleTimeText.setVisibility(View.GONE);
            skinBinding.scaleTimeBar.setVisibility(View.GONE);
            skinBinding.scaleMaxBar.setVisibility(View.GONE);
        }
    }

    public final void showSaveDialog() {
        DialogUtils.showChoice(getMainActivity(),
                "保存更改",
                "退出前要保存您刚才设置的皮肤吗？", "保存", "离开")
                .E(this::saveAndExit)
                .D(this::exitWithoutSaving);
    }

    private boolean saveAndExit(a dialog, View v) {
        saveSkin();
        // Saves before closing, so the stored record holds the control values that
        // hasUnsavedChanges has just copied into the skin.
        getContainer().F0();
        return false;
    }

    private boolean exitWithoutSaving(a dialog, View v) {
        getMainActivity().onBackPressed();
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true keeps the fragment open while the dialog lets the user save or leave.
        if (hasUnsavedChanges()) {
            showSaveDialog();
            return true;
        }
        return super.onBackPressed();
    }

    public final boolean hasUnsavedChanges() {
        // Side effect: copies the current switch and bar values into the working skin before
        // comparing, so a later saveSkin stores what the controls show. The type and
        // scheduleSkinArg are already kept current by pickBackgroundImage and resetSkinSettings.
        skin
                .getScheduleSkinMode()
                .blur(skinBinding.blurSwitch.getSwitchIsChecked())
                .fullScreen(skinBinding.fullScreenSwitch.getSwitchIsChecked())
                .blurRadius(skinBinding.blurRadiusBar.getProgress())
                .scale(skinBinding.scaleSwitch.getSwitchIsChecked())
                .scaleMax(skinBinding.scaleMaxBar.getProgressFloat() / 100)
                .scaleTimeMs(skinBinding.scaleTimeBar.getProgress());
        Skin lastSkin = App.db.skinDao().get();
        // With no stored record, the default skin is the baseline, so a skin equal to the default
        // counts as unchanged.
        if (lastSkin == null) {
            lastSkin = Skin.getDefaultSkin();
        }
        return !skin.equals(lastSkin);
    }

    public final void applyHeaderLayout() {
        // Blurs whatever image the view holds at that moment, so callers set the image first.
        if (skinBinding.blurSwitch.getSwitchIsChecked()) {
            BlurUtils.blurImageView(skinBinding.background, skinBinding.blurRadiusBar.getProgress());
        }
        if (skinBinding.fullScreenSwitch.getSwitchIsChecked()) {
            // 全面背景
            skinBinding.background.setTranslationY(0);
            skinBinding.header.setBackgroundResource(R.color.schedule_header_transparent);
        } else {
            skinBinding.background.setTranslationY(translationOffset); // 22dp
            skinBinding.header.setBackgroundResource(R.drawable.gradient_bg);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same check as onBackPressed, for key presses. Returning true consumes the key while the
        // dialog is shown.
        if (hasUnsavedChanges()) {
            System.out.println("changed");
            showSaveDialog();
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_skin;
    }
}
