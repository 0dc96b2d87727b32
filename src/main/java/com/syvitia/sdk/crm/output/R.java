package com.syvitia.sdk.crm.output;

public final class R {

    private R() {

    }

    public static final class attr {

        public static final int iconPadding = 0x7f03009d;
        public static final int max = 0x7f0300b6;
        public static final int numberProgressBarStyle = 0x7f0300bd;
        public static final int progress = 0x7f0300cb;
        public static final int progress_reached_bar_height = 0x7f0300ce;
        public static final int progress_reached_color = 0x7f0300cf;
        public static final int progress_text_color = 0x7f0300d0;
        public static final int progress_text_offset = 0x7f0300d1;
        public static final int progress_text_size = 0x7f0300d2;
        public static final int progress_text_visibility = 0x7f0300d3;
        public static final int progress_unreached_bar_height = 0x7f0300d4;
        public static final int progress_unreached_color = 0x7f0300d5;
        public static final int state_long_press = 0x7f030102;

        private attr() {
        }
    }

    public static final class color {
        public static final int amount = 0x7f05001a;
        public static final int back_bt_ripple_color = 0x7f05001b;
        public static final int btn_gray_normal = 0x7f050027;
        public static final int button_bg_color = 0x7f050028;
        public static final int date_time_color = 0x7f050050;
        public static final int evalation_text_color = 0x7f050056;
        public static final int gray_color = 0x7f050059;
        public static final int light_blue = 0x7f05005c;
        public static final int line_color = 0x7f05005d;
        public static final int order_brief = 0x7f05006d;
        public static final int other_state = 0x7f05006e;
        public static final int primarily_color = 0x7f05006f;
        public static final int processing_state = 0x7f050078;
        public static final int tab_top_bg = 0x7f050085;
        public static final int tab_top_selector = 0x7f050086;
        public static final int tab_top_text_selected = 0x7f050087;
        public static final int tab_top_text_unselect = 0x7f050088;
        public static final int txt_black_color = 0x7f05008d;
        public static final int txt_color = 0x7f05008e;
        public static final int txt_white = 0x7f05008f;

        private color() {
        }
    }

    public static final class dimen {
        public static final int amount = 0x7f06004f;
        public static final int medium = 0x7f06007b;
        public static final int order_brief = 0x7f06008b;
        public static final int order_brief_linespacingextra = 0x7f06008c;
        public static final int tab_top_fontsize = 0x7f060090;
        public static final int tip = 0x7f060091;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int back = 0x7f070054;
        public static final int back_game_btn_selector = 0x7f070055;
        public static final int button_bg_color = 0x7f070066;
        public static final int chat_send_btn_selector = 0x7f07006c;
        public static final int chatfrom_bg = 0x7f07006d;
        public static final int chatfrom_bg_focused = 0x7f07006e;
        public static final int chatfrom_bg_normal = 0x7f07006f;
        public static final int chatto_bg = 0x7f070070;
        public static final int chatto_bg_focused = 0x7f070071;
        public static final int chatto_bg_normal = 0x7f070072;
        public static final int close = 0x7f070073;
        public static final int create = 0x7f07009f;
        public static final int custom_progress_bar = 0x7f0700a0;
        public static final int delete = 0x7f0700a3;
        public static final int five = 0x7f0700a4;
        public static final int five_highlighted = 0x7f0700a5;
        public static final int go = 0x7f0700a6;
        public static final int h_line = 0x7f0700a9;
        public static final int ic_picture_loadfailed = 0x7f0700b2;
        public static final int ic_picture_loading = 0x7f0700b3;
        public static final int icon_addpic_unfocused = 0x7f0700bb;
        public static final int icon_chat_pic = 0x7f0700bd;
        public static final int icon_new = 0x7f0700be;
        public static final int input = 0x7f0700c2;
        public static final int less_five = 0x7f0700c4;
        public static final int less_five_highlighted = 0x7f0700c5;
        public static final int less_ten = 0x7f0700c6;
        public static final int less_ten_highlighted = 0x7f0700c7;
        public static final int link_button = 0x7f0700c8;
        public static final int link_red_button = 0x7f0700c9;
        public static final int loading_0 = 0x7f0700cb;
        public static final int loading_1 = 0x7f0700cc;
        public static final int loading_2 = 0x7f0700cf;
        public static final int loading_3 = 0x7f0700d0;
        public static final int loading_4 = 0x7f0700d1;
        public static final int loading_5 = 0x7f0700d2;
        public static final int loading_6 = 0x7f0700d3;
        public static final int loading_7 = 0x7f0700d4;
        public static final int msg_state_fail_resend = 0x7f0700e3;
        public static final int msg_state_fail_resend_pressed = 0x7f0700e4;
        public static final int msg_state_failed_resend = 0x7f0700e5;
        public static final int order_info = 0x7f0700f2;
        public static final int paid = 0x7f0700f3;
        public static final int pay = 0x7f0700f4;
        public static final int pay_failure = 0x7f0700f5;
        public static final int pay_loading1 = 0x7f0700f6;
        public static final int pay_loading2 = 0x7f0700f7;
        public static final int pay_loading3 = 0x7f0700f8;
        public static final int pay_state_bg = 0x7f0700f9;
        public static final int pay_success = 0x7f0700fa;
        public static final int pull_to_refresh_arrow = 0x7f0700fb;
        public static final int recording_hint_bg = 0x7f0700fe;
        public static final int search_button = 0x7f070100;
        public static final int send = 0x7f070101;
        public static final int tab_color = 0x7f070102;
        public static final int tab_five = 0x7f070103;
        public static final int tab_less_five = 0x7f070104;
        public static final int tab_less_ten = 0x7f070105;
        public static final int tab_ten = 0x7f070106;
        public static final int tab_zero = 0x7f070107;
        public static final int ten = 0x7f070108;
        public static final int ten_highlighted = 0x7f070109;

