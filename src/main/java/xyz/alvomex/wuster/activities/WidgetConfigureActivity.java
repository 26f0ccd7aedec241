/*
 * Edits the look of one home-screen schedule widget, which the launching intent identifies by its
 * widget id. The stored WidgetConfig is loaded into a live preview. The three colour swatches keep
 * their current colour as an Integer view tag, and applyColors, showColorPicker and
 * saveWidgetConfig all read and write that shared state. The two seek bars hold transparency
 * percentages, the inverse of the stored alpha values. Back, the navigation icon and the menu item
 * all save: the config is written to the database, widgets are refreshed, RESULT_OK is returned
 * with the id, and the launcher is brought forward.
 */
package xyz.alvomex.wuster.activities;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import com.hjq.toast.ToastUtils;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.kongzue.dialogx.dialogs.MessageDialog;

import app.support.AppPrefs;
import app.support.StatusBarUtils;

import app.ui.DialogUtils;

import app.binding.WidgetConfigureBinding;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.entity.WidgetConfig;
import xyz.alvomex.wuster.views.DayScheduleWidget;

public class WidgetConfigureActivity extends AppCompatActivity {

  public Toolbar toolbar;
  public WidgetConfigureBinding binding;
  public WidgetConfig widgetConfig;
  public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  /**
   * Set from the "config" extra. It only chooses the toolbar title, editing an existing widget
   * versus adding a new one.
   */
  public boolean configMode;

  @Override
  public void onBackPressed() {
    saveWidgetConfig();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = WidgetConfigureBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    toolbar = binding.getRoot().findViewWithTag("toolbar");
    StatusBarUtils.setTransparentStatusBar(this);

    Intent intent = getIntent();
    configMode = intent.getBooleanExtra("config", false);
    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    // AppWidgetManager.INVALID_APPWIDGET_ID is 0, so this also rejects launches that carry no
    // widget id.
    if (appWidgetId == 0) {
      ToastUtils.show("输入数据错误");
      finish();
      return;
    }
    new StringBuilder().append("WidgetConfigureActivity:").append(appWidgetId);
    widgetConfig = DayScheduleWidget.loadConfig(WidgetConfigureActivity.this, appWidgetId);
    setupViews();
    applyWallpaperBackground();
  }

