package cn.ralvitor.calendar.play;

/**
 * Holder for integer constants only. It is final and has no instance members, so it is only ever
 * read through its static nested class.
 */
public final class ResourceIds {

    /**
     * Each field here is a compile-time constant, because it is static, final, of primitive type
     * and set from a literal. Java copies such values into every class that reads them at compile
     * time. If a number here changes, every class that uses it must be recompiled, or it keeps the
     * old value.
     */
    public static final class ViewIds {

        /**
         * The fields are sorted by name, not by value, so neighbouring lines can hold unrelated
         * numbers. A new entry should keep the alphabetical order so that near-identical names
         * stay next to each other.
         */
        public static final int gv_ad = 2131428949;
        public static final int gv_bottom_ad = 2131428815;
        public static final int gv_dream_second_tab = 2131428798;
        public static final int gv_focus = 2131429829;
        public static final int gv_relation = 2131427870;
        public static final int hackyViewPager1 = 2131428664;
        public static final int header_bar = 2131427590;
        public static final int hori_sc = 2131429052;
        /**
         * This field and horizontalscrollview on the next line differ only in letter case. Java
         * treats them as two separate constants, and they hold different values, so they cannot be
         * used in place of each other.
         */
        public static final int horizontalScrollView = 2131429986;
        public static final int horizontalscrollview = 2131429551;
        public static final int hot_international = 2131428662;
        public static final int hot_national = 2131428660;
        public static final int hour = 2131428284;
        public static final int ibtn = 2131428218;
        public static final int ibtn_alarmItem_ring = 2131428084;
        public static final int ic_arrow = 2131427426;
        public static final int ic_arrow2 = 2131427430;
        public static final int ic_remind = 2131427425;
        public static final int ic_repeat = 2131427429;
        public static final int icon_imageView1 = 2131428203;
        public static final int icon_pyq = 2131429033;
        public static final int id_for_auto_completion_content = 2131427330;
        public static final int id_for_auto_completion_footer = 2131427331;
        public static final int id_for_empty_content = 2131427332;
        public static final int image0 = 2131429284;
        /**
         * imageView, imageView0 to imageView46 and imageView_1 to imageView_3 each hold their own
         * value. A digit or an underscore in the name does not mean the values follow any order.
         * For example, imageView1 is 2131427627 while imageView12 is 2131429237.
         */
        public static final int imageView = 2131427507;
        public static final int imageView0 = 2131427623;
        public static final int imageView1 = 2131427627;
        public static final int imageView12 = 2131429237;
        public static final int imageView19 = 2131428285;
        public static final int imageView2 = 2131427352;
        public static final int imageView22 = 2131429338;
        public static final int imageView28 = 2131428270;
        public static final int imageView29 = 2131429081;
        public static final int imageView3 = 2131427634;
        public static final int imageView37 = 2131428461;
        public static final int imageView4 = 2131429068;
        public static final int imageView43 = 2131427625;
        public static final int imageView44 = 2131427629;
        public static final int imageView45 = 2131427632;
        public static final int imageView46 = 2131427636;
        public static final int imageView5 = 2131429071;
        public static final int imageView7 = 2131429317;
        /**
         * imageView_1 to imageView_3 happen to run one after another (2131428356, 2131428357,
         * 2131428358). Nothing here requires that, so code should name each constant rather than
         * work out one value from another.
         */
        public static final int imageView_1 = 2131428356;
        public static final int imageView_2 = 2131428357;
        public static final int imageView_3 = 2131428358;
        public static final int imageView_animation1 = 2131429504;
        public static final int imageView_animation2 = 2131429505;
        public static final int imageView_arrow_1 = 2131427415;
        public static final int imageView_backTop = 2131427367;
        public static final int imageView_bg = 2131428985;
        public static final int imageView_bir = 2131427383;
        public static final int imageView_check = 2131429092;
        public static final int imageView_contact_icon = 2131428679;
        public static final int imageView_contact_icon_logo = 2131428682;
        public static final int imageView_countdown = 2131427389;
        public static final int imageView_delete = 2131428668;
        public static final int imageView_download = 2131428669;
        public static final int imageView_isSelected = 2131428683;
        public static final int imageView_isSelected_all = 2131428675;
        public static final int imageView_line = 2131429091;
        public static final int imageView_line1 = 2131429088;
        public static final int imageView_line2 = 2131429089;
        public static final int imageView_line_title = 2131427715;
        public static final int imageView_memorial = 2131427386;
        public static final int imageView_more = 2131429043;
        public static final int imageView_remind = 2131427844;
        public static final int imageView_tab1 = 2131427493;
        public static final int imageView_tab2 = 2131427497;
        public static final int imageView_type = 2131429815;
        public static final int imageView_week_checked = 2131430025;
        public static final int imageView_widget_day_bg = 2131430026;
        public static final int imageView_widget_month_bg = 2131430054;
        public static final int imageView_widget_weather_bg = 2131430261;
        public static final int image_arrow = 2131429229;
        public static final int image_arrow_astro = 2131429848;
        public static final int image_arrow_down = 2131427463;
        public static final int image_arrow_up = 2131427454;
        public static final int image_avatar = 2131429841;
        public static final int image_bg = 2131428027;
        public static final int image_circle = 2131428827;
        public static final int image_close = 2131427465;
        public static final int image_close_weather_alarm = 2131429181;
        public static final int image_cycle = 2131429855;
        public static final int image_father = 2131427551;
        public static final int image_father_select = 2131427552;
        public static final int image_finish = 2131429272;
        public static final int image_flag = 2131428017;
        public static final int image_flowerpot = 2131428031;
        public static final int image_friend = 2131427555;
        public static final int image_friend_select = 2131427556;
        public static final int image_garden_cheats = 2131430396;
        /**
         * image_ and img_ fields are separate sets of names. For example, image_left is 2131430389
         * and img_left_bg is 2131428709. Neither prefix stands for the other.
         */
        public static final int image_home = 2131428304;
        public static final int image_icon = 2131428388;
        public static final int image_icon_1 = 2131428392;
        public static final int image_icon_2 = 2131428390;
        public static final int image_icon_3 = 2131428394;
        public static final int image_left = 2131430389;
        public static final int image_level = 2131428028;
        public static final int image_level_max = 2131428033;
        public static final int image_line = 2131427995;
        public static final int image_line_1 = 2131427531;
        public static final int image_line_2 = 2131429443;
        public static final int image_me = 2131427543;
        public static final int image_mom = 2131427547;
        public static final int image_mom_select = 2131427548;
        public static final int image_now_login = 2131429662;
        public static final int image_ok = 2131428312;
        public static final int image_pic = 2131428362;
        public static final int image_praise_guide = 2131428048;
        public static final int image_refresh = 2131428514;
        public static final int image_right = 2131430390;
        public static final int image_select = 2131428016;
        public static final int image_self_select = 2131427544;
        public static final int image_setting = 2131429329;
        public static final int image_shadow = 2131429742;
        public static final int image_status = 2131429622;
        public static final int image_switch = 2131428707;
        public static final int image_terra = 2131428030;
        public static final int image_tip = 2131427525;
        public static final int image_user_icon = 2131428042;
        public static final int image_user_photo = 2131428044;
        public static final int image_water = 2131428045;
        public static final int image_weather_bg = 2131429152;
        public static final int image_wish_praise = 2131428036;
        public static final int imageview_ok = 2131429192;
        /**
         * img_0, img_1 and img_2 are spaced three apart (2131428977, 2131428980, 2131428983).
         * Adding an offset to img_0 would not give the next one by a fixed rule, so refer to each
         * by name.
         */
        public static final int img_0 = 2131428977;
        public static final int img_1 = 2131428980;
        public static final int img_2 = 2131428983;
        public static final int img_alarm_tip = 2131428498;
        public static final int img_arrow = 2131428099;
        public static final int img_astro = 2131428118;
        public static final int img_astro_left = 2131428710;
        public static final int img_astro_left_edit = 2131428711;
        public static final int img_astro_name = 2131428969;
        public static final int img_astro_right = 2131428717;
        public static final int img_astro_right_edit = 2131428718;
        public static final int img_astro_star_1 = 2131428116;
        public static final int img_astro_star_2 = 2131428117;
        public static final int img_astro_star_bg = 2131428114;
        public static final int img_bg = 2131428227;
        public static final int img_bg2x1 = 2131428229;
        public static final int img_bg2x1_preview = 2131428230;
        public static final int img_bg4x2 = 2131428231;
        public static final int img_bg4x2_preview = 2131428232;
        public static final int img_bg4x3 = 2131428233;
        public static final int img_bg4x3_preview = 2131428234;
        public static final int img_bg4x4 = 2131428235;
        public static final int img_bg4x4_preview = 2131428236;
        public static final int img_bg_0 = 2131428086;
        public static final int img_bg_1 = 2131428088;
        public static final int img_bg_2 = 2131428091;
        public static final int img_bg_3 = 2131428094;
        public static final int img_bg_preview = 2131428228;
        public static final int img_bind_phone = 2131429656;
        public static final int img_bind_weixin = 2131429659;
        public static final int img_bom_line = 2131428222;
        public static final int img_daoshuri_bg = 2131430044;
        /**
         * The six img_dayweather fields are also spaced three apart, from 2131430346 to
         * 2131430361. The img_nightweather fields that follow have the same spacing. Index into
         * these only by listing the named constants, never by arithmetic.
         */
        public static final int img_dayweather1 = 2131430346;
        public static final int img_dayweather2 = 2131430349;
        public static final int img_dayweather3 = 2131430352;
        public static final int img_dayweather4 = 2131430355;
        public static final int img_dayweather5 = 2131430358;
        public static final int img_dayweather6 = 2131430361;
        public static final int img_del = 2131428654;
        public static final int img_edit = 2131428684;
        public static final int img_flag = 2131428111;
        public static final int img_full_back = 2131428805;
        public static final int img_gdt = 2131428649;
        public static final int img_head = 2131428880;
        public static final int img_ji = 2131429637;
        public static final int img_jiantou = 2131429373;
        public static final int img_left_bg = 2131428709;
        public static final int img_local = 2131430268;
        public static final int img_logo = 2131429441;
        public static final int img_media_user = 2131429020;
        public static final int img_next_date = 2131429678;
        public static final int img_nightweather1 = 2131430365;
        public static final int img_nightweather2 = 2131430368;
        public static final int img_nightweather3 = 2131430371;
        public static final int img_nightweather4 = 2131430374;
        public static final int img_nightweather5 = 2131430377;
        public static final int img_nightweather6 = 2131430380;
        public static final int img_notice_tip = 2131428528;
        public static final int img_pair = 2131428727;
        public static final int img_play = 2131428801;
        public static final int img_pre_date = 2131429677;
        public static final int img_right = 2131429131;
        public static final int img_right_bg = 2131428716;
        public static final int img_select_line = 2131428125;
        public static final int img_set_astro = 2131428971;
        public static final int img_sex_left = 2131428713;
        public static final int img_sex_right = 2131428720;
        public static final int img_shidu_tigan = 2131429187;
        public static final int img_small_fullscreen = 2131428811;
        public static final int img_status = 2131428803;
        public static final int img_title = 2131428097;
        public static final int img_top_bg = 2131428818;
        public static final int img_touxiang = 2131429640;
        public static final int img_weather_one_day = 2131429170;
        public static final int img_weather_two_day = 2131429178;
        public static final int img_widgetnote2x2_bg = 2131430245;
        public static final int img_widgetnote2x2_first = 2131430252;
        public static final int img_widgetnote2x2_two = 2131430253;
        public static final int img_widgetset_1 = 2131428249;
        public static final int img_widgetset_bg = 2131428226;
        public static final int img_widgetweather4x1 = 2131430304;
        public static final int img_wt_trendView = 2131430382;
        public static final int img_wt_weather = 2131430338;
        public static final int img_yi = 2131429635;
        public static final int include_alarm = 2131427915;
        public static final int include_event = 2131427912;
        public static final int include_festival = 2131427910;
        public static final int include_jishi = 2131427909;
        public static final int include_todo = 2131427917;
        public static final int indicator = 2131427708;
        public static final int indicatorView = 2131427944;
        public static final int install_progress = 2131427506;
        public static final int install_progressBar = 2131427505;
        public static final int item01 = 2131430409;
        public static final int item2 = 2131430407;
        public static final int item4 = 2131430406;
        /**
         * item_0 to item_5 are not in numeric order: item_3 is 2131429209, which is lower than
         * item_0 at 2131429212. Code that loops over them should keep its own array in name order.
         */
        public static final int item_0 = 2131429212;
        public static final int item_1 = 2131429213;
        public static final int item_2 = 2131429214;
        public static final int item_3 = 2131429209;
        public static final int item_4 = 2131429210;
        public static final int item_5 = 2131429211;
        public static final int item_cb = 2131428688;
        /**
         * Among the names here, only the id_for_ fields and this one start with a full word, and
         * all of them have the lowest values in this table (2131427330 to 2131427333).
         */
        public static final int item_touch_helper_previous_elevation = 2131427333;
        public static final int item_tv = 2131428686;
        public static final int item_tv_time = 2131428687;
        public static final int iv = 2131429215;
        public static final int iv1 = 2131429037;
        public static final int iv_1 = 2131427933;
        public static final int iv_2 = 2131429281;
        public static final int iv_ad = 2131429448;
        public static final int iv_ad_cover = 2131427958;
        public static final int iv_ad_down = 2131429997;
        public static final int iv_ad_small_icon = 2131429449;
        public static final int iv_ad_up = 2131429993;
        public static final int iv_add = 2131428557;
        public static final int iv_alarm = 2131429943;
        public static final int iv_all_comment_head = 2131427791;
        public static final int iv_almanac = 2131427481;
        public static final int iv_almanac_line = 2131429714;
        public static final int iv_animation = 2131429932;
        public static final int iv_arrow = 2131427875;
        public static final int iv_avatar = 2131427997;
        public static final int iv_avatar0 = 2131428782;
        public static final int iv_avatar1 = 2131428783;
        public static final int iv_avatar1_bg = 2131429751;
        public static final int iv_avatar2 = 2131428784;
        public static final int iv_avatar2_bg = 2131429756;
        public static final int iv_backToTop = 2131427948;
        public static final int iv_backTop = 2131428520;
        public static final int iv_bg = 2131429207;
        public static final int iv_bg_color = 2131429624;
        public static final int iv_bg_inside = 2131429770;
        public static final int iv_bg_inside_btn = 2131429764;
        public static final int iv_bg_outside = 2131429769;
        public static final int iv_bg_outside_btn = 2131429763;
        public static final int iv_birth_card = 2131427585;
        public static final int iv_birth_collection = 2131427582;
        public static final int iv_bottom_0 = 2131429240;
        public static final int iv_bottom_1 = 2131429247;
        public static final int iv_bottom_2 = 2131429253;
        public static final int iv_bottom_3 = 2131429258;
        public static final int iv_bottom_ad = 2131429951;
        public static final int iv_bottom_ad_bg = 2131429950;
        public static final int iv_bottom_close = 2131429952;
        public static final int iv_bottom_line = 2131427600;
        public static final int iv_cai = 2131427605;
        public static final int iv_calendar_bg = 2131429231;
        public static final int iv_card = 2131428759;
        public static final int iv_center_ad = 2131429988;
        public static final int iv_change = 2131427569;
        public static final int iv_change_cover = 2131427690;
        public static final int iv_check = 2131428878;
        public static final int iv_check_date = 2131429540;
        public static final int iv_check_false = 2131429100;
        public static final int iv_check_text = 2131429542;
        public static final int iv_clearDate = 2131427654;
        public static final int iv_clear_name = 2131429852;
        public static final int iv_click_zone = 2131429923;
        public static final int iv_clock = 2131429203;
        public static final int iv_close = 2131427588;
        public static final int iv_close_ad = 2131429989;
        public static final int iv_close_introduce = 2131429939;
        public static final int iv_close_qian = 2131429936;
        public static final int iv_collect = 2131427814;
        public static final int iv_color = 2131429040;
        public static final int iv_color_img = 2131428909;
        public static final int iv_comment_point = 2131429836;
        public static final int iv_cover = 2131427451;
        public static final int iv_credits = 2131429616;
        public static final int iv_daoshuriconf_tishi = 2131428239;
        public static final int iv_daren = 2131427999;
        public static final int iv_day = 2131428332;
        public static final int iv_default_avatar = 2131427899;
        public static final int iv_del = 2131428663;
        public static final int iv_delete = 2131428024;
        public static final int iv_divider = 2131427837;
        public static final int iv_drag = 2131427985;
        public static final int iv_edit = 2131427978;
        public static final int iv_empty = 2131427597;
        public static final int iv_env_icon = 2131430004;
        public static final int iv_example = 2131428902;
        public static final int iv_feed = 2131427992;
        public static final int iv_female_bg = 2131427866;
        public static final int iv_female_check = 2131427867;
        public static final int iv_fengexian_detials_picture = 2131427828;
        public static final int iv_focus_point = 2131429838;
        public static final int iv_fold = 2131428369;
        public static final int iv_for_hot_comment = 2131429038;
        public static final int iv_fu = 2131427607;
        public static final int iv_full_preview = 2131429872;
        public static final int iv_full_tick = 2131429873;
        public static final int iv_gender = 2131427689;
        public static final int iv_gender1 = 2131429752;
        public static final int iv_gender2 = 2131429757;
        public static final int iv_grade = 2131429627;
        public static final int iv_guide = 2131429141;
        public static final int iv_gv_ad_line = 2131429715;
        public static final int iv_half_preview = 2131429869;
        public static final int iv_half_tick = 2131429870;
        public static final int iv_head_bg = 2131428306;
        public static final int iv_head_line = 2131428476;
        public static final int iv_head_nodata = 2131428885;
        public static final int iv_header_avatar_bg = 2131428952;
        public static final int iv_header_vip = 2131428822;
        public static final int iv_highlight = 2131428988;
        public static final int iv_history = 2131427817;
        public static final int iv_hot = 2131429821;
        public static final int iv_hour = 2131429204;
        public static final int iv_huangdaxian = 2131429938;
        public static final int iv_icon = 2131428395;
        public static final int iv_ignore_year_bg = 2131429731;
        public static final int iv_ignore_year_check = 2131429732;
        public static final int iv_image = 2131428477;
        public static final int iv_img = 2131429857;
        public static final int iv_img_tip = 2131427565;
        public static final int iv_important = 2131428022;
        public static final int iv_inner_share_img = 2131428990;
        public static final int iv_isDone = 2131427649;
        public static final int iv_islocal = 2131427942;
        public static final int iv_ji_line = 2131427803;
        public static final int iv_ji_text = 2131427802;
        public static final int iv_ji_xiong = 2131429631;
        public static final int iv_kuaima_ad = 2131429003;
        public static final int iv_left = 2131429234;
        public static final int iv_left_down = 2131429772;
        public static final int iv_left_down_btn = 2131429766;
        public static final int iv_left_top = 2131429771;
        public static final int iv_left_top_btn = 2131429765;
        public static final int iv_life = 2131429607;
        public static final int iv_line = 2131429477;
        public static final int iv_line_above_gdt = 2131429035;
        public static final int iv_line_above_save = 2131429666;
        public static final int iv_loading = 2131428787;
        public static final int iv_location = 2131427977;
        public static final int iv_login_0 = 2131429492;
        public static final int iv_login_1 = 2131429494;
        public static final int iv_login_2 = 2131429496;
        /**
         * iv_login_0 to iv_login_5 go up in steps of two, from 2131429492 to 2131429502. Count
         * them as six named values; the gaps between them are not free slots.
         */
        public static final int iv_login_3 = 2131429498;
        public static final int iv_login_4 = 2131429500;
        public static final int iv_login_5 = 2131429502;
        public static final int iv_logo = 2131429197;
        public static final int iv_male_bg = 2131427868;
        public static final int iv_male_check = 2131427869;
        public static final int iv_map = 2131427827;
        public static final int iv_medal = 2131428307;
        public static final int iv_min = 2131429205;
        public static final int iv_more = 2131428353;
        public static final int iv_nav = 2131429451;
        public static final int iv_nav1 = 2131429867;
        public static final int iv_nav2 = 2131429875;
        public static final int iv_nav3 = 2131429877;
        public static final int iv_nav_line0 = 2131428931;
        public static final int iv_nav_line1 = 2131428937;
        public static final int iv_nav_line2 = 2131428940;
        public static final int iv_nav_line4 = 2131428948;
        public static final int iv_new = 2131429626;
        public static final int iv_next = 2131428860;
        public static final int iv_night = 2131428339;
        public static final int iv_nodata = 2131428817;
        public static final int iv_nongli_bg = 2131429728;
        public static final int iv_nongli_check = 2131429729;
        public static final int iv_normal = 2131427471;
        public static final int iv_note_bg = 2131428071;
        public static final int iv_note_bg_second = 2131428072;
        public static final int iv_noteaddgroup = 2131429315;
        public static final int iv_opt = 2131428762;
        public static final int iv_people_icon = 2131429487;
        public static final int iv_person_icon = 2131429824;
        public static final int iv_pic = 2131429800;
        public static final int iv_play = 2131429223;
        public static final int iv_point = 2131429275;
        public static final int iv_poll = 2131427474;
        public static final int iv_pre = 2131428859;
        public static final int iv_product_img = 2131428943;
        public static final int iv_question = 2131427572;
        public static final int iv_qzone = 2131429123;
        public static final int iv_rank = 2131429446;
        public static final int iv_rank_head = 2131427784;
        public static final int iv_record = 2131428078;
        public static final int iv_record_show_in_cal = 2131428867;
        public static final int iv_red_point = 2131429102;
        public static final int iv_refresh = 2131429668;
        /**
         * The double underscore in iv_relation__arrow is part of the name. Writing
         * iv_relation_arrow refers to a field that does not exist here, and compiling will fail.
         */
        public static final int iv_relation__arrow = 2131428434;
        public static final int iv_reminder_arrow = 2131428429;
        public static final int iv_right = 2131429907;
        public static final int iv_right_down = 2131429774;
        public static final int iv_right_down_btn = 2131429768;
        public static final int iv_right_top = 2131429773;
        public static final int iv_right_top_btn = 2131429767;
        public static final int iv_ring = 2131429809;
        public static final int iv_save = 2131429235;
        public static final int iv_sb_search = 2131428208;
        public static final int iv_selected = 2131428019;
        public static final int iv_shadow = 2131428419;
        public static final int iv_share = 2131427487;
        public static final int iv_share_header_avatar = 2131428953;
        public static final int iv_skin_calendar = 2131429242;
        public static final int iv_skin_find = 2131429254;
        public static final int iv_skin_notice = 2131429248;
        public static final int iv_sms_life = 2131429601;
        public static final int iv_sound = 2131429930;
        public static final int iv_speech = 2131429995;
        public static final int iv_subscribe = 2131429474;
        public static final int iv_sucai = 2131428297;
        public static final int iv_taohua_icon = 2131428932;
        public static final int iv_tick = 2131429625;
        public static final int iv_time = 2131429812;
        public static final int iv_today = 2131428861;
        public static final int iv_today_weather = 2131429153;
        public static final int iv_todo_selected = 2131429810;
        /**
         * iv_toipc is spelled as shown. References have to use exactly this spelling.
         */
        public static final int iv_toipc = 2131429830;
        public static final int iv_top = 2131427540;
        public static final int iv_trans_area = 2131428074;
        public static final int iv_trend_tag1 = 2131428917;
        public static final int iv_trend_tag2 = 2131428921;
        public static final int iv_user_avatar = 2131427900;
        public static final int iv_user_style = 2131427804;
        public static final int iv_vip = 2131428000;
        public static final int iv_voice = 2131429805;
        public static final int iv_weather = 2131427983;
        public static final int iv_weibo = 2131429122;
        public static final int iv_world = 2131428296;
        public static final int iv_xi = 2131427606;
        public static final int iv_yang = 2131427608;
        public static final int iv_yi_line = 2131427800;
        public static final int iv_yi_text = 2131427799;
        public static final int iv_yin = 2131427609;
        public static final int iv_yunshi = 2131427484;
        public static final int iv_yunshi_image = 2131429136;
        public static final int iv_zixun = 2131429259;
        public static final int jianbian_bg = 2131427691;
        public static final int layout = 2131428105;
        public static final int layout0 = 2131428832;
        public static final int layout1 = 2131428833;
        /**
         * layout10 and layout11 sort before layout2 because the names are compared as text. By
         * value they follow layout9 (2131429710, 2131429711, 2131429712).
         */
        public static final int layout10 = 2131429711;
        public static final int layout11 = 2131429712;
        public static final int layout2 = 2131428834;
        public static final int layout3 = 2131428835;
        public static final int layout4 = 2131428836;
        /**
         * layout0 to layout4 run from 2131428832 to 2131428836, and layout5 to layout11 run from
         * 2131429706 to 2131429712. These are two separate runs, so no single offset from layout0
         * reaches every one of them.
         */
        public static final int layout5 = 2131429706;
        public static final int layout6 = 2131429707;
        public static final int layout7 = 2131429708;
        public static final int layout8 = 2131429709;
        public static final int layout9 = 2131429710;
        public static final int layout_1 = 2131427934;
        public static final int layout_2 = 2131427932;
        public static final int layout_3 = 2131429140;
        public static final int layout_almanac = 2131429127;
        public static final int layout_appinstall = 2131427504;
        public static final int layout_background = 2131428871;
        public static final int layout_below = 2131428975;
        public static final int layout_bind_phone = 2131429654;
        public static final int layout_bind_weixin = 2131429657;
        public static final int layout_bottom = 2131427400;
        public static final int layout_city = 2131427941;
        public static final int layout_compass = 2131429682;
        public static final int layout_complete = 2131427876;
        public static final int layout_container = 2131429577;
        public static final int layout_controller = 2131428807;
        public static final int layout_date = 2131428120;
        public static final int layout_datetime = 2131427651;
    }

}
