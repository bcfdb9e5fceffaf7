package com.garbelix.sdk.paymentmixture;

public final class R {
    private R() {}

    public static final class anim {
        public static final int gpc_paymentmixture_translate_dialog_in = 2130771993;
        public static final int gpc_paymentmixture_translate_dialog_out = 2130771994;
        public static final int gpc_paymentmixture_webview_translate_dialog_in = 2130771995;
        public static final int gpc_paymentmixture_webview_translate_dialog_out = 2130771996;
        public static final int progress_bar_rotation = 2130772003;
        public static final int purchase_progress_bar_rotation = 2130772004;

        private anim() {}
    }

    public static final class color {
        public static final int gpc_paymentmixture_border = 2131099741;
        public static final int gpc_paymentmixture_border_selected = 2131099742;
        public static final int gpc_paymentmixture_gray = 2131099743;
        public static final int gpc_paymentmixture_gray_secondary = 2131099744;
        public static final int gpc_paymentmixture_orange = 2131099745;
        public static final int gpc_paymentmixture_text_black = 2131099746;
        public static final int gpc_paymentmixture_text_gray = 2131099747;
        public static final int gpc_paymentmixture_text_white = 2131099748;
        public static final int gpc_paymentmixture_yellow = 2131099749;

        private color() {}
    }

    public static final class dimen {
        public static final int gpc_paymentmixture_content_footer_height = 2131165330;
        public static final int gpc_paymentmixture_content_header_height = 2131165331;
        public static final int gpc_paymentmixture_list_item_height = 2131165332;
        public static final int gpc_paymentmixture_shadow_height = 2131165333;
        public static final int gpc_paymentmixture_toast_padding = 2131165334;

        private dimen() {}
    }

    public static final class drawable {
        public static final int gpc_paymentmixture_bg_rounded_black = 2131231046;
        public static final int gpc_paymentmixture_bg_rounded_black_transparent = 2131231047;
        public static final int gpc_paymentmixture_empty_selector = 2131231048;
        public static final int gpc_paymentmixture_ic_close = 2131231049;
        public static final int gpc_paymentmixture_ic_diamond = 2131231050;
        public static final int gpc_paymentmixture_ic_good = 2131231051;
        public static final int gpc_paymentmixture_ic_hot = 2131231052;
        public static final int gpc_paymentmixture_ic_loading = 2131231053;
        public static final int gpc_paymentmixture_ic_purchase_loading = 2131231054;
        public static final int gpc_paymentmixture_ic_retry = 2131231055;
        public static final int gpc_paymentmixture_ripple_gray_radius_100 = 2131231056;
        public static final int gpc_paymentmixture_ripple_gray_solid_gray_radius_10 = 2131231057;
        public static final int gpc_paymentmixture_ripple_gray_solid_yellow_radius_10 = 2131231058;
        public static final int gpc_paymentmixture_rounded_border = 2131231059;
        public static final int gpc_paymentmixture_rounded_border_disable = 2131231060;
        public static final int gpc_paymentmixture_rounded_border_selected = 2131231061;
        public static final int gpc_paymentmixture_rounded_top_white_rectangle = 2131231062;
        public static final int gpc_paymentmixture_semicircle_rectangle_border = 2131231063;
        public static final int gpc_paymentmixture_shadow = 2131231064;
        public static final int gpc_paymentmixture_solid_gray_rounded_border = 2131231065;
        public static final int gpc_paymentmixture_webview_process = 2131231066;
        public static final int gpc_paymentmixture_webview_reload = 2131231067;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_close = 2131361877;
        public static final int btn_reload_failed = 2131361878;
        public static final int iv_bonus_icon = 2131362007;
        public static final int iv_close = 2131362008;
        public static final int iv_paymentmethod_icon = 2131362013;
        public static final int iv_retry = 2131362015;
        public static final int iv_tip_icon = 2131362017;
        public static final int iv_webview_reload_failed = 2131362019;
        public static final int layout_bonus = 2131362024;
        public static final int layout_content = 2131362025;
        public static final int layout_error = 2131362026;
        public static final int layout_footer = 2131362027;
        public static final int layout_header = 2131362028;
        public static final int layout_payment_content = 2131362030;
        public static final int layout_purchase_loading = 2131362031;
        public static final int layout_root = 2131362032;
        public static final int layout_title_bar = 2131362034;
        public static final int layout_webview_container = 2131362037;
        public static final int progress = 2131362123;
        public static final int rl_item_container = 2131362137;
        public static final int rl_retry = 2131362140;
        public static final int rl_toast_container = 2131362142;
        public static final int rv_payment_list = 2131362143;
        public static final int tv_bonus = 2131362205;
        public static final int tv_last_used = 2131362210;
        public static final int tv_paymentmethod_name = 2131362216;
        public static final int tv_price = 2131362220;
        public static final int tv_purchase = 2131362221;
        public static final int tv_purchase_loading = 2131362222;
        public static final int tv_retry = 2131362223;
        public static final int tv_title = 2131362226;
        public static final int tv_toast = 2131362229;

        private id() {}
    }

    public static final class layout {
        public static final int gpc_paymentmixture_content_view = 2131558453;
        public static final int gpc_paymentmixture_list_item = 2131558454;
        public static final int gpc_paymentmixture_webview_common_webview = 2131558455;

        private layout() {}
    }

    public static final class style {
        public static final int GPCPaymentBottomDialog_Animation = 2131886287;
        public static final int Theme_GPCPaymentDialog_Fullscreen = 2131886412;

        private style() {}
    }
}
