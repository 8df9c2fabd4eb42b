/*
 * Holds a flat table of 161 named int values, one per drawable name, for other code to read by
 * field name; nothing here computes, checks or looks them up. The class is abstract and has only
 * static members, so callers read DrawableResources.name directly and never need an instance.
 * Because the fields are public, static and not final, each read goes to the field at run time,
 * and an assignment from anywhere changes what every later reader sees. Names are listed
 * alphabetically and their values rise strictly from top to bottom, so no two fields share a
 * value.
 */
package com.payu.commonui;

/** Drawable resource identifiers. */
public abstract class DrawableResources {
  
  /**
   * This starts the only long unbroken run in the table: from here through abc_vector_test the
   * values step by exactly one, 2131230802 up to 2131230880, which pairs 79 names with 79
   * consecutive values.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 2131230802;
  
  /**
   * None of these fields is a constant variable, since none is final, so none can serve as a
   * switch case label; code that branches on one must compare with if or equality tests.
   */
  public static int abc_action_bar_item_background_material = 2131230803;
  
  public static int abc_btn_borderless_material = 2131230804;
  
  /**
   * Every initializer here runs once, when the class is first initialized, which happens on the
   * first read of any of its fields; until then the JVM holds the default 0 in each field.
   */
  public static int abc_btn_check_material = 2131230805;
  
  public static int abc_btn_check_material_anim = 2131230806;
  
  public static int abc_btn_check_to_on_mtrl_000 = 2131230807;
  
  public static int abc_btn_check_to_on_mtrl_015 = 2131230808;
  
  public static int abc_btn_colored_material = 2131230809;
  
  public static int abc_btn_default_mtrl_shape = 2131230810;
  
  public static int abc_btn_radio_material = 2131230811;
  
  public static int abc_btn_radio_material_anim = 2131230812;
  
  public static int abc_btn_radio_to_on_mtrl_000 = 2131230813;
  
  public static int abc_btn_radio_to_on_mtrl_015 = 2131230814;
  
  public static int abc_btn_switch_to_on_mtrl_00001 = 2131230815;
  
  public static int abc_btn_switch_to_on_mtrl_00012 = 2131230816;
  
  public static int abc_cab_background_internal_bg = 2131230817;
  
  public static int abc_cab_background_top_material = 2131230818;
  
  public static int abc_cab_background_top_mtrl_alpha = 2131230819;
  
  public static int abc_control_background_material = 2131230820;
  
  public static int abc_dialog_material_background = 2131230821;
  
  public static int abc_edit_text_material = 2131230822;
  
  public static int abc_ic_ab_back_material = 2131230823;
  
  public static int abc_ic_arrow_drop_right_black_24dp = 2131230824;
  
  public static int abc_ic_clear_material = 2131230825;
  
  public static int abc_ic_commit_search_api_mtrl_alpha = 2131230826;
  
  public static int abc_ic_go_search_api_material = 2131230827;
  
  public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230828;
  
  public static int abc_ic_menu_cut_mtrl_alpha = 2131230829;
  
  public static int abc_ic_menu_overflow_material = 2131230830;
  
  public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230831;
  
  public static int abc_ic_menu_selectall_mtrl_alpha = 2131230832;
  
  public static int abc_ic_menu_share_mtrl_alpha = 2131230833;
  
  public static int abc_ic_search_api_material = 2131230834;
  
  public static int abc_ic_voice_search_api_material = 2131230835;
  
  public static int abc_item_background_holo_dark = 2131230836;
  
  public static int abc_item_background_holo_light = 2131230837;
  
  public static int abc_list_divider_material = 2131230838;
  
  public static int abc_list_divider_mtrl_alpha = 2131230839;
  
  public static int abc_list_focused_holo = 2131230840;
  
  public static int abc_list_longpressed_holo = 2131230841;
  
  public static int abc_list_pressed_holo_dark = 2131230842;
  
  public static int abc_list_pressed_holo_light = 2131230843;
  
  public static int abc_list_selector_background_transition_holo_dark = 2131230844;
  
  public static int abc_list_selector_background_transition_holo_light = 2131230845;
  
  public static int abc_list_selector_disabled_holo_dark = 2131230846;
  
  public static int abc_list_selector_disabled_holo_light = 2131230847;
  
  public static int abc_list_selector_holo_dark = 2131230848;
  
  public static int abc_list_selector_holo_light = 2131230849;
  
  public static int abc_menu_hardkey_panel_mtrl_mult = 2131230850;
  
  public static int abc_popup_background_mtrl_mult = 2131230851;
  
