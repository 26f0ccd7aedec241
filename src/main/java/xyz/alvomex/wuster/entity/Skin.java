/*
 * Schedule skin settings: a skin id, a ScheduleSkinMode and an extra argument string.
 * ScheduleSkinMode is a fluent builder of type, full-screen, blur and zoom options. Its toString
 * writes the options as seven dash-separated fields, and parseMode reads them back, which is how
 * Converters stores a mode as text. Skin equality compares toString text, which embeds that
 * seven-field form.
 */
package xyz.alvomex.wuster.entity;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Skin {

    /**
     * Defaults to 1 unless changed with setId.
     */
    private int id = 1;
    private ScheduleSkinMode scheduleSkinMode;
    private String scheduleSkinArg;

    /**
     * Stores the argument as given, while setScheduleSkinArg turns null into an empty string.
     */
    public Skin(ScheduleSkinMode mode, String scheduleSkinArg) {
        this.scheduleSkinMode = mode;
        this.scheduleSkinArg = scheduleSkinArg;
    }

    public static Skin getDefaultSkin() {
        return new Skin(ScheduleSkinMode.getDefault(), "");
    }

    public int getId() {
        return id;
    }

    public String getScheduleSkinArg() {
        return scheduleSkinArg;
    }

    public ScheduleSkinMode getScheduleSkinMode() {
        return scheduleSkinMode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScheduleSkinArg(String arg) {
        this.scheduleSkinArg = arg == null ? "" : arg;
    }

    public void setScheduleSkinMode(ScheduleSkinMode scheduleSkinMode) {
        this.scheduleSkinMode = scheduleSkinMode;
    }

    @Override
    public String toString() {
        return "Skin{" +
                "id=" + id +
                ", scheduleSkinMode=" + scheduleSkinMode +
                ", scheduleSkinArg='" + scheduleSkinArg + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Skin skin = (Skin) obj;
        // Matches only when id, all seven mode fields and the argument text agree.
        return toString().equals(skin.toString());
    }

    public static class ScheduleSkinMode {

        public static final int TYPE_DEFAULT = 0; // 默认
        public static final int TYPE_PICTURE = 1; // 本地图片
        public static final int TYPE_URL = 2; // 网络图片

        /**
         * Meant to hold one of the TYPE_ constants, but type() accepts any int.
         */
        private int type; // 种类

        private boolean fullScreen = false; // 全屏模式
        private boolean blur = false; // 是否启用模糊效果

        private boolean scale = true; // 是否启用放大效果
        private float scaleMax = 1.3f; // 最大缩放系数
        private float blurRadius = 15f; // 模糊半径
        private int scaleTimeMs = 1500;  // 缩放速度

        public static ScheduleSkinMode getDefault() {
            // Type 0, with the other fields at their declared defaults.
            return new ScheduleSkinMode().type(TYPE_DEFAULT);
        }

        /**
         * Null, empty or fewer than three parts give the default mode. With three to six parts (or
         * more than seven), only type, fullScreen and blur are read, and the rest keep their
         * defaults. Exactly seven parts set every field; for example, 1-1-0-15.0-1-1.3-1500 gives
         * type 1, full screen, no blur, radius 15, zoom on, max 1.3 and 1500 ms. Any number that
         * fails to parse discards the partial result and returns the default.
         */
        public static ScheduleSkinMode parseMode(String s) {
            if (TextUtils.isEmpty(s)) {
                return getDefault();
            }
            // A minus sign inside a value also splits, so a negative type leaves args[0] empty and
            // falls back to the default.
            String[] args = s.split("-");
            if (args.length < 3) {
                return getDefault();
            }
            try {
                ScheduleSkinMode mode = new ScheduleSkinMode()
                        .type(Integer.parseInt(args[0]))
                        .fullScreen(args[1].equals("1"))
                        .blur(args[2].equals("1"));
                if (args.length == 7) {
                    mode.blurRadius(Float.parseFloat(args[3]))
                            .scale(args[4].equals("1"))
                            .scaleMax(Float.parseFloat(args[5]))
                            .scaleTimeMs(Integer.parseInt(args[6]));
                }
                return mode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getDefault();
        }

        /**
         * 是否启动模糊效果
         */
        public ScheduleSkinMode blur(boolean blur) {
            this.blur = blur;
            return this;
        }

        public ScheduleSkinMode blurRadius(float blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public ScheduleSkinMode fullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public float getBlurRadius() {
            return blurRadius;
        }

        public float getScaleMax() {
            return scaleMax;
        }

        public int getScaleTimeMs() {
            return scaleTimeMs;
        }

        public int getType() {
            return type;
        }

        public boolean isBlur() {
            return blur;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public boolean isScale() {
            return scale;
        }

        public ScheduleSkinMode scale(boolean scale) {
            this.scale = scale;
            return this;
        }

        public ScheduleSkinMode scaleMax(float scaleMax) {
            this.scaleMax = scaleMax;
            return this;
        }

        public ScheduleSkinMode scaleTimeMs(int timeMs) {
            this.scaleTimeMs = timeMs;
            return this;
        }

        @Override
        public String toString() {
            // Writes the seven fields in the order parseMode reads them, so a mode survives a
            // round trip. The default mode prints as 0-0-0-15.0-1-1.3-1500.
            return type + "-" + (fullScreen ? 1 : 0) + "-" + (blur ? 1 : 0) + "-"
                    + blurRadius + "-" + (scale ? 1 : 0) + "-" + scaleMax + "-" + scaleTimeMs;
        }

        /**
         * 设置皮肤种类
         *
         * @param type 种类
         */
        public ScheduleSkinMode type(int type) {
            this.type = type;
            return this;
        }

        /**
         * Source-only retention, so the annotation is dropped at compile time; it declares no
         * members.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SkinType {
        }
    }
}
