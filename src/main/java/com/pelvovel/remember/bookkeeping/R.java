package com.pelvovel.remember.bookkeeping;

@SuppressWarnings("unused")
public final class R {
    private R() {
        // 実体を持たない、参照専用の定数クラス。
    }

    public static final class anim {
        public static int popup_animation = 2130772018;
        public static int slide_bottom_in = 2130772021;
        public static int slide_bottom_in_slow = 2130772022;
        public static int slide_bottom_out = 2130772023;
        public static int slide_bottom_out_slow = 2130772024;
        public static int toast_in = 2130772033;
        public static int toast_out = 2130772034;

        private anim() {
        }
    }

    public static final class attr {
        public static int icv_background_color = 2130969116;

        private attr() {
        }
    }

    public static final class color {
        public static int bg_light = 2131099681;
        public static int black_80 = 2131099684;
        public static int colorGrayTextLight9E = 2131099725;
        public static int colorLogoDarkBg = 2131099726;
        public static int colorPrimaryText21 = 2131099729;
        public static int colorSecondaryText42 = 2131099730;
        public static int colorWhiteTextFa = 2131099732;
        public static int color_reimbursement_dark = 2131099733;
        public static int color_reimbursement_dark_old = 2131099734;
        public static int color_reimbursement_light = 2131099735;
        public static int dark_background = 2131099747;
        public static int dark_bg = 2131099748;
        public static int dark_bg2 = 2131099749;
        public static int dark_bg3 = 2131099750;
        public static int dark_bg4 = 2131099751;
        public static int dark_error = 2131099752;
        public static int dark_errorContainer = 2131099753;
        public static int dark_inversePrimary = 2131099754;
        public static int dark_inverseSurface = 2131099755;
        public static int dark_onBackground = 2131099756;
        public static int dark_onError = 2131099757;
        public static int dark_onErrorContainer = 2131099758;
        public static int dark_onInverseSurface = 2131099759;
        public static int dark_onPrimary = 2131099760;
        public static int dark_onPrimaryContainer = 2131099761;
        public static int dark_onSecondary = 2131099762;
        public static int dark_onSecondaryContainer = 2131099763;
        public static int dark_onSurface = 2131099764;
        public static int dark_onSurfaceVariant = 2131099765;
        public static int dark_onTertiary = 2131099766;
        public static int dark_onTertiaryContainer = 2131099767;
        public static int dark_outline = 2131099768;
        public static int dark_primary = 2131099769;
        public static int dark_primaryContainer = 2131099770;
        public static int dark_primary_text = 2131099771;
        public static int dark_secondary = 2131099772;
        public static int dark_secondaryContainer = 2131099773;
        public static int dark_shadow = 2131099774;
        public static int dark_surface = 2131099775;
        public static int dark_surfaceTint = 2131099776;
        public static int dark_surfaceVariant = 2131099777;
        public static int dark_surface_variant = 2131099778;
        public static int dark_tertiary = 2131099779;
        public static int dark_tertiaryContainer = 2131099780;
        public static int green_dark = 2131099827;
        public static int green_light = 2131099828;
        public static int hint_color = 2131099832;
        public static int light_background = 2131099833;
        public static int light_bg = 2131099834;
        public static int light_bg2 = 2131099835;
        public static int light_bg3 = 2131099836;
        public static int light_bg4 = 2131099837;
        public static int light_error = 2131099838;
        public static int light_errorContainer = 2131099839;
        public static int light_inversePrimary = 2131099840;
        public static int light_inverseSurface = 2131099841;
        public static int light_onBackground = 2131099842;
        public static int light_onError = 2131099843;
        public static int light_onErrorContainer = 2131099844;
        public static int light_onInverseSurface = 2131099845;
        public static int light_onPrimary = 2131099846;
        public static int light_onPrimaryContainer = 2131099847;
        public static int light_onSecondary = 2131099848;
        public static int light_onSecondaryContainer = 2131099849;
        public static int light_onSurface = 2131099850;
        public static int light_onSurfaceVariant = 2131099851;
        public static int light_onTertiary = 2131099852;
        public static int light_onTertiaryContainer = 2131099853;
        public static int light_outline = 2131099854;
        public static int light_primary = 2131099855;
        public static int light_primaryContainer = 2131099856;
        public static int light_primary_text = 2131099857;
        public static int light_secondary = 2131099858;
        public static int light_secondaryContainer = 2131099859;
        public static int light_shadow = 2131099860;
        public static int light_surface = 2131099861;
        public static int light_surfaceTint = 2131099862;
        public static int light_surfaceVariant = 2131099863;
        public static int light_surface_variant = 2131099864;
        public static int light_tertiary = 2131099865;
        public static int light_tertiaryContainer = 2131099866;
        public static int primary_text_dark = 2131100409;
        public static int primary_text_light = 2131100414;
        public static int red_dark = 2131100415;
        public static int red_light = 2131100416;
        public static int transparent = 2131100431;
        public static int white = 2131100432;

