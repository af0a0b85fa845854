package com.bytedance.retrofit2;

public final class R {
  private R() {}

  public static final class attr {
    public static final int font = 2130968941;
    public static final int fontProviderAuthority = 2130968943;
    public static final int fontProviderCerts = 2130968944;
    public static final int fontProviderFetchStrategy = 2130968945;
    public static final int fontProviderFetchTimeout = 2130968946;
    public static final int fontProviderPackage = 2130968947;
    public static final int fontProviderQuery = 2130968948;
    public static final int fontStyle = 2130968950;
    public static final int fontWeight = 2130968952;

    private attr() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;

    private bool() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131099834;
    public static final int notification_icon_bg_color = 2131099835;
    public static final int ripple_material_light = 2131099847;
    public static final int secondary_text_default_material_light = 2131099856;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165273;
    public static final int compat_button_inset_vertical_material = 2131165274;
    public static final int compat_button_padding_horizontal_material = 2131165275;
    public static final int compat_button_padding_vertical_material = 2131165276;
    public static final int compat_control_corner_material = 2131165277;
    public static final int mohist_utility_large_pad_min_height = 2131165378;
    public static final int mohist_utility_large_pad_min_width = 2131165379;
    public static final int notification_action_icon_size = 2131165575;
    public static final int notification_action_text_size = 2131165576;
    public static final int notification_big_circle_margin = 2131165577;
    public static final int notification_content_margin_start = 2131165578;
    public static final int notification_large_icon_height = 2131165579;
    public static final int notification_large_icon_width = 2131165580;
    public static final int notification_main_column_padding_top = 2131165581;
    public static final int notification_media_narrow_margin = 2131165582;
    public static final int notification_right_icon_size = 2131165583;
    public static final int notification_right_side_padding_top = 2131165584;
    public static final int notification_small_icon_background_padding = 2131165585;
    public static final int notification_small_icon_size_as_large = 2131165586;
    public static final int notification_subtext_size = 2131165587;
    public static final int notification_top_pad = 2131165588;
    public static final int notification_top_pad_large_text = 2131165589;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131230849;
    public static final int notification_bg = 2131230850;
    public static final int notification_bg_low = 2131230851;
    public static final int notification_bg_low_normal = 2131230852;
    public static final int notification_bg_low_pressed = 2131230853;
    public static final int notification_bg_normal = 2131230854;
    public static final int notification_bg_normal_pressed = 2131230855;
    public static final int notification_icon_background = 2131230856;
    public static final int notification_template_icon_bg = 2131230857;
    public static final int notification_template_icon_low_bg = 2131230858;
    public static final int notification_tile_bg = 2131230859;
    public static final int notify_panel_notification_icon_bg = 2131230860;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131296312;
    public static final int action_divider = 2131296314;
    public static final int action_image = 2131296315;
    public static final int action_text = 2131296321;
    public static final int actions = 2131296322;
    public static final int async = 2131296333;
    public static final int blocking = 2131296342;
    public static final int chronometer = 2131296383;
    public static final int forever = 2131296460;
    public static final int icon = 2131296476;
    public static final int icon_group = 2131296477;
    public static final int info = 2131296482;
    public static final int italic = 2131296486;
    public static final int line1 = 2131296494;
    public static final int line3 = 2131296495;
    public static final int normal = 2131296566;
    public static final int notification_background = 2131296567;
    public static final int notification_main_column = 2131296568;
    public static final int notification_main_column_container = 2131296569;
    public static final int right_icon = 2131296600;
    public static final int right_side = 2131296601;
    public static final int text = 2131296688;
    public static final int text2 = 2131296689;
    public static final int time = 2131296704;
    public static final int title = 2131296705;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131361820;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131492958;
    public static final int notification_action_tombstone = 2131492959;
    public static final int notification_template_custom_big = 2131492966;
    public static final int notification_template_icon_group = 2131492967;
    public static final int notification_template_part_chronometer = 2131492971;
    public static final int notification_template_part_time = 2131492972;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131623964;
    public static final int hours_ago = 2131623989;
    public static final int just_now = 2131623992;
    public static final int minutes_ago = 2131624014;
    public static final int status_bar_notification_info_overflow = 2131624064;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131689827;
    public static final int TextAppearance_Compat_Notification_Info = 2131689828;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689830;
    public static final int TextAppearance_Compat_Notification_Time = 2131689833;
    public static final int TextAppearance_Compat_Notification_Title = 2131689835;
    public static final int Widget_Compat_NotificationActionContainer = 2131690069;
    public static final int Widget_Compat_NotificationActionText = 2131690070;

    private style() {}
  }

  public static final class styleable {
    public static final int[] FontFamily = {
      2130968943,
      2130968944,
      2130968945,
      2130968946,
      2130968947,
      2130968948,
      2130968949
    };

    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int FontFamily_fontProviderSystemFontFamily = 6;
    public static final int[] FontFamilyFont = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130968941,
      2130968950,
      2130968951,
      2130968952,
      2130969463
    };

    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;

    private styleable() {}
  }
}
