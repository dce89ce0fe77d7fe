package cn.ralvitor.calendar.play;

/**
 * Holds Android resource identifiers as plain int constants, so code can refer to views without
 * looking names up at runtime. Each value has to equal the id the resource compiler gave the same
 * name. If it doesn't, findViewById returns null or returns a different view, and nothing fails at
 * compile time.
 */
public final class ResourceIds {

	// View identifier constants.
	public static final class ViewIds {
		/**
		 * Every value follows the standard Android id layout: package byte, then type byte, then a
		 * 16-bit entry index. For example, 2131427350 is 0x7F0B0016, which is package 0x7F, type
		 * 0x0B, entry 0x0016. All constants in this class share the 0x7F0B prefix, so they all lie
		 * between 2131427328 and 2131492863.
		 */
		public static final int tv_limit_num_2 = 2131429186;
		public static final int tv_line1 = 2131427638;
		public static final int tv_line2 = 2131427640;
		public static final int tv_line_one_day = 2131429165;
		public static final int tv_line_title = 2131429941;
		public static final int tv_line_two_day = 2131429173;
		public static final int tv_loading = 2131428788;
		public static final int tv_local = 2131427702;
		public static final int tv_location = 2131429509;
		public static final int tv_login = 2131428500;
		public static final int tv_login_2syn = 2131429853;
		public static final int tv_love = 2131428736;
		public static final int tv_love_describe = 2131428927;
		public static final int tv_love_score = 2131428957;
		public static final int tv_love_tag = 2131428916;
		public static final int tv_love_title = 2131428956;
		public static final int tv_love_yuanfen = 2131428744;
		public static final int tv_lucky_astro = 2131428973;
		public static final int tv_lucky_color = 2131428974;
		public static final int tv_lucky_food = 2131428911;
		public static final int tv_lucky_month = 2131428143;
		public static final int tv_lucky_num = 2131428912;
		public static final int tv_lucky_oritation = 2131428139;
		public static final int tv_me_festival_time = 2131429520;
		public static final int tv_me_ring = 2131429512;
		public static final int tv_media_title = 2131429022;
		public static final int tv_media_user = 2131429021;
		public static final int tv_message_tag = 2131429111;
		public static final int tv_min_str = 2131428495;
		public static final int tv_mom = 2131427549;
		public static final int tv_month = 2131428123;
		public static final int tv_month_adv = 2131428140;
		public static final int tv_month_dis = 2131428141;
		public static final int tv_more = 2131428110;
		public static final int tv_more_isnewversion = 2131429588;
		public static final int tv_more_isnewversion_code = 2131429589;
		public static final int tv_msg = 2131428545;
		public static final int tv_music_from = 2131429226;
		public static final int tv_music_name = 2131429224;
		public static final int tv_music_singer = 2131429225;
		public static final int tv_my_post = 2131429049;
		public static final int tv_my_rank = 2131429468;
		public static final int tv_my_score = 2131429745;
		public static final int tv_name = 2131427863;
		/**
		 * Names that differ only by a numeric suffix do not get consecutive ids. tv_name0,
		 * tv_name1 and tv_name2 are 3 apart, so code must not compute one from another by adding
		 * an offset.
		 */
		public static final int tv_name0 = 2131428533;
		public static final int tv_name1 = 2131428536;
		public static final int tv_name2 = 2131428539;
		/**
		 * This underscore series is separate from tv_name0..tv_name2 above and has different
		 * values. tv_name_0 is not tv_name0.
		 */
		public static final int tv_name_0 = 2131428087;
		public static final int tv_name_1 = 2131428089;
		public static final int tv_name_2 = 2131428092;
		public static final int tv_name_3 = 2131428095;
		public static final int tv_nap = 2131427749;
		public static final int tv_nav_title = 2131427379;
		public static final int tv_newst_endDate = 2131429292;
		public static final int tv_newst_endTime = 2131429295;
		public static final int tv_newst_startDate = 2131429287;
		public static final int tv_newst_startTime = 2131429290;
		public static final int tv_next = 2131428858;
		public static final int tv_next_time = 2131428525;
		public static final int tv_nick = 2131429190;
		public static final int tv_nickName = 2131429642;
		public static final int tv_night_t = 2131428340;
		public static final int tv_night_temp = 2131428342;
		public static final int tv_night_weather = 2131428341;
		public static final int tv_night_wind = 2131428343;
		public static final int tv_nl_date = 2131430029;
		public static final int tv_nl_month = 2131430028;
		public static final int tv_no_info_tip = 2131428892;
		public static final int tv_nodata = 2131428554;
		public static final int tv_nodata_btn = 2131428555;
		public static final int tv_nongli = 2131428217;
		public static final int tv_nongli_2 = 2131428699;
		public static final int tv_nongli_date = 2131429910;
		public static final int tv_nongli_fangwei = 2131429911;
		public static final int tv_normal = 2131427470;
		public static final int tv_notice = 2131430272;
		public static final int tv_notice_all_title = 2131429334;
		public static final int tv_notice_time = 2131429817;
		public static final int tv_notice_title = 2131427764;
		public static final int tv_notification = 2131427635;
		public static final int tv_notification_appName = 2131429261;
		public static final int tv_notification_progressValue = 2131429263;
		public static final int tv_now = 2131428855;
		public static final int tv_now_date = 2131428856;
		public static final int tv_now_scores = 2131429544;
		public static final int tv_now_time = 2131430266;
		public static final int tv_now_wendu = 2131429155;
		public static final int tv_nowtemp = 2131429999;
		public static final int tv_nowweather = 2131430000;
		public static final int tv_num = 2131429854;
		/**
		 * tv_num0 through tv_num5 happen to be consecutive, 2131428258 to 2131428263. Nothing
		 * guarantees this, so index them through these constants rather than by arithmetic.
		 */
		public static final int tv_num0 = 2131428258;
		public static final int tv_num1 = 2131428259;
		public static final int tv_num2 = 2131428260;
		public static final int tv_num3 = 2131428261;
		public static final int tv_num4 = 2131428262;
		public static final int tv_num5 = 2131428263;
		public static final int tv_number = 2131428220;
		public static final int tv_ok = 2131429458;
		public static final int tv_one_day = 2131429164;
		public static final int tv_one_more = 2131427968;
		public static final int tv_open_qian = 2131429935;
		public static final int tv_pair_name_left = 2131428724;
		public static final int tv_pair_name_right = 2131428725;
		public static final int tv_people = 2131427781;
		public static final int tv_peoples = 2131429881;
		public static final int tv_percent = 2131427780;
		public static final int tv_phone_tip = 2131427570;
		public static final int tv_picNum = 2131429189;
		public static final int tv_pic_num = 2131429802;
		public static final int tv_pifu = 2131428542;
		public static final int tv_pinglun = 2131428361;
		public static final int tv_plane_name = 2131427839;
		public static final int tv_poll = 2131427473;
		public static final int tv_poll_alarm = 2131427741;
		public static final int tv_pollution = 2131429793;
		public static final int tv_pollution_value = 2131429792;
		public static final int tv_pollution_zh = 2131429794;
		public static final int tv_post_count = 2131428001;
		public static final int tv_product_desc = 2131428945;
		public static final int tv_product_title = 2131428944;
		public static final int tv_publish = 2131427975;
		public static final int tv_publish_to = 2131429119;
		public static final int tv_qian_number = 2131427964;
		public static final int tv_qian_result_name = 2131429934;
		public static final int tv_rank = 2131429447;
		public static final int tv_rank_see_all = 2131427785;
		public static final int tv_read_all = 2131430020;
		public static final int tv_real_name = 2131429646;
		public static final int tv_record = 2131427954;
		public static final int tv_record_time = 2131429323;
		public static final int tv_recovery = 2131428160;
		public static final int tv_refresh = 2131429747;
		public static final int tv_refreshtime = 2131429998;
		public static final int tv_relation = 2131427680;
		public static final int tv_relation_tip = 2131428432;
		public static final int tv_reload = 2131428790;
		public static final int tv_remain_num = 2131427662;
		public static final int tv_remark = 2131427683;
		public static final int tv_remark_tip = 2131427682;
		public static final int tv_remind_role = 2131428433;
		public static final int tv_reminder = 2131427678;
		public static final int tv_repeat = 2131427747;
		public static final int tv_reply_content = 2131429740;
		public static final int tv_report = 2131429090;
		public static final int tv_request0 = 2131429925;
		public static final int tv_request1 = 2131429926;
		public static final int tv_request2 = 2131429927;
		public static final int tv_request3 = 2131429928;
		public static final int tv_result = 2131429276;
		public static final int tv_rightContent = 2131427852;
		public static final int tv_rightTitle = 2131427853;
		public static final int tv_right_name = 2131428731;
		public static final int tv_right_people = 2131429904;
		public static final int tv_right_title = 2131429906;
		public static final int tv_right_value = 2131429896;
		public static final int tv_ring = 2131427751;
		public static final int tv_save_info = 2131429667;
		public static final int tv_score = 2131428703;
		public static final int tv_score_rule = 2131427592;
		public static final int tv_second = 2131429244;
		public static final int tv_see_all = 2131429476;
		public static final int tv_see_detail = 2131428347;
		public static final int tv_see_more = 2131428098;
		public static final int tv_select_type = 2131429890;
		public static final int tv_selectdate = 2131427652;
		public static final int tv_selecttime = 2131427653;
		public static final int tv_self = 2131427545;
		public static final int tv_setting = 2131428543;
		public static final int tv_setting_time = 2131427767;
		public static final int tv_share = 2131427617;
		public static final int tv_share_dream = 2131428796;
		public static final int tv_share_header_date = 2131428951;
		public static final int tv_share_header_name = 2131428954;
		public static final int tv_share_qian = 2131427970;
		public static final int tv_shichen = 2131430265;
		public static final int tv_shidu = 2131429161;
		public static final int tv_sign_tip = 2131427575;
		public static final int tv_skip = 2131429199;
		public static final int tv_skip1 = 2131428165;
		public static final int tv_sms = 2131427583;
		public static final int tv_sms_life = 2131429602;
		public static final int tv_sms_tip = 2131427567;
		public static final int tv_star = 2131429484;
		public static final int tv_start_jichang = 2131427833;
		public static final int tv_start_location = 2131427831;
		public static final int tv_start_time = 2131427832;
		public static final int tv_status = 2131429620;
		public static final int tv_subTitle = 2131429078;
		public static final int tv_subject = 2131428986;
		public static final int tv_subscription = 2131428559;
		public static final int tv_subscription_text = 2131429472;
		public static final int tv_subtitle = 2131427765;
		public static final int tv_suggestion1 = 2131429787;
		public static final int tv_suggestion2 = 2131429788;
		public static final int tv_suggestion3 = 2131429789;
		public static final int tv_sunrise = 2131428338;
		public static final int tv_sunset = 2131428345;
		public static final int tv_syn_rate = 2131429670;
		public static final int tv_syn_tip = 2131427587;
		public static final int tv_sys = 2131429280;
		public static final int tv_tag = 2131428651;
		public static final int tv_talent_recommend = 2131429828;
		public static final int tv_taohua_desc = 2131428935;
		public static final int tv_task = 2131430030;
		public static final int tv_tb_count = 2131427726;
		public static final int tv_tb_desc = 2131429621;
		public static final int tv_tb_detail = 2131427723;
		public static final int tv_tem_score = 2131428933;
		public static final int tv_temp_desc = 2131428934;
		public static final int tv_temp_range = 2131430001;
		public static final int tv_temperature = 2131427982;
		public static final int tv_text = 2131429918;
		public static final int tv_textview1 = 2131428838;
		public static final int tv_textview2 = 2131428840;
		public static final int tv_third = 2131429250;
		public static final int tv_tianqi = 2131430270;
		public static final int tv_tiaoxiu = 2131428531;
		public static final int tv_tigan = 2131429188;
		public static final int tv_time = 2131427666;
		public static final int tv_time_busy = 2131427926;
		public static final int tv_time_busy_below = 2131427927;
		public static final int tv_time_busy_pre = 2131427925;
		public static final int tv_time_detail = 2131427664;
		public static final int tv_time_group = 2131429483;
		public static final int tv_time_manager = 2131429584;
		public static final int tv_time_mind = 2131427905;
		public static final int tv_time_minute = 2131427923;
		public static final int tv_time_minute_below = 2131427924;
		public static final int tv_time_minute_pre = 2131427922;
		public static final int tv_time_nong = 2131429129;
		public static final int tv_time_status = 2131427661;
		public static final int tv_time_tongji = 2131427907;
		public static final int tv_time_tongji_below = 2131427908;
		public static final int tv_time_tongji_pre = 2131427906;
		public static final int tv_time_unit = 2131427663;
		public static final int tv_tip1 = 2131429454;
		public static final int tv_tip2 = 2131429455;
		public static final int tv_tip3 = 2131429456;
		public static final int tv_tip4 = 2131429985;
		/**
		 * 2131427350 is 0x7F0B0016, entry 22 of type 0x0B, one of the lowest entries in this
		 * class.
		 */
		public static final int tv_title = 2131427350;
		public static final int tv_title_1 = 2131429145;
		public static final int tv_title_cycle = 2131428082;
		public static final int tv_tixing_tip = 2131428452;
		public static final int tv_to_calendar = 2131429914;
		public static final int tv_to_download = 2131430257;
		public static final int tv_to_use = 2131430256;
		public static final int tv_to_wish1 = 2131429760;
		public static final int tv_to_wish2 = 2131429762;
		/**
		 * The misspelled name has to match the resource name exactly, because the value is looked
		 * up under that name. It is a different constant from tv_today_score.
		 */
		public static final int tv_toady_score = 2131429746;
		public static final int tv_today = 2131428121;
		public static final int tv_today_comment = 2131428941;
		public static final int tv_today_desc = 2131428938;
		public static final int tv_today_score = 2131428310;
		public static final int tv_today_topic = 2131429831;
		public static final int tv_todo_num = 2131427918;
		public static final int tv_todo_title = 2131429811;
		public static final int tv_tofeedback = 2131427699;
		public static final int tv_tomorrow = 2131428122;
		public static final int tv_tomorrow_score = 2131428311;
		public static final int tv_top = 2131428887;
		public static final int tv_topic = 2131429120;
		public static final int tv_topic_des = 2131429883;
		public static final int tv_topic_title = 2131429475;
		public static final int tv_total_days = 2131428530;
		public static final int tv_total_score = 2131428308;
		public static final int tv_toupiao = 2131429893;
		public static final int tv_trade = 2131428771;
		public static final int tv_two_day = 2131429172;
		public static final int tv_type = 2131427993;
		public static final int tv_ugc_num_time = 2131429671;
		public static final int tv_unSync = 2131429807;
		public static final int tv_unfold = 2131428368;
		public static final int tv_use = 2131428108;
		public static final int tv_user_input = 2131427446;
		public static final int tv_user_name = 2131427901;
		public static final int tv_version = 2131427353;
		public static final int tv_voice = 2131429806;
		public static final int tv_vote_value = 2131428693;
		public static final int tv_wealth_descrbe = 2131428967;
		public static final int tv_wealth_score = 2131428965;
		public static final int tv_wealth_tag = 2131428923;
		public static final int tv_wealth_title = 2131428964;
		public static final int tv_weather = 2131429159;
		/**
		 * The five-slot group below is numbered one to five in words. Within each slot the time,
		 * icon and temp ids are consecutive, but slots are 5 apart: one_time is 2131430308 and
		 * two_time is 2131430313.
		 */
		public static final int tv_weather4x1_add = 2131430305;
		public static final int tv_weather4x1_five_icon = 2131430329;
		public static final int tv_weather4x1_five_temp = 2131430330;
		public static final int tv_weather4x1_five_time = 2131430328;
		public static final int tv_weather4x1_four_icon = 2131430324;
		public static final int tv_weather4x1_four_temp = 2131430325;
		public static final int tv_weather4x1_four_time = 2131430323;
		/**
		 * Slot one is time 2131430308, icon 2131430309, temp 2131430310. Listing by name puts icon
		 * before temp and time last, which is not the numeric order.
		 */
		public static final int tv_weather4x1_one_icon = 2131430309;
		public static final int tv_weather4x1_one_temp = 2131430310;
		public static final int tv_weather4x1_one_time = 2131430308;
		public static final int tv_weather4x1_three_icon = 2131430319;
		public static final int tv_weather4x1_three_temp = 2131430320;
		public static final int tv_weather4x1_three_time = 2131430318;
		public static final int tv_weather4x1_two_icon = 2131430314;
		public static final int tv_weather4x1_two_temp = 2131430315;
		public static final int tv_weather4x1_two_time = 2131430313;
		public static final int tv_weather_alarm = 2131429180;
		public static final int tv_weather_status = 2131429958;
		public static final int tv_weather_text_color = 2131429965;
		public static final int tv_weather_type_one = 2131429167;
		public static final int tv_weather_type_two = 2131429175;
		public static final int tv_wed = 2131428740;
		public static final int tv_week = 2131427987;
		public static final int tv_week_num = 2131430027;
		public static final int tv_weekday = 2131428522;
		public static final int tv_weekly_status = 2131429968;
		public static final int tv_weekly_text_color = 2131429971;
		public static final int tv_weekly_title = 2131429961;
		public static final int tv_wendu = 2131430269;
		public static final int tv_wendu_one_day = 2131429169;
		public static final int tv_wendu_two_day = 2131429177;
		public static final int tv_wheel_1_content = 2131429572;
		public static final int tv_wheel_1_title = 2131429533;
		public static final int tv_wheel_2_content = 2131429575;
		public static final int tv_wheel_2_title = 2131429574;
		public static final int tv_which_user = 2131427920;
		public static final int tv_widget1x1_click = 2131430034;
		public static final int tv_widget1x1_gongli = 2131430032;
		public static final int tv_widget1x1_nongli = 2131430033;
		public static final int tv_widgetdaoshuri_days = 2131430049;
		public static final int tv_widgetdaoshuri_title = 2131430052;
		public static final int tv_widgetname = 2131427631;
		public static final int tv_widgetnote2x2_content = 2131430249;
		public static final int tv_widgetnote2x2_title = 2131430247;
		public static final int tv_widgetnote2x2_voice = 2131430250;
		public static final int tv_widgetset_num = 2131430040;
		public static final int tv_widgetset_proname = 2131430036;
		public static final int tv_wind = 2131429160;
		public static final int tv_wish1 = 2131429753;
		public static final int tv_wish2 = 2131429758;
		public static final int tv_without_syn_count = 2131429669;
		public static final int tv_wm_month = 2131430238;
		public static final int tv_wm_taskContent1 = 2131430242;
		public static final int tv_wm_taskContent2 = 2131430243;
		public static final int tv_wm_taskContent3 = 2131430244;
		public static final int tv_wm_todayTotalTaskNum = 2131430241;
		public static final int tv_wt_air = 2131430341;
		public static final int tv_wt_city = 2131430337;
		public static final int tv_wt_curr_tmp = 2131430342;
		public static final int tv_wt_month = 2131430340;
		public static final int tv_wt_weather_tmp = 2131430339;
		public static final int tv_xianxing_logo = 2131429916;
		/**
		 * The spelling differs from tv_xianxing_logo above. Both names are kept as they are,
		 * because each must equal its resource name.
		 */
		public static final int tv_xinaxing_text = 2131429917;
		public static final int tv_xingzuo = 2131427669;
		public static final int tv_year = 2131428124;
		public static final int tv_year_china = 2131429220;
		public static final int tv_year_luckycolor = 2131428144;
		public static final int tv_yi = 2131429912;
		public static final int tv_yuanfen = 2131428734;
		public static final int tv_yunduan_num = 2131427902;
		public static final int tv_yunshi = 2131427483;
		public static final int tv_yunshi_position = 2131429135;
		public static final int tv_yunshi_score = 2131429134;
		public static final int tv_zan = 2131429000;
		public static final int tv_zan_num = 2131429042;
		public static final int tv_zhou = 2131430059;
		public static final int tv_zhundian = 2131427838;
		public static final int tv_zhushen = 2131429633;
		public static final int tv_zixun_bg = 2131429949;
		public static final int tv_zongheyunshi_num = 2131428127;
		/**
		 * The tx_ prefix here is a separate naming family from tv_, not a variant of it.
		 */
		public static final int tx_chongsha = 2131429690;
		public static final int tx_food = 2131428906;
		public static final int tx_ji = 2131428706;
		public static final int tx_jishen = 2131429700;
		public static final int tx_pengzu = 2131429696;
		public static final int tx_shieshen = 2131429694;
		public static final int tx_taishen = 2131429698;
		public static final int tx_wuxing = 2131429688;
		public static final int tx_xingxiu = 2131429704;
		public static final int tx_xiongshen = 2131429702;
		public static final int tx_yi = 2131428705;
		public static final int tx_zhishen = 2131429692;
		public static final int upLayout = 2131430344;
		public static final int v_forkeyboard = 2131429009;
		public static final int verticalPagerView = 2131428511;
		public static final int vg_birthday = 2131427673;
		public static final int vg_bless = 2131427580;
		public static final int vg_born_days = 2131427670;
		public static final int vg_female = 2131427865;
		public static final int vg_hot_topic = 2131429051;
		public static final int vg_ignore_year = 2131429730;
		public static final int vg_male = 2131427864;
		public static final int vg_nongli = 2131429727;
		public static final int vg_relation = 2131427679;
		public static final int vg_remark = 2131427681;
		public static final int vg_remark_empty = 2131428435;
		public static final int vg_reminder = 2131427677;
		public static final int vg_root = 2131427539;
		public static final int vg_sign = 2131427574;
		public static final int vg_xingzuo = 2131427668;
		public static final int view2 = 2131428426;
		public static final int viewGroup = 2131429797;
		public static final int viewPager = 2131428831;
		public static final int view_bar = 2131427991;
		public static final int view_extra = 2131427659;
		public static final int view_fade_cover = 2131429833;
		public static final int view_flipper = 2131429233;
		public static final int view_hide = 2131427577;
		public static final int view_info = 2131427560;
		public static final int view_line = 2131429363;
		public static final int view_line1 = 2131429611;
		public static final int view_new = 2131427657;
		public static final int viewpager = 2131427475;
		public static final int vp_recommend_focus = 2131428547;
		public static final int water_ani = 2131429743;
		/**
		 * The four weather_extra_ly ids are 4 apart, as are the weather_iv ids. Each iv is 2 above
		 * the ly with the same index: ly0 is 2131429379 and iv0 is 2131429381.
		 */
		public static final int weather_extra_ly0 = 2131429379;
		public static final int weather_extra_ly1 = 2131429383;
		public static final int weather_extra_ly2 = 2131429387;
		public static final int weather_extra_ly3 = 2131429391;
		public static final int weather_iv0 = 2131429381;
		public static final int weather_iv1 = 2131429385;
		public static final int weather_iv2 = 2131429389;
		public static final int weather_iv3 = 2131429393;
		public static final int weather_main_layout = 2131427939;
		public static final int weather_tv = 2131429376;
		public static final int webView1 = 2131427698;
		public static final int webViewLayout = 2131430019;
		public static final int web_view = 2131430013;
		public static final int webview_baidu = 2131427522;
		public static final int webview_duiba = 2131427618;
		public static final int webview_olddata = 2131429485;
		public static final int webview_qq = 2131427796;
		public static final int webview_renren = 2131427871;
		public static final int webview_sina = 2131427888;
		public static final int wedDate_tv = 2131429408;
		public static final int wed_iv = 2131429410;
		public static final int wed_iv1 = 2131429411;
		public static final int wed_lunarDate_tv = 2131429409;
		public static final int wed_ly = 2131429406;
		public static final int wed_tv = 2131429407;
		/**
		 * The week ids step by 3, from 2131430345 to 2131430360.
		 */
		public static final int week1 = 2131430345;
		public static final int week2 = 2131430348;
		public static final int week3 = 2131430351;
		public static final int week4 = 2131430354;
		public static final int week5 = 2131430357;
		public static final int week6 = 2131430360;
		public static final int weektitleview = 2131428417;
		public static final int widget_day_1_click = 2131430260;
		public static final int widget_day_3_click = 2131430262;
		public static final int widget_month_click = 2131430055;
		public static final int widget_wt_bg = 2131430334;
		public static final int widget_wt_click = 2131430335;
		public static final int wish_banner = 2131427615;
		public static final int wish_go_my_garden = 2131430392;
		public static final int wish_level_view = 2131428038;
		public static final int wish_mine_garden = 2131430393;
		public static final int wish_praise_water = 2131428029;
		public static final int wish_vertical = 2131427947;
		public static final int wt_change = 2131430383;
		public static final int wt_refresh = 2131430384;
		public static final int wv_alarmsetting_hour = 2131428459;
		public static final int wv_alarmsetting_min = 2131428460;
		/**
		 * The year, month and day ids count down in that order: year 2131428266, month 2131428267,
		 * day 2131428268. The spelling fragmeng belongs to the resource name.
		 */
		public static final int wv_fragmeng_day = 2131428268;
		public static final int wv_fragmeng_month = 2131428267;
		public static final int wv_fragmeng_year = 2131428266;
		public static final int wv_hour = 2131428318;
		public static final int wv_min = 2131428319;
		/**
		 * The wv_newst_ names do not form one contiguous block. date, hour and min lie near
		 * 2131428480, while day, month and minute lie near 2131429300.
		 */
		public static final int wv_newst_date = 2131428502;
		public static final int wv_newst_day = 2131429300;
		public static final int wv_newst_hour = 2131428478;
		public static final int wv_newst_min = 2131428488;
		public static final int wv_newst_minute = 2131429301;
		public static final int wv_newst_month = 2131429299;
		public static final int wv_snooze = 2131428329;
		public static final int year = 2131428279;
		/**
		 * This is the last constant in name order, but it is not the largest value. The highest id
		 * here is wish_mine_garden at 2131430393.
		 */
		public static final int zoomsl_detials = 2131427819;
	}
}
