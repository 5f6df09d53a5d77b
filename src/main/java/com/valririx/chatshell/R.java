package com.valririx.chatshell;

public final class R {
    private R() {}
    public static final class attr{
        public static final int font=2130837671;
        public static final int fontProviderAuthority=2130837673;
        public static final int fontProviderCerts=2130837674;
        public static final int fontProviderFetchStrategy=2130837675;
        public static final int fontProviderFetchTimeout=2130837676;
        public static final int fontProviderPackage=2130837677;
        public static final int fontProviderQuery=2130837678;
        public static final int fontStyle=2130837679;
        public static final int fontWeight=2130837681;
        private attr() {}
    }
    public static final class bool{
        public static final int abc_action_bar_embed_tabs=2130903040;
        private bool() {}
    }
    public static final class color{
        public static final int notification_action_color_filter=2130968735;
        public static final int notification_icon_bg_color=2130968736;
        public static final int ripple_material_light=2130968749;
        public static final int secondary_text_default_material_light=2130968751;
        private color() {}
    }
    public static final class dimen{
        public static final int compat_button_inset_horizontal_material=2131034193;
        public static final int compat_button_inset_vertical_material=2131034194;
        public static final int compat_button_padding_horizontal_material=2131034195;
        public static final int compat_button_padding_vertical_material=2131034196;
        public static final int compat_control_corner_material=2131034197;
        public static final int notification_action_icon_size=2131034226;
        public static final int notification_action_text_size=2131034227;
        public static final int notification_big_circle_margin=2131034228;
        public static final int notification_content_margin_start=2131034229;
        public static final int notification_large_icon_height=2131034230;
        public static final int notification_large_icon_width=2131034231;
        public static final int notification_main_column_padding_top=2131034232;
        public static final int notification_media_narrow_margin=2131034233;
        public static final int notification_right_icon_size=2131034234;
        public static final int notification_right_side_padding_top=2131034235;
        public static final int notification_small_icon_background_padding=2131034236;
        public static final int notification_small_icon_size_as_large=2131034237;
        public static final int notification_subtext_size=2131034238;
        public static final int notification_top_pad=2131034239;
        public static final int notification_top_pad_large_text=2131034240;
        private dimen() {}
    }
    public static final class drawable {
        public static final int notification_action_background=2131099837;
        public static final int notification_bg=2131099838;
        public static final int notification_bg_low=2131099839;
        public static final int notification_bg_low_normal=2131099840;
        public static final int notification_bg_low_pressed=2131099841;
        public static final int notification_bg_normal=2131099842;
        public static final int notification_bg_normal_pressed=2131099843;
        public static final int notification_icon_background=2131099844;
        public static final int notification_template_icon_bg=2131099845;
        public static final int notification_template_icon_low_bg=2131099846;
        public static final int notification_tile_bg=2131099847;
        public static final int notify_panel_notification_icon_bg=2131099848;
        private drawable() {}
    }
    public static final class id{
        public static final int action_container=2131165202;
        public static final int action_divider=2131165204;
        public static final int action_image=2131165205;
        public static final int action_text=2131165211;
        public static final int actions=2131165212;
        public static final int async=2131165222;
        public static final int blocking=2131165227;
        public static final int chronometer=2131165249;
        public static final int forever=2131165297;
        public static final int icon=2131165316;
        public static final int icon_group=2131165317;
        public static final int info=2131165330;
        public static final int italic=2131165332;
        public static final int line1=2131165382;
        public static final int line3=2131165383;
        public static final int normal=2131165420;
        public static final int notification_background=2131165421;
        public static final int notification_main_column=2131165422;
        public static final int notification_main_column_container=2131165423;
        public static final int right_icon=2131165448;
        public static final int right_side=2131165449;
        public static final int text=2131165502;
        public static final int text2=2131165503;
        public static final int time=2131165506;
        public static final int title=2131165508;
        private id() {}
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum=2131230724;
        private integer() {}
    }
    public static final class layout{
        public static final int notification_action=2131296366;
        public static final int notification_action_tombstone=2131296367;
        public static final int notification_template_custom_big=2131296374;
        public static final int notification_template_icon_group=2131296375;
        public static final int notification_template_part_chronometer=2131296379;
        public static final int notification_template_part_time=2131296380;
        private layout() {}
    }
    public static final class string {
        public static final int app_name=2131427371;
        public static final int status_bar_notification_info_overflow=2131427513;
        private string() {}
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification=2131493113;
        public static final int TextAppearance_Compat_Notification_Info=2131493114;
        public static final int TextAppearance_Compat_Notification_Line2=2131493116;
        public static final int TextAppearance_Compat_Notification_Time=2131493119;
        public static final int TextAppearance_Compat_Notification_Title=2131493121;
        public static final int Widget_Compat_NotificationActionContainer=2131493231;
        public static final int Widget_Compat_NotificationActionText=2131493232;
        private style() {}
    }
    public static final class styleable{
        public static final int[] FontFamily={2130837673, 2130837674, 2130837675, 2130837676, 2130837677, 2130837678};
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
        public static final int[] FontFamilyFont={};
        public static final int FontFamilyFont_android_font=0;
        public static final int FontFamilyFont_android_fontStyle=2;
        public static final int FontFamilyFont_android_fontVariationSettings=4;
        public static final int FontFamilyFont_android_fontWeight=1;
        public static final int FontFamilyFont_android_ttcIndex=3;
        public static final int FontFamilyFont_font=5;
        public static final int FontFamilyFont_fontStyle=6;
        public static final int FontFamilyFont_fontVariationSettings=7;
        public static final int FontFamilyFont_fontWeight=8;
        public static final int FontFamilyFont_ttcIndex=9;
        private styleable() {}
    }
}
