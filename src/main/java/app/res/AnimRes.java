/*
 * Declares named int constants in three families, each listed in ascending value order with no
 * value repeated. Each constant is static final with a literal initializer, so javac copies the
 * value into every class that reads it. A changed number here therefore only takes effect in code
 * that is recompiled against the new value.
 */
package app.res;

public final class AnimRes {
    /**
     * The abc_ entries take consecutive values, from the fade pair through the tooltip enter and
     * exit pair.
     */
    public final static int abc_fade_in = 2130771968;
    public final static int abc_fade_out = 2130771969;
    public final static int abc_grow_fade_in_from_bottom = 2130771970;
    public final static int abc_popup_enter = 2130771971;
    public final static int abc_popup_exit = 2130771972;
    public final static int abc_shrink_fade_out_from_bottom = 2130771973;
    public final static int abc_slide_in_bottom = 2130771974;
    public final static int abc_slide_in_top = 2130771975;
    public final static int abc_slide_out_bottom = 2130771976;
    public final static int abc_slide_out_top = 2130771977;
    public final static int abc_tooltip_enter = 2130771978;
    public final static int abc_tooltip_exit = 2130771979;

    /**
     * Each dialogx direction appears as an enter and exit pair on adjacent values. The default
     * style also has a default_alpha_enter entry that has no exit partner.
     */
    public final static int anim_dialogx_bottom_enter = 2130771980;
    public final static int anim_dialogx_bottom_exit = 2130771981;
    public final static int anim_dialogx_default_alpha_enter = 2130771982;
    public final static int anim_dialogx_default_enter = 2130771983;
    public final static int anim_dialogx_default_exit = 2130771984;
    public final static int anim_dialogx_left_enter = 2130771985;
    public final static int anim_dialogx_left_exit = 2130771986;
    public final static int anim_dialogx_right_enter = 2130771987;
    public final static int anim_dialogx_right_exit = 2130771988;
    public final static int anim_dialogx_top_enter = 2130771989;
    public final static int anim_dialogx_top_exit = 2130771990;

    /**
     * Checkbox and radio transition entries take consecutive values. The radio set mirrors its
     * to_off and to_on names with three entries each.
     */
    public final static int btn_checkbox_to_checked_box_inner_merged_animation = 2130771996;
    public final static int btn_checkbox_to_checked_box_outer_merged_animation = 2130771997;
    public final static int btn_checkbox_to_checked_icon_null_animation = 2130771998;
    public final static int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771999;
    public final static int btn_checkbox_to_unchecked_check_path_merged_animation = 2130772000;
    public final static int btn_checkbox_to_unchecked_icon_null_animation = 2130772001;
    public final static int btn_radio_to_off_mtrl_dot_group_animation = 2130772002;
    public final static int btn_radio_to_off_mtrl_ring_outer_animation = 2130772003;
    public final static int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772004;
    public final static int btn_radio_to_on_mtrl_dot_group_animation = 2130772005;
    public final static int btn_radio_to_on_mtrl_ring_outer_animation = 2130772006;
    public final static int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772007;

}