        public static final int unpaid = 0x7f07010e;
        public static final int white_text_cursor = 0x7f070110;
        public static final int zero = 0x7f070111;
        public static final int zero_highlighted = 0x7f070112;

        private drawable() {
        }
    }

    public static final class id {
        public static final int arrow = 0x7f08001f;
        public static final int body = 0x7f080025;
        public static final int bt_back_game = 0x7f080029;
        public static final int bt_back_game_other = 0x7f08002a;
        public static final int bt_contact_us = 0x7f08002c;
        public static final int bt_evaluate = 0x7f08002d;
        public static final int bt_link_us = 0x7f08002e;
        public static final int bt_no = 0x7f08002f;
        public static final int bt_ok = 0x7f080030;
        public static final int bt_send = 0x7f080033;
        public static final int bt_submit = 0x7f080034;
        public static final int bt_yes = 0x7f080035;
        public static final int et_date = 0x7f08005b;
        public static final int et_email = 0x7f08005c;
        public static final int et_iggid = 0x7f08005d;
        public static final int et_search_text = 0x7f08005e;
        public static final int et_suggest_info = 0x7f08005f;
        public static final int et_time = 0x7f080060;
        public static final int fl_content = 0x7f080063;
        public static final int ib_create = 0x7f0800a0;
        public static final int ib_link = 0x7f0800a1;
        public static final int ib_search = 0x7f0800a2;
        public static final int invisible = 0x7f0800aa;
        public static final int iv_back = 0x7f0800b0;
        public static final int iv_chat_pic = 0x7f0800b2;
        public static final int iv_chat_send_pic = 0x7f0800b3;
        public static final int iv_deletetext = 0x7f0800b6;
        public static final int iv_fail = 0x7f0800b7;
        public static final int iv_info = 0x7f0800b9;
        public static final int iv_link = 0x7f0800ba;
        public static final int iv_point = 0x7f0800bd;
        public static final int iv_search_icon = 0x7f0800be;
        public static final int iv_send_state_icon = 0x7f0800bf;
        public static final int iv_success = 0x7f0800c0;
        public static final int lastUpdate = 0x7f0800c5;
        public static final int layout = 0x7f0800c6;
        public static final int ll_chat = 0x7f0800d2;
        public static final int ll_dynamic_info = 0x7f0800d4;
        public static final int ll_email = 0x7f0800d5;
        public static final int ll_faq_content = 0x7f0800d6;
        public static final int ll_faq_sub_type = 0x7f0800d7;
        public static final int ll_iggid = 0x7f0800d8;
        public static final int ll_load_faq_primary_type = 0x7f0800d9;
        public static final int ll_load_faq_sub_type = 0x7f0800da;
        public static final int ll_operation = 0x7f0800db;
        public static final int ll_operation_one = 0x7f0800dc;
        public static final int ll_operation_three = 0x7f0800dd;
        public static final int ll_operation_two = 0x7f0800de;
        public static final int ll_rec_state_progress = 0x7f0800df;
        public static final int ll_send_state_progress = 0x7f0800e0;
        public static final int loadFull = 0x7f0800e1;
        public static final int loading = 0x7f0800e2;
        public static final int lvisv_faq_content = 0x7f0800e5;
        public static final int message = 0x7f0800e8;
        public static final int more = 0x7f0800eb;
        public static final int noData = 0x7f0800ef;
        public static final int pb_load_chat_list = 0x7f0800f8;
        public static final int pb_load_crm_content = 0x7f0800f9;
        public static final int pb_load_faq_common_list = 0x7f0800fa;
        public static final int pb_load_faq_content = 0x7f0800fb;
        public static final int pb_load_faq_primary_type = 0x7f0800fc;
        public static final int pb_load_faq_sub_type = 0x7f0800fd;
        public static final int pb_load_search_result = 0x7f0800fe;
        public static final int pb_progress = 0x7f080100;
        public static final int pb_question_loading = 0x7f080101;
        public static final int pb_rec_state_progress = 0x7f080102;
        public static final int pb_send_state_progress = 0x7f080103;
        public static final int pet_sendmessage = 0x7f080105;
        public static final int progress = 0x7f080106;
        public static final int ptrlv_chat_content = 0x7f08010a;
        public static final int ptrlv_faq_common_list = 0x7f08010b;
        public static final int ptrlv_questions = 0x7f08010c;
        public static final int ptrlv_search_result = 0x7f08010d;
        public static final int rb_resolve_five = 0x7f080116;
        public static final int rb_resolve_less_five = 0x7f080117;
        public static final int rb_resolve_less_ten = 0x7f080118;
        public static final int rb_resolve_ten = 0x7f080119;
        public static final int rb_resolve_zero = 0x7f08011a;
        public static final int rb_service_five = 0x7f08011b;
        public static final int rb_service_less_five = 0x7f08011c;
        public static final int rb_service_less_ten = 0x7f08011d;
        public static final int rb_service_ten = 0x7f08011e;
        public static final int rb_service_zero = 0x7f08011f;
        public static final int refreshing = 0x7f080120;
        public static final int rg_resolve_group = 0x7f080121;
        public static final int rg_service_group = 0x7f080122;
        public static final int rl_action = 0x7f080126;
        public static final int rl_back = 0x7f080128;
        public static final int rl_bottom = 0x7f080129;
        public static final int rl_chat_content = 0x7f08012c;
        public static final int rl_chat_content_and_time = 0x7f08012d;
        public static final int rl_content_loading = 0x7f08012f;
        public static final int rl_evaluate = 0x7f080130;
        public static final int rl_fail = 0x7f080131;
        public static final int rl_faq_content_bottom = 0x7f080132;
        public static final int rl_faq_search_item = 0x7f080133;
        public static final int rl_ifhelp = 0x7f080134;
        public static final int rl_ifhelp_and_evalution = 0x7f080135;
        public static final int rl_info_1 = 0x7f080136;
        public static final int rl_info_2 = 0x7f080137;
        public static final int rl_menu = 0x7f080138;
        public static final int rl_no_result = 0x7f080139;
        public static final int rl_orders = 0x7f08013b;
        public static final int rl_pay = 0x7f08013c;
        public static final int rl_pay_item = 0x7f08013d;
        public static final int rl_progress = 0x7f08013e;
        public static final int rl_rec_state = 0x7f08013f;
        public static final int rl_recording_container = 0x7f080140;
        public static final int rl_recording_hint = 0x7f080141;
        public static final int rl_send_state = 0x7f080142;
        public static final int rl_success = 0x7f080143;
        public static final int rl_title = 0x7f080144;
        public static final int s_faq_primary_type = 0x7f080147;
        public static final int s_faq_sub_type = 0x7f080148;
        public static final int sahgv_orders = 0x7f080149;
        public static final int siv_questions = 0x7f08015e;
        public static final int tip = 0x7f080170;
        public static final int title = 0x7f080172;
        public static final int tv_amount = 0x7f080178;

