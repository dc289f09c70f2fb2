package androidx.viewpager;

public final class R {
    
    private R() {}

    public static final class attr {
        public static int alpha = 2130837547;
        public static int font = 2130837674;
        public static int fontProviderAuthority = 2130837676;
        public static int fontProviderCerts = 2130837677;
        public static int fontProviderFetchStrategy = 2130837678;
        public static int fontProviderFetchTimeout = 2130837679;
        public static int fontProviderPackage = 2130837680;
        public static int fontProviderQuery = 2130837681;
        public static int fontStyle = 2130837682;
        public static int fontVariationSettings = 2130837683;
        public static int fontWeight = 2130837684;
        public static int ttcIndex = 2130837958;
        
        private attr() {}
    }
    
    public static final class color {
        public static int notification_action_color_filter = 2130968663;
        public static int notification_icon_bg_color = 2130968664;
        public static int ripple_material_light = 2130968678;
        public static int secondary_text_default_material_light = 2130968681;
        
        private color() {}
    }
    
    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131034193;
        public static int compat_button_inset_vertical_material = 2131034194;
        public static int compat_button_padding_horizontal_material = 2131034195;
        public static int compat_button_padding_vertical_material = 2131034196;
        public static int compat_control_corner_material = 2131034197;
        public static int compat_notification_large_icon_max_height = 2131034198;
        public static int compat_notification_large_icon_max_width = 2131034199;
        public static int notification_action_icon_size = 2131034215;
        public static int notification_action_text_size = 2131034216;
        public static int notification_big_circle_margin = 2131034217;
        public static int notification_content_margin_start = 2131034218;
        public static int notification_large_icon_height = 2131034219;
        public static int notification_large_icon_width = 2131034220;
        public static int notification_main_column_padding_top = 2131034221;
        public static int notification_media_narrow_margin = 2131034222;
        public static int notification_right_icon_size = 2131034223;
        public static int notification_right_side_padding_top = 2131034224;
        public static int notification_small_icon_background_padding = 2131034225;
        public static int notification_small_icon_size_as_large = 2131034226;
        public static int notification_subtext_size = 2131034227;
        public static int notification_top_pad = 2131034228;
        public static int notification_top_pad_large_text = 2131034229;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131099817;
        public static int notification_bg = 2131099818;
        public static int notification_bg_low = 2131099819;
        public static int notification_bg_low_normal = 2131099820;
        public static int notification_bg_low_pressed = 2131099821;
        public static int notification_bg_normal = 2131099822;
        public static int notification_bg_normal_pressed = 2131099823;
        public static int notification_icon_background = 2131099824;
        public static int notification_template_icon_bg = 2131099825;
        public static int notification_template_icon_low_bg = 2131099826;
        public static int notification_tile_bg = 2131099827;
        public static int notify_panel_notification_icon_bg = 2131099828;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 2131165230;
        public static int action_divider = 2131165232;
        public static int action_image = 2131165233;
        public static int action_text = 2131165239;
        public static int actions = 2131165240;
        public static int async = 2131165248;
        public static int blocking = 2131165253;
        public static int chronometer = 2131165262;
        public static int forever = 2131165287;
        public static int icon = 2131165295;
        public static int icon_group = 2131165297;
        public static int info = 2131165437;
        public static int italic = 2131165439;
        public static int line1 = 2131165445;
        public static int line3 = 2131165446;
        public static int normal = 2131165454;
        public static int notification_background = 2131165455;
        public static int notification_main_column = 2131165456;
        public static int notification_main_column_container = 2131165457;
        public static int right_icon = 2131165469;
        public static int right_side = 2131165470;
        public static int tag_transition_group = 2131165516;
        public static int tag_unhandled_key_event_manager = 2131165517;
        public static int tag_unhandled_key_listeners = 2131165518;
        public static int text = 2131165519;
        public static int text2 = 2131165520;
        public static int time = 2131165524;
        public static int title = 2131165525;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131230725;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 2131361826;
        public static int notification_action_tombstone = 2131361827;
        public static int notification_template_custom_big = 2131361828;
        public static int notification_template_icon_group = 2131361829;
        public static int notification_template_part_chronometer = 2131361830;
        public static int notification_template_part_time = 2131361831;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131558463;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131624209;
        public static int TextAppearance_Compat_Notification_Info = 2131624210;
        public static int TextAppearance_Compat_Notification_Line2 = 2131624211;
        public static int TextAppearance_Compat_Notification_Time = 2131624212;
        public static int TextAppearance_Compat_Notification_Title = 2131624213;
        public static int Widget_Compat_NotificationActionContainer = 2131624325;
        public static int Widget_Compat_NotificationActionText = 2131624326;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 2;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = new int[] {16843173, 16843551, 2130837547};
        public static int[] FontFamily = new int[] {2130837676, 2130837677, 2130837678, 2130837679, 2130837680, 2130837681};
        public static int[] FontFamilyFont = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130837674, 2130837682, 2130837683, 2130837684, 2130837958};
        public static int[] GradientColor = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[] {16843173, 16844052};

        private styleable() {}
    }

}