  public static int abc_ratingbar_indicator_material = 2131230852;
  
  public static int abc_ratingbar_material = 2131230853;
  
  public static int abc_ratingbar_small_material = 2131230854;
  
  public static int abc_scrubber_control_off_mtrl_alpha = 2131230855;
  
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230856;
  
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230857;
  
  public static int abc_scrubber_primary_mtrl_alpha = 2131230858;
  
  public static int abc_scrubber_track_mtrl_alpha = 2131230859;
  
  public static int abc_seekbar_thumb_material = 2131230860;
  
  public static int abc_seekbar_tick_mark_material = 2131230861;
  
  public static int abc_seekbar_track_material = 2131230862;
  
  public static int abc_spinner_mtrl_am_alpha = 2131230863;
  
  public static int abc_spinner_textfield_background_material = 2131230864;
  
  public static int abc_star_black_48dp = 2131230865;
  
  public static int abc_star_half_black_48dp = 2131230866;
  
  public static int abc_switch_thumb_material = 2131230867;
  
  public static int abc_switch_track_mtrl_alpha = 2131230868;
  
  public static int abc_tab_indicator_material = 2131230869;
  
  public static int abc_tab_indicator_mtrl_alpha = 2131230870;
  
  public static int abc_text_cursor_material = 2131230871;
  
  public static int abc_text_select_handle_left_mtrl = 2131230872;
  
  public static int abc_text_select_handle_middle_mtrl = 2131230873;
  
  public static int abc_text_select_handle_right_mtrl = 2131230874;
  
  public static int abc_textfield_activated_mtrl_alpha = 2131230875;
  
  public static int abc_textfield_default_mtrl_alpha = 2131230876;
  
  public static int abc_textfield_search_activated_mtrl_alpha = 2131230877;
  
  public static int abc_textfield_search_default_mtrl_alpha = 2131230878;
  
  public static int abc_textfield_search_material = 2131230879;
  
  /**
   * This closes the consecutive run at 2131230880, and the next field jumps to 2131230885, so the
   * values do not form a dense range and one name's value cannot be worked out from another's by
   * adding an offset.
   */
  public static int abc_vector_test = 2131230880;
  
  public static int avd_hide_password = 2131230885;
  
  public static int avd_show_password = 2131230886;
  
  public static int bg_bottom_sheet_handle = 2131230890;
  
  /**
   * The four checkbox names and the four radio names here take 2131230892 through 2131230899 with
   * no gaps, while 2131230891 is skipped between bg_bottom_sheet_handle and this field.
   */
  public static int btn_checkbox_checked_mtrl = 2131230892;
  
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230893;
  
  public static int btn_checkbox_unchecked_mtrl = 2131230894;
  
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230895;
  
  public static int btn_radio_off_mtrl = 2131230896;
  
  public static int btn_radio_off_to_on_mtrl_animation = 2131230897;
  
  public static int btn_radio_on_mtrl = 2131230898;
  
  public static int btn_radio_on_to_off_mtrl_animation = 2131230899;
  
  /**
   * The values leap from 2131230899 to 2131230991 at this field; from here the design_ names
   * follow on consecutively up to 2131230996.
   */
  public static int custom_radio_button = 2131230991;
  
  public static int design_fab_background = 2131230992;
  
  public static int design_ic_visibility = 2131230993;
  
  public static int design_ic_visibility_off = 2131230994;
  
  public static int design_password_eye = 2131230995;
  
  public static int design_snackbar_background = 2131230996;
  
  /**
   * Between this value, 2131231096, and the next, 2131231102, five values go unused; the ic_ names
   * after it then run without gaps to 2131231109.
   */
  public static int ic_clock_black_24dp = 2131231096;
  
  public static int ic_keyboard_black_24dp = 2131231102;
  
  public static int ic_m3_chip_check = 2131231103;
  
  public static int ic_m3_chip_checked_circle = 2131231104;
  
  public static int ic_m3_chip_close = 2131231105;
  
  public static int ic_mtrl_checked_circle = 2131231106;
  
  public static int ic_mtrl_chip_checked_black = 2131231107;
  
  public static int ic_mtrl_chip_checked_circle = 2131231108;
  
  public static int ic_mtrl_chip_close_circle = 2131231109;
  
  /**
   * From this field down to material_ic_menu_arrow_up_black_24dp the 17 values run consecutively
   * from 2131231129 to 2131231145.
   */
  public static int m3_popupmenu_background_overlay = 2131231129;
  
  public static int m3_radiobutton_ripple = 2131231130;
  
