package cn.ralvitor.calendar.play;

/**
 * Constant tables of styleable attribute indices and view identifiers.
 */
public final class ResourceIds {
    public static final class Styleable {
        /**
         * Each value in this array is an attribute id. The order of the entries fixes the index
         * constants below, so ArcLayout_childSize = 0 reads the first entry. Reordering, inserting
         * or removing an entry shifts every index after it.
         */
        public static final int[] ArcLayout = {2130771968, 2130771969, 2130771970};
        public static final int ArcLayout_childSize = 0;
        public static final int ArcLayout_fromDegrees = 1;
        public static final int ArcLayout_toDegrees = 2;
        /**
         * ArcMenu holds the same three ids in the same order as ArcLayout. Its indices 0, 1 and 2
         * therefore read the same attributes, so changing one of these two tables without the
         * other makes them disagree.
         */
        public static final int[] ArcMenu = {2130771968, 2130771969, 2130771970};
        public static final int ArcMenu_childSize = 0;
        public static final int ArcMenu_fromDegrees = 1;
        public static final int ArcMenu_toDegrees = 2;
        /**
         * The index constants are not listed in array order. number is 0 and lineWidth is 5, so
         * each index has to be matched to its position in the array, not to its place in the list
         * below.
         */
        public static final int[] CalculateSelectView = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
        public static final int CalculateSelectView_arcSize = 4;
        public static final int CalculateSelectView_currentPosition = 1;
        public static final int CalculateSelectView_defColor = 3;
        public static final int CalculateSelectView_isColorChange = 2;
        public static final int CalculateSelectView_lineWidth = 5;
        public static final int CalculateSelectView_number = 0;
        public static final int[] CircleRingView = {2130771977, 2130771978};
        public static final int CircleRingView_ringColor = 0;
        public static final int CircleRingView_ringWidth = 1;
        /**
         * Here the indices run in reverse of the order in which the constants are listed.
         * viewRingWidth is the first entry, at 0, and contentText is the last, at 5.
         */
        public static final int[] CompassGodView = {2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984};
        public static final int CompassGodView_circleContentColor = 2;
        public static final int CompassGodView_contentText = 5;
        public static final int CompassGodView_contentTextColor = 4;
        public static final int CompassGodView_contentTextSize = 3;
        public static final int CompassGodView_viewRingColor = 1;
        public static final int CompassGodView_viewRingWidth = 0;
        public static final int[] CustomCircleView = {2130771985, 2130771986};
        public static final int CustomCircleView_circleColor = 0;
        public static final int CustomCircleView_isChecked = 1;
        /**
         * This array has eighteen entries, so its valid indices run from 0 to 17. Every
         * DragSortListView_ constant below must stay inside that range. An index of 18 or more
         * would point past the end of the array.
         */
        public static final int[] DragSortListView = {2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004};
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] ETIconButtonTextView = {2130772005};
        public static final int ETIconButtonTextView_buttonType = 0;
        public static final int[] EnvironmentCircleView = {2130772006};
        public static final int EnvironmentCircleView_aqi = 0;
        public static final int[] GifTextureView = {2130772007, 2130772008};
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {2130772009};
        public static final int GifView_freezesAnimation = 0;
        public static final int[] LoadingView = {2130772010};
        public static final int LoadingView_text = 0;
        public static final int[] LockPatternView = {2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019};
        public static final int LockPatternView_arrowGreenUp = 7;
        public static final int LockPatternView_arrowRedUp = 8;
        public static final int LockPatternView_aspect = 0;
        public static final int LockPatternView_btnNormal = 2;
        public static final int LockPatternView_btnTouched = 3;
        public static final int LockPatternView_circleGreen = 5;
        public static final int LockPatternView_circleNormal = 4;
        public static final int LockPatternView_circleRed = 6;
        public static final int LockPatternView_line = 1;
        public static final int[] PagerSlidingTabStrip = {2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035};
        public static final int PagerSlidingTabStrip_pstsDividerColor = 6;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 10;
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 7;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 8;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 12;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 14;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 13;
        public static final int PagerSlidingTabStrip_pstsTabDefaultBackground = 5;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 11;
        public static final int PagerSlidingTabStrip_pstsTabSelectedBackground = 2;
        public static final int PagerSlidingTabStrip_pstsTabSelectedFirstBackground = 3;
        public static final int PagerSlidingTabStrip_pstsTabSelectedLastBackground = 4;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 15;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 9;
        public static final int[] PullToRefresh = {2130772036, 2130772037, 2130772038, 2130772039};
        public static final int PullToRefresh_adapterViewBackground = 0;
        public static final int PullToRefresh_headerBackground = 1;
        public static final int PullToRefresh_headerTextColor = 2;
        public static final int PullToRefresh_mode = 3;
        public static final int[] PullToZoomListView = {2130772040, 2130772041};
        public static final int PullToZoomListView_isHeadParallax = 1;
        public static final int PullToZoomListView_listHeadView = 0;
        public static final int[] PullToZoomView = {2130772042, 2130772043, 2130772044, 2130772045};
        public static final int PullToZoomView_contentView = 1;
        public static final int PullToZoomView_headerView = 0;
        public static final int PullToZoomView_isHeaderParallax = 3;
        public static final int PullToZoomView_zoomView = 2;
        public static final int[] RayLayout = {2130772046};
        public static final int RayLayout_leftHolderWidth = 0;
        /**
         * The first two entries are platform attributes in the 0x0101 range. The remaining four
         * are app attributes in the 0x7f01 range. The android_ prefixed constants read the
         * platform entries at indices 0 and 1.
         */
        public static final int[] RecyclerView = {16842948, 16842993, 2130772047, 2130772048, 2130772049, 2130772050};
        /**
         * descendantFocusability is at index 1, although it is listed before orientation, which is
         * at index 0.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * This array has ten entries, so the indices run from 0 to 9. rcReverse is 0 and
         * rcZeroState is 9.
         */
        public static final int[] RoundCornerProgress = {2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060};
        public static final int RoundCornerProgress_rcBackgroundColor = 8;
        public static final int RoundCornerProgress_rcBackgroundPadding = 4;
        public static final int RoundCornerProgress_rcMax = 2;
        public static final int RoundCornerProgress_rcProgress = 1;
        public static final int RoundCornerProgress_rcProgressColor = 6;
        public static final int RoundCornerProgress_rcRadius = 5;
        public static final int RoundCornerProgress_rcReverse = 0;
        public static final int RoundCornerProgress_rcSecondaryProgress = 3;
        public static final int RoundCornerProgress_rcSecondaryProgressColor = 7;
        public static final int RoundCornerProgress_rcZeroState = 9;
        /**
         * This array holds 25 ids: 22 platform attributes, followed by 3 app attributes at indices
         * 22, 23 and 24. The ids in the array increase in value, and the android_ indices follow
         * that array position, not the alphabetical order of their names.
         */
        public static final int[] StickyListHeadersListView = {16842879, 16842965, 16842966, 16842967, 16842968, 16842969, 16842974, 16842976, 16842987, 16843003, 16843004, 16843005, 16843006, 16843008, 16843009, 16843049, 16843050, 16843051, 16843302, 16843457, 16843573, 16843685, 2130772061, 2130772062, 2130772063};
        /**
         * cacheColorHint is at index 14 because its platform id is the fifteenth smallest of the
         * entries in the array.
         */
        public static final int StickyListHeadersListView_android_cacheColorHint = 14;
        public static final int StickyListHeadersListView_android_choiceMode = 17;
        public static final int StickyListHeadersListView_android_clipToPadding = 8;
        public static final int StickyListHeadersListView_android_divider = 15;
        public static final int StickyListHeadersListView_android_dividerHeight = 16;
        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
        public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
        public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
        public static final int StickyListHeadersListView_android_listSelector = 9;
        public static final int StickyListHeadersListView_android_overScrollMode = 19;
        public static final int StickyListHeadersListView_android_padding = 1;
        public static final int StickyListHeadersListView_android_paddingBottom = 5;
        public static final int StickyListHeadersListView_android_paddingLeft = 2;
        public static final int StickyListHeadersListView_android_paddingRight = 4;
        public static final int StickyListHeadersListView_android_paddingTop = 3;
        public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
        public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
        public static final int StickyListHeadersListView_android_scrollbars = 6;
        public static final int StickyListHeadersListView_android_scrollingCache = 12;
        public static final int StickyListHeadersListView_android_stackFromBottom = 11;
        public static final int StickyListHeadersListView_android_transcriptMode = 13;
        public static final int StickyListHeadersListView_hasStickyHeaders = 23;
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
        /**
         * The three app attributes come after all of the platform ones.
         * stickyListHeadersListViewStyle is at 22, hasStickyHeaders at 23 and
         * isDrawingListUnderStickyHeader at 24.
         */
        public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
        public static final int[] TagCloudLayout = {2130772064, 2130772065, 2130772066, 2130772067};
        public static final int TagCloudLayout_columnSize = 3;
        public static final int TagCloudLayout_isFixed = 2;
        public static final int TagCloudLayout_lineSpacing = 0;
        public static final int TagCloudLayout_tagSpacing = 1;
        public static final int[] TextRoundCornerProgress = {2130772068, 2130772069, 2130772070, 2130772071};
        public static final int TextRoundCornerProgress_rcTextProgress = 3;
        public static final int TextRoundCornerProgress_rcTextProgressColor = 0;
        public static final int TextRoundCornerProgress_rcTextProgressMargin = 2;
        public static final int TextRoundCornerProgress_rcTextProgressSize = 1;
        public static final int[] ViewPagerIndicator = {2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int[] WheelView = {2130772078};
        public static final int WheelView_float_layout = 0;
        /**
         * The name is lowercase with underscores, and the index constants below keep that exact
         * spelling as their prefix.
         */
        public static final int[] wheel_selected_color = {2130772079, 2130772080};
        public static final int wheel_selected_color_selectedColor = 0;
        public static final int wheel_selected_color_textSize = 1;
        /**
         * This is a single-entry table, so max at index 0 is the only valid index.
         */
        public static final int[] yunshi_progress = {2130772081};
        public static final int yunshi_progress_max = 0;
    }

