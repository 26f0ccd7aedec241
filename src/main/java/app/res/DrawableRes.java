/*
 * Holds named int constants grouped by name prefix, with no value shared between two names.
 * Sorting the names alphabetically gives the same order as sorting the values, so a new name
 * placed in name order should also get a value that fits between its neighbours. As in AnimRes,
 * these static final literals are inlined by javac into reading classes, so a changed value
 * reaches callers only after they are recompiled.
 */
package app.res;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Nothing here depends on
 * an instance, because every member is static.
 */
public final class DrawableRes {
    /**
     * The abc_ group is the largest and runs alphabetically through button, checkbox, radio,
     * switch, icon, list selector, rating bar, scrubber, seek bar, spinner, tab, text cursor and
     * text field names.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131230729;
    public final static int abc_action_bar_item_background_material = 2131230730;
    public final static int abc_btn_borderless_material = 2131230731;
    public final static int abc_btn_check_material = 2131230732;
    public final static int abc_btn_check_material_anim = 2131230733;
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230734;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131230735;
    public final static int abc_btn_colored_material = 2131230736;
    public final static int abc_btn_default_mtrl_shape = 2131230737;
    public final static int abc_btn_radio_material = 2131230738;
    public final static int abc_btn_radio_material_anim = 2131230739;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230740;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230741;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
    public final static int abc_cab_background_internal_bg = 2131230744;
    public final static int abc_cab_background_top_material = 2131230745;
    public final static int abc_cab_background_top_mtrl_alpha = 2131230746;
    public final static int abc_control_background_material = 2131230747;
    public final static int abc_dialog_material_background = 2131230748;
    public final static int abc_edit_text_material = 2131230749;
    public final static int abc_ic_ab_back_material = 2131230750;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230751;
    public final static int abc_ic_clear_material = 2131230752;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230753;
    public final static int abc_ic_go_search_api_material = 2131230754;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131230756;
    public final static int abc_ic_menu_overflow_material = 2131230757;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230759;
    public final static int abc_ic_menu_share_mtrl_alpha = 2131230760;
    public final static int abc_ic_search_api_material = 2131230761;
    public final static int abc_ic_voice_search_api_material = 2131230762;
    public final static int abc_item_background_holo_dark = 2131230763;
    public final static int abc_item_background_holo_light = 2131230764;
    public final static int abc_list_divider_material = 2131230765;
    public final static int abc_list_divider_mtrl_alpha = 2131230766;
    public final static int abc_list_focused_holo = 2131230767;
    public final static int abc_list_longpressed_holo = 2131230768;
    public final static int abc_list_pressed_holo_dark = 2131230769;
    public final static int abc_list_pressed_holo_light = 2131230770;
    public final static int abc_list_selector_background_transition_holo_dark = 2131230771;
    public final static int abc_list_selector_background_transition_holo_light = 2131230772;
    public final static int abc_list_selector_disabled_holo_dark = 2131230773;
    public final static int abc_list_selector_disabled_holo_light = 2131230774;
    public final static int abc_list_selector_holo_dark = 2131230775;
    public final static int abc_list_selector_holo_light = 2131230776;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
    public final static int abc_popup_background_mtrl_mult = 2131230778;
    public final static int abc_ratingbar_indicator_material = 2131230779;
    public final static int abc_ratingbar_material = 2131230780;
    public final static int abc_ratingbar_small_material = 2131230781;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230782;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131230785;
    public final static int abc_scrubber_track_mtrl_alpha = 2131230786;
    public final static int abc_seekbar_thumb_material = 2131230787;
    public final static int abc_seekbar_tick_mark_material = 2131230788;
    public final static int abc_seekbar_track_material = 2131230789;
    public final static int abc_spinner_mtrl_am_alpha = 2131230790;
    public final static int abc_spinner_textfield_background_material = 2131230791;
    public final static int abc_switch_thumb_material = 2131230794;
    public final static int abc_switch_track_mtrl_alpha = 2131230795;
    public final static int abc_tab_indicator_material = 2131230796;
    public final static int abc_tab_indicator_mtrl_alpha = 2131230797;
    public final static int abc_text_cursor_material = 2131230798;
    public final static int abc_textfield_activated_mtrl_alpha = 2131230802;
    public final static int abc_textfield_default_mtrl_alpha = 2131230803;
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131230804;
    public final static int abc_textfield_search_default_mtrl_alpha = 2131230805;
    public final static int abc_textfield_search_material = 2131230806;
    public final static int abc_vector_test = 2131230807;
    /**
     * State names alternate with to-state animation names, four of each. Each state entry is
     * directly followed by the animation leading out of that state.
     */
    public final static int btn_checkbox_checked_mtrl = 2131230831;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230832;
    public final static int btn_checkbox_unchecked_mtrl = 2131230833;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230834;
    public final static int btn_radio_off_mtrl = 2131230835;
    public final static int btn_radio_off_to_on_mtrl_animation = 2131230836;
    public final static int btn_radio_on_mtrl = 2131230837;
    public final static int btn_radio_on_to_off_mtrl_animation = 2131230838;
    /**
     * The light variant comes first and its night twin takes the next value. The same pairing
     * recurs in the rect_dialogx group below.
     */
    public final static int button_dialogx_material_light = 2131230839;
    public final static int button_dialogx_material_night = 2131230840;
    /**
     * Notification backgrounds come in low and normal forms: low has normal and pressed variants,
     * and normal has a pressed variant. notify_panel_notification_icon_bg comes last because its
     * prefix sorts after notification_.
     */
    public final static int notification_action_background = 2131231096;
    public final static int notification_bg = 2131231098;
    public final static int notification_bg_low = 2131231099;
    public final static int notification_bg_low_normal = 2131231100;
    public final static int notification_bg_low_pressed = 2131231101;
    public final static int notification_bg_normal = 2131231102;
    public final static int notification_bg_normal_pressed = 2131231103;
    public final static int notification_icon_background = 2131231104;
    public final static int notification_template_icon_bg = 2131231105;
    public final static int notification_template_icon_low_bg = 2131231106;
    public final static int notification_tile_bg = 2131231107;
    public final static int notify_panel_notification_icon_bg = 2131231108;
    /**
     * Seven pairs follow, and in each one the base or light name is immediately followed by its
     * night counterpart at the next value.
     */
    public final static int rect_dialogx_low_api_material_button_press = 2131231192;
    public final static int rect_dialogx_low_api_material_button_press_night = 2131231193;
    public final static int rect_dialogx_material_bkg_light = 2131231194;
    public final static int rect_dialogx_material_bkg_night = 2131231195;
    public final static int rect_dialogx_material_bottom_bkg_light = 2131231196;
    public final static int rect_dialogx_material_bottom_bkg_night = 2131231197;
    public final static int rect_dialogx_material_button_light_forword = 2131231198;
    public final static int rect_dialogx_material_button_night_forword = 2131231199;
    public final static int rect_dialogx_material_dialogtap = 2131231200;
    public final static int rect_dialogx_material_dialogtap_night = 2131231201;
    public final static int rect_dialogx_material_menu_split_divider = 2131231202;
    public final static int rect_dialogx_material_menu_split_divider_night = 2131231203;
    public final static int rect_dialogx_material_poptip_bkg = 2131231204;
    public final static int rect_dialogx_material_poptip_bkg_night = 2131231205;
    /**
     * The tooltip pair closes the listing, with dark before light on consecutive values.
     */
    public final static int tooltip_frame_dark = 2131231230;
    public final static int tooltip_frame_light = 2131231231;

}
