/*
 * Lets the user configure a day-schedule home-screen widget, with a live preview shown over the
 * current wallpaper. onCreate reads the widget id from the launching intent, loads that widget's
 * WidgetConfig and calls setupViews. setupViews copies the config into the editing controls and
 * attaches listeners that repaint the preview as values change. The chosen colours live in the
 * tags of the three colour swatches, which applyColorTags, pickColor and saveAndExit all read or
 * write. saveAndExit runs from the toolbar menu, the navigation button or Back; it writes the
 * controls back into the config, stores it, refreshes the widgets and returns to the home screen.
 */
package xyz.alvomex.wuster;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import e.k.a.k_2;

import app.core.common.databinding.ActivityWidgetConfigureBinding;
import app.core.common.dialog.DialogUtils;
import app.core.common.utils.DimensionUtils;

import xyz.alvomex.wuster.entity.WidgetConfig;
import xyz.alvomex.wuster.views.DayScheduleWidget;

/**
 * The configuration screen for the {@link DayScheduleWidget DayScheduleWidget} AppWidget.
 */
public class WidgetConfigureActivity extends AppCompatActivity {
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra; if the extra is missing,
     * onCreate finishes without loading a config.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ActivityWidgetConfigureBinding binding;
    /**
     * True when the intent's "config" extra is set, meaning an existing widget is being edited
     * rather than newly added; here it only selects the toolbar title.
     */
    public boolean configMode;
    /**
     * Assigned in onCreate and mutated in place by saveAndExit before being stored, so setupViews
     * and saveAndExit depend on onCreate having loaded it.
     */
    public WidgetConfig config;
    public Toolbar toolbar;

    // 应用颜色标记处的颜色
    public final void applyColorTags() {
        // Each swatch's tag holds its colour as an Integer; these unboxing casts need setupViews
        // or pickColor to have set the tags first.
        int bgColor = (int) binding.viewBgColor.getTag();
        int fgColor = (int) binding.viewTextColor.getTag();
        int lessonColor = (int) binding.viewLessonTextColor.getTag();

        binding.tvSimpleLesson.setTextColor(lessonColor);
        binding.tvLesson.setTextColor(lessonColor);

        // The background image is tinted with the background colour, while its opacity is set
        // separately from the alpha seek bar.
        binding.ivBackground.setColorFilter(bgColor);

        binding.tvTitle.setTextColor(fgColor);
        binding.tvTip.setTextColor(fgColor);
        binding.tvWeek.setTextColor(fgColor);
    }

    // 创建带透明度的颜色值
    public final int makeColor(float alpha, int color) {

        // Builds an ARGB colour by replacing the alpha byte of color with alpha scaled to 0–255
        // and truncated. Example: alpha 0.5f and color 0xFFF0F0F0 give alphaInt 127 (0x7F),
        // colorInt 0xF0F0F0, the string "#7FF0F0F0" and the result 0x7FF0F0F0.
        int alphaInt = (int) (alpha * 255);
        int colorInt = 0xFFFFFF & color;
        String colorStr = String.format("#%02X%06X", alphaInt, colorInt);
        return Color.parseColor(colorStr);
    }

    public final void setupViews() {
        //初始化工具栏
        toolbar.setTitle(configMode ? R.string.configure_widget : R.string.add_widget);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_widget_config);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        //初始化设置组件
        binding.viewBgColor.setColorFilter(config.getBackgroundColor());
        binding.viewTextColor.setColorFilter(config.getTextColor());
        binding.viewLessonTextColor.setColorFilter(config.getLessonTextColor());

        // The tags are the working copy of the colours: pickColor updates them and saveAndExit
        // reads them back, so they must be set before applyColorTags below.
        binding.viewTextColor.setTag(config.getTextColor());
        binding.viewBgColor.setTag(config.getBackgroundColor());
        binding.viewLessonTextColor.setTag(config.getLessonTextColor());

        binding.ivBackground.setAlpha(config.getAlpha());

        binding.switchAutoShowTomorrow.setChecked(config.isAutoShowTomorrow());
        applyColorTags();

        // The listener is attached before setChecked, so a stored simple mode of true triggers it
        // and lays out the preview for simple mode.
        binding.switchSimpleMode.setOnCheckedChangeListener(this::onSimpleModeChanged);
        binding.switchSimpleMode.setChecked(config.isSimpleMode());