  public static int m3_selection_control_ripple = 2131231131;
  
  public static int m3_tabs_background = 2131231132;
  
  public static int m3_tabs_line_indicator = 2131231133;
  
  public static int m3_tabs_rounded_line_indicator = 2131231134;
  
  public static int m3_tabs_transparent_background = 2131231135;
  
  public static int material_cursor_drawable = 2131231136;
  
  public static int material_ic_calendar_black_24dp = 2131231137;
  
  public static int material_ic_clear_black_24dp = 2131231138;
  
  public static int material_ic_edit_black_24dp = 2131231139;
  
  public static int material_ic_keyboard_arrow_left_black_24dp = 2131231140;
  
  public static int material_ic_keyboard_arrow_next_black_24dp = 2131231141;
  
  public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231142;
  
  public static int material_ic_keyboard_arrow_right_black_24dp = 2131231143;
  
  public static int material_ic_menu_arrow_down_black_24dp = 2131231144;
  
  public static int material_ic_menu_arrow_up_black_24dp = 2131231145;
  
  /**
   * The values here run 2131231242 to 2131231246, skip to 2131231250, then 2131231252 to
   * 2131231254 and on to 2131231267, so neighbouring names are not always one apart.
   */
  public static int mtrl_dialog_background = 2131231242;
  
  public static int mtrl_dropdown_arrow = 2131231243;
  
  public static int mtrl_ic_arrow_drop_down = 2131231244;
  
  public static int mtrl_ic_arrow_drop_up = 2131231245;
  
  public static int mtrl_ic_cancel = 2131231246;
  
  public static int mtrl_ic_error = 2131231250;
  
  public static int mtrl_navigation_bar_item_background = 2131231252;
  
  public static int mtrl_popupmenu_background = 2131231253;
  
  public static int mtrl_popupmenu_background_overlay = 2131231254;
  
  public static int mtrl_tabs_default_indicator = 2131231267;
  
  public static int navigation_empty_icon = 2131231268;
  
  /**
   * The notification values skip 2131231277 and 2131231285, so this group of 12 names spans 14
   * values, from 2131231276 to 2131231289.
   */
  public static int notification_action_background = 2131231276;
  
  public static int notification_bg = 2131231278;
  
  public static int notification_bg_low = 2131231279;
  
  public static int notification_bg_low_normal = 2131231280;
  
  public static int notification_bg_low_pressed = 2131231281;
  
  public static int notification_bg_normal = 2131231282;
  
  public static int notification_bg_normal_pressed = 2131231283;
  
  public static int notification_icon_background = 2131231284;
  
  public static int notification_template_icon_bg = 2131231286;
  
  public static int notification_template_icon_low_bg = 2131231287;
  
  public static int notification_tile_bg = 2131231288;
  
  public static int notify_panel_notification_icon_bg = 2131231289;
  
  /**
   * The 11 names that begin with payu_ hold values spread unevenly from 2131231322 to 2131231507;
   * the only adjacent pair among them is payu_circle_selected and payu_circle_unselected, at
   * 2131231338 and 2131231339.
   */
  public static int payu_bottom_sheet_rounded_corner = 2131231322;
  
  public static int payu_cancel = 2131231327;
  
  public static int payu_circle_selected = 2131231338;
  
  public static int payu_circle_unselected = 2131231339;
  
  public static int payu_otp_ic_lock = 2131231437;
  
  public static int payu_otp_pay_u_logo = 2131231439;
  
  public static int payu_rounded_corner = 2131231465;
  
  public static int payu_rounded_corner_btn = 2131231467;
  
  /**
   * Reassigning a field such as this one changes only what later reads of the field return; values
   * that callers have already copied out keep the old number.
   */
  public static int payu_rounded_corner_light_blue_background = 2131231487;
  
  public static int payu_rounded_corner_white_background = 2131231491;
  
  public static int payu_selector_proceed_to_pay = 2131231507;
  
  /**
   * Since values are unique, a search from a value back to a name finds at most one field; for
   * example, 2131231548 matches only radio_button_unchecked.
   */
  public static int radio_button_checked = 2131231547;
  
  public static int radio_button_unchecked = 2131231548;
  
  /**
   * The last three values, 2131231579 to 2131231581, are consecutive, and tooltip_frame_light
   * holds the largest value in the table, so with the ascending order a scan from the top can stop
   * as soon as it passes the value it wants.
   */
  public static int test_level_drawable = 2131231579;
  
  public static int tooltip_frame_dark = 2131231580;
  
  public static int tooltip_frame_light = 2131231581;
}