        private color() {
        }
    }

    public static final class dimen {
        public static int dimen_115dp = 2131165329;
        public static int dimen_135dp = 2131165330;
        public static int dimen_24dp = 2131165331;
        public static int dimen_34dp = 2131165332;
        public static int dimen_55dp = 2131165333;
        public static int fab_margin = 2131165339;
        public static int sp_13 = 2131165943;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_arrow_downward_24 = 2131230841;
        public static int baseline_keyboard_arrow_down_24 = 2131230842;
        public static int baseline_keyboard_arrow_up_24 = 2131230843;
        public static int ic_outline_account_balance_wallet_dark_24 = 2131230898;
        public static int ic_outline_account_balance_wallet_light_24 = 2131230899;
        public static int ic_outline_add_dark_24 = 2131230900;
        public static int ic_outline_add_light_24 = 2131230901;
        public static int ic_outline_book_dark_24 = 2131230902;
        public static int ic_outline_book_light_24 = 2131230903;
        public static int ic_round_close_24 = 2131230904;
        public static int ic_round_close_24_dark = 2131230905;
        public static int launch_background = 2131230907;
        public static int selector_capital_item_dark = 2131230992;
        public static int selector_capital_item_light = 2131230993;
        public static int selector_reimbursement_bg = 2131230995;
        public static int selector_reimbursement_bg_dark = 2131230996;
        public static int selector_reimbursement_bg_old = 2131230997;
        public static int shape_auto_bookkeeping_cancel_bg = 2131230998;
        public static int shape_auto_bookkeeping_cancel_bg_dark = 2131230999;
        public static int shape_auto_bookkeeping_confirm_bg = 2131231000;
        public static int shape_auto_bookkeeping_income_bg = 2131231001;
        public static int shape_auto_bookkeeping_pay_bg = 2131231002;
        public static int shape_bottom_sheet_top_divider_dark = 2131231003;
        public static int shape_bottom_sheet_top_divider_light = 2131231004;
        public static int shape_calculator_key_bg = 2131231005;
        public static int shape_calculator_key_bg_dark = 2131231006;
        public static int shape_calculator_num_bg = 2131231007;
        public static int shape_calculator_num_bg_dark = 2131231008;
        public static int shape_category_choice_child_bg = 2131231009;
        public static int shape_category_choice_child_bg_dark = 2131231010;
        public static int shape_edit_bill_remark_bg = 2131231011;
        public static int shape_edit_bill_remark_bg_dark = 2131231012;
        public static int shape_float_category_choice_tab_bg = 2131231013;
        public static int shape_float_category_choice_tab_bg_dark = 2131231014;
        public static int shape_oval_green = 2131231015;
        public static int shape_oval_red = 2131231016;
        public static int shape_save_same_transaction_notify_bg_dark = 2131231017;
        public static int shape_save_same_transaction_notify_bg_light = 2131231018;
        public static int shape_toast_bg_dark = 2131231021;
        public static int shape_toast_bg_light = 2131231022;
        public static int shape_transaction_type_bg = 2131231023;
        public static int shape_window_bookkeeping_menu_bg_dark = 2131231024;
        public static int shape_window_bookkeeping_menu_bg_light = 2131231025;
        public static int shape_window_remark_bg_dark = 2131231026;
        public static int shape_window_remark_bg_light = 2131231027;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_clear = 2131296372;
        public static int calculator_view = 2131296375;
        public static int card_item = 2131296378;
        public static int circle_count_view_1 = 2131296392;
        public static int circle_count_view_2 = 2131296393;
        public static int circle_count_view_3 = 2131296394;
        public static int circle_count_view_4 = 2131296395;
        public static int circle_count_view_5 = 2131296396;
        public static int cl_add_book = 2131296397;
        public static int cl_category = 2131296398;
        public static int cl_credit_capital = 2131296399;
        public static int cl_debit_capital = 2131296400;
        public static int cl_item = 2131296401;
        public static int cv_item = 2131296427;
        public static int cv_logo = 2131296428;
        public static int cv_match_money = 2131296430;
        public static int cv_match_remark = 2131296431;
        public static int cv_save = 2131296429;
        public static int day = 2131296433;
        public static int et_book_name = 2131296476;
        public static int et_content = 2131296477;
        public static int et_money = 2131296478;
        public static int et_remark = 2131296479;
        public static int fl_calculator = 2131296499;
        public static int fl_delete = 2131296500;
        public static int fl_indicator = 2131296501;
        public static int fl_money = 2131296502;
        public static int fl_operator_add = 2131296503;
        public static int fl_operator_div = 2131296504;
        public static int fl_operator_group = 2131296505;
        public static int fl_operator_mul = 2131296506;
        public static int fl_operator_sub = 2131296507;
        public static int fl_time = 2131296508;
        public static int flex_layout = 2131296510;
        public static int hour = 2131296535;
        public static int icv_icon = 2131296539;
        public static int iv_add_icon = 2131296553;
        public static int iv_close = 2131296554;
        public static int iv_credit_icon = 2131296555;
        public static int iv_debit_icon = 2131296556;
        public static int iv_down = 2131296557;
        public static int iv_float = 2131296558;
        public static int iv_icon = 2131296559;
        public static int iv_icon_1 = 2131296560;
        public static int iv_icon_2 = 2131296561;
        public static int iv_icon_3 = 2131296562;
        public static int iv_icon_4 = 2131296563;
        public static int iv_icon_5 = 2131296564;
        public static int iv_logo = 2131296565;
        public static int ll_calculator_menu = 2131296580;
        public static int ll_content = 2131296581;
        public static int ll_down = 2131296582;
        public static int ll_item = 2131296583;
        public static int ll_item_1 = 2131296584;
        public static int ll_item_2 = 2131296585;
        public static int ll_item_3 = 2131296586;
        public static int ll_item_4 = 2131296587;
        public static int ll_item_5 = 2131296588;
        public static int ll_menu = 2131296589;
        public static int ll_menu_content = 2131296590;
        public static int ll_remark = 2131296591;
        public static int ll_remark_bg = 2131296592;
        public static int ll_tool = 2131296593;
        public static int ll_transfer_from = 2131296594;
        public static int ll_transfer_to = 2131296595;
        public static int magic_indicator = 2131296606;
        public static int min = 2131296650;
        public static int month = 2131296652;
        public static int nsv_content = 2131296703;
        public static int rv_child_list = 2131296742;
        public static int rv_list = 2131296743;
        public static int rv_money_list = 2131296744;
        public static int rv_remark_list = 2131296745;
        public static int sm_switch = 2131296795;
        public static int text = 2131296843;
        public static int title = 2131296861;
        public static int tv_0 = 2131296879;
        public static int tv_1 = 2131296880;
        public static int tv_2 = 2131296881;
        public static int tv_3 = 2131296882;
        public static int tv_4 = 2131296883;
        public static int tv_5 = 2131296884;
        public static int tv_6 = 2131296885;
        public static int tv_7 = 2131296886;
        public static int tv_8 = 2131296887;
        public static int tv_9 = 2131296888;
        public static int tv_account = 2131296889;
        public static int tv_account_title = 2131296890;
        public static int tv_add_bill = 2131296891;
        public static int tv_add_book = 2131296892;
        public static int tv_app_name = 2131296893;
        public static int tv_book = 2131296894;
        public static int tv_book_title = 2131296895;
        public static int tv_budget = 2131296896;
        public static int tv_cancel = 2131296897;
        public static int tv_capital = 2131296898;
        public static int tv_category = 2131296899;
        public static int tv_category_empty = 2131296900;
        public static int tv_category_title = 2131296901;
        public static int tv_complete = 2131296902;
        public static int tv_confirm = 2131296903;
        public static int tv_credit_account_name = 2131296904;
        public static int tv_credit_balance = 2131296905;
        public static int tv_credit_limit = 2131296906;
        public static int tv_data = 2131296907;
        public static int tv_debit_account_name = 2131296908;
        public static int tv_debit_balance = 2131296909;
        public static int tv_discount = 2131296910;
        public static int tv_dot = 2131296911;
        public static int tv_income = 2131296912;
        public static int tv_income_pay = 2131296913;
        public static int tv_look = 2131296914;
        public static int tv_money = 2131296915;
        public static int tv_money_hint = 2131296916;
        public static int tv_money_title = 2131296917;
        public static int tv_name = 2131296918;
        public static int tv_name_1 = 2131296919;
        public static int tv_name_2 = 2131296920;
        public static int tv_name_3 = 2131296921;
        public static int tv_name_4 = 2131296922;
        public static int tv_name_5 = 2131296923;
        public static int tv_open_auto_bookkeeping = 2131296924;
        public static int tv_pay = 2131296925;
        public static int tv_reimbursement = 2131296927;
        public static int tv_remark = 2131296928;
        public static int tv_remark_title = 2131296929;
        public static int tv_same_content = 2131296930;
        public static int tv_save = 2131296931;
        public static int tv_success = 2131296932;
        public static int tv_template = 2131296933;
        public static int tv_time = 2131296934;
        public static int tv_time_title = 2131296935;
        public static int tv_title = 2131296936;
        public static int tv_today = 2131296937;
        public static int tv_transaction = 2131296938;
        public static int tv_transfer_from_label = 2131296939;
        public static int tv_transfer_from_value = 2131296940;
        public static int tv_transfer_to_label = 2131296941;
        public static int tv_transfer_to_value = 2131296942;
        public static int tv_wrong = 2131296943;
        public static int view_content = 2131296951;
        public static int view_look = 2131296952;
        public static int view_pager = 2131296954;
        public static int view_shadow = 2131296955;
        public static int view_top_divider = 2131296956;
        public static int year = 2131296977;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_splash = 2131492892;
        public static int activity_test_log = 2131492893;
        public static int dialog_account_choice = 2131492913;
        public static int dialog_auto_bookkeeping_book_add = 2131492914;
        public static int dialog_book_choice = 2131492915;
        public static int dialog_category_choice = 2131492916;
        public static int dialog_log = 2131492917;
        public static int dialog_save_same_transaction_notify = 2131492918;
        public static int dialog_sql_init = 2131492919;
        public static int dialog_timer_picker = 2131492920;
        public static int dialog_wrong_request = 2131492921;
        public static int float_layout = 2131492923;
        public static int item_auto_bookkeeping_account_choice = 2131492928;
        public static int item_auto_bookkeeping_book_choice = 2131492929;
        public static int item_category_choice = 2131492930;
        public static int item_category_choice_child = 2131492931;
        public static int item_float_category_choice_parent = 2131492932;
        public static int item_float_transfer_page = 2131492933;
        public static int item_log = 2131492934;
        public static int item_match_money_list = 2131492935;
        public static int item_match_remark_list = 2131492936;
        public static int item_wrong_request = 2131492937;
        public static int layout_notification = 2131492939;
        public static int pop_money_list = 2131493009;
        public static int pop_transaction_type = 2131493010;
        public static int toast_save_success = 2131493016;
        public static int ui_bottom_sheet_top_divider = 2131493017;
        public static int widget_bill_edit_calculator = 2131493018;
        public static int widget_float_print = 2131493019;
        public static int widget_one_px = 2131493020;
        public static int window_bookkeeping_menu = 2131493021;
        public static int window_bookkeeping_menu_1 = 2131493022;
        public static int window_discount_input = 2131493023;
        public static int window_remark_edit_input = 2131493024;
        public static int window_remark_input = 2131493025;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int edit_bill_add = 2131623936;
        public static int edit_bill_delete = 2131623937;
        public static int edit_bill_reduce = 2131623938;
        public static int ic_launcher = 2131623939;
        public static int ic_launcher_background = 2131623940;
        public static int ic_launcher_foreground = 2131623941;
        public static int ic_launcher_monochrome = 2131623942;
        public static int launch_image = 2131623943;

