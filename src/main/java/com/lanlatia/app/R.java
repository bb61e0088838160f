package com.lanlatia.app;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int pulse = 2130837536;
        public static final int pulse2 = 2130837537;

        private anim() {
        }
    }

    public static final class color {
        public static final int background_color = 2131034141;
        public static final int bau_blue = 2131034146;
        public static final int black = 2131034147;
        public static final int black_pearl_blue = 2131034148;
        public static final int black_rock_gray = 2131034149;
        public static final int black_russian_gray = 2131034150;
        public static final int blue = 2131034151;
        public static final int bon_jour_white = 2131034152;
        public static final int bright_turquoise_blue = 2131034159;
        public static final int burgundy_red = 2131034164;
        public static final int chelsea_cucumber_green = 2131034172;
        public static final int crimson = 2131034184;
        public static final int darkBlue = 2131034185;
        public static final int dark_green = 2131034186;
        public static final int east_bay_gray = 2131034229;
        public static final int gray = 2131034234;
        public static final int green = 2131034235;
        public static final int grey_suit = 2131034236;
        public static final int ic_launcher_background = 2131034239;
        public static final int islamic_green = 2131034240;
        public static final int magnolia_white = 2131034559;
        public static final int martini_brown = 2131034560;
        public static final int primary_dark = 2131034718;
        public static final int purple = 2131034727;
        public static final int purple_500 = 2131034728;
        public static final int purple_700 = 2131034729;
        public static final int regent_st_blue = 2131034731;
        public static final int rice_flower_white = 2131034732;
        public static final int rodeo_dust_brown = 2131034735;
        public static final int silver = 2131034740;
        public static final int silver60 = 2131034741;
        public static final int swamp_green = 2131034742;
        public static final int tallow_brown = 2131034749;
        public static final int teal_200 = 2131034750;
        public static final int whisper_white = 2131034756;
        public static final int white = 2131034757;
        public static final int yellow = 2131034758;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_apps_logo = 2131165273;
        public static final int bg_boost_dialog = 2131165274;
        public static final int bg_box_process_dialog = 2131165275;
        public static final int bg_btn_add = 2131165276;
        public static final int bg_btn_cold = 2131165277;
        public static final int bg_btn_info = 2131165278;
        public static final int bg_btn_iplocation = 2131165279;
        public static final int bg_btn_left_slide = 2131165280;
        public static final int bg_btn_servers = 2131165281;
        public static final int bg_btn_share = 2131165282;
        public static final int bg_btn_success = 2131165283;
        public static final int bg_connect_time = 2131165284;
        public static final int bg_connecting_ring = 2131165285;
        public static final int bg_dialog_time = 2131165286;
        public static final int bg_item_server = 2131165287;
        public static final int bg_item_server_selected = 2131165288;
        public static final int bg_servers_search_box = 2131165289;
        public static final int bg_status = 2131165290;
        public static final int btn_connected = 2131165295;
        public static final int btn_connecting = 2131165296;
        public static final int btn_disconnect = 2131165297;
        public static final int connecting_ring = 2131165321;
        public static final int ic_back = 2131165329;
        public static final int ic_close = 2131165331;
        public static final int ic_download = 2131165332;
        public static final int ic_icon = 2131165333;
        public static final int ic_menu = 2131165338;
        public static final int ic_menu_settings = 2131165339;
        public static final int ic_privacy = 2131165344;
        public static final int ic_rate_us = 2131165345;
        public static final int ic_share_us = 2131165346;
        public static final int ic_upload = 2131165347;
        public static final int splash_yinyang = 2131165389;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_advertiser = 2131230790;
        public static final int ad_app_icon = 2131230791;
        public static final int ad_body = 2131230792;
        public static final int ad_call_to_action = 2131230793;
        public static final int ad_headline = 2131230794;
        public static final int ad_media = 2131230795;
        public static final int ad_price = 2131230796;
        public static final int ad_stars = 2131230797;
        public static final int ad_store = 2131230798;
        public static final int am_fragment_container = 2131230807;
        public static final int am_nav_view_left = 2131230808;
        public static final int am_splash_container = 2131230809;
        public static final int btn_clear = 2131230838;
        public static final int btn_copy = 2131230839;
        public static final int close_btn = 2131230866;
        public static final int cnl_iv_close = 2131230868;
        public static final int cnl_ll_privacy_policies = 2131230869;
        public static final int cnl_ll_rate_us = 2131230870;
        public static final int cnl_ll_share = 2131230871;
        public static final int dbt_description = 2131230890;
        public static final int dbt_ip = 2131230891;
        public static final int dbt_iv_process = 2131230892;
        public static final int dbt_title = 2131230893;
        public static final int dc_btn_click = 2131230894;
        public static final int dc_cancel = 2131230895;
        public static final int dc_description = 2131230896;
        public static final int dc_title = 2131230897;
        public static final int dc_tv_click = 2131230898;
        public static final int dct_btn_click = 2131230899;
        public static final int dct_btn_view = 2131230900;
        public static final int dct_cancel = 2131230901;
        public static final int dct_description = 2131230902;
        public static final int dct_title = 2131230903;
        public static final int dct_tv_cancel = 2131230904;
        public static final int dp_iv_process = 2131230924;
        public static final int drawer_layout = 2131230933;
        public static final int du_update_description = 2131230937;
        public static final int du_update_later = 2131230938;
        public static final int du_update_now = 2131230939;
        public static final int du_update_size = 2131230940;
        public static final int du_update_title = 2131230941;
        public static final int du_update_version = 2131230942;
        public static final int dyn_btn_no = 2131230943;
        public static final int dyn_btn_yes = 2131230944;
        public static final int dyn_native_ads_holder = 2131230945;
        public static final int dyn_tv_description = 2131230946;
        public static final int et_logs_data = 2131230959;
        public static final int fh_custom_banner_ads = 2131230964;
        public static final int fh_ib_drawer = 2131230965;
        public static final int fh_iv_connecting_ring = 2131230966;
        public static final int fh_iv_connection = 2131230967;
        public static final int fh_iv_server_flag = 2131230968;
        public static final int fh_ll_connection_status = 2131230969;
        public static final int fh_ll_servers_list = 2131230970;
        public static final int fh_native_ads_holder = 2131230971;
        public static final int fh_tv_connection_duration = 2131230972;
        public static final int fh_tv_connection_toggle = 2131230973;
        public static final int fh_tv_download = 2131230974;
        public static final int fh_tv_server_name = 2131230975;
        public static final int fh_tv_timer_end = 2131230976;
        public static final int fh_tv_title = 2131230977;
        public static final int fh_tv_upload = 2131230978;
        public static final int ic_share = 2131231011;
        public static final int is_server_desc = 2131231024;
        public static final int is_server_holder = 2131231025;
        public static final int is_server_image = 2131231026;
        public static final int is_server_name = 2131231027;
        public static final int is_server_ping = 2131231028;
        public static final int is_server_signal = 2131231029;
        public static final int ll_connect_time = 2131231045;
        public static final int ln_iv_privacy = 2131231046;
        public static final int ln_tv_privacy = 2131231047;
        public static final int server_recycler_view = 2131231181;
        public static final int servers_et_search = 2131231182;
        public static final int servers_iv_back = 2131231183;
        public static final int servers_iv_search = 2131231184;
        public static final int share_btn_click = 2131231185;
        public static final int share_btn_view = 2131231186;
        public static final int slideMenuMainLinear = 2131231197;
        public static final int timer_layout = 2131231262;
        public static final int tv_connect_time_hour = 2131231278;
        public static final int tv_connect_time_min = 2131231279;
        public static final int tv_connect_time_sec = 2131231280;
        public static final int yin_yang = 2131231304;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int container_admob_native_ads = 2131427359;
        public static final int container_navigation_left = 2131427360;
        public static final int container_splash = 2131427361;
        public static final int dialog_boost_time = 2131427378;
        public static final int dialog_connection_time = 2131427379;
        public static final int dialog_custom = 2131427380;
        public static final int dialog_process = 2131427381;
        public static final int dialog_update = 2131427382;
        public static final int dialog_yes_or_no = 2131427383;
        public static final int fragment_home = 2131427384;
        public static final int fragment_log = 2131427385;
        public static final int fragment_servers = 2131427386;
        public static final int item_server = 2131427387;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_background = 2131492865;
        public static final int ic_launcher_foreground = 2131492866;
        public static final int ic_launcher_round = 2131492867;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int lan_rocket = 2131623937;
        public static final int lan_speedometer = 2131623938;
        public static final int loading = 2131623939;
        public static final int timer = 2131623940;

        private raw() {
        }
    }

    public static final class string {
        public static final int RemainingTime = 2131689472;
        public static final int app_name = 2131689501;
        public static final int boost_desc = 2131689503;
        public static final int boost_time_title = 2131689504;
        public static final int connection_status = 2131689530;
        public static final int gcm_defaultSenderId = 2131689540;
        public static final int google_api_key = 2131689541;
        public static final int google_app_id = 2131689542;
        public static final int google_crash_reporting_api_key = 2131689543;
        public static final int google_storage_bucket = 2131689544;
        public static final int left_navigation_drawer_close = 2131689549;
        public static final int left_navigation_drawer_open = 2131689550;
        public static final int loading = 2131689551;
        public static final int project_id = 2131689635;
        public static final int server_title = 2131689644;
        public static final int share = 2131689645;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertDialog = 2131755008;
        public static final int BottomSheetDialog = 2131755278;
        public static final int Theme_dvpn = 2131755617;
        public static final int Theme_dvpn_AdAttribution = 2131755618;
        public static final int Theme_dvpn_Dialogs = 2131755619;
        public static final int Theme_dvpn_ProcessDialog = 2131755620;
        public static final int Theme_dvpn_SwitchCompat = 2131755621;
        public static final int bottomSheetStyleWrapper = 2131756070;

        private style() {
        }
    }
}