        public static final int tv_cancel = 0x7f08017b;
        public static final int tv_chat_text = 0x7f08017c;
        public static final int tv_complete_info = 0x7f08017e;
        public static final int tv_confirm = 0x7f08017f;
        public static final int tv_content = 0x7f080180;
        public static final int tv_email_tip = 0x7f080182;
        public static final int tv_empty = 0x7f080183;
        public static final int tv_evaluate_tip = 0x7f080184;
        public static final int tv_fail_tip = 0x7f080185;
        public static final int tv_faq_content_more = 0x7f080186;
        public static final int tv_faq_title = 0x7f080187;
        public static final int tv_finish_tip = 0x7f080188;
        public static final int tv_foot_tip = 0x7f080189;
        public static final int tv_ifhelp_tip = 0x7f08018a;
        public static final int tv_iggid_tip = 0x7f08018b;
        public static final int tv_info_text = 0x7f08018c;
        public static final int tv_link = 0x7f08018f;
        public static final int tv_load_fail_tip = 0x7f080190;
        public static final int tv_more_tip = 0x7f080191;
        public static final int tv_no_result_tip = 0x7f080193;
        public static final int tv_ok = 0x7f080194;
        public static final int tv_order_brief = 0x7f080196;
        public static final int tv_other = 0x7f080197;
        public static final int tv_pay_tip = 0x7f08019a;
        public static final int tv_position = 0x7f08019c;
        public static final int tv_problem_ifhelp_tip = 0x7f08019e;
        public static final int tv_progress_tip = 0x7f0801a0;
        public static final int tv_rec_name = 0x7f0801a1;
        public static final int tv_rec_state_progress_value = 0x7f0801a2;
        public static final int tv_rec_time = 0x7f0801a3;
        public static final int tv_resolve_evaluation = 0x7f0801a4;
        public static final int tv_select_question_type_tip = 0x7f0801a5;
        public static final int tv_send_iggid = 0x7f0801a6;
        public static final int tv_send_state_progress_value = 0x7f0801a7;
        public static final int tv_send_state_tip = 0x7f0801a8;
        public static final int tv_send_time = 0x7f0801a9;
        public static final int tv_sendtime = 0x7f0801aa;
        public static final int tv_service_evaluation = 0x7f0801ab;
        public static final int tv_state = 0x7f0801ac;
        public static final int tv_success_tip = 0x7f0801ad;
        public static final int tv_ticket_id = 0x7f0801ae;
        public static final int tv_tip = 0x7f0801af;
        public static final int tv_title = 0x7f0801b0;
        public static final int v_bottom_line = 0x7f0801b8;
        public static final int v_faq_content_title_line = 0x7f0801b9;
        public static final int v_faq_line = 0x7f0801ba;
        public static final int v_line = 0x7f0801bb;
        public static final int v_resolve_line = 0x7f0801bc;
        public static final int v_select_problem = 0x7f0801bd;
        public static final int v_service_line = 0x7f0801be;
        public static final int v_suggest_line = 0x7f0801bf;
        public static final int visible = 0x7f0801c0;
        public static final int vp_questions = 0x7f0801c2;
        public static final int wv_crm_content = 0x7f0801c8;
        public static final int wv_faq_content = 0x7f0801c9;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_faq_title = 0x7f0a001a;
        public static final int activity_finish_tip = 0x7f0a001b;
        public static final int chat_item_layout = 0x7f0a0024;
        public static final int custom_spinner_dropdown_item_view = 0x7f0a002a;
        public static final int faq_message = 0x7f0a002b;
        public static final int foot_view = 0x7f0a002c;
        public static final int fragment_faq_chat = 0x7f0a002d;
        public static final int fragment_faq_content = 0x7f0a002e;
        public static final int fragment_faq_evaluation = 0x7f0a002f;
        public static final int fragment_faq_general_list = 0x7f0a0030;
        public static final int fragment_faq_my_question_list = 0x7f0a0031;
        public static final int fragment_faq_question_form = 0x7f0a0032;
        public static final int fragment_faq_search = 0x7f0a0033;
        public static final int fragment_order_brief = 0x7f0a0034;
        public static final int fragment_questions = 0x7f0a0035;
        public static final int igg_general_list_item = 0x7f0a0038;
        public static final int igg_progress_dialog = 0x7f0a0039;
        public static final int igg_simple_general_list_item = 0x7f0a003a;
        public static final int listview_footer = 0x7f0a003d;
        public static final int low_version_crm_fragment = 0x7f0a003e;
        public static final int menu_activity_faq_search = 0x7f0a003f;
        public static final int menu_activity_faqmy_question_list = 0x7f0a0040;
        public static final int menu_base = 0x7f0a0041;
        public static final int pay_order_item = 0x7f0a0058;
        public static final int pay_order_layout = 0x7f0a0059;
        public static final int pay_state = 0x7f0a005a;
        public static final int pull_to_refresh_header = 0x7f0a005b;
        public static final int question_info = 0x7f0a005e;
        public static final int tab_top = 0x7f0a0065;
        public static final int tip_dialog = 0x7f0a0066;
        public static final int unpay_tip = 0x7f0a0068;