        // Attached before setText below, so the stored tip is echoed into the preview's tip text.
        binding.etTip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.tvTip.setText(s);
            }
        });
        binding.etTip.setText(config.getTip());

        //初始化监听器
        binding.sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts transparency, not opacity: progress 30 gives alpha (100 - 30) /
                // 100 = 0.7, and progress 100 makes the background fully transparent.
                binding.ivBackground.setAlpha((100 - progress) / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.sbLessonAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The lesson background is always the light grey 0xF0F0F0, and only its alpha
                // follows the seek bar; progress 50 gives makeColor(0.5f, ...) and an alpha byte
                // of 0x7F.
                int color = makeColor((100 - progress) / 100f, 0xFFF0F0F0);
                binding.tvLesson.setBackgroundColor(color);
                binding.tvSimpleLesson.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Converts each stored alpha back to the inverted progress scale, so alpha 0.5 gives
        // progress 50; the listeners are attached above so the preview follows these values.
        binding.sbAlpha.setProgress((int) ((1 - config.getAlpha()) * 100));
        binding.sbLessonAlpha.setProgress((int) ((1 - config.getLessonAlpha()) * 100));

        // All three swatches share onColorClick, which tells the background swatch apart by its
        // view id.
        binding.viewTextColor.setOnClickListener(this::onColorClick);
        binding.viewBgColor.setOnClickListener(this::onColorClick);
        binding.viewLessonTextColor.setOnClickListener(this::onColorClick);
        binding.switchAutoShowTomorrow.setOnCheckedChangeListener(this::onAutoShowChanged);
        binding.switchAutoShowTomorrow.setOnLongClickListener(this::onAutoShowLongClick);
    }

    /**
     * Navigation goes through onBackPressed, which saves rather than discards the changes.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Any item in menu_widget_config saves and exits; the clicked item is not inspected.
     */
    private boolean onMenuItemClick(MenuItem item) {
        saveAndExit();
        return false;
    }

    /**
     * In simple mode the full-mode preview views are hidden, the tip editor is disabled and
     * tvSimpleLesson is shown instead; unchecking reverses each of these.
     */
    private void onSimpleModeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            k_2.o(getString(R.string.click_week_to_refresh));
        }
        binding.etTip.setEnabled(!isChecked);
        int visibility = isChecked ? View.GONE : View.VISIBLE;
        binding.tvTitle.setVisibility(visibility);
        binding.layoutTip.setVisibility(visibility);
        binding.tvTitle.setVisibility(visibility);
        binding.tvTip.setVisibility(visibility);
        binding.tvLesson.setVisibility(visibility);
        binding.tvSimpleLesson.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    }

    /**
     * Shows the explanation only when the switch is turned on, and only while the
     * "autoShowTomorrowTip" preference is still true; the dialog's "never remind" button clears
     * that preference.
     */
    private void onAutoShowChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && App.preferences.getBoolean("autoShowTomorrowTip", true)) {
            showAutoShowTip(false);
        }
    }

    /**
     * A long press shows the explanation whatever the preference holds.
     */
    private boolean onAutoShowLongClick(View v) {
        showAutoShowTip(true);
        return false;
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityWidgetConfigureBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The toolbar must be found here, before setupViews uses it.
        toolbar = binding.getRoot().findViewWithTag("toolbar");

        DimensionUtils.setupActivity(this);

        Intent intent = getIntent();

        // 区分修改已有小部件与新增小部件
        configMode = intent.getBooleanExtra("config", false);

        // 获取组件ID
        if ((appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)) == AppWidgetManager.INVALID_APPWIDGET_ID) {
            k_2.o("输入数据错误");
            finish();
            return;
        }
        Log.i("Widget", "WidgetConfigureActivity:" + appWidgetId);
        // 加载配置
        config = DayScheduleWidget.loadConfig(this, appWidgetId);

        // 设置布局
        setupViews();
        // Uses the current wallpaper as the screen background, so the preview is seen against what
        // the home screen shows.
        applyWallpaperBackground();
    }

    public final void applyWallpaperBackground() {
        Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
        binding.getRoot().setBackground(wallpaper);
    }

    public final void saveAndExit() {
        // The background alpha is read back from the preview image, which the alpha seek bar keeps
        // in step, while the lesson alpha is recomputed from its seek bar's progress.
        config.setAlpha(binding.ivBackground.getAlpha());
        config.setBackgroundColor((int) binding.viewBgColor.getTag());
        config.setTextColor((int) binding.viewTextColor.getTag());
        config.setSimpleMode(binding.switchSimpleMode.isChecked());
        config.setTip(binding.etTip.getText().toString());

        config.setLessonAlpha((100 - binding.sbLessonAlpha.getProgress()) / 100f);
        config.setLessonTextColor((int) binding.viewLessonTextColor.getTag());

        config.setAutoShowTomorrow(binding.switchAutoShowTomorrow.isChecked());

        // The config is stored before updateAll, so the widget refresh comes after the new values
        // are saved.
        App.database.widgetConfigDao().save(config);
        DayScheduleWidget.updateAll(this);
        // 返回启动的组件
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        //返回到桌面
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);

        // 退出生命周期
        finish();
    }

    // 长按打开时不显示“不再提醒”按钮
    public final void showAutoShowTip(boolean firstNeverRemind) {
        DialogUtils.showDialog(this, "自动展示下一天课程",
                "当触发以下条件之一时小部件自动展示下一天的课程:\n1:当天时间超过22:30;\n2:当天时间超过19:00且当天课程已经上完。",
                "我知道了", null,
                firstNeverRemind ? null : "不再提醒", !firstNeverRemind ? (dialog, view) -> {
                    App.preferences.edit().putBoolean("autoShowTomorrowTip", false).apply();
                    return false;
                } : null);
    }

    /**
     * The picker opens on the swatch's current tag colour; isBg only chooses the dialog title, so
     * both text swatches share the font-colour title.
     */
    public final void pickColor(final ImageView colorView, boolean isBg) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setDialogTitle(isBg ? R.string.background_color : R.string.font_color)
                .setColor((int) colorView.getTag()).create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onDialogDismissed(int dialogId) {
            }

            @Override
            public void onColorSelected(int dialogId, int color) {
                // The tag is updated first because applyColorTags and saveAndExit read the colour
                // from the tag, not from the colour filter.
                colorView.setTag(color);
                colorView.setColorFilter(color);
                applyColorTags();
            }
        });
        dialog.show(getSupportFragmentManager(), "color-picker-dialog");
    }

    public final void onColorClick(View view) {
        // Only the background swatch passes isBg as true; the text and lesson-text swatches both
        // pass false.
        pickColor((ImageView) view, view.getId() == R.id.viewBgColor);
    }
}
