package com.cydara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131296302;
        public static final int httpapp_name = 2131297638;
    }

    public static final class layout {
        public static final int notification_action = 2130968918;
        public static final int notification_action_tombstone = 2130968919;
        public static final int notification_media_action = 2130968920;
        public static final int notification_media_cancel_action = 2130968921;
        public static final int notification_template_big_media = 2130968922;
        public static final int notification_template_big_media_custom = 2130968923;
        public static final int notification_template_big_media_narrow = 2130968924;
        public static final int notification_template_big_media_narrow_custom = 2130968925;
        public static final int notification_template_custom_big = 2130968926;
        public static final int notification_template_icon_group = 2130968927;
        public static final int notification_template_lines_media = 2130968928;
        public static final int notification_template_media = 2130968929;
        public static final int notification_template_media_custom = 2130968930;
        public static final int notification_template_part_chronometer = 2130968931;
        public static final int notification_template_part_time = 2130968932;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131755010;
        public static final int status_bar_notification_info_maxnum = 2131755013;
    }

    public static final class id {
        public static final int action0 = 2131691561;
        public static final int action_container = 2131691558;
        public static final int action_divider = 2131691565;
        public static final int action_image = 2131691559;
        public static final int action_text = 2131691560;
        public static final int actions = 2131691574;
        public static final int async = 2131689539;
        public static final int blocking = 2131689540;
        public static final int cancel_action = 2131691562;
        public static final int chronometer = 2131691570;
        public static final int end_padder = 2131691576;
        public static final int forever = 2131689541;
        public static final int icon = 2131689607;
        public static final int icon_group = 2131691575;
        public static final int info = 2131691571;
        public static final int italic = 2131689542;
        public static final int line1 = 2131689491;
        public static final int line3 = 2131689492;
        public static final int media_actions = 2131691564;
        public static final int normal = 2131689515;
        public static final int notification_background = 2131691572;
        public static final int notification_main_column = 2131691567;
        public static final int notification_main_column_container = 2131691566;
        public static final int right_icon = 2131691573;
        public static final int right_side = 2131691568;
        public static final int status_bar_latest_event_content = 2131691563;
        public static final int text = 2131689500;
        public static final int text2 = 2131689501;
        public static final int time = 2131691569;
        public static final int title = 2131689502;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130838327;
        public static final int notification_bg = 2130838328;
        public static final int notification_bg_low = 2130838329;
        public static final int notification_bg_low_normal = 2130838330;
        public static final int notification_bg_low_pressed = 2130838331;
        public static final int notification_bg_normal = 2130838332;
        public static final int notification_bg_normal_pressed = 2130838333;
        public static final int notification_icon_background = 2130838334;
        public static final int notification_template_icon_bg = 2130838689;
        public static final int notification_template_icon_low_bg = 2130838690;
        public static final int notification_tile_bg = 2130838335;
        public static final int notify_panel_notification_icon_bg = 2130838336;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131362216;
        public static final int compat_button_inset_vertical_material = 2131362217;
        public static final int compat_button_padding_horizontal_material = 2131362218;
        public static final int compat_button_padding_vertical_material = 2131362219;
        public static final int compat_control_corner_material = 2131362220;
        public static final int notification_action_icon_size = 2131362280;
        public static final int notification_action_text_size = 2131362281;
        public static final int notification_big_circle_margin = 2131362282;
        public static final int notification_content_margin_start = 2131362148;
        public static final int notification_large_icon_height = 2131362283;
        public static final int notification_large_icon_width = 2131362284;
        public static final int notification_main_column_padding_top = 2131362149;
        public static final int notification_media_narrow_margin = 2131362150;
        public static final int notification_right_icon_size = 2131362285;
        public static final int notification_right_side_padding_top = 2131362146;
        public static final int notification_small_icon_background_padding = 2131362286;
        public static final int notification_small_icon_size_as_large = 2131362287;
        public static final int notification_subtext_size = 2131362288;
        public static final int notification_top_pad = 2131362289;
        public static final int notification_top_pad_large_text = 2131362290;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131558400;
        public static final int notification_icon_bg_color = 2131558606;
        public static final int notification_material_background_media_default_color = 2131558607;
        public static final int primary_text_default_material_dark = 2131558623;
        public static final int ripple_material_light = 2131558635;
        public static final int secondary_text_default_material_dark = 2131558648;
        public static final int secondary_text_default_material_light = 2131558649;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    public static final class attr {
        public static final int fontProviderAuthority = 2130772234;
        public static final int fontProviderPackage = 2130772235;
        public static final int fontProviderQuery = 2130772236;
        public static final int fontProviderCerts = 2130772237;
        public static final int fontProviderFetchStrategy = 2130772238;
        public static final int fontProviderFetchTimeout = 2130772239;
        public static final int font = 2130772241;
        public static final int fontStyle = 2130772240;
        public static final int fontWeight = 2130772242;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427469;
        public static final int TextAppearance_Compat_Notification_Info = 2131427470;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427471;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427618;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427619;
        public static final int TextAppearance_Compat_Notification_Media = 2131427472;
        public static final int TextAppearance_Compat_Notification_Time = 2131427473;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427474;
        public static final int TextAppearance_Compat_Notification_Title = 2131427475;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427476;
        public static final int Widget_Compat_NotificationActionContainer = 2131427477;
        public static final int Widget_Compat_NotificationActionText = 2131427478;
    }

    public static final class styleable {
        public static final int[] FontFamily = { 2130772234, 2130772235, 2130772236, 2130772237, 2130772238, 2130772239 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = { 2130772240, 2130772241, 2130772242 };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
