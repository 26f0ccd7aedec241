/*
 * Holds view and container resource identifiers as integer constants, annotated so lint checks
 * they are used as ids.
 */
package app.resources;

import androidx.annotation.IdRes;

public final class Ids {
    @IdRes
    public static final int nav_host_fragment_container = 2131296959;
    @IdRes
    public static final int sliding_pane_detail_container = 2131297134;
    @IdRes
    public static final int sliding_pane_layout = 2131297135;
}
