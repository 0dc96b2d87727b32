package com.syvitia.crm;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public final static int pay_progress_bar = 2130771979;
	}

	public static final class array {
		private array() {
		}

		public final static int chat_list_content_menu_list = 2130837504;
	}

	public static final class attr {
		private attr() {
		}

		public final static int iconPadding = 2130903197;
		public final static int max = 2130903222;
		public final static int numberProgressBarStyle = 2130903229;
		public final static int progress = 2130903243;
		public final static int progress_reached_bar_height = 2130903246;
		public final static int progress_reached_color = 2130903247;
		public final static int progress_text_color = 2130903248;
		public final static int progress_text_offset = 2130903249;
		public final static int progress_text_size = 2130903250;
		public final static int progress_text_visibility = 2130903251;
		public final static int progress_unreached_bar_height = 2130903252;
		public final static int progress_unreached_color = 2130903253;
		public final static int state_long_press = 2130903298;
	}

	public static final class color {
		private color() {
		}

		public final static int amount = 2131034138;
		public final static int back_bt_ripple_color = 2131034139;
		public final static int btn_gray_normal = 2131034151;
		public final static int button_bg_color = 2131034152;
		public final static int date_time_color = 2131034192;
		public final static int evalation_text_color = 2131034198;
		public final static int gray_color = 2131034201;
		public final static int light_blue = 2131034204;
		public final static int line_color = 2131034205;
		public final static int order_brief = 2131034221;
		public final static int other_state = 2131034222;
		public final static int primarily_color = 2131034223;
		public final static int processing_state = 2131034232;
		public final static int tab_top_bg = 2131034245;
		public final static int tab_top_selector = 2131034246;
		public final static int tab_top_text_selected = 2131034247;
		public final static int tab_top_text_unselect = 2131034248;
		public final static int txt_black_color = 2131034253;
		public final static int txt_color = 2131034254;
		public final static int txt_white = 2131034255;
	}

	public static final class dimen {
		private dimen() {
		}

		/* 消费金额字体大小 */
		public final static int amount = 2131099727;
		public final static int medium = 2131099771;
		public final static int order_brief = 2131099787;
		public final static int order_brief_linespacingextra = 2131099788;
		public final static int tab_top_fontsize = 2131099792;
		public final static int tip = 2131099793;
	}

	public static final class drawable {
		private drawable() {
		}

		public final static int back = 2131165268;
		public final static int back_game_btn_selector = 2131165269;
		public final static int button_bg_color = 2131165286;
		public final static int chat_send_btn_selector = 2131165292;
		public final static int chatfrom_bg = 2131165293;
		public final static int chatfrom_bg_focused = 2131165294;
		public final static int chatfrom_bg_normal = 2131165295;
		public final static int chatto_bg = 2131165296;
		public final static int chatto_bg_focused = 2131165297;
		public final static int chatto_bg_normal = 2131165298;
		public final static int close = 2131165299;
		public final static int create = 2131165343;
		public final static int custom_progress_bar = 2131165344;
		public final static int delete = 2131165347;
		/* 评分five表情 */
		public final static int five = 2131165348;
		public final static int five_highlighted = 2131165349;
		public final static int go = 2131165350;
		public final static int h_line = 2131165353;
		public final static int ic_picture_loadfailed = 2131165362;
		public final static int ic_picture_loading = 2131165363;
		public final static int icon_addpic_unfocused = 2131165371;
		public final static int icon_chat_pic = 2131165373;
		/* new标记 */
		public final static int icon_new = 2131165374;
		public final static int input = 2131165378;
		/* 评分less_five表情 */
		public final static int less_five = 2131165380;
		public final static int less_five_highlighted = 2131165381;
		/* 评分less_ten表情 */
		public final static int less_ten = 2131165382;
		public final static int less_ten_highlighted = 2131165383;
		public final static int link_button = 2131165384;
		public final static int link_red_button = 2131165385;
		/* 加载中 */
		public final static int loading_0 = 2131165387;
		public final static int loading_1 = 2131165388;
		public final static int loading_2 = 2131165391;
		public final static int loading_3 = 2131165392;
		public final static int loading_4 = 2131165393;
		public final static int loading_5 = 2131165394;
		public final static int loading_6 = 2131165395;
		public final static int loading_7 = 2131165396;
		public final static int msg_state_fail_resend = 2131165411;
		public final static int msg_state_fail_resend_pressed = 2131165412;
		public final static int msg_state_failed_resend = 2131165413;
		public final static int order_info = 2131165426;
		/* 已支付 */
		public final static int paid = 2131165427;
		public final static int pay = 2131165428;
		public final static int pay_failure = 2131165429;
		public final static int pay_loading1 = 2131165430;
		public final static int pay_loading2 = 2131165431;
		public final static int pay_loading3 = 2131165432;
		public final static int pay_state_bg = 2131165433;
		public final static int pay_success = 2131165434;
		public final static int pull_to_refresh_arrow = 2131165435;
		public final static int recording_hint_bg = 2131165438;
		public final static int search_button = 2131165440;
		/* 发送新消息 */
		public final static int send = 2131165441;
		public final static int tab_color = 2131165442;
		public final static int tab_five = 2131165443;
		public final static int tab_less_five = 2131165444;
		public final static int tab_less_ten = 2131165445;
		public final static int tab_ten = 2131165446;
		public final static int tab_zero = 2131165447;
		/* 评分ten表情 */
		public final static int ten = 2131165448;
		public final static int ten_highlighted = 2131165449;
		/* 未支付 */
		public final static int unpaid = 2131165454;
		public final static int white_text_cursor = 2131165456;
		/* 评分zero表情 */
		public final static int zero = 2131165457;
		public final static int zero_highlighted = 2131165458;
	}

	public static final class id {
		private id() {
		}

		public final static int arrow = 2131230751;
		public final static int body = 2131230757;
		public final static int bt_back_game = 2131230761;
		public final static int bt_back_game_other = 2131230762;
		public final static int bt_contact_us = 2131230764;
		public final static int bt_evaluate = 2131230765;
		public final static int bt_link_us = 2131230766;
		public final static int bt_no = 2131230767;
		public final static int bt_ok = 2131230768;
		public final static int bt_send = 2131230771;
		public final static int bt_submit = 2131230772;
		public final static int bt_yes = 2131230773;
		public final static int et_date = 2131230811;
		/* 输入邮箱 */
		public final static int et_email = 2131230812;
		public final static int et_iggid = 2131230813;
		public final static int et_search_text = 2131230814;
		public final static int et_suggest_info = 2131230815;
		public final static int et_time = 2131230816;
		public final static int fl_content = 2131230819;
		public final static int ib_create = 2131230880;
		public final static int ib_link = 2131230881;
		public final static int ib_search = 2131230882;
		public final static int invisible = 2131230890;
		public final static int iv_back = 2131230896;
		public final static int iv_chat_pic = 2131230898;
		public final static int iv_chat_send_pic = 2131230899;
		/* 清除搜索栏 */
		public final static int iv_deletetext = 2131230902;
		public final static int iv_fail = 2131230903;
		public final static int iv_info = 2131230905;
		public final static int iv_link = 2131230906;
		public final static int iv_point = 2131230909;
		/* 搜索icon */
		public final static int iv_search_icon = 2131230910;
		public final static int iv_send_state_icon = 2131230911;
		public final static int iv_success = 2131230912;
		public final static int lastUpdate = 2131230917;
		public final static int layout = 2131230918;
		public final static int ll_chat = 2131230930;
		public final static int ll_dynamic_info = 2131230932;
		public final static int ll_email = 2131230933;
		public final static int ll_faq_content = 2131230934;
		public final static int ll_faq_sub_type = 2131230935;
		public final static int ll_iggid = 2131230936;
		public final static int ll_load_faq_primary_type = 2131230937;
		public final static int ll_load_faq_sub_type = 2131230938;
		public final static int ll_operation = 2131230939;
		public final static int ll_operation_one = 2131230940;
		public final static int ll_operation_three = 2131230941;
		public final static int ll_operation_two = 2131230942;
		public final static int ll_rec_state_progress = 2131230943;
		/* 进度 */
		public final static int ll_send_state_progress = 2131230944;
		public final static int loadFull = 2131230945;
		/* 列表未加载数据时需要显示的加载中状态 */
		public final static int loading = 2131230946;
		public final static int lvisv_faq_content = 2131230949;
		public final static int message = 2131230952;
		public final static int more = 2131230955;
		/* 列表未加载数据时需要显示的无数据状态(空白) */
		public final static int noData = 2131230959;
		public final static int pb_load_chat_list = 2131230968;
		public final static int pb_load_crm_content = 2131230969;
		public final static int pb_load_faq_common_list = 2131230970;
		public final static int pb_load_faq_content = 2131230971;
		public final static int pb_load_faq_primary_type = 2131230972;
		public final static int pb_load_faq_sub_type = 2131230973;
		public final static int pb_load_search_result = 2131230974;
		public final static int pb_progress = 2131230976;
		public final static int pb_question_loading = 2131230977;
		public final static int pb_rec_state_progress = 2131230978;
		public final static int pb_send_state_progress = 2131230979;
		public final static int pet_sendmessage = 2131230981;
		public final static int progress = 2131230982;
		public final static int ptrlv_chat_content = 2131230986;
		public final static int ptrlv_faq_common_list = 2131230987;
		public final static int ptrlv_questions = 2131230988;
		public final static int ptrlv_search_result = 2131230989;
		public final static int rb_resolve_five = 2131230998;
		public final static int rb_resolve_less_five = 2131230999;
		public final static int rb_resolve_less_ten = 2131231000;
		public final static int rb_resolve_ten = 2131231001;
		public final static int rb_resolve_zero = 2131231002;
		public final static int rb_service_five = 2131231003;
		public final static int rb_service_less_five = 2131231004;
		public final static int rb_service_less_ten = 2131231005;
		public final static int rb_service_ten = 2131231006;
		public final static int rb_service_zero = 2131231007;
		public final static int refreshing = 2131231008;
		public final static int rg_resolve_group = 2131231009;
		public final static int rg_service_group = 2131231010;
		public final static int rl_action = 2131231014;
		public final static int rl_back = 2131231016;
		public final static int rl_bottom = 2131231017;
		public final static int rl_chat_content = 2131231020;
		public final static int rl_chat_content_and_time = 2131231021;
		/* 列表未加载数据时需要显示的直接加载的状态 */
		public final static int rl_content_loading = 2131231023;
		public final static int rl_evaluate = 2131231024;
		/* 列表未加载数据时需要显示的加载失败类型 */
		public final static int rl_fail = 2131231025;
		public final static int rl_faq_content_bottom = 2131231026;
		public final static int rl_faq_search_item = 2131231027;
		public final static int rl_ifhelp = 2131231028;
		public final static int rl_ifhelp_and_evalution = 2131231029;
		public final static int rl_info_1 = 2131231030;
		public final static int rl_info_2 = 2131231031;
		public final static int rl_menu = 2131231032;
		public final static int rl_no_result = 2131231033;
		public final static int rl_orders = 2131231035;
		public final static int rl_pay = 2131231036;
		public final static int rl_pay_item = 2131231037;
		public final static int rl_progress = 2131231038;
		public final static int rl_rec_state = 2131231039;
		public final static int rl_recording_container = 2131231040;
		public final static int rl_recording_hint = 2131231041;
		public final static int rl_send_state = 2131231042;
		public final static int rl_success = 2131231043;
		public final static int rl_title = 2131231044;
		public final static int s_faq_primary_type = 2131231047;
		/* 主题\子选择器 */
		public final static int s_faq_sub_type = 2131231048;
		public final static int sahgv_orders = 2131231049;
		public final static int siv_questions = 2131231070;
		public final static int tip = 2131231088;
		public final static int title = 2131231090;
		public final static int tv_amount = 2131231096;
		public final static int tv_cancel = 2131231099;
		public final static int tv_chat_text = 2131231100;
		public final static int tv_complete_info = 2131231102;
		public final static int tv_confirm = 2131231103;
		public final static int tv_content = 2131231104;
		/* 输入邮箱或iggid */
		public final static int tv_email_tip = 2131231106;
		public final static int tv_empty = 2131231107;
		public final static int tv_evaluate_tip = 2131231108;
		public final static int tv_fail_tip = 2131231109;
		public final static int tv_faq_content_more = 2131231110;
		public final static int tv_faq_title = 2131231111;
		public final static int tv_finish_tip = 2131231112;
		public final static int tv_foot_tip = 2131231113;
		/* 该问题对你有帮助吗? */
		public final static int tv_ifhelp_tip = 2131231114;
		/* 输入游戏账号 */
		public final static int tv_iggid_tip = 2131231115;
		public final static int tv_info_text = 2131231116;
		public final static int tv_link = 2131231119;
		public final static int tv_load_fail_tip = 2131231120;
		/* 正加载... / 松开加载更多 */
		public final static int tv_more_tip = 2131231121;
		public final static int tv_no_result_tip = 2131231123;
		public final static int tv_ok = 2131231124;
		public final static int tv_order_brief = 2131231126;
		public final static int tv_other = 2131231127;
		public final static int tv_pay_tip = 2131231130;
		public final static int tv_position = 2131231132;
		public final static int tv_problem_ifhelp_tip = 2131231134;
		public final static int tv_progress_tip = 2131231136;
		public final static int tv_rec_name = 2131231137;
		public final static int tv_rec_state_progress_value = 2131231138;
		public final static int tv_rec_time = 2131231139;
		public final static int tv_resolve_evaluation = 2131231140;
		public final static int tv_select_question_type_tip = 2131231141;
		public final static int tv_send_iggid = 2131231142;
		public final static int tv_send_state_progress_value = 2131231143;
		public final static int tv_send_state_tip = 2131231144;
		public final static int tv_send_time = 2131231145;
		public final static int tv_sendtime = 2131231146;
		public final static int tv_service_evaluation = 2131231147;
		public final static int tv_state = 2131231148;
		public final static int tv_success_tip = 2131231149;
		public final static int tv_ticket_id = 2131231150;
		public final static int tv_tip = 2131231151;
		public final static int tv_title = 2131231152;
		public final static int v_bottom_line = 2131231160;
		public final static int v_faq_content_title_line = 2131231161;
		public final static int v_faq_line = 2131231162;
		public final static int v_line = 2131231163;
		public final static int v_resolve_line = 2131231164;
		/* 选择问题种类 */
		public final static int v_select_problem = 2131231165;
		public final static int v_service_line = 2131231166;
		public final static int v_suggest_line = 2131231167;
		public final static int visible = 2131231168;
		public final static int vp_questions = 2131231170;
		public final static int wv_crm_content = 2131231176;
		public final static int wv_faq_content = 2131231177;
	}

	public static final class layout {
		private layout() {
		}

		public final static int activity_faq_title = 2131361818;
		public final static int activity_finish_tip = 2131361819;
		public final static int chat_item_layout = 2131361828;
		public final static int custom_spinner_dropdown_item_view = 2131361834;
		/* 默认消息 */
		public final static int faq_message = 2131361835;
		public final static int foot_view = 2131361836;
		public final static int fragment_faq_chat = 2131361837;
		public final static int fragment_faq_content = 2131361838;
		public final static int fragment_faq_evaluation = 2131361839;
		public final static int fragment_faq_general_list = 2131361840;
		public final static int fragment_faq_my_question_list = 2131361841;
		public final static int fragment_faq_question_form = 2131361842;
		public final static int fragment_faq_search = 2131361843;
		/************************* 订单详细page页面 **************************/
		public final static int fragment_order_brief = 2131361844;
		public final static int fragment_questions = 2131361845;
		/* 常用列表item布局 */
		public final static int igg_general_list_item = 2131361848;
		/* 进度 */
		public final static int igg_progress_dialog = 2131361849;
		public final static int igg_simple_general_list_item = 2131361850;
		/******************** footview item ************************/
		public final static int listview_footer = 2131361853;
		public final static int low_version_crm_fragment = 2131361854;
		public final static int menu_activity_faq_search = 2131361855;
		public final static int menu_activity_faqmy_question_list = 2131361856;
		public final static int menu_base = 2131361857;
		public final static int pay_order_item = 2131361880;
		/********** 订单详细 **************/
		public final static int pay_order_layout = 2131361881;
		public final static int pay_state = 2131361882;
		public final static int pull_to_refresh_header = 2131361883;
		public final static int question_info = 2131361886;
		public final static int tab_top = 2131361893;
		public final static int tip_dialog = 2131361894;
		public final static int unpay_tip = 2131361896;
	}

	public static final class string {
		private string() {
		}

		/**
		 * 欢迎语
		 */
		public final static int auto_reponse = 2131558628;
		/**
		 * 返回游戏
		 */
		public final static int back_game = 2131558629;
		/**
		 * 取消
		 */
		public final static int cancel = 2131558630;
		public final static int cannot_edit_ticket_tip = 2131558631;
		public final static int cheat_order_brief = 2131558632;
		/**
		 * 提交失败,请重新提交
		 */
		public final static int commit_fail = 2131558658;
		/**
		 * 提交中...
		 */
		public final static int commiting = 2131558659;
		/**
		 * 联系客服
		 */
		public final static int contact_service = 2131558678;
		/**
		 * 联系我们
		 */
		public final static int contact_us = 2131558679;
		/**
		 * 内容
		 */
		public final static int content_desc = 2131558680;
		/**
		 * 操作
		 */
		public final static int context_menu_title = 2131558681;
		/**
		 * 继续提问
		 */
		public final static int continue_ask_question = 2131558682;
		public final static int d = 2131558683;
		/**
		 * 日
		 */
		public final static int day = 2131558684;
		/**
		 * 删除
		 */
		public final static int delete = 2131558685;
		/**
		 * 邮箱或者iggid格式错误
		 */
		public final static int email_format_error = 2131558686;
		public final static int email_invalid = 2131558687;
		/**
		 * 可以留下你的邮箱或iggid:
		 */
		public final static int email_tip = 2131558688;
		/**
		 * 无
		 */
		public final static int empty = 2131558689;
		public final static int error_tip_close = 2131558690;
		/**
		 * 啊哦~ 页面加载失败啦! 请重新加载或者稍后重试！
		 */
		public final static int error_tip_content = 2131558691;
		public final static int error_tip_title = 2131558692;
		public final static int evaluate_and_back = 2131558693;
		public final static int evaluate_text_desc = 2131558694;
		public final static int evaluate_title = 2131558695;
		public final static int finish_evaluation_tip = 2131558700;
		/**
		 * 提交成功
		 */
		public final static int finish_ticket_tip = 2131558701;
		public final static int form_uncomplete_tip = 2131558702;
		public final static int go_evaluate = 2131558704;
		public final static int help_desc = 2131558707;
		public final static int help_text_desc = 2131558708;
		public final static int iggid_tip = 2131558711;
		public final static int insert_sdcard = 2131558712;
		public final static int is_help_tip = 2131558713;
		/**
		 * 问题是否已解决?
		 */
		public final static int is_resolve_tip = 2131558714;
		/**
		 * 上次更新
		 */
		public final static int lastUpdateTime = 2131558715;
		public final static int link_us_desc = 2131558716;
		/**
		 * 加载全部
		 */
		public final static int load_full = 2131558717;
		/**
		 * 发送消息
		 */
		public final static int message_tip = 2131558719;
		/**
		 * 月
		 */
		public final static int month = 2131558721;
		/**
		 * 加载更多
		 */
		public final static int more = 2131558722;
		/**
		 * 你已有未完结的工单
		 */
		public final static int more_uncompleted_ticket = 2131558723;
		public final static int move_up_to_cancel = 2131558724;
		/**
		 * 加载失败
		 */
		public final static int net_error = 2131558725;
		public final static int no = 2131558726;
		public final static int no_data = 2131558727;
		public final static int no_data_tip = 2131558728;
		/**
		 * 评分评论Faq.
		 */
		public final static int no_evalation_faq_tip = 2131558729;
		/**
		 * 没有更多了
		 */
		public final static int no_more = 2131558730;
		public final static int no_txt_send = 2131558731;
		/**
		 * 不评价
		 */
		public final static int not_evaluate = 2131558732;
		/**
		 * 没有找到结果
		 */
		public final static int not_find_result = 2131558733;
		/**
		 * 确定
		 */
		public final static int ok = 2131558734;
		public final static int pay = 2131558736;
		public final static int pay_fail = 2131558737;
		public final static int pay_init_error_tip = 2131558738;
		public final static int pay_order_tip = 2131558739;
		public final static int pay_position = 2131558740;
		public final static int pay_progress = 2131558741;
		public final static int pay_progress_error_tip = 2131558742;
		/**
		 * 支付成功
		 */
		public final static int pay_success = 2131558743;
		public final static int pay_success_tip = 2131558744;
		public final static int pay_sum_error_tip = 2131558745;
		public final static int pay_tip = 2131558746;
		public final static int payed = 2131558747;
		public final static int pending_evaluation_problem = 2131558748;
		/**
		 * 完善信息
		 */
		public final static int perfect_information_desc = 2131558749;
		public final static int pics = 2131558752;
		public final static int please_select_detail_problem_tip = 2131558753;
		public final static int please_select_problem_type_tip = 2131558754;
		public final static int pull_more = 2131558755;
		public final static int pull_to_refresh = 2131558756;
		public final static int purchase_fail_tip = 2131558763;
		public final static int purchase_success_but_fail_tip = 2131558764;
		public final static int push_more = 2131558765;
		/**
		 * 问题类型
		 */
		public final static int question_category_desc = 2131558767;
		/**
		 * 问题列表
		 */
		public final static int question_list_desc = 2131558768;
		public final static int recent_pictures = 2131558771;
		public final static int record_not_exist = 2131558772;
		public final static int related_faq = 2131558773;
		public final static int release_to_refresh = 2131558774;
		public final static int repayment_canceled = 2131558775;
		public final static int repayment_completed = 2131558776;
		public final static int resolve_and_evaluate = 2131558777;
		/**
		 * 已解决:
		 */
		public final static int resolved_problem = 2131558778;
		public final static int retry_load = 2131558779;
		public final static int search_hint = 2131558787;
		public final static int see_more = 2131558789;
		public final static int select_question_type_tip = 2131558790;
		public final static int server_desc = 2131558791;
		public final static int service_text_desc = 2131558792;
		/**
		 * 副标题
		 */
		public final static int sub_desc = 2131558794;
		public final static int suggest_info_is_null = 2131558796;
		public final static int suggest_text_desc = 2131558797;
		public final static int sum = 2131558798;
		public final static int take_photo = 2131558799;
		public final static int text_delivered_msg = 2131558800;
		/**
		 * 待解决
		 */
		public final static int ticket_state_pending = 2131558801;
		/**
		 * 正在处理中
		 */
		public final static int ticket_state_processing = 2131558802;
		/**
		 * 已解决
		 */
		public final static int ticket_state_resolved = 2131558803;
		/**
		 * 这个没有用
		 */
		public final static int unhelp_tip = 2131558805;
		public final static int unpay = 2131558806;
		public final static int unpay_tip = 2131558807;
		/**
		 * 未解决:
		 */
		public final static int unresolved_problem = 2131558808;
		public final static int unusual_tip = 2131558809;
		public final static int useless_tip = 2131558813;
		public final static int wait_pay_init_finish = 2131558814;
		/**
		 * 为什么会登录失败
		 */
		public final static int why_login_fail_tip = 2131558815;
		/**
		 * 年
		 */
		public final static int year = 2131558817;
		/**
		 * 是的
		 */
		public final static int yes = 2131558818;
		/**
		 * 评分评论Faq.
		 */
		public final static int yes_evalation_faq_tip = 2131558819;
	}

	public static final class style {
		private style() {
		}

		public final static int AppBaseTheme = 2131623941;
		public final static int AppTheme = 2131623942;
		public final static int NoTitleDialog = 2131624121;
		public final static int chat_content_date_style = 2131624315;
		public final static int chat_text_date_style = 2131624316;
		public final static int chat_text_name_style = 2131624317;
		public final static int customProgressBar = 2131624326;
		public final static int menu_dialog = 2131624327;
		/**
		 * 订单弹窗
		 */
		public final static int pay_order_dialog = 2131624328;
		/**
		 * 支付结果弹窗
		 */
		public final static int pay_state_dialog = 2131624329;
		public final static int radio_tab = 2131624330;
		/**
		 * 公用提示窗口
		 */
		public final static int tip_dialog = 2131624331;
		/**
		 * 未支付提示弹窗
		 */
		public final static int unpay_tip_dialog = 2131624333;
	}

	public static final class styleable {
		private styleable() {
		}

		public final static int[] IconButton = { 2130903197 };
		/** Attributes that can be used with a IconButton. */
		public final static int IconButton_iconPadding = 0;
		public final static int[] LongPressStatus = { 2130903298 };
		/** Attributes that can be used with a LongPressStatus. */
		public final static int LongPressStatus_state_long_press = 0;
		public final static int[] NumberProgressBar = { 2130903222, 2130903243,
				2130903246, 2130903247, 2130903248, 2130903249, 2130903250,
				2130903251, 2130903252, 2130903253 };
		/** Attributes that can be used with a NumberProgressBar. */
		public final static int NumberProgressBar_max = 0;
		public final static int NumberProgressBar_progress = 1;
		public final static int NumberProgressBar_progress_reached_bar_height = 2;
		public final static int NumberProgressBar_progress_reached_color = 3;
		public final static int NumberProgressBar_progress_text_color = 4;
		public final static int NumberProgressBar_progress_text_offset = 5;
		public final static int NumberProgressBar_progress_text_size = 6;
		public final static int NumberProgressBar_progress_text_visibility = 7;
		public final static int NumberProgressBar_progress_unreached_bar_height = 8;
		public final static int NumberProgressBar_progress_unreached_color = 9;
		public final static int[] Themes = { 2130903229 };
		/** Attributes that can be used with a Themes. */
		public final static int Themes_numberProgressBarStyle = 0;
	}

	public static final class xml {
		private xml() {
		}

		public final static int file_paths = 2131755009;
	}
}
