package cn.ralvitor.calendar.play;

/**
 * Holds view id constants as compile-time ints. Java copies such constants into every class that
 * reads them when that class is compiled, so a changed value only takes effect after those callers
 * are recompiled too.
 */
public final class ResourceIds {

    /**
     * Each field must equal the id the packaged resource table gives the matching view. A lookup
     * with a stale or mistyped value finds no view or the wrong one, and nothing in this file
     * checks that.
     */
    public static final class ViewIds {
        /**
         * appicon1 and appicon2, and the other paired fields below, keep a fixed gap of 6 between
         * their values (2131428562 and 2131428568). Nothing here makes that gap a rule, so a
         * caller should not compute one id from another.
         */
        public static final int appicon1 = 2131428562;
        public static final int appicon2 = 2131428568;
        public static final int appimages = 2131427513;
        public static final int appinstall1 = 2131428564;
        public static final int appinstall2 = 2131428570;
        public static final int appname = 2131427510;
        public static final int apppeople1 = 2131428566;
        public static final int apppeople2 = 2131428572;
        public static final int apps_banner = 2131428005;
        public static final int apps_indicator = 2131428006;
        public static final int appscrollimages = 2131427514;
        public static final int appsgamesBottom = 2131427503;
        public static final int appsgamesDetail = 2131427508;
        public static final int appsgamesRootLayout = 2131427500;
        public static final int appsgamesTitle = 2131427501;
        public static final int appsize = 2131427511;
        public static final int appsize1 = 2131428565;
        public static final int appsize2 = 2131428571;
        public static final int apptitle = 2131427502;
        public static final int apptitle1 = 2131428563;
        public static final int apptitle2 = 2131428569;
        public static final int autocompletetv_account = 2131429863;
        public static final int b_line = 2131428993;
        public static final int bannerView = 2131428397;
        public static final int banner_ea_ad = 2131429716;
        public static final int bannerlayout = 2131428004;
        public static final int belowLayout = 2131430363;
        public static final int both = 2131427344;
        public static final int bottomBar = 2131430018;
        public static final int bt_widget_cam = 2131430291;
        public static final int bt_widget_fes = 2131430287;
        public static final int bt_widget_note = 2131430275;
        public static final int bt_widget_remind = 2131430279;
        public static final int bt_widget_search = 2131430295;
        public static final int bt_widget_todo = 2131430283;
        public static final int bt_widgetnote2x2_set = 2131430248;
        public static final int btn_add = 2131427372;
        public static final int btn_all = 2131427886;
        public static final int btn_all_check = 2131427719;
        public static final int btn_already_remind = 2131429117;
        public static final int btn_back = 2131427349;
        public static final int btn_back_time = 2131429283;
        public static final int btn_backupAndRecovery_back = 2131427518;
        public static final int btn_bind_jump_no = 2131427527;
        public static final int btn_bind_jump_yes = 2131427528;
        public static final int btn_cancel = 2131428295;
        public static final int btn_change_date = 2131428853;
        public static final int btn_change_phone = 2131427735;
        public static final int btn_change_skin = 2131430043;
        public static final int btn_change_weixin = 2131427737;
        public static final int btn_city_edit = 2131427373;
        public static final int btn_close = 2131429605;
        public static final int btn_color = 2131428415;
        public static final int btn_complete = 2131429321;
        public static final int btn_daoshuriconf_add = 2131428237;
        public static final int btn_delete = 2131427721;
        public static final int btn_delete_voice = 2131429481;
        public static final int btn_done = 2131427563;
        public static final int btn_down_arrow = 2131427564;
        public static final int btn_edit = 2131427711;
        public static final int btn_feedback_new = 2131427363;
        public static final int btn_finish = 2131427644;
        public static final int btn_garden_home = 2131427949;
        public static final int btn_home = 2131427940;
        public static final int btn_identify = 2131428163;
        public static final int btn_input = 2131428894;
        public static final int btn_isDoneShow = 2131428009;
        public static final int btn_is_ring = 2131427685;
        public static final int btn_jin = 2131429676;
        public static final int btn_local = 2131429858;
        public static final int btn_login = 2131428896;
        public static final int btn_lunar_switch = 2131427665;
        public static final int btn_merge = 2131428292;
        public static final int btn_mohu = 2131428402;
        public static final int btn_more = 2131427686;
        public static final int btn_msg_reply = 2131429103;
        public static final int btn_my_book = 2131427396;
        public static final int btn_nav_edit = 2131429114;
        public static final int btn_next = 2131428164;
        public static final int btn_nodata = 2131429861;
        public static final int btn_noteaddgroup_back = 2131429310;
        public static final int btn_noteaddgroup_save = 2131429311;
        public static final int btn_notice_cancel = 2131429343;
        /**
         * btn_notice_select_1 through _9 run one apart, from 2131429347 to 2131429355. A loop may
         * look these up by name, but adding an offset to _1 only works while that run stays
         * unbroken.
         */
        public static final int btn_notice_select_1 = 2131429347;
        public static final int btn_notice_select_2 = 2131429348;
        public static final int btn_notice_select_3 = 2131429349;
        public static final int btn_notice_select_4 = 2131429350;
        public static final int btn_notice_select_5 = 2131429351;
        public static final int btn_notice_select_6 = 2131429352;
        public static final int btn_notice_select_7 = 2131429353;
        public static final int btn_notice_select_8 = 2131429354;
        public static final int btn_notice_select_9 = 2131429355;
        /**
         * The allday run starts at 2131429357, one past 2131429356, which follows
         * btn_notice_select_9 and is not declared here. So allday_1 is not select_9 plus one in
         * the sequence a caller might expect.
         */
        public static final int btn_notice_select_allday_1 = 2131429357;
        public static final int btn_notice_select_allday_2 = 2131429358;
        public static final int btn_notice_select_allday_3 = 2131429359;
        public static final int btn_notice_select_allday_4 = 2131429360;
        public static final int btn_notice_select_allday_5 = 2131429361;
        public static final int btn_notice_select_allday_6 = 2131429362;
        /**
         * btn_notice_submit (2131429345) sits below btn_notice_select_1, not after the select
         * buttons, so ordering by value does not match ordering by name.
         */
        public static final int btn_notice_submit = 2131429345;
        public static final int btn_ok = 2131427399;
        public static final int btn_pair = 2131428722;
        public static final int btn_paper = 2131428080;
        public static final int btn_pen = 2131428414;
        public static final int btn_phone_bind = 2131427535;
        public static final int btn_quit = 2131427468;
        public static final int btn_quxiao = 2131428404;
        public static final int btn_read = 2131427720;
        public static final int btn_refresh = 2131427757;
        public static final int btn_relogin = 2131427810;
        public static final int btn_remind = 2131429116;
        public static final int btn_repeat_back = 2131429528;
        public static final int btn_repeat_submit = 2131429535;
        public static final int btn_result = 2131429929;
        public static final int btn_retry = 2131428293;
        public static final int btn_save = 2131427390;
        public static final int btn_selectMusic_finish = 2131429279;
        public static final int btn_send = 2131427717;
        public static final int btn_share = 2131427485;
        public static final int btn_share_title = 2131428726;
        public static final int btn_show_password = 2131428593;
        public static final int btn_submit_time = 2131429297;
        public static final int btn_theme_localTheme = 2131427637;
        public static final int btn_undo = 2131428416;
        public static final int btn_week_cancel = 2131430023;
        public static final int btn_week_ok = 2131430022;
        public static final int btn_wheel_back = 2131429570;
        public static final int btn_wheel_save = 2131429576;
        /**
         * The five color buttons run one apart, from 2131428243 to 2131428247. They are declared
         * apart from btn_widgetnote2x2_set (2131428248), even though that value comes right after
         * them.
         */
        public static final int btn_widgetnote2x2_color1 = 2131428243;
        public static final int btn_widgetnote2x2_color2 = 2131428244;
        public static final int btn_widgetnote2x2_color3 = 2131428245;
        public static final int btn_widgetnote2x2_color4 = 2131428246;
        public static final int btn_widgetnote2x2_color5 = 2131428247;
        public static final int btn_widgetset_back = 2131430035;
        public static final int btn_widgetset_save = 2131430037;
        public static final int btn_wm_addTask = 2131430237;
        public static final int btn_wm_enterTask = 2131430236;
        public static final int btn_wm_lastMonth = 2131430056;
        public static final int btn_wm_nextMonth = 2131430058;
        public static final int btn_xiangpi = 2131428403;
        public static final int btn_yinying = 2131428401;
        public static final int btn_yydb = 2131427729;
        public static final int button1 = 2131427519;
        public static final int button1_zxl = 2131429339;
        public static final int button2 = 2131427639;
        public static final int button2_zxl = 2131429340;
        public static final int button3 = 2131428188;
        public static final int button3_zxl = 2131429341;
        public static final int button4 = 2131428197;
        public static final int button4_zxl = 2131429342;
        public static final int button_address = 2131427403;
        public static final int button_back = 2131427361;
        public static final int button_cancel = 2131428282;
        public static final int button_contact_add = 2131429550;
        public static final int button_delete_address = 2131427435;
        public static final int button_delete_position = 2131427444;
        public static final int button_image = 2131427401;
        public static final int button_ok = 2131428283;
        public static final int button_people = 2131427404;
        public static final int button_reply = 2131429011;
        public static final int button_save = 2131429733;
        public static final int button_set_locked = 2131429439;
        public static final int button_set_quit = 2131429440;
        public static final int button_start_stop = 2131429478;
        public static final int button_voice = 2131427402;
        public static final int calculateSelectView = 2131428172;
        public static final int calendar = 2131429568;
        public static final int cb_advance = 2131428846;
        public static final int cb_everyday_push = 2131429514;
        public static final int cb_jieqi = 2131429523;
        public static final int cb_life = 2131429527;
        public static final int cb_noticeswitch = 2131427742;
        public static final int cb_show_month = 2131428844;
        public static final int cb_sms = 2131427573;
        public static final int cb_system_festival = 2131429518;
        public static final int cb_weather_notice = 2131429525;
        public static final int ccv_bg = 2131428761;
        public static final int ccv_check = 2131429099;
        public static final int ccv_point = 2131428510;
        public static final int ccv_red_point = 2131428396;
        public static final int cdv_leftContent = 2131429335;
        public static final int cdv_rightContent = 2131429336;
        public static final int cell_view = 2131429798;
        public static final int change_view = 2131427591;
        public static final int checkBox = 2131428773;
        public static final int checkBox1 = 2131428255;
        public static final int checkBox_1 = 2131429559;
        public static final int checkBox_locked = 2131429319;
        public static final int checkBox_notice = 2131428321;
        public static final int checkBox_settings_almanacStatus = 2131429975;
        public static final int checkBox_settings_autoLocation = 2131428211;
        public static final int checkBox_settings_extraStatus = 2131429963;
        public static final int checkBox_settings_landscapeweek = 2131428754;
        public static final int checkBox_settings_weahterStatus = 2131429959;
        public static final int checkBox_settings_weekfirst = 2131428758;
        public static final int checkBox_settings_weeklyStatus = 2131429969;
        public static final int checkBox_snooze = 2131428331;
        public static final int checkBox_syscalendarbutton_autoLocation = 2131429560;
        public static final int checkBox_vibration = 2131428470;
        public static final int circle_period = 2131428863;
        public static final int city_tv = 2131429367;
        public static final int ckb_allday = 2131429304;
        public static final int ckb_fragment_datapick_ignoreyear = 2131428504;
        public static final int ckb_fragment_datapick_isnongli = 2131428505;
        public static final int ckb_gongnong = 2131429307;
        public static final int ckb_isnongli = 2131428269;
        public static final int ckb_music = 2131428205;
        public static final int ckb_notice_dialog_layout = 2131428288;
        public static final int ckb_notice_dialog_set = 2131429337;
        public static final int ckb_repeat_no = 2131429539;
        public static final int clickRemove = 2131427336;
        public static final int clockView = 2131427921;
        public static final int color = 2131429566;
        public static final int color_view = 2131428413;
        public static final int compass = 2131427604;
        public static final int compass_root = 2131427602;
        public static final int content = 2131427957;
        public static final int content_frame = 2131428792;
        public static final int crv_circle = 2131429467;
        public static final int customLinearLayout_contacts = 2131429552;
        public static final int custom_circle = 2131428043;
        public static final int cv = 2131427706;
        /**
         * cv_cycle_1 to _4 run one apart, from 2131429981 to 2131429984.
         */
        public static final int cv_cycle_1 = 2131429981;
        public static final int cv_cycle_2 = 2131429982;
        public static final int cv_cycle_3 = 2131429983;
        public static final int cv_cycle_4 = 2131429984;
        public static final int cycle = 2131428313;
        /**
         * date_tv0 to date_tv3 step by 4 (2131429380, 2131429384, 2131429388, 2131429392). The
         * same step applies to any other index-suffixed group, so adding a fixed offset to the
         * first id is not a safe way to reach the rest.
         */
        public static final int date_tv0 = 2131429380;
        public static final int date_tv1 = 2131429384;
        public static final int date_tv2 = 2131429388;
        public static final int date_tv3 = 2131429392;
        public static final int day = 2131428281;
        /**
         * day1 to day6 step by 3, from 2131430364 to 2131430379. The dayweather fields below keep
         * the same step of 3, from 2131430347 to 2131430362.
         */
        public static final int day1 = 2131430364;
        public static final int day2 = 2131430367;
        public static final int day3 = 2131430370;
        public static final int day4 = 2131430373;
        public static final int day5 = 2131430376;
        public static final int day6 = 2131430379;
        public static final int dayweather1 = 2131430347;
        public static final int dayweather2 = 2131430350;
        public static final int dayweather3 = 2131430353;
        public static final int dayweather4 = 2131430356;
        public static final int dayweather5 = 2131430359;
        public static final int dayweather6 = 2131430362;
        public static final int default_iv = 2131429314;
        public static final int dialog_view = 2131429200;
        public static final int divider = 2131429613;
        public static final int drag_handle = 2131427328;
        public static final int drag_list = 2131428764;
        public static final int editText1 = 2131427647;
        public static final int editText_content = 2131427408;
        public static final int editText_dream_search = 2131429779;
        public static final int editText_phone_email = 2131428591;
        public static final int editText_reply = 2131427716;
        public static final int editText_search = 2131429549;
        public static final int editText_title = 2131427407;
        public static final int edit_address = 2131427443;
        public static final int edit_imageView = 2131428350;
        public static final int edit_left = 2131428712;
        public static final int edit_right = 2131428719;
        public static final int edt_alarmsetting_title = 2131428462;
        public static final int edt_noteaddgroup_groupName = 2131429312;
        public static final int edt_password = 2131429865;
        public static final int edt_selectCity_input = 2131428206;
        public static final int en_image_detials = 2131429110;
        public static final int en_image_user = 2131429101;
        public static final int end_gtime = 2131429738;
        public static final int end_ntime = 2131429737;
        public static final int env_circle = 2131429784;
        public static final int et_ad = 2131427611;
        /**
         * The et_ad_N and et_ad_N_M fields do not follow their names in value order. et_ad_0 is
         * 2131428387, but its children et_ad_0_0 to _3 are lower, at 2131428372 to 2131428375, and
         * et_ad_2 (2131428389) sits below et_ad_1 (2131428391). A caller indexing these must map
         * each name explicitly.
         */
        public static final int et_ad_0 = 2131428387;
        public static final int et_ad_0_0 = 2131428372;
        public static final int et_ad_0_1 = 2131428373;
        public static final int et_ad_0_2 = 2131428374;
        public static final int et_ad_0_3 = 2131428375;
        public static final int et_ad_1 = 2131428391;
        public static final int et_ad_1_0 = 2131428377;
        public static final int et_ad_1_1 = 2131428378;
        public static final int et_ad_1_2 = 2131428379;
        public static final int et_ad_1_3 = 2131428380;
        public static final int et_ad_2 = 2131428389;
        public static final int et_ad_2_0 = 2131428382;
        public static final int et_ad_2_1 = 2131428383;
        public static final int et_ad_2_2 = 2131428384;
        public static final int et_ad_2_3 = 2131428385;
        public static final int et_ad_3 = 2131428393;
        public static final int et_ad_avatar1 = 2131429750;
        public static final int et_ad_avatar2 = 2131429755;
        public static final int et_ad_destined = 2131428946;
        public static final int et_ad_down = 2131429996;
        public static final int et_ad_jifen = 2131428823;
        public static final int et_ad_layout = 2131429909;
        public static final int et_ad_life_circle = 2131428821;
        public static final int et_ad_local_0 = 2131429274;
        public static final int et_ad_to_wish1 = 2131429759;
        public static final int et_ad_to_wish2 = 2131429761;
        public static final int et_ad_up = 2131429990;
        public static final int et_add = 2131429879;
        public static final int et_adlayout = 2131427728;
        public static final int et_avatar = 2131429840;
        public static final int et_banner = 2131429473;
        public static final int et_bg = 2131427937;
        public static final int et_bg_image = 2131427938;
        public static final int et_birthday_name = 2131428423;
        public static final int et_bottom_ad = 2131428647;
        public static final int et_center_ad = 2131428928;
        public static final int et_content = 2131427645;
        public static final int et_content1 = 2131428264;
        public static final int et_countdown_title = 2131428439;
        public static final int et_feed_phone = 2131429125;
        public static final int et_identify_code = 2131428162;
        public static final int et_img_center = 2131429194;
        public static final int et_img_content = 2131429195;
        public static final int et_input = 2131428893;
        public static final int et_kuaima_ad = 2131429018;
        public static final int et_layout = 2131428096;
        public static final int et_layout_0 = 2131428976;
        public static final int et_layout_1 = 2131428979;
        public static final int et_layout_2 = 2131428982;
        public static final int et_login = 2131428895;
        public static final int et_memorial_title = 2131428448;
        public static final int et_new_content = 2131428073;
        public static final int et_password = 2131427809;
        public static final int et_phone = 2131427559;
        public static final int et_product = 2131428942;
        public static final int et_pwd_0 = 2131428200;
        public static final int et_pwd_1 = 2131428201;
        public static final int et_pwd_old = 2131428199;
        public static final int et_pws = 2131427530;
        public static final int et_root = 2131428010;
        public static final int et_screen = 2131429606;
        public static final int et_scrollview = 2131429915;
        public static final int et_search = 2131429827;
        public static final int et_sign = 2131427576;
        public static final int et_sms = 2131427568;
        public static final int et_title = 2131427541;
        public static final int et_user_center = 2131427818;
        /**
         * etadLayout_N and etniv_N alternate in value: etadLayout_0 is 2131429719 and etniv_0 is
         * 2131429720. Each group on its own steps by 2.
         */
        public static final int etadLayout_0 = 2131429719;
        public static final int etadLayout_1 = 2131429721;
        public static final int etadLayout_2 = 2131429723;
        public static final int etadLayout_3 = 2131429725;
        public static final int etiv_ad_ic = 2131428813;
        public static final int etiv_icon = 2131428690;
        public static final int etniv_0 = 2131429720;
        public static final int etniv_1 = 2131429722;
        public static final int etniv_2 = 2131429724;
        public static final int etniv_3 = 2131429726;
        public static final int ettv_center_zan = 2131429028;
        public static final int ettv_coment = 2131428997;
        public static final int ettv_share = 2131429008;
        public static final int ettv_zan = 2131428999;
        public static final int etwebview_user = 2131427895;
        public static final int expandableListView1 = 2131429563;
        public static final int festival_ad = 2131428364;
        public static final int festival_details_introduce = 2131427996;
        public static final int festival_introduce = 2131427994;
        public static final int festival_post = 2131428365;
        public static final int filder_listView1 = 2131428224;
        public static final int filename_textview = 2131428204;
        public static final int fipper_all_star = 2131428113;
        public static final int fipper_astro_star = 2131428115;
        public static final int fl_add_post = 2131427705;
        public static final int fl_banner_container = 2131429050;
        public static final int fl_content = 2131427558;
        public static final int fl_cover = 2131429839;
        public static final int fl_full_screen = 2131428750;
        public static final int fl_histogramView = 2131427928;
        public static final int fl_iv_area = 2131429799;
        public static final int fl_layout = 2131428700;
        public static final int fl_layout0 = 2131429058;
        public static final int fl_layout1 = 2131429060;
        public static final int fl_layout2 = 2131429062;
        public static final int fl_layout3 = 2131429065;
        public static final int fl_layout4 = 2131429067;
        public static final int fl_layout5 = 2131429070;
        public static final int fl_main = 2131429202;
        public static final int fl_percentageView = 2131427919;
        public static final int fl_sub = 2131428760;
        public static final int fl_trans = 2131427392;
        public static final int flayout = 2131428812;
        public static final int flingRemove = 2131427337;
        public static final int frameLayout = 2131428677;
        public static final int frameLayout1 = 2131428526;
        public static final int frameLayout_root = 2131428667;
        public static final int friDate_tv = 2131429420;
        public static final int fri_iv = 2131429422;
        public static final int fri_iv1 = 2131429423;
        public static final int fri_lunarDate_tv = 2131429421;
        public static final int fri_ly = 2131429418;
        public static final int fri_tv = 2131429419;
        public static final int gesturepwd_create_lockview = 2131428584;
        public static final int gesturepwd_create_text = 2131428583;
        public static final int gesturepwd_forget = 2131428589;
        public static final int gesturepwd_root = 2131428586;
        /**
         * The nine preview fields, _0 to _8, run one apart, from 2131428574 to 2131428582.
         */
        public static final int gesturepwd_setting_preview_0 = 2131428574;
        public static final int gesturepwd_setting_preview_1 = 2131428575;
        public static final int gesturepwd_setting_preview_2 = 2131428576;
        public static final int gesturepwd_setting_preview_3 = 2131428577;
        public static final int gesturepwd_setting_preview_4 = 2131428578;
        public static final int gesturepwd_setting_preview_5 = 2131428579;
        public static final int gesturepwd_setting_preview_6 = 2131428580;
        public static final int gesturepwd_setting_preview_7 = 2131428581;
        public static final int gesturepwd_setting_preview_8 = 2131428582;
        public static final int gesturepwd_unlock_lockview = 2131428588;
        public static final int gesturepwd_unlock_text = 2131428587;
        public static final int getui_big_bigtext_defaultView = 2131428630;
        public static final int getui_big_bigview_defaultView = 2131428629;
        public static final int getui_big_defaultView = 2131428621;
        public static final int getui_big_default_Content = 2131428620;
        public static final int getui_big_imageView_headsup = 2131428618;
        public static final int getui_big_imageView_headsup2 = 2131428613;
        public static final int getui_big_notification = 2131428625;
        public static final int getui_big_notification_content = 2131428628;
        public static final int getui_big_notification_date = 2131428623;
        public static final int getui_big_notification_icon = 2131428622;
        public static final int getui_big_notification_icon2 = 2131428624;
        public static final int getui_big_notification_title = 2131428626;
        public static final int getui_big_notification_title_center = 2131428627;
        public static final int getui_big_text_headsup = 2131428619;
        public static final int getui_bigview_banner = 2131428610;
        public static final int getui_bigview_expanded = 2131428609;
        public static final int getui_headsup_banner = 2131428612;
        public static final int getui_icon_headsup = 2131428614;
        public static final int getui_message_headsup = 2131428617;
        /**
         * The fields ending in L and the fields without it are separate entries with their own
         * values. Code that picks a layout variant has to use the matching set of ids.
         */
        public static final int getui_notification_L = 2131428639;
        public static final int getui_notification_L_context = 2131428644;
        public static final int getui_notification_L_icon = 2131428632;
        public static final int getui_notification_L_line1 = 2131428636;
        public static final int getui_notification_L_line2 = 2131428640;
        public static final int getui_notification_L_line3 = 2131428643;
        public static final int getui_notification_L_right_icon = 2131428645;
        public static final int getui_notification_L_time = 2131428642;
        public static final int getui_notification__style2_title = 2131428603;
        public static final int getui_notification_bg = 2131428595;
        public static final int getui_notification_date = 2131428597;
        public static final int getui_notification_download_L = 2131428633;
        public static final int getui_notification_download_content = 2131428607;
        public static final int getui_notification_download_content_L = 2131428637;
        public static final int getui_notification_download_info_L = 2131428638;
        public static final int getui_notification_download_progressBar_L = 2131428635;
        public static final int getui_notification_download_progressbar = 2131428608;
        public static final int getui_notification_download_title_L = 2131428634;
        public static final int getui_notification_headsup = 2131428611;
        public static final int getui_notification_icon = 2131428596;
        public static final int getui_notification_icon2 = 2131428598;
        public static final int getui_notification_l_layout = 2131428631;
        public static final int getui_notification_style1 = 2131428599;
        public static final int getui_notification_style1_content = 2131428601;
        public static final int getui_notification_style1_title = 2131428600;
        public static final int getui_notification_style2 = 2131428602;
        public static final int getui_notification_style3 = 2131428604;
        public static final int getui_notification_style3_content = 2131428605;
        public static final int getui_notification_style4 = 2131428606;
        public static final int getui_notification_title_L = 2131428641;
        public static final int getui_root_view = 2131428594;
        public static final int getui_time_headsup = 2131428616;
        public static final int getui_title_headsup = 2131428615;
        public static final int gridView = 2131427753;
        public static final int gridView1 = 2131427877;
        /**
         * gridView, gridView1 and gridview are three distinct constants with different values.
         * Their names differ only in case or suffix, so a typo compiles and points at another
         * view.
         */
        public static final int gridview = 2131427329;
        /**
         * group01 (2131430408) and group1 (2131430405) are different ids, not two spellings of
         * one.
         */
        public static final int group01 = 2131430408;
        public static final int group1 = 2131430405;
        public static final int group_bg = 2131429325;
        public static final int group_cover = 2131429328;
        public static final int group_image = 2131429326;
        public static final int group_time = 2131428058;
        public static final int guide_btn_layout = 2131428299;
    }
}