        private mipmap() {
        }
    }

    public static final class string {
        public static int accessibility_service_description = 2131820571;
        public static int accessibility_service_id = 2131820572;
        public static int accessibility_service_name = 2131820573;
        public static int add_widget = 2131820574;
        public static int app_name_store = 2131820577;
        public static int app_widget_description = 2131820578;
        public static int appwidget_text = 2131820580;
        public static int auto_bookkeeping = 2131820581;
        public static int auto_bookkeeping_account = 2131820582;
        public static int auto_bookkeeping_account_choice_title = 2131820583;
        public static int auto_bookkeeping_account_limit = 2131820584;
        public static int auto_bookkeeping_add = 2131820585;
        public static int auto_bookkeeping_add_book = 2131820586;
        public static int auto_bookkeeping_add_book_empty = 2131820587;
        public static int auto_bookkeeping_add_book_hint = 2131820588;
        public static int auto_bookkeeping_add_book_title = 2131820589;
        public static int auto_bookkeeping_book = 2131820590;
        public static int auto_bookkeeping_book_choice_title = 2131820591;
        public static int auto_bookkeeping_budget = 2131820592;
        public static int auto_bookkeeping_cancel = 2131820593;
        public static int auto_bookkeeping_category = 2131820594;
        public static int auto_bookkeeping_choice_category = 2131820595;
        public static int auto_bookkeeping_confirm = 2131820596;
        public static int auto_bookkeeping_continue = 2131820597;
        public static int auto_bookkeeping_create_book_failed = 2131820598;
        public static int auto_bookkeeping_discount = 2131820599;
        public static int auto_bookkeeping_discount_hint = 2131820600;
        public static int auto_bookkeeping_discount_title = 2131820601;
        public static int auto_bookkeeping_from_capital = 2131820602;
        public static int auto_bookkeeping_income = 2131820603;
        public static int auto_bookkeeping_money = 2131820604;
        public static int auto_bookkeeping_no_account = 2131820605;
        public static int auto_bookkeeping_no_book = 2131820606;
        public static int auto_bookkeeping_no_discount = 2131820607;
        public static int auto_bookkeeping_pause = 2131820608;
        public static int auto_bookkeeping_pay = 2131820609;
        public static int auto_bookkeeping_reimbursement = 2131820610;
        public static int auto_bookkeeping_remark = 2131820611;
        public static int auto_bookkeeping_remark_hint = 2131820612;
        public static int auto_bookkeeping_reply = 2131820613;
        public static int auto_bookkeeping_revenue_expenditure = 2131820614;
        public static int auto_bookkeeping_save = 2131820615;
        public static int auto_bookkeeping_save_same_notify = 2131820616;
        public static int auto_bookkeeping_start = 2131820617;
        public static int auto_bookkeeping_template = 2131820618;
        public static int auto_bookkeeping_time = 2131820619;
        public static int auto_bookkeeping_to_capital = 2131820620;
        public static int auto_bookkeeping_to_main = 2131820621;
        public static int auto_bookkeeping_toast_choice_category = 2131820622;
        public static int auto_bookkeeping_toast_choice_from_capital = 2131820623;
        public static int auto_bookkeeping_toast_choice_to_capital = 2131820624;
        public static int auto_bookkeeping_toast_input_money = 2131820625;
        public static int auto_bookkeeping_toast_same_capital = 2131820626;
        public static int auto_bookkeeping_toast_save_success = 2131820627;
        public static int auto_bookkeeping_toast_vip = 2131820628;
        public static int auto_bookkeeping_today_expenditure = 2131820629;
        public static int auto_bookkeeping_transfer = 2131820630;
        public static int auto_bookkeeping_wrong_request = 2131820631;
        public static int calculator_over_limit = 2131820642;
        public static int edit_bill_remark_hint = 2131820682;
        public static int edit_bill_remark_tips = 2131820683;
        public static int module_main_arithmetic_overflow = 2131820741;
        public static int module_main_calculator_over_limit = 2131820742;
        public static int startup_diagnostics_generating = 2131820846;
        public static int startup_diagnostics_share_chooser = 2131820847;
        public static int startup_diagnostics_share_failed = 2131820848;
        public static int startup_timeout_continue = 2131820849;
        public static int startup_timeout_message = 2131820850;
        public static int startup_timeout_share = 2131820851;
        public static int startup_timeout_title = 2131820852;
        public static int widget_month_balance = 2131820854;
        public static int widget_month_income = 2131820855;
        public static int widget_month_pay = 2131820856;

        private string() {
        }
    }

    public static final class style {
        public static int BottomDialog = 2131886364;
        public static int DarkAppTheme = 2131886369;
        public static int DialogBottomAnim = 2131886370;
        public static int DialogBottomAnimSlow = 2131886371;
        public static int LaunchTheme = 2131886373;
        public static int LightAppTheme = 2131886374;
        public static int MySwitch = 2131886410;
        public static int NormalTheme = 2131886411;
        public static int ToastAnim = 2131886830;
        public static int popup_animation = 2131887208;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] IconCircleView = new int[]{2130969116};
        public static int IconCircleView_icv_background_color;

        private styleable() {
        }
    }

    public static final class xml {
        public static int config = 2132017153;
        public static int network_security_config = 2132017158;
        public static int startup_diagnostic_paths = 2132017159;

        private xml() {
        }
    }
}
