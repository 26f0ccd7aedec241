/*
 * Holds a compile-time dimension resource identifier as a plain integer constant.
 */
package app.resources;

import androidx.annotation.DimenRes;

public final class Dimens {
    @DimenRes
    public static final int sliding_pane_detail_pane_width = 2131165810;
}