  public final void setupViews() {
    toolbar.setTitle(configMode ? R.string.configure_widget : R.string.add_widget);
    toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
    toolbar.inflateMenu(R.menu.menu_widget_config);
    toolbar.setOnMenuItemClickListener(item -> onSaveMenuClick(item));
    binding.viewBgColor.setColorFilter(widgetConfig.getBackgroundColor());
    binding.viewFontColor.setColorFilter(widgetConfig.getTextColor());
    binding.viewLessonFontColor.setColorFilter(widgetConfig.getLessonTextColor());
    // The tags must hold Integers before applyColors runs below, because it casts and unboxes
    // them.
    binding.viewFontColor.setTag(widgetConfig.getTextColor());
    binding.viewBgColor.setTag(widgetConfig.getBackgroundColor());
    binding.viewLessonFontColor.setTag(widgetConfig.getLessonTextColor());
    binding.bgView.setAlpha(widgetConfig.getAlpha());
    binding.switchAuto.setChecked(widgetConfig.isAutoShowTomorrow());
    applyColors();
    // The listener is attached before setChecked. A checked-change listener fires only when the
    // state actually changes, so restoring a saved simple mode applies its preview layout.
    binding.switchSimpleMode.setOnCheckedChangeListener((b, c) -> onSimpleModeChanged(b, c));
    binding.switchSimpleMode.setChecked(widgetConfig.isSimpleMode());
    // Registered before etTip.setText below so the stored tip also reaches the preview text.
    binding.etTip.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        WidgetConfigureActivity.this.binding.tvTip.setText(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int end, int senderId) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int end) {
      }
    });
    binding.etTip.setText(widgetConfig.getTip());
    binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Progress is a transparency percentage; for example progress 30 gives alpha (100 - 30) /
        // 100 = 0.70.
        binding.bgView.setAlpha((float) (100 - progress) / 100);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    binding.seekBarLessonOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Tints a light grey with the chosen opacity. For example, progress 20 gives alpha 0.8,
        // 255 × 0.8 = 204 = 0xCC, so the colour is #CCF0F0F0.
        int color = computeColor(WidgetConfigureActivity.this, (100 - progress) / (float) 100, 0xfff0f0f0);
        binding.viewSimpleS.setBackgroundColor(color);
        binding.viewSimple.setBackgroundColor(color);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // Inverts the alpha mapping and runs after the listeners exist, so the preview picks up the
    // restored values.
    binding.seekBar.setProgress((int) ((1 - widgetConfig.getAlpha()) * 100));
    binding.seekBarLessonOpacity.setProgress((int) ((1 - widgetConfig.getLessonAlpha()) * 100));
    binding.viewFontColor.setOnClickListener(WidgetConfigureActivity.this::onColorClick);
    binding.viewBgColor.setOnClickListener(WidgetConfigureActivity.this::onColorClick);
    binding.viewLessonFontColor.setOnClickListener(WidgetConfigureActivity.this::onColorClick);
    binding.switchAuto.setOnCheckedChangeListener((b, c) -> {
      // The explanation pops up when auto mode is switched on, unless the user chose "不再提醒"
      // earlier.
      if (c && AppPrefs.store.getBoolean("autoShowTomorrowTip", true)) {
        showTomorrowTip(false);
      }
    });
    // A long press always shows the explanation, without the opt-out button. Returning false
    // leaves the long click unconsumed.
    binding.switchAuto.setOnLongClickListener((v) -> {
      showTomorrowTip(true);
      return false;
    });
  }

  public final void applyWallpaperBackground() {
    try {
      // Reading the wallpaper can throw, for example without storage permission on newer Android,
      // so the catch falls back to a bundled background.
      Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
      binding.getRoot().setBackground(wallpaper);
    } catch (Exception ex) {
      binding.getRoot().setBackgroundResource(R.drawable.table_bg);
    }
  }

  public final void showTomorrowTip(boolean canceled) {
    DialogUtils.createDialogWithButtons(
        "自动展示下一天课程",
        "当触发以下条件之一时小部件自动展示下一天的课程:\n" +
            "1:当天时间超过22:30;\n" +
            "2:当天时间超过19:00且当天课程已经上完。",
        "我知道了", null,
        canceled ? null : "不再提醒", canceled ? null : WidgetConfigureActivity::disableAutoShowTip);
  }

  public static boolean disableAutoShowTip(MessageDialog cb, View v) {
    AppPrefs.store.edit()
        .putBoolean("autoShowTomorrowTip", false)
        .apply();
    return false;
  }

  /**
   * Static helpers that forward to the instance's own members.
   */
  public static int computeColor(WidgetConfigureActivity activity, float alpha, int baseColor) {
    return activity.toColorWithAlpha(alpha, baseColor);
  }

  public static void refreshTintColors(WidgetConfigureActivity activity) {
    activity.applyColors();
  }

  public static WidgetConfigureBinding getBinding(WidgetConfigureActivity activity) {
    return activity.binding;
  }

  private void onNavigateBack(View v) {
    onBackPressed();
  }

  private boolean onSaveMenuClick(MenuItem item) {
    saveWidgetConfig();
    return false;
  }

  private void onSimpleModeChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      ToastUtils.show(getString(R.string.click_week_to_refresh));
    }
    // Simple mode disables tip editing and swaps the full preview for the compact lesson views.
    binding.etTip.setEnabled(!isChecked);
    int visibility = isChecked ? View.GONE : View.VISIBLE;
    binding.tvDate.setVisibility(visibility);
    binding.ivImg.setVisibility(visibility);
    binding.tvDate.setVisibility(visibility);
    binding.tvTip.setVisibility(visibility);
    binding.viewSimpleS.setVisibility(visibility);
    // The visibility is inverted here: the simple view shows only in simple mode, while the views
    // above hide.
    binding.viewSimple.setVisibility(isChecked ? View.VISIBLE : View.GONE);
  }

  public final void saveWidgetConfig() {
    // The alpha is read back from the preview view, which the seek bar listener keeps in sync.
    widgetConfig.setAlpha(binding.bgView.getAlpha());
    widgetConfig.setBackgroundColor((Integer) binding.viewBgColor.getTag());
    widgetConfig.setTextColor((Integer) binding.viewFontColor.getTag());
    widgetConfig.setSimpleMode(binding.switchSimpleMode.isChecked());
    widgetConfig.setTip(binding.etTip.getText().toString());
    // Uses the same mapping as the seek bar listener; for example progress 25 stores 0.75.
    widgetConfig.setLessonAlpha((float) (100 - binding.seekBarLessonOpacity.getProgress()) / 100);
    widgetConfig.setLessonTextColor((Integer) binding.viewLessonFontColor.getTag());
    widgetConfig.setAutoShowTomorrow(binding.switchAuto.isChecked());
    App.database.widgetConfigDao().insertWidgetConfigs(widgetConfig);
    // Refreshes every placed widget so the new settings appear without waiting for the next
    // update.
    DayScheduleWidget.refreshAll(WidgetConfigureActivity.this);
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    setResult(RESULT_OK, resultValue);
    // Starting the home intent returns the user to the launcher after the save, rather than to
    // whatever screen opened this one.
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addCategory(Intent.CATEGORY_HOME);
    startActivity(intent);
    finish();
  }

  public final void applyColors() {
    // These casts rely on setupViews or the colour picker having stored Integers in each tag.
    int bgColor = (Integer) binding.viewBgColor.getTag();
    int fontColor = (Integer) binding.viewFontColor.getTag();
    int lessonColor = (Integer) binding.viewLessonFontColor.getTag();
    binding.viewSimple.setTextColor(lessonColor);
    binding.viewSimpleS.setTextColor(lessonColor);
    binding.bgView.setColorFilter(bgColor);
    binding.tvDate.setTextColor(fontColor);
    binding.tvTip.setTextColor(fontColor);
    binding.tvWeek.setTextColor(fontColor);
  }

  public final int toColorWithAlpha(float alpha, int baseColor) {
    // Builds "#AARRGGBB" from an alpha byte plus the low 24 bits of the base colour. For example,
    // alpha 0.5 gives (int) 127.5 = 127 = 0x7F, so with base 0xfff0f0f0 the result is #7FF0F0F0.
    // Alpha is expected to be between 0 and 1 so the byte stays two hex digits.
    return Color.parseColor(String.format("#%02X%06X", (int) (255 * alpha), 0xFFFFFF & baseColor));
  }

  public final void showColorPicker(final ImageView imageView, boolean isBackground) {
    ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
        .setDialogTitle(isBackground ? R.string.background_color : R.string.font_color)
        .setColor((Integer) imageView.getTag())
        .create();
    colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
      @Override
      public void onColorSelected(int previousColor, int newColor) {
        // The tag is updated before applyColors because that method reads the tags, not the colour
        // filters.
        imageView.setTag(newColor);
        imageView.setColorFilter(newColor);
        WidgetConfigureActivity.this.applyColors();
      }

      @Override
      public void onDialogDismissed(int color) {
      }
    });
    colorPickerDialog.show(getSupportFragmentManager(), "color-picker-dialog");
  }

  public final void onColorClick(View v) {
    // Only the background swatch gets the background-colour title; both text swatches get the font
    // title.
    showColorPicker((ImageView) v, v.getId() == R.id.viewBgColor);
  }
}
