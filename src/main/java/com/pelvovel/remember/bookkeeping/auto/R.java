package com.pelvovel.remember.bookkeeping.auto;

public final class R {

    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623939;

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
        public static int auto_bookkeeping_book = 2131820590;
        public static int auto_bookkeeping_book_choice_title = 2131820591;
        public static int auto_bookkeeping_budget = 2131820592;
        public static int auto_bookkeeping_cancel = 2131820593;
        public static int auto_bookkeeping_category = 2131820594;
        public static int auto_bookkeeping_choice_category = 2131820595;
        public static int auto_bookkeeping_confirm = 2131820596;
        public static int auto_bookkeeping_continue = 2131820597;
        public static int auto_bookkeeping_income = 2131820603;
        public static int auto_bookkeeping_money = 2131820604;
        public static int auto_bookkeeping_no_account = 2131820605;
        public static int auto_bookkeeping_no_book = 2131820606;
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
        public static int auto_bookkeeping_toast_choice_category = 2131820622;
        public static int auto_bookkeeping_toast_input_money = 2131820625;
        public static int auto_bookkeeping_toast_save_success = 2131820627;
        public static int auto_bookkeeping_toast_vip = 2131820628;
        public static int auto_bookkeeping_today_expenditure = 2131820629;
        public static int auto_bookkeeping_wrong_request = 2131820631;
        public static int calculator_over_limit = 2131820642;
        public static int edit_bill_remark_hint = 2131820682;
        public static int edit_bill_remark_tips = 2131820683;
        public static int module_main_arithmetic_overflow = 2131820741;
        public static int module_main_calculator_over_limit = 2131820742;
        public static int notification_data_month_pay = 2131820805;
        public static int notification_data_month_revenue = 2131820806;
        public static int notification_data_month_surplus = 2131820807;
        public static int notification_data_none = 2131820808;
        public static int notification_data_today_pay = 2131820809;
        public static int notification_data_today_revenue = 2131820810;
        public static int notification_data_today_surplus = 2131820811;
        public static int notification_data_total_balance = 2131820812;
        public static int notification_data_total_debt = 2131820813;
        public static int notification_data_total_net_asset = 2131820814;
        public static int notification_data_total_pay = 2131820815;
        public static int notification_data_total_revenue = 2131820816;
        public static int notification_data_total_surplus = 2131820817;
        public static int notification_data_week_pay = 2131820818;
        public static int notification_data_week_revenue = 2131820819;
        public static int notification_data_week_surplus = 2131820820;
        public static int notification_data_year_pay = 2131820821;
        public static int notification_data_year_revenue = 2131820822;
        public static int notification_data_year_surplus = 2131820823;
        public static int widget_month_balance = 2131820854;
        public static int widget_month_income = 2131820855;
        public static int widget_month_pay = 2131820856;

        private string() {
        }
    }
}
