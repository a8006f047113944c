package com.google.android.gms.ads;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772062;
        public static final int adSizes = 2130772063;
        public static final int adUnitId = 2130772064;
        public static final int circleCrop = 2130772080;
        public static final int imageAspectRatio = 2130772079;
        public static final int imageAspectRatioAdjust = 2130772078;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131558447;
        public static final int common_signin_btn_dark_text_default = 2131558448;
        public static final int common_signin_btn_dark_text_disabled = 2131558449;
        public static final int common_signin_btn_dark_text_focused = 2131558450;
        public static final int common_signin_btn_dark_text_pressed = 2131558451;
        public static final int common_signin_btn_default_background = 2131558452;
        public static final int common_signin_btn_light_text_default = 2131558453;
        public static final int common_signin_btn_light_text_disabled = 2131558454;
        public static final int common_signin_btn_light_text_focused = 2131558455;
        public static final int common_signin_btn_light_text_pressed = 2131558456;
        public static final int common_signin_btn_text_dark = 2131558577;
        public static final int common_signin_btn_text_light = 2131558578;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837741;
        public static final int common_ic_googleplayservices = 2130837742;
        public static final int common_signin_btn_icon_dark = 2130837743;
        public static final int common_signin_btn_icon_disabled_dark = 2130837744;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837745;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837746;
        public static final int common_signin_btn_icon_disabled_light = 2130837747;
        public static final int common_signin_btn_icon_focus_dark = 2130837748;
        public static final int common_signin_btn_icon_focus_light = 2130837749;
        public static final int common_signin_btn_icon_light = 2130837750;
        public static final int common_signin_btn_icon_normal_dark = 2130837751;
        public static final int common_signin_btn_icon_normal_light = 2130837752;
        public static final int common_signin_btn_icon_pressed_dark = 2130837753;
        public static final int common_signin_btn_icon_pressed_light = 2130837754;
        public static final int common_signin_btn_text_dark = 2130837755;
        public static final int common_signin_btn_text_disabled_dark = 2130837756;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837757;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837758;
        public static final int common_signin_btn_text_disabled_light = 2130837759;
        public static final int common_signin_btn_text_focus_dark = 2130837760;
        public static final int common_signin_btn_text_focus_light = 2130837761;
        public static final int common_signin_btn_text_light = 2130837762;
        public static final int common_signin_btn_text_normal_dark = 2130837763;
        public static final int common_signin_btn_text_normal_light = 2130837764;
        public static final int common_signin_btn_text_pressed_dark = 2130837765;
        public static final int common_signin_btn_text_pressed_light = 2130837766;
        public static final int ic_plusone_medium_off_client = 2130837805;
        public static final int ic_plusone_small_off_client = 2130837806;
        public static final int ic_plusone_standard_off_client = 2130837807;
        public static final int ic_plusone_tall_off_client = 2130837808;
    }

    public static final class id {
        public static final int adjust_height = 2131623982;
        public static final int adjust_width = 2131623983;
        public static final int none = 2131623981;
        public static final int normal = 2131623970;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427336;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034113;
    }

    public static final class string {
        public static final int accept = 2131099978;
        public static final int common_android_wear_notification_needs_update_text = 2131099661;
        public static final int common_android_wear_update_text = 2131099662;
        public static final int common_android_wear_update_title = 2131099663;
        public static final int common_google_play_services_enable_button = 2131099664;
        public static final int common_google_play_services_enable_text = 2131099665;
        public static final int common_google_play_services_enable_title = 2131099666;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099667;
        public static final int common_google_play_services_install_button = 2131099668;
        public static final int common_google_play_services_install_text_phone = 2131099669;
        public static final int common_google_play_services_install_text_tablet = 2131099670;
        public static final int common_google_play_services_install_title = 2131099671;
        public static final int common_google_play_services_invalid_account_text = 2131099672;
        public static final int common_google_play_services_invalid_account_title = 2131099673;
        public static final int common_google_play_services_needs_enabling_title = 2131099674;
        public static final int common_google_play_services_network_error_text = 2131099675;
        public static final int common_google_play_services_network_error_title = 2131099676;
        public static final int common_google_play_services_notification_needs_installation_title = 2131099677;
        public static final int common_google_play_services_notification_needs_update_title = 2131099678;
        public static final int common_google_play_services_notification_ticker = 2131099679;
        public static final int common_google_play_services_sign_in_failed_text = 2131099680;
        public static final int common_google_play_services_sign_in_failed_title = 2131099681;
        public static final int common_google_play_services_unknown_issue = 2131099682;
        public static final int common_google_play_services_unsupported_text = 2131099683;
        public static final int common_google_play_services_unsupported_title = 2131099684;
        public static final int common_google_play_services_update_button = 2131099685;
        public static final int common_google_play_services_update_text = 2131099686;
        public static final int common_google_play_services_update_title = 2131099687;
        public static final int common_open_on_phone = 2131099688;
        public static final int common_signin_button_text = 2131099689;
        public static final int common_signin_button_text_long = 2131099690;
        public static final int commono_google_play_services_api_unavailable_text = 2131099691;
        public static final int create_calendar_message = 2131100036;
        public static final int create_calendar_title = 2131100037;
        public static final int decline = 2131100038;
        public static final int store_picture_message = 2131100241;
        public static final int store_picture_title = 2131100242;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131492975;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{attr.adSize, attr.adSizes, attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