    /**
     * These view ids are plain int constants. Layouts and code that look a view up must use these
     * exact values, so changing a value here breaks any lookup that expects the old one.
     */
    public static final class ViewIds {
        public static final int Button_add = 2131427740;
        public static final int Button_back = 2131427738;
        public static final int Button_image = 2131428076;
        public static final int Button_info = 2131428079;
        public static final int Button_save = 2131428069;
        /**
         * The numeric suffixes do not follow the order of the ids. ImageView01 to ImageView42 take
         * ids from 2131429298 upward, while ImageView43 to ImageView84 fill the gaps below and
         * between them, starting at 2131430068.
         */
        public static final int ImageView01 = 2131429298;
        public static final int ImageView02 = 2131430070;
        public static final int ImageView03 = 2131430073;
        public static final int ImageView04 = 2131430077;
        public static final int ImageView05 = 2131430081;
        public static final int ImageView06 = 2131430085;
        public static final int ImageView07 = 2131430089;
        public static final int ImageView08 = 2131430093;
        public static final int ImageView09 = 2131430097;
        public static final int ImageView10 = 2131430101;
        public static final int ImageView11 = 2131430105;
        public static final int ImageView12 = 2131430109;
        public static final int ImageView13 = 2131430113;
        public static final int ImageView14 = 2131430117;
        public static final int ImageView15 = 2131430122;
        public static final int ImageView16 = 2131430126;
        public static final int ImageView17 = 2131430130;
        public static final int ImageView18 = 2131430134;
        public static final int ImageView19 = 2131430138;
        public static final int ImageView20 = 2131430142;
        public static final int ImageView21 = 2131430146;
        public static final int ImageView22 = 2131430150;
        public static final int ImageView23 = 2131430154;
        public static final int ImageView24 = 2131430158;
        public static final int ImageView25 = 2131430162;
        public static final int ImageView26 = 2131430166;
        public static final int ImageView27 = 2131430170;
        public static final int ImageView28 = 2131430174;
        public static final int ImageView29 = 2131430179;
        public static final int ImageView30 = 2131430183;
        public static final int ImageView31 = 2131430187;
        public static final int ImageView32 = 2131430191;
        public static final int ImageView33 = 2131430195;
        public static final int ImageView34 = 2131430199;
        public static final int ImageView35 = 2131430203;
        public static final int ImageView36 = 2131430208;
        public static final int ImageView37 = 2131430212;
        public static final int ImageView38 = 2131430216;
        public static final int ImageView39 = 2131430220;
        public static final int ImageView40 = 2131430224;
        public static final int ImageView41 = 2131430228;
        public static final int ImageView42 = 2131430232;
        /**
         * ImageView43 has a smaller id than ImageView02, so a loop that relies on ascending ids
         * will not visit these views in suffix order.
         */
        public static final int ImageView43 = 2131430068;
        public static final int ImageView44 = 2131430071;
        public static final int ImageView45 = 2131430074;
        public static final int ImageView46 = 2131430078;
        public static final int ImageView47 = 2131430082;
        public static final int ImageView48 = 2131430086;
        public static final int ImageView49 = 2131430090;
        public static final int ImageView50 = 2131430094;
        public static final int ImageView51 = 2131430098;
        public static final int ImageView52 = 2131430102;
        public static final int ImageView53 = 2131430106;
        public static final int ImageView54 = 2131430110;
        public static final int ImageView55 = 2131430114;
        public static final int ImageView56 = 2131430118;
        public static final int ImageView57 = 2131430123;
        public static final int ImageView58 = 2131430127;
        public static final int ImageView59 = 2131430131;
        public static final int ImageView60 = 2131430135;
        public static final int ImageView61 = 2131430139;
        public static final int ImageView62 = 2131430143;
        public static final int ImageView63 = 2131430147;
        public static final int ImageView64 = 2131430151;
        public static final int ImageView65 = 2131430155;
        public static final int ImageView66 = 2131430159;
        public static final int ImageView67 = 2131430163;
        public static final int ImageView68 = 2131430167;
        public static final int ImageView69 = 2131430171;
        public static final int ImageView70 = 2131430175;
        public static final int ImageView71 = 2131430180;
        public static final int ImageView72 = 2131430184;
        public static final int ImageView73 = 2131430188;
        public static final int ImageView74 = 2131430192;
        public static final int ImageView75 = 2131430196;
        public static final int ImageView76 = 2131430200;
        public static final int ImageView77 = 2131430204;
        public static final int ImageView78 = 2131430209;
        public static final int ImageView79 = 2131430213;
        public static final int ImageView80 = 2131430217;
        public static final int ImageView81 = 2131430221;
        public static final int ImageView82 = 2131430225;
        public static final int ImageView83 = 2131430229;
        public static final int ImageView84 = 2131430233;
        public static final int ItemDate = 2131428658;
        public static final int ItemImage = 2131428656;
        public static final int ItemText = 2131428657;
        /**
         * The LinearLayout suffixes are not in id order. LinearLayout02, at 2131427694, has the
         * smallest id of the group.
         */
        public static final int LinearLayout00 = 2131430060;
        public static final int LinearLayout01 = 2131428676;
        public static final int LinearLayout02 = 2131427694;
        public static final int LinearLayout03 = 2131430121;
        public static final int LinearLayout04 = 2131428075;
        public static final int LinearLayout05 = 2131430178;
        public static final int LinearLayout06 = 2131430207;
        public static final int LinearLayout07 = 2131429302;
        public static final int LinearLayout_almanac_notification_status = 2131429972;
        public static final int LinearLayout_astro_aiqingyun = 2131428149;
        public static final int LinearLayout_astro_caiyun = 2131428153;
        public static final int LinearLayout_astro_shiyeyun = 2131428151;
        public static final int LinearLayout_astro_website = 2131428155;
        public static final int LinearLayout_astro_yunshijiedu = 2131428147;
        public static final int LinearLayout_bg = 2131428672;
        public static final int LinearLayout_category = 2131428253;
        public static final int LinearLayout_extra_notification_status = 2131429960;
        public static final int LinearLayout_nav = 2131428774;
        public static final int LinearLayout_root = 2131428865;
        public static final int LinearLayout_weather_notification_status = 2131429957;
        public static final int LinearLayout_weekly_notification_status = 2131429966;
        public static final int RatingBar_astro_aiqingyunshi = 2131428129;
        public static final int RatingBar_astro_gongzuozhuangkuang = 2131428131;
        public static final int RatingBar_astro_licaitouzi = 2131428130;
        public static final int RatingBar_astro_zongheyunshi = 2131428128;
        public static final int ScrollView01 = 2131427351;
        /**
         * TextView01 to TextView84 interleave with the ImageView ids in the same way. For example,
         * ImageView02 is 2131430070, TextView44 is 2131430072 and ImageView03 is 2131430073.
         */
        public static final int TextView01 = 2131427730;
        public static final int TextView02 = 2131429305;
        public static final int TextView03 = 2131430075;
        public static final int TextView04 = 2131430079;
        public static final int TextView05 = 2131430083;
        public static final int TextView06 = 2131430087;
        public static final int TextView07 = 2131430091;
        public static final int TextView08 = 2131430095;
        public static final int TextView09 = 2131430099;
        public static final int TextView10 = 2131430103;
        public static final int TextView11 = 2131430107;
        public static final int TextView12 = 2131430111;
        public static final int TextView13 = 2131430115;
        public static final int TextView14 = 2131430119;
        public static final int TextView15 = 2131430124;
        public static final int TextView16 = 2131430128;
        public static final int TextView17 = 2131430132;
        public static final int TextView18 = 2131430136;
        public static final int TextView19 = 2131430140;
        public static final int TextView20 = 2131430144;
        public static final int TextView21 = 2131430148;
        public static final int TextView22 = 2131430152;
        public static final int TextView23 = 2131430156;
        public static final int TextView24 = 2131430160;
        public static final int TextView25 = 2131430164;
        public static final int TextView26 = 2131430168;
        public static final int TextView27 = 2131430172;
        public static final int TextView28 = 2131430176;
        public static final int TextView29 = 2131430181;
        public static final int TextView30 = 2131430185;
        public static final int TextView31 = 2131430189;
        public static final int TextView32 = 2131430193;
        public static final int TextView33 = 2131430197;
        public static final int TextView34 = 2131430201;
        public static final int TextView35 = 2131430205;
        public static final int TextView36 = 2131430210;
        public static final int TextView37 = 2131430214;
        public static final int TextView38 = 2131430218;
        public static final int TextView39 = 2131430222;
        public static final int TextView40 = 2131430226;
        public static final int TextView41 = 2131430230;
        public static final int TextView42 = 2131430234;
        /**
         * TextView43 starts the second run of ids, at 2131430069. That is one more than
         * ImageView43, at 2131430068.
         */
        public static final int TextView43 = 2131430069;
        public static final int TextView44 = 2131430072;
        public static final int TextView45 = 2131430076;
        public static final int TextView46 = 2131430080;
        public static final int TextView47 = 2131430084;
        public static final int TextView48 = 2131430088;
        public static final int TextView49 = 2131430092;
        public static final int TextView50 = 2131430096;
        public static final int TextView51 = 2131430100;
        public static final int TextView52 = 2131430104;
        public static final int TextView53 = 2131430108;
        public static final int TextView54 = 2131430112;
        public static final int TextView55 = 2131430116;
        public static final int TextView56 = 2131430120;
        public static final int TextView57 = 2131430125;
        public static final int TextView58 = 2131430129;
        public static final int TextView59 = 2131430133;
        public static final int TextView60 = 2131430137;
        public static final int TextView61 = 2131430141;
        public static final int TextView62 = 2131430145;
        public static final int TextView63 = 2131430149;
        public static final int TextView64 = 2131430153;
        public static final int TextView65 = 2131430157;
        public static final int TextView66 = 2131430161;
        public static final int TextView67 = 2131430165;
        public static final int TextView68 = 2131430169;
        public static final int TextView69 = 2131430173;
        public static final int TextView70 = 2131430177;
        public static final int TextView71 = 2131430182;
        public static final int TextView72 = 2131430186;
        public static final int TextView73 = 2131430190;
        public static final int TextView74 = 2131430194;
        public static final int TextView75 = 2131430198;
        public static final int TextView76 = 2131430202;
        public static final int TextView77 = 2131430206;
        public static final int TextView78 = 2131430211;
        public static final int TextView79 = 2131430215;
        public static final int TextView80 = 2131430219;
        public static final int TextView81 = 2131430223;
        public static final int TextView82 = 2131430227;
        public static final int TextView83 = 2131430231;
        public static final int TextView84 = 2131430235;
        public static final int TextView_astro_aiqingyun = 2131428150;
        public static final int TextView_astro_caiyun = 2131428154;
        public static final int TextView_astro_shiyeyun = 2131428152;
        public static final int TextView_astro_supeixingzuo = 2131428136;
        public static final int TextView_astro_website = 2131428156;
        public static final int TextView_astro_xingyunshuzi = 2131428137;
        public static final int TextView_astro_xinyunyanse = 2131428135;
        public static final int TextView_gongnong = 2131429308;
        public static final int TextView_line = 2131430057;
        public static final int TextView_week = 2131430024;
        public static final int account = 2131429564;
        public static final int account_type = 2131429565;
        public static final int action_bottom = 2131429005;
        public static final int addnoteTextView = 2131428549;
        public static final int addnotebutton = 2131428252;
        public static final int address_hint = 2131427433;
        public static final int addrichnote_title = 2131428066;
        public static final int airNum_tv = 2131429371;
        public static final int airStr_tv = 2131429370;
        public static final int air_color = 2131429369;
        public static final int all_linearlayout = 2131428223;
        public static final int appShortDesc = 2131427512;
        public static final int appdesc = 2131427516;
        public static final int appdesc_name = 2131427515;
        public static final int appicon = 2131427509;
    }
}
