package cn.ralvitor.calendar.play;

/**
 * Holder for generated integer ids. It is only a namespace of static final ints, so the class is
 * final and gets no instances. Because each field is a compile-time constant, javac copies its
 * value into every class that reads it. A changed value only reaches callers after they are
 * recompiled as well.
 */
public final class ResourceIds {

    // Generated view id constants.
    public static final class ViewIds {
        /**
         * Entries are sorted by name, not by value, so neighbouring lines say nothing about how
         * their ids relate. The textView_, text_, textview_ and tv_ prefixes are separate names
         * with separate values, so one prefix cannot stand in for another.
         */
        public static final int textView_contact_from_where = 2131429554;
        public static final int textView_contact_name = 2131428680;
        public static final int textView_contact_phone = 2131428681;
        public static final int textView_content = 2131429270;
        public static final int textView_count = 2131428666;
        public static final int textView_date = 2131427739;
        public static final int textView_deletenow = 2131428696;
        public static final int textView_desc = 2131428354;
        public static final int textView_flag = 2131429085;
        /**
         * textView_gongli and textView_nongli sit next to each other in value (2131428274 and
         * 2131428275), but nothing in this class ties them together beyond these literals.
         */
        public static final int textView_gongli = 2131428274;
        public static final int textView_gpsCity = 2131428210;
        public static final int textView_isbound_renren = 2131428171;
        public static final int textView_isbound_sina = 2131428167;
        public static final int textView_isbound_tencent = 2131428169;
        /**
         * The jiange start, end and result ids are 2131428178, 2131428180 and 2131428181. The gap
         * after start means the three cannot be reached by adding 0, 1 and 2 to one base.
         */
        public static final int textView_jiange_end = 2131428180;
        public static final int textView_jiange_result = 2131428181;
        public static final int textView_jiange_start = 2131428178;
        public static final int textView_jieqi = 2131429522;
        public static final int textView_name = 2131429617;
        public static final int textView_nick = 2131428352;
        public static final int textView_nongli = 2131428275;
        public static final int textView_num = 2131429093;
        public static final int textView_phone_number = 2131427734;
        public static final int textView_picNum = 2131428359;
        public static final int textView_prompt = 2131430333;
        public static final int textView_run = 2131428054;
        public static final int textView_tab1 = 2131427494;
        public static final int textView_tab2 = 2131427498;
        public static final int textView_time = 2131428994;
        public static final int textView_time1 = 2131429814;
        public static final int textView_title = 2131427700;
        public static final int textView_tuisuan_result = 2131428189;
        public static final int textView_tuisuan_start = 2131428184;
        public static final int textView_weatherWidgetClick = 2131429979;
        /**
         * The seven month-title ids run without a gap: title_n equals 2131430060 plus n, so
         * title_1 is 2131430061 and title_7 is 2131430067. Offset arithmetic over this run holds
         * only while all seven keep consecutive values.
         */
        public static final int textView_widgetMonth_title_1 = 2131430061;
        public static final int textView_widgetMonth_title_2 = 2131430062;
        public static final int textView_widgetMonth_title_3 = 2131430063;
        public static final int textView_widgetMonth_title_4 = 2131430064;
        public static final int textView_widgetMonth_title_5 = 2131430065;
        public static final int textView_widgetMonth_title_6 = 2131430066;
        public static final int textView_widgetMonth_title_7 = 2131430067;
        public static final int textView_widgetSettings_weatherCycle = 2131428890;
        public static final int textView_year = 2131428508;
        public static final int textView_yinyang_result = 2131428198;
        public static final int textView_yinyang_start = 2131428193;
        /**
         * text_0 to text_2 step by three (2131428978, 2131428981, 2131428984), and text_3 jumps to
         * 2131430006. Index arithmetic across text_0..text_4 therefore gives wrong ids, so each
         * needs its own lookup.
         */
        public static final int text_0 = 2131428978;
        public static final int text_1 = 2131428981;
        public static final int text_2 = 2131428984;
        public static final int text_3 = 2131430006;
        public static final int text_4 = 2131430007;
        public static final int text_Countdown = 2131427460;
        public static final int text_about_us = 2131429592;
        public static final int text_add_post = 2131427707;
        public static final int text_address = 2131429121;
        public static final int text_address_detials = 2131427437;
        public static final int text_address_name = 2131427436;
        public static final int text_address_user = 2131428062;
        public static final int text_astro = 2131429849;
        public static final int text_astro_tips = 2131429850;
        public static final int text_birthday = 2131429650;
        public static final int text_by_yourself = 2131427885;
        public static final int text_calendar = 2131427684;
        public static final int text_category = 2131429804;
        public static final int text_circle = 2131428829;
        public static final int text_circle_name = 2131429025;
        public static final int text_close = 2131427455;
        public static final int text_comments = 2131429846;
        public static final int text_copper_desc = 2131427724;
        public static final int text_creat_time = 2131427841;
        public static final int text_cycle = 2131429673;
        public static final int text_date = 2131427613;
        public static final int text_date_des = 2131429268;
        public static final int text_desc = 2131428015;
        public static final int text_detials_title = 2131427826;
        public static final int text_edit_num = 2131427951;
        public static final int text_email = 2131429644;
        public static final int text_email_tips = 2131429643;
        /**
         * The start_time_1/2 and end_time_1/2 pairs are each consecutive (2131427418/419 and
         * 2131427422/423). The two pairs are four apart, not two.
         */
        public static final int text_end_time_1 = 2131427422;
        public static final int text_end_time_2 = 2131427423;
        public static final int text_fans = 2131429845;
        public static final int text_finishRegister = 2131429489;
        public static final int text_focus = 2131429843;
        public static final int text_folder = 2131429327;
        public static final int text_forget_password = 2131429866;
        public static final int text_hint = 2131427534;
        public static final int text_history = 2131429823;
        public static final int text_index = 2131428012;
        public static final int text_introduce_title = 2131428363;
        public static final int text_level = 2131430399;
        public static final int text_level_1 = 2131428037;
        public static final int text_level_2 = 2131428039;
        public static final int text_life_detials = 2131429109;
        public static final int text_limit = 2131429156;
        public static final int text_logout = 2131429594;
        /**
         * text_lost_tips, _1 and _2 are 2131428289, 2131428290 and 2131428291. The unsuffixed name
         * comes first in the run.
         */
        public static final int text_lost_tips = 2131428289;
        public static final int text_lost_tips_1 = 2131428290;
        public static final int text_lost_tips_2 = 2131428291;
        public static final int text_merge_tips = 2131428287;
        public static final int text_more = 2131429094;
        public static final int text_msg = 2131428286;
        public static final int text_msg_detials = 2131429106;
        public static final int text_msg_time = 2131429112;
        public static final int text_msg_userName = 2131429104;
        public static final int text_my_book = 2131427397;
        public static final int text_name = 2131428294;
        public static final int text_nickName = 2131427805;
        public static final int text_nickName_sys = 2131427807;
        public static final int text_nickType = 2131427806;
        public static final int text_no_use = 2131428517;
        public static final int text_nodata = 2131427366;
        public static final int text_normal = 2131429649;
        /**
         * The birthday, countdown and memorial notice ids (2131428430, 2131428444, 2131428453)
         * have uneven gaps. Choose among them by name, not by offset.
         */
        public static final int text_notice_birthday = 2131428430;
        public static final int text_notice_countdown = 2131428444;
        public static final int text_notice_memorial = 2131428453;
        public static final int text_notice_now = 2131427427;
        public static final int text_notice_type = 2131427846;
        public static final int text_now_login = 2131429663;
        public static final int text_num = 2131428646;
        public static final int text_old_user_login = 2131429445;
        public static final int text_people_hint = 2131427439;
        public static final int text_people_name = 2131429488;
        public static final int text_praise_friend = 2131430400;
        public static final int text_praise_total = 2131430401;
        public static final int text_punch = 2131429269;
        public static final int text_remark = 2131427462;
        public static final int text_repeat_stop_str = 2131429534;
        public static final int text_repeat_str = 2131429531;
        public static final int text_repeat_tips = 2131427746;
        public static final int text_repeat_type = 2131429530;
        public static final int text_reply = 2131427847;
        public static final int text_reply_countdown = 2131428446;
        public static final int text_reply_memorial = 2131428455;
        public static final int text_reply_now = 2131427431;
        public static final int text_ring_tips = 2131427750;
        public static final int text_select = 2131429332;
        public static final int text_select_edit = 2131429638;
        public static final int text_set_change_pwd = 2131429665;
        public static final int text_setting_statusbar = 2131429578;
        public static final int text_settings_account_data = 2131429582;
        public static final int text_settings_calendar = 2131429579;
        public static final int text_settings_ring = 2131429580;
        public static final int text_settings_weather = 2131429581;
        public static final int text_sex = 2131429648;
        public static final int text_share = 2131427950;
        public static final int text_show_psw = 2131427879;
        public static final int text_skip = 2131427795;
        public static final int text_snooze = 2131427466;
        public static final int text_snooze_tips = 2131427748;
        public static final int text_start_time = 2131429672;
        public static final int text_start_time_1 = 2131427418;
        public static final int text_start_time_2 = 2131427419;
        public static final int text_tel_number = 2131427533;
        public static final int text_time = 2131427457;
        public static final int text_time_2 = 2131427458;
        public static final int text_time_birthday = 2131428425;
        public static final int text_time_countdown = 2131428441;
        public static final int text_time_memorial = 2131428450;
        /**
         * text_time_records_1 and _2 are consecutive (2131427413, 2131427414), and so are
         * text_time and text_time_2 (2131427457, 2131427458).
         */
        public static final int text_time_records_1 = 2131427413;
        public static final int text_time_records_2 = 2131427414;
        public static final int text_tips = 2131427459;
        public static final int text_tips_1 = 2131427526;
        public static final int text_title = 2131427461;
        public static final int text_title_bir = 2131427382;
        public static final int text_title_countdown = 2131427388;
        public static final int text_title_memorial = 2131427385;
        public static final int text_title_tips = 2131427744;
        public static final int text_tomsg_detials = 2131429108;
        public static final int text_total_wish = 2131430397;
        public static final int text_type = 2131429105;
        /**
         * text_type_0 to text_type_3 run without a gap: text_type_n equals 2131428314 plus n. This
         * holds only for this run of four.
         */
        public static final int text_type_0 = 2131428314;
        public static final int text_type_1 = 2131428315;
        public static final int text_type_2 = 2131428316;
        public static final int text_type_3 = 2131428317;
        public static final int text_type_time = 2131428013;
        public static final int text_use = 2131428518;
        public static final int text_user_name = 2131428046;
        public static final int text_user_xieyi = 2131427356;
        public static final int text_voice_name = 2131429482;
        public static final int text_water = 2131428047;
        /**
         * text_week_0 to text_week_6 run without a gap: text_week_n equals 2131428322 plus n, so
         * text_week_6 is 2131428328. A day index outside 0 to 6 would land on an unrelated id.
         */
        public static final int text_week_0 = 2131428322;
        public static final int text_week_1 = 2131428323;
        public static final int text_week_2 = 2131428324;
        public static final int text_week_3 = 2131428325;
        public static final int text_week_4 = 2131428326;
        public static final int text_week_5 = 2131428327;
        public static final int text_week_6 = 2131428328;
        public static final int text_weixin = 2131427736;
        public static final int text_wish_desc = 2131430398;
        public static final int text_wish_praise_number = 2131428035;
        public static final int textureView = 2131428800;
        public static final int textview1 = 2131429437;
        public static final int textview2 = 2131429438;
        public static final int textview_credits = 2131429615;
        public static final int textview_date = 2131429612;
        public static final int textview_download = 2131429075;
        public static final int textview_line1 = 2131427495;
        public static final int textview_line2 = 2131427499;
        public static final int textview_rulename = 2131429614;
        public static final int textview_temp = 2131429366;
        /**
         * The thu_ ids run from 2131429412 to 2131429417 in the order ly, tv, Date_tv,
         * lunarDate_tv, iv, iv1. The tue_ group below follows the same order from 2131429400,
         * twelve lower.
         */
        public static final int thuDate_tv = 2131429414;
        public static final int thu_iv = 2131429416;
        public static final int thu_iv1 = 2131429417;
        public static final int thu_lunarDate_tv = 2131429415;
        public static final int thu_ly = 2131429412;
        public static final int thu_tv = 2131429413;
        public static final int timeMindView = 2131427904;
        public static final int timePicker1 = 2131428278;
        public static final int time_arrow = 2131428056;
        public static final int tipTextView = 2131429206;
        public static final int title = 2131427953;
        public static final int title_arrow = 2131429675;
        public static final int title_bar = 2131427477;
        public static final int title_gtime = 2131429674;
        public static final int title_layout = 2131430010;
        public static final int title_left_btn = 2131430011;
        public static final int title_text = 2131430012;
        public static final int tl_gesturepwd_setting_preview = 2131428573;
        public static final int today = 2131428704;
        public static final int trend_view_career = 2131428961;
        public static final int trend_view_love = 2131428926;
        public static final int trend_view_wealth = 2131428966;
        public static final int ts_switcher = 2131429133;
        /**
         * The tue_ ids mirror the thu_ group: ly 2131429400, tv 2131429401, Date_tv 2131429402,
         * lunarDate_tv 2131429403, iv 2131429404, iv1 2131429405.
         */
        public static final int tueDate_tv = 2131429402;
        public static final int tue_iv = 2131429404;
        public static final int tue_iv1 = 2131429405;
        public static final int tue_lunarDate_tv = 2131429403;
        public static final int tue_ly = 2131429400;
        public static final int tue_tv = 2131429401;
        /**
         * tv0 to tv2 are consecutive (2131429775 to 2131429777), but tv3 is 2131429940. Treat tv3
         * apart from the run.
         */
        public static final int tv0 = 2131429775;
        public static final int tv1 = 2131429776;
        public static final int tv2 = 2131429777;
        public static final int tv3 = 2131429940;
        /**
         * tv_1 and tv_2 are two apart (2131428777, 2131428779), not consecutive, and have no link
         * to tv1 and tv2 above.
         */
        public static final int tv_1 = 2131428777;
        public static final int tv_2 = 2131428779;
        public static final int tv_Personlize_num = 2131427624;
        public static final int tv_about = 2131428793;
        public static final int tv_act_text = 2131427774;
        public static final int tv_ad = 2131427612;
        public static final int tv_ad_desc = 2131427960;
        public static final int tv_ad_from = 2131429450;
        public static final int tv_ad_look = 2131427961;
        public static final int tv_ad_text = 2131429196;
        public static final int tv_ad_title = 2131427959;
        public static final int tv_add = 2131428558;
        public static final int tv_add_comment = 2131427760;
        public static final int tv_adddate = 2131427650;
        public static final int tv_addr = 2131429115;
        public static final int tv_address = 2131428772;
        public static final int tv_address_icon = 2131428064;
        /**
         * tv_advance_1 to tv_advance_4 run without a gap: tv_advance_n equals 2131428847 plus n.
         */
        public static final int tv_advance_1 = 2131428848;
        public static final int tv_advance_2 = 2131428849;
        public static final int tv_advance_3 = 2131428850;
        public static final int tv_advance_4 = 2131428851;
        public static final int tv_alarmItem_time = 2131428081;
        public static final int tv_alarm_city = 2131429945;
        public static final int tv_alarm_desc = 2131429947;
        public static final int tv_alarm_distanceTimeTitle = 2131428490;
        /**
         * The hour and minute distance ids are 2131428492 and 2131428494. tv_hour_str at
         * 2131428493 lies between them.
         */
        public static final int tv_alarm_distanceTime_hour = 2131428492;
        public static final int tv_alarm_distanceTime_min = 2131428494;
        public static final int tv_alarm_name = 2131429944;
        public static final int tv_alarm_num = 2131427916;
        public static final int tv_alarm_time = 2131429946;
        public static final int tv_alarmsetting_repeat = 2131428464;
        public static final int tv_alarmsetting_ringchose = 2131428466;
        public static final int tv_alarmsetting_sleeptime = 2131428468;
        public static final int tv_alarmsetting_timeing = 2131428457;
        public static final int tv_all_comments = 2131429047;
        public static final int tv_almanac = 2131427480;
        public static final int tv_almanac_status = 2131429974;
        public static final int tv_almanac_text_color = 2131429977;
        public static final int tv_almanac_title = 2131429973;
        public static final int tv_amorpm = 2131429808;
        public static final int tv_ani_toast = 2131427770;
        public static final int tv_aqi = 2131427990;
        public static final int tv_aqi_one_day = 2131429166;
        public static final int tv_aqi_two_day = 2131429174;
        public static final int tv_around_place = 2131428065;
        public static final int tv_arrow_down = 2131427398;
        public static final int tv_arrow_gray = 2131428702;
        public static final int tv_astro = 2131428112;
        public static final int tv_astro_name_left = 2131428729;
        public static final int tv_astro_name_right = 2131428732;
        public static final int tv_astro_star = 2131428748;
        public static final int tv_astro_time = 2131428970;
        public static final int tv_astro_time_left = 2131428730;
        public static final int tv_astro_time_right = 2131428733;
        public static final int tv_astro_zhenyan = 2131428746;
        public static final int tv_auo = 2131428738;
        public static final int tv_back = 2131427641;
        public static final int tv_banjia = 2131427988;
        public static final int tv_banner_desc = 2131427763;
        public static final int tv_banner_play = 2131427762;
        public static final int tv_bind_phone_state = 2131429655;
        public static final int tv_bind_weixin_state = 2131429658;
        public static final int tv_birth_address = 2131429652;
        public static final int tv_birth_alert_tip = 2131428428;
        public static final int tv_birth_tip = 2131427674;
        public static final int tv_birthday = 2131427675;
        public static final int tv_birthday_name = 2131428422;
        public static final int tv_blankArea4adjustlayout = 2131427858;
        public static final int tv_born_days = 2131427672;
        public static final int tv_born_days_tip = 2131427671;
        public static final int tv_bottom = 2131428888;
        public static final int tv_bottomArea = 2131429079;
        public static final int tv_bottom_ad_title = 2131428648;
        public static final int tv_btm = 2131429954;
        public static final int tv_cache_size = 2131429591;
        public static final int tv_caiwei = 2131428907;
        public static final int tv_cal_date = 2131429241;
        public static final int tv_calculate = 2131428173;
        public static final int tv_calendar_show_type = 2131427628;
        public static final int tv_calendar_title = 2131429967;
        public static final int tv_cancel = 2131429457;
        public static final int tv_card = 2131427586;
        public static final int tv_career_describe = 2131428962;
        public static final int tv_career_score = 2131428960;
        public static final int tv_career_tag = 2131428919;
        public static final int tv_career_title = 2131428959;
        public static final int tv_cat = 2131428272;
        public static final int tv_category = 2131428348;
        public static final int tv_center = 2131427779;
        public static final int tv_center_ad = 2131428929;
        public static final int tv_center_zan = 2131429029;
        public static final int tv_chong = 2131429632;
        public static final int tv_circle_name = 2131428781;
        public static final int tv_city = 2131427943;
        public static final int tv_click_0 = 2131428101;
        public static final int tv_collect = 2131427813;
        public static final int tv_comment = 2131429006;
        public static final int tv_comment_num = 2131429007;
        public static final int tv_company = 2131428769;
        public static final int tv_complete_percent = 2131429744;
        public static final int tv_complete_times = 2131427778;
        public static final int tv_confirm = 2131429548;
        public static final int tv_content = 2131427520;
        public static final int tv_count = 2131428107;
        public static final int tv_cover_story = 2131429583;
        public static final int tv_create_time = 2131429803;
        public static final int tv_credit_exchange_copper = 2131427727;
        public static final int tv_currentTime = 2131428808;
        public static final int tv_cursor = 2131428875;
        public static final int tv_cycle = 2131429507;
        public static final int tv_daoshuri_alreadyDel = 2131430053;
        public static final int tv_daoshuri_andhave = 2131430047;
        public static final int tv_date = 2131427478;
        /**
         * tv_date0 to tv_date2 step by three (2131428534, 2131428537, 2131428540).
         */
        public static final int tv_date0 = 2131428534;
        public static final int tv_date1 = 2131428537;
        public static final int tv_date2 = 2131428540;
        public static final int tv_date_china = 2131429219;
        public static final int tv_date_china_month = 2131429218;
        public static final int tv_date_week = 2131429217;
        public static final int tv_datepickerdialog_bottomTime = 2131428277;
        public static final int tv_day = 2131429679;
        public static final int tv_day_t = 2131428333;
        public static final int tv_day_temp = 2131428335;
        public static final int tv_day_weather = 2131428334;
        public static final int tv_day_wind = 2131428336;
        public static final int tv_days = 2131428216;
        public static final int tv_delete = 2131427986;
        public static final int tv_des = 2131428877;
        public static final int tv_des_0 = 2131428102;
        public static final int tv_desc = 2131427610;
        public static final int tv_describe = 2131429748;
        public static final int tv_detail = 2131429228;
        public static final int tv_detail_date = 2131428524;
        public static final int tv_detail_time = 2131427743;
        public static final int tv_details = 2131429510;
        /**
         * The four dirct ids are not consecutive in name order: cai 2131429683, xi 2131429684, fu
         * 2131429685, sheng 2131429686.
         */
        public static final int tv_dirct_cai = 2131429683;
        public static final int tv_dirct_fu = 2131429685;
        public static final int tv_dirct_sheng = 2131429686;
        public static final int tv_dirct_xi = 2131429684;
        public static final int tv_distance = 2131428174;
        public static final int tv_do = 2131427769;
        public static final int tv_done = 2131427861;
        public static final int tv_doneCount = 2131428020;
        public static final int tv_done_count = 2131429618;
        public static final int tv_download = 2131428650;
        public static final int tv_drag = 2131428763;
        public static final int tv_dream = 2131429781;
        public static final int tv_dream_result = 2131428794;
        /**
         * The tv_du_ ids step by five in word order: one 2131430311, two 2131430316, three
         * 2131430321, four 2131430326, five 2131430331. Their declaration order here is
         * alphabetical, not numeric.
         */
        public static final int tv_du_five = 2131430331;
        public static final int tv_du_four = 2131430326;
        public static final int tv_du_one = 2131430311;
        public static final int tv_du_three = 2131430321;
        public static final int tv_du_two = 2131430316;
        public static final int tv_edit = 2131428349;
        public static final int tv_email = 2131428766;
        public static final int tv_empty = 2131428551;
        public static final int tv_empty_tips = 2131427891;
        public static final int tv_end_jichang = 2131427836;
        public static final int tv_end_location = 2131427834;
        public static final int tv_end_time = 2131427835;
        public static final int tv_env = 2131427981;
        public static final int tv_env_level = 2131429783;
        public static final int tv_environment = 2131429955;
        public static final int tv_event_num = 2131427913;
        public static final int tv_everyday_push_time = 2131429516;
        public static final int tv_exchange = 2131428175;
        public static final int tv_expand = 2131429885;
        public static final int tv_extra_status = 2131429962;
        public static final int tv_fangjia = 2131428529;
        public static final int tv_fans_count = 2131428002;
        public static final int tv_father = 2131427553;
        public static final int tv_feed_back_hot = 2131429586;
        /**
         * tv_fengxiang and tv_fengli are consecutive (2131430008, 2131430009), with fengxiang
         * first even though it sorts after fengli.
         */
        public static final int tv_feng = 2131430002;
        public static final int tv_fengli = 2131430009;
        public static final int tv_fengxiang = 2131430008;
        public static final int tv_fenshu = 2131428905;
        public static final int tv_fenxiang = 2131429087;
        public static final int tv_fes_where = 2131428756;
        public static final int tv_festival_num = 2131427914;
        public static final int tv_festival_tip = 2131428443;
        public static final int tv_festival_title = 2131427687;
        public static final int tv_fetch_share_share = 2131429596;
        public static final int tv_find_birth = 2131428437;
        public static final int tv_flag = 2131428523;
        public static final int tv_flight = 2131427840;
        public static final int tv_focus = 2131427998;
        public static final int tv_focus_more = 2131429825;
        public static final int tv_fold = 2131429886;
        public static final int tv_follow = 2131429146;
        public static final int tv_forget_psw = 2131427811;
        public static final int tv_forget_pwd = 2131428202;
        public static final int tv_fragmeng_week = 2131428503;
        public static final int tv_free_sms_tip = 2131427571;
        public static final int tv_friend = 2131427557;
        public static final int tv_from = 2131428652;
        public static final int tv_full_title = 2131428806;
        public static final int tv_fv_searchbar = 2131428561;
        public static final int tv_god_dirct = 2131427603;
        public static final int tv_gongli_nongli = 2131427676;
        public static final int tv_groupcount = 2131429331;
        public static final int tv_groupname = 2131429330;
        public static final int tv_haiyou = 2131427849;
        public static final int tv_head = 2131428881;
        public static final int tv_head_nodata = 2131428886;
        public static final int tv_head_year = 2131428521;
        public static final int tv_health_suggest = 2131429786;
        public static final int tv_high_low = 2131429157;
        public static final int tv_history = 2131427816;
        public static final int tv_hot_count = 2131428785;
        public static final int tv_hour_str = 2131428493;
        public static final int tv_how_many_user = 2131430255;
        public static final int tv_how_old = 2131427688;
        public static final int tv_how_sync = 2131430038;
        public static final int tv_huafei = 2131428826;
        public static final int tv_import = 2131427696;
        public static final int tv_import_contact = 2131427561;
        public static final int tv_inner_share_desc = 2131428992;
        public static final int tv_inner_share_title = 2131428991;
        public static final int tv_invite_friend_num = 2131427854;
        public static final int tv_item = 2131428014;
        public static final int tv_item_title = 2131428106;
        public static final int tv_ji = 2131429913;
        public static final int tv_jianbian_bg = 2131427860;
        public static final int tv_jiange = 2131429149;
        public static final int tv_jieqi = 2131429138;
        public static final int tv_jifen = 2131428824;
        public static final int tv_jise = 2131428910;
        public static final int tv_jishi_num = 2131427911;
        public static final int tv_jixiong = 2131429818;
        public static final int tv_join_number = 2131427773;
        public static final int tv_jump = 2131427537;
        public static final int tv_kinship = 2131428742;
        public static final int tv_last_time = 2131429143;
        public static final int tv_last_time_syn = 2131427903;
        public static final int tv_last_time_update = 2131427929;
        public static final int tv_left = 2131427777;
        public static final int tv_leftContent = 2131427850;
        public static final int tv_leftTitle = 2131427851;
        public static final int tv_left_name = 2131428728;
        public static final int tv_left_people = 2131429900;
        public static final int tv_left_title = 2131429902;
        public static final int tv_left_value = 2131429895;
        public static final int tv_length = 2131428810;
        public static final int tv_level = 2131427989;
        public static final int tv_life = 2131429608;
        public static final int tv_limit_and = 2131429185;
        public static final int tv_limit_count = 2131429619;
        public static final int tv_limit_num_1 = 2131429184;
    }
}