        private layout() {
        }
    }

    public static final class string {
        public static final int auto_reponse = 0x7f0d00e4;
        public static final int back_game = 0x7f0d00e5;
        public static final int cancel = 0x7f0d00e6;
        public static final int cannot_edit_ticket_tip = 0x7f0d00e7;
        public static final int cheat_order_brief = 0x7f0d00e8;
        public static final int commit_fail = 0x7f0d0102;
        public static final int commiting = 0x7f0d0103;
        public static final int contact_service = 0x7f0d0116;
        public static final int contact_us = 0x7f0d0117;
        public static final int content_desc = 0x7f0d0118;
        public static final int context_menu_title = 0x7f0d0119;
        public static final int continue_ask_question = 0x7f0d011a;
        public static final int d = 0x7f0d011b;
        public static final int day = 0x7f0d011c;
        public static final int delete = 0x7f0d011d;
        public static final int email_format_error = 0x7f0d011e;
        public static final int email_invalid = 0x7f0d011f;
        public static final int email_tip = 0x7f0d0120;
        public static final int empty = 0x7f0d0121;
        public static final int error_tip_close = 0x7f0d0122;
        public static final int error_tip_content = 0x7f0d0123;
        public static final int error_tip_title = 0x7f0d0124;
        public static final int evaluate_and_back = 0x7f0d0125;
        public static final int evaluate_text_desc = 0x7f0d0126;
        public static final int evaluate_title = 0x7f0d0127;
        public static final int finish_evaluation_tip = 0x7f0d012c;
        public static final int finish_ticket_tip = 0x7f0d012d;
        public static final int form_uncomplete_tip = 0x7f0d012e;
        public static final int go_evaluate = 0x7f0d0130;
        public static final int help_desc = 0x7f0d0133;
        public static final int help_text_desc = 0x7f0d0134;
        public static final int iggid_tip = 0x7f0d0137;
        public static final int insert_sdcard = 0x7f0d0138;
        public static final int is_help_tip = 0x7f0d0139;
        public static final int is_resolve_tip = 0x7f0d013a;
        public static final int lastUpdateTime = 0x7f0d013b;
        public static final int link_us_desc = 0x7f0d013c;
        public static final int load_full = 0x7f0d013d;
        public static final int message_tip = 0x7f0d013f;
        public static final int month = 0x7f0d0141;
        public static final int more = 0x7f0d0142;
        public static final int more_uncompleted_ticket = 0x7f0d0143;
        public static final int move_up_to_cancel = 0x7f0d0144;
        public static final int net_error = 0x7f0d0145;
        public static final int no = 0x7f0d0146;
        public static final int no_data = 0x7f0d0147;
        public static final int no_data_tip = 0x7f0d0148;
        public static final int no_evalation_faq_tip = 0x7f0d0149;
        public static final int no_more = 0x7f0d014a;
        public static final int no_txt_send = 0x7f0d014b;
        public static final int not_evaluate = 0x7f0d014c;
        public static final int not_find_result = 0x7f0d014d;
        public static final int ok = 0x7f0d014e;
        public static final int pay = 0x7f0d0150;
        public static final int pay_fail = 0x7f0d0151;
        public static final int pay_init_error_tip = 0x7f0d0152;
        public static final int pay_order_tip = 0x7f0d0153;
        public static final int pay_position = 0x7f0d0154;
        public static final int pay_progress = 0x7f0d0155;
        public static final int pay_progress_error_tip = 0x7f0d0156;
        public static final int pay_success = 0x7f0d0157;
        public static final int pay_success_tip = 0x7f0d0158;
        public static final int pay_sum_error_tip = 0x7f0d0159;
        public static final int pay_tip = 0x7f0d015a;
        public static final int payed = 0x7f0d015b;
        public static final int pending_evaluation_problem = 0x7f0d015c;
        public static final int perfect_information_desc = 0x7f0d015d;
        public static final int pics = 0x7f0d0160;
        public static final int please_select_detail_problem_tip = 0x7f0d0161;
        public static final int please_select_problem_type_tip = 0x7f0d0162;
        public static final int pull_more = 0x7f0d0163;
        public static final int pull_to_refresh = 0x7f0d0164;
        public static final int purchase_fail_tip = 0x7f0d016b;
        public static final int purchase_success_but_fail_tip = 0x7f0d016c;
        public static final int push_more = 0x7f0d016d;
        public static final int question_category_desc = 0x7f0d016f;
        public static final int question_list_desc = 0x7f0d0170;
        public static final int recent_pictures = 0x7f0d0173;
        public static final int record_not_exist = 0x7f0d0174;
        public static final int related_faq = 0x7f0d0175;
        public static final int release_to_refresh = 0x7f0d0176;
        public static final int repayment_canceled = 0x7f0d0177;
        public static final int repayment_completed = 0x7f0d0178;
        public static final int resolve_and_evaluate = 0x7f0d0179;
        public static final int resolved_problem = 0x7f0d017a;
        public static final int retry_load = 0x7f0d017b;
        public static final int search_hint = 0x7f0d0183;
        public static final int see_more = 0x7f0d0185;
        public static final int select_question_type_tip = 0x7f0d0186;
        public static final int server_desc = 0x7f0d0187;
        public static final int service_text_desc = 0x7f0d0188;
        public static final int sub_desc = 0x7f0d018a;
        public static final int suggest_info_is_null = 0x7f0d018c;
        public static final int suggest_text_desc = 0x7f0d018d;
        public static final int sum = 0x7f0d018e;
        public static final int take_photo = 0x7f0d018f;
        public static final int text_delivered_msg = 0x7f0d0190;
        public static final int ticket_state_pending = 0x7f0d0191;
        public static final int ticket_state_processing = 0x7f0d0192;
        public static final int ticket_state_resolved = 0x7f0d0193;
        public static final int unhelp_tip = 0x7f0d0195;
        public static final int unpay = 0x7f0d0196;
        public static final int unpay_tip = 0x7f0d0197;
        public static final int unresolved_problem = 0x7f0d0198;
        public static final int unusual_tip = 0x7f0d0199;
        public static final int useless_tip = 0x7f0d019d;
        public static final int wait_pay_init_finish = 0x7f0d019e;
        public static final int why_login_fail_tip = 0x7f0d019f;
        public static final int year = 0x7f0d01a1;
        public static final int yes = 0x7f0d01a2;
        public static final int yes_evalation_faq_tip = 0x7f0d01a3;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0e0005;
        public static final int AppTheme = 0x7f0e0006;
        public static final int NoTitleDialog = 0x7f0e00b9;
        public static final int chat_content_date_style = 0x7f0e017b;
        public static final int chat_text_date_style = 0x7f0e017c;
        public static final int chat_text_name_style = 0x7f0e017d;
        public static final int customProgressBar = 0x7f0e0186;
        public static final int menu_dialog = 0x7f0e0187;
        public static final int pay_order_dialog = 0x7f0e0188;
        public static final int pay_state_dialog = 0x7f0e0189;
        public static final int radio_tab = 0x7f0e018a;
        public static final int tip_dialog = 0x7f0e018b;
        public static final int unpay_tip_dialog = 0x7f0e018d;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] IconButton = { 0x7f03009d };
        public static final int IconButton_iconPadding = 0;
        public static final int[] LongPressStatus = { 0x7f030102 };
        public static final int LongPressStatus_state_long_press = 0;
        public static final int[] NumberProgressBar = { 0x7f0300b6, 0x7f0300cb, 0x7f0300ce, 0x7f0300cf, 0x7f0300d0,
                0x7f0300d1, 0x7f0300d2, 0x7f0300d3, 0x7f0300d4, 0x7f0300d5 };
        public static final int NumberProgressBar_max = 0;
        public static final int NumberProgressBar_progress = 1;
        public static final int NumberProgressBar_progress_reached_bar_height = 2;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_text_color = 4;
        public static final int NumberProgressBar_progress_text_offset = 5;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_visibility = 7;
        public static final int NumberProgressBar_progress_unreached_bar_height = 8;
        public static final int NumberProgressBar_progress_unreached_color = 9;
        public static final int[] Themes = { 0x7f0300bd };
        public static final int Themes_numberProgressBarStyle = 0;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int file_paths = 0x7f100001;

        private xml() {
        }
    }

    public static final class array {
        public static final int chat_list_content_menu_list = 0x7f020000;

        private array() {
        }
    }

    public static final class anim {
        public static final int pay_progress_bar = 0x7f01000b;

        private anim() {
        }
    }
}
