/*
 * Holds two nested tables of int constants and no methods, so nothing here runs and no call order
 * applies; other code reads the fields directly. Styleable pairs int arrays of attribute ids with
 * index constants whose values are positions in those arrays, so reading a view's attributes by
 * one of these indexes yields the id stored at that position. ViewIds gives each view name one int
 * id, and layouts and lookups must use exactly that value. Every ViewIds field and every index
 * field is a compile-time int constant, so Java copies its value into each class that uses it, and
 * a changed value reaches only code compiled against it.
 */
package cn.ralvitor.calendar.play;

/**
 * Constant tables of styleable attribute indices and view identifiers.
 */
public final class ResourceIds {
    /**
     * To read a row, take a name such as CircleRingView: its int array lists attribute ids in
     * ascending order, and each CircleRingView_ constant is a position in that array, so
     * CircleRingView_ringWidth = 1 selects 2130771978. Every index constant shown is at least 0
     * and below its array's length. Within one array, no two index constants share a position. The
     * constants are declared in name order, which differs from position order in several rows,
     * such as CalculateSelectView and DragSortListView, so the array order must be read from the
     * values, not from the listing.
     */
    public static final class Styleable {
        /**
         * The three values run one apart from 2130771968, the smallest attribute id in this table.
         * ArcLayout_childSize = 0 selects 2130771968, ArcLayout_fromDegrees = 1 selects 2130771969
         * and ArcLayout_toDegrees = 2 selects 2130771970, so here name order and position order
         * agree. Among the large values, this trio is the only one that appears in two arrays; the
         * ArcMenu row below repeats it.
         */
        public static final int[] ArcLayout = {2130771968, 2130771969, 2130771970};
        public static final int ArcLayout_childSize = 0;
        public static final int ArcLayout_fromDegrees = 1;
        public static final int ArcLayout_toDegrees = 2;
        /**
         * ArcMenu holds the same three values in the same order as ArcLayout and uses the same
         * three positions, so ArcMenu_fromDegrees and ArcLayout_fromDegrees both select
         * 2130771969. The two array initializers build two distinct array objects, so an element
         * changed in one at run time does not show up in the other. Their contents match only as
         * long as both literals stay the same.
         */
        public static final int[] ArcMenu = {2130771968, 2130771969, 2130771970};
        public static final int ArcMenu_childSize = 0;
        public static final int ArcMenu_fromDegrees = 1;
        public static final int ArcMenu_toDegrees = 2;
        /**
         * The six values run one apart from 2130771971, so position p holds 2130771971 + p. For
         * example, CalculateSelectView_arcSize = 4 selects 2130771975 and
         * CalculateSelectView_number = 0 selects 2130771971. Because the constants below are
         * listed by name, arcSize (position 4) comes first and number (position 0) comes last.
         * Inserting a value into the middle of this array would move every later element while
         * these constants kept their old numbers.
         */
        public static final int[] CalculateSelectView = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
        public static final int CalculateSelectView_arcSize = 4;
        public static final int CalculateSelectView_currentPosition = 1;
        public static final int CalculateSelectView_defColor = 3;
        public static final int CalculateSelectView_isColorChange = 2;
        public static final int CalculateSelectView_lineWidth = 5;
        public static final int CalculateSelectView_number = 0;
        /**
         * Two values, 2130771977 and 2130771978. CircleRingView_ringColor = 0 selects the first
         * and CircleRingView_ringWidth = 1 the second. The values continue directly after
         * CalculateSelectView's last value, 2130771976, with no gap.
         */
        public static final int[] CircleRingView = {2130771977, 2130771978};
        public static final int CircleRingView_ringColor = 0;
        public static final int CircleRingView_ringWidth = 1;
        /**
         * Six values from 2130771979 to 2130771984, one apart. In position order they are
         * viewRingWidth 0, viewRingColor 1, circleContentColor 2, contentTextSize 3,
         * contentTextColor 4 and contentText 5, so CompassGodView_contentText = 5 selects
         * 2130771984, the last element. The name-ordered listing below starts with
         * circleContentColor at position 2, so reading it top to bottom does not follow the array.
         */
        public static final int[] CompassGodView = {2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984};
        public static final int CompassGodView_circleContentColor = 2;
        public static final int CompassGodView_contentText = 5;
        public static final int CompassGodView_contentTextColor = 4;
        public static final int CompassGodView_contentTextSize = 3;
        public static final int CompassGodView_viewRingColor = 1;
        public static final int CompassGodView_viewRingWidth = 0;
        /**
         * CustomCircleView_circleColor = 0 selects 2130771985 and CustomCircleView_isChecked = 1
         * selects 2130771986; in this row name order and position order agree.
         */
        public static final int[] CustomCircleView = {2130771985, 2130771986};
        public static final int CustomCircleView_circleColor = 0;
        public static final int CustomCircleView_isChecked = 1;
        /**
         * Eighteen values run one apart from 2130771987 to 2130772004, so a value's position is
         * its difference from 2130771987. The eighteen index constants below use each position
         * from 0 to 17 exactly once. For example, DragSortListView_drag_handle_id = 14 selects
         * 2130771987 + 14 = 2130772001, and DragSortListView_use_default_controller = 17 selects
         * the last element, 2130772004.
         */
        public static final int[] DragSortListView = {2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004};
        /**
         * Positions 14, 15 and 16 (drag_handle_id, fling_handle_id and click_remove_id) sit side
         * by side in the array and select 2130772001, 2130772002 and 2130772003. In this
         * name-ordered list they are spread apart, so neighbours here are not neighbours in the
         * array.
         */
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        /**
         * DragSortListView_drag_start_mode = 13 selects 2130772000, and
         * DragSortListView_remove_mode = 4 selects 2130771991. Both are plain positions like the
         * others in this row. The kind of value stored under either attribute is not defined by
         * anything in this class.
         */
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
        /**
         * A one-element array: ETIconButtonTextView_buttonType = 0 is its only valid position and
         * selects 2130772005. The next four rows (EnvironmentCircleView, GifTextureView, GifView
         * and LoadingView) take the following ids, 2130772006 through 2130772010, one row after
         * another.
         */
        public static final int[] ETIconButtonTextView = {2130772005};
        public static final int ETIconButtonTextView_buttonType = 0;
        /**
         * EnvironmentCircleView_aqi = 0 selects 2130772006, the array's only element; any position
         * of 1 or more would fall outside this array.
         */
        public static final int[] EnvironmentCircleView = {2130772006};
        public static final int EnvironmentCircleView_aqi = 0;
        /**
         * GifTextureView_gifSource = 0 selects 2130772007 and GifTextureView_isOpaque = 1 selects
         * 2130772008. GifView below is a separate row with its own single value, 2130772009, so
         * GifTextureView's positions do not apply to it.
         */
        public static final int[] GifTextureView = {2130772007, 2130772008};
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {2130772009};
        public static final int GifView_freezesAnimation = 0;
        /**
         * LoadingView_text = 0 selects 2130772010. This is a position, so it has nothing to do
         * with the view-id fields named text or text_0 in ViewIds, which hold large ids rather
         * than indexes.
         */
        public static final int[] LoadingView = {2130772010};
        public static final int LoadingView_text = 0;
        /**
         * Nine values from 2130772011 to 2130772019, one apart. Positions 0 to 8 are aspect, line,
         * btnNormal, btnTouched, circleNormal, circleGreen, circleRed, arrowGreenUp and
         * arrowRedUp. For example, LockPatternView_circleRed = 6 selects 2130772017 and
         * LockPatternView_arrowRedUp = 8 selects 2130772019, the last element.
         */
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
        /**
         * Sixteen values from 2130772020 to 2130772035, one apart, and the sixteen psts constants
         * below use positions 0 to 15 once each. For example,
         * PagerSlidingTabStrip_pstsTabBackground = 13 selects 2130772033, while
         * PagerSlidingTabStrip_pstsTabDefaultBackground = 5 selects 2130772025. The two names
         * differ by one word but point eight positions apart.
         */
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
        /**
         * Positions 2, 3 and 4 hold the three selected-background attributes (the plain one, First
         * and Last) and select 2130772022, 2130772023 and 2130772024. They are adjacent both in
         * the array and in this name-ordered list.
         */
        public static final int PagerSlidingTabStrip_pstsTabSelectedBackground = 2;
        public static final int PagerSlidingTabStrip_pstsTabSelectedFirstBackground = 3;
        public static final int PagerSlidingTabStrip_pstsTabSelectedLastBackground = 4;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 15;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 9;
        /**
         * Four values, 2130772036 to 2130772039. Here name order matches position order
         * (adapterViewBackground 0, headerBackground 1, headerTextColor 2, mode 3), so
         * PullToRefresh_mode selects 2130772039.
         */
        public static final int[] PullToRefresh = {2130772036, 2130772037, 2130772038, 2130772039};
        public static final int PullToRefresh_adapterViewBackground = 0;
        public static final int PullToRefresh_headerBackground = 1;
        public static final int PullToRefresh_headerTextColor = 2;
        public static final int PullToRefresh_mode = 3;
        /**
         * Two values, 2130772040 and 2130772041. PullToZoomListView_isHeadParallax = 1 selects
         * 2130772041. The similarly named PullToZoomView_isHeaderParallax = 3 in the next row
         * selects 2130772045 instead. Both the names (Head against Header) and the arrays differ,
         * so one row's constant cannot index the other row's array.
         */
        public static final int[] PullToZoomListView = {2130772040, 2130772041};
        public static final int PullToZoomListView_isHeadParallax = 1;
        public static final int PullToZoomListView_listHeadView = 0;
        /**
         * Four values, 2130772042 to 2130772045, in position order headerView 0, contentView 1,
         * zoomView 2 and isHeaderParallax 3. PullToZoomView_zoomView = 2 therefore selects
         * 2130772044.
         */
        public static final int[] PullToZoomView = {2130772042, 2130772043, 2130772044, 2130772045};
        public static final int PullToZoomView_contentView = 1;
        public static final int PullToZoomView_headerView = 0;
        public static final int PullToZoomView_isHeaderParallax = 3;
        public static final int PullToZoomView_zoomView = 2;
        /**
         * RayLayout_leftHolderWidth = 0 selects 2130772046, the array's only element.
         */
        public static final int[] RayLayout = {2130772046};
        public static final int RayLayout_leftHolderWidth = 0;
        /**
         * Six values in two ranges: positions 0 and 1 hold 16842948 and 16842993, and positions 2
         * to 5 hold 2130772047 to 2130772050. The array stays in ascending order across the jump.
         * The two android_ constants are the ones at positions 0 and 1. For example,
         * RecyclerView_android_orientation = 0 selects 16842948 and RecyclerView_spanCount = 3
         * selects 2130772048. Because of the small leading values, a position here cannot be found
         * by subtracting one base value.
         */
        public static final int[] RecyclerView = {16842948, 16842993, 2130772047, 2130772048, 2130772049, 2130772050};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        /**
         * RecyclerView_reverseLayout = 4 selects 2130772049 and RecyclerView_stackFromEnd = 5
         * selects 2130772050, the last element. RecyclerView_layoutManager = 2 selects 2130772047,
         * the first of the large values.
         */
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * Ten values from 2130772051 to 2130772060, one apart. In position order they are
         * rcReverse 0, rcProgress 1, rcMax 2, rcSecondaryProgress 3, rcBackgroundPadding 4,
         * rcRadius 5, rcProgressColor 6, rcSecondaryProgressColor 7, rcBackgroundColor 8 and
         * rcZeroState 9. For example, RoundCornerProgress_rcMax = 2 selects 2130772053.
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
         * Twenty-five values: positions 0 to 21 hold the small values from 16842879 to 16843685,
         * and positions 22 to 24 hold 2130772061 to 2130772063. The small values are not evenly
         * spaced (16842969 at position 5 is followed by 16842974 at position 6), so each position
         * must be read off the array rather than computed. The twenty-five index constants below
         * use positions 0 to 24 once each.
         */
        public static final int[] StickyListHeadersListView = {16842879, 16842965, 16842966, 16842967, 16842968, 16842969, 16842974, 16842976, 16842987, 16843003, 16843004, 16843005, 16843006, 16843008, 16843009, 16843049, 16843050, 16843051, 16843302, 16843457, 16843573, 16843685, 2130772061, 2130772062, 2130772063};
        public static final int StickyListHeadersListView_android_cacheColorHint = 14;
        public static final int StickyListHeadersListView_android_choiceMode = 17;
        public static final int StickyListHeadersListView_android_clipToPadding = 8;
        /**
         * StickyListHeadersListView_android_divider = 15 selects 16843049 and
         * StickyListHeadersListView_android_dividerHeight = 16 selects 16843050.
         * StickyListHeadersListView_android_cacheColorHint = 14 selects 16843009, the element just
         * before them.
         */
        public static final int StickyListHeadersListView_android_divider = 15;
        public static final int StickyListHeadersListView_android_dividerHeight = 16;
        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
        public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
        public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
        public static final int StickyListHeadersListView_android_listSelector = 9;
        public static final int StickyListHeadersListView_android_overScrollMode = 19;
        /**
         * The padding constants take positions 1 to 5. Position 1 (padding) selects 16842965, 2
         * (paddingLeft) selects 16842966, 3 (paddingTop) selects 16842967, 4 (paddingRight)
         * selects 16842968 and 5 (paddingBottom) selects 16842969. The array puts Top before
         * Right, while this name-ordered list puts Right before Top.
         */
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
        /**
         * The three constants without the android_ prefix take the last three positions.
         * stickyListHeadersListViewStyle = 22 selects 2130772061, hasStickyHeaders = 23 selects
         * 2130772062 and isDrawingListUnderStickyHeader = 24 selects 2130772063.
         */
        public static final int StickyListHeadersListView_hasStickyHeaders = 23;
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
        public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
        /**
         * Four values from 2130772064 to 2130772067. The positions are lineSpacing 0, tagSpacing
         * 1, isFixed 2 and columnSize 3, so TagCloudLayout_columnSize selects 2130772067.
         */
        public static final int[] TagCloudLayout = {2130772064, 2130772065, 2130772066, 2130772067};
        public static final int TagCloudLayout_columnSize = 3;
        public static final int TagCloudLayout_isFixed = 2;
        public static final int TagCloudLayout_lineSpacing = 0;
        public static final int TagCloudLayout_tagSpacing = 1;
        /**
         * Four values from 2130772068 to 2130772071. None of them is shared with
         * RoundCornerProgress (2130772051 to 2130772060), so the rcText constants index only this
         * array. The positions are rcTextProgressColor 0, rcTextProgressSize 1,
         * rcTextProgressMargin 2 and rcTextProgress 3, so TextRoundCornerProgress_rcTextProgress
         * selects 2130772071.
         */
        public static final int[] TextRoundCornerProgress = {2130772068, 2130772069, 2130772070, 2130772071};
        public static final int TextRoundCornerProgress_rcTextProgress = 3;
        public static final int TextRoundCornerProgress_rcTextProgressColor = 0;
        public static final int TextRoundCornerProgress_rcTextProgressMargin = 2;
        public static final int TextRoundCornerProgress_rcTextProgressSize = 1;
        /**
         * Six values from 2130772072 to 2130772077. Title sits at position 3 and Tab at position
         * 4, the reverse of their name order. So ViewPagerIndicator_vpiTitlePageIndicatorStyle
         * selects 2130772075 and ViewPagerIndicator_vpiTabPageIndicatorStyle selects 2130772076.
         */
        public static final int[] ViewPagerIndicator = {2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        /**
         * WheelView_float_layout = 0 selects 2130772078, the only element. The
         * wheel_selected_color row that follows is a separate array with its own positions.
         */
        public static final int[] WheelView = {2130772078};
        public static final int WheelView_float_layout = 0;
        /**
         * This row and yunshi_progress use lowercase array names, and Java keeps them exactly as
         * written, so callers must match the case. wheel_selected_color_selectedColor = 0 selects
         * 2130772079 and wheel_selected_color_textSize = 1 selects 2130772080.
         */
        public static final int[] wheel_selected_color = {2130772079, 2130772080};
        public static final int wheel_selected_color_selectedColor = 0;
        public static final int wheel_selected_color_textSize = 1;
        /**
         * yunshi_progress_max = 0 selects 2130772081, the largest attribute id in any row. From
         * 2130771971 up to this value, each large id belongs to exactly one row; ArcLayout and
         * ArcMenu, which share 2130771968 to 2130771970, are the only rows that reuse values.
         */
        public static final int[] yunshi_progress = {2130772081};
        public static final int yunshi_progress_max = 0;
    }

    /**
     * These view ids are plain int constants. Layouts and code that look a view up must use these
     * exact values, so changing a value here breaks any lookup that expects the old one. Each
     * value must equal the id the packaged resource table gives the same name
     * (src/main/res/values/public.xml pins them); nothing in this file checks that.
     *
     * Every value follows the standard Android id layout: package byte, then type byte, then a
     * 16-bit entry index. For example, 2131427350 is 0x7F0B0016, which is package 0x7F, type
     * 0x0B, entry 0x0016. The values run without a gap from 2131427328 (0x7F0B0000, drag_handle)
     * to 2131430409 (0x7F0B0C09, item01), one id per name.
     */
    public static final class ViewIds {
        /**
         * Field names here are case-sensitive, so the capitalised Button_ fields are separate ids
         * from the lowercase button_ ones. Button_back is 2131427738 while button_back is
         * 2131427361, and Button_save is 2131428069 while button_save is 2131429733. A lookup that
         * gets the case wrong either fails to compile or finds a different view.
         */
        public static final int Button_add = 2131427740;
        public static final int Button_back = 2131427738;
        public static final int Button_image = 2131428076;
        public static final int Button_info = 2131428079;
        public static final int Button_save = 2131428069;
        /**
         * The numbered ImageView fields are not spaced by their number. ImageView01 is 2131429298,
         * several hundred below ImageView02 at 2131430070, so no id can be computed from the
         * digits in the name; each must be taken from its own field.
         */
        public static final int ImageView01 = 2131429298;
        /**
         * From ImageView02 on, the ids come in groups of four for each number n: ImageView(n),
         * ImageView(n+42), TextView(n), TextView(n+42). For n = 3 that gives ImageView03
         * 2131430073, ImageView45 2131430074, TextView03 2131430075 and TextView45 2131430076. For
         * n = 2 the group has only three, ImageView02, ImageView44 and TextView44 at 2131430070 to
         * 2131430072, because TextView02 lies elsewhere at 2131429305.
         */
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
        /**
         * ImageView15 is 2131430122, five above ImageView14 (2131430117) rather than four, because
         * LinearLayout03 takes 2131430121 after TextView56 (2131430120). The same step of five
         * appears at ImageView29 after LinearLayout05 and at ImageView36 after LinearLayout06. A
         * loop that adds four per number would therefore drift after each of these points.
         */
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
        /**
         * ImageView29 is 2131430179, one above LinearLayout05 (2131430178), which in turn follows
         * TextView70 (2131430177); ImageView71 then takes 2131430180.
         */
        public static final int ImageView29 = 2131430179;
        public static final int ImageView30 = 2131430183;
        public static final int ImageView31 = 2131430187;
        public static final int ImageView32 = 2131430191;
        public static final int ImageView33 = 2131430195;
        public static final int ImageView34 = 2131430199;
        public static final int ImageView35 = 2131430203;
        /**
         * ImageView36 is 2131430208, one above LinearLayout06 (2131430207), which follows
         * TextView77 (2131430206); ImageView78 then takes 2131430209.
         */
        public static final int ImageView36 = 2131430208;
        public static final int ImageView37 = 2131430212;
        public static final int ImageView38 = 2131430216;
        public static final int ImageView39 = 2131430220;
        public static final int ImageView40 = 2131430224;
        public static final int ImageView41 = 2131430228;
        public static final int ImageView42 = 2131430232;
        /**
         * ImageView43 (2131430068) opens the interleaved run, two below ImageView02, and
         * TextView43 takes 2131430069 right after it. Numbers 43 to 84 therefore do not form a
         * second block after 1 to 42; each one sits next to the number 42 below it.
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
        /**
         * The three Item fields are listed by name, but their values run ItemImage 2131428656,
         * ItemText 2131428657 and ItemDate 2131428658. The run sits between ll_footview_past
         * (2131428655) and ll_national (2131428659).
         */
        public static final int ItemDate = 2131428658;
        public static final int ItemImage = 2131428656;
        public static final int ItemText = 2131428657;
        /**
         * The numbered LinearLayout fields are scattered: LinearLayout02 is 2131427694,
         * LinearLayout04 2131428075, LinearLayout01 2131428676, LinearLayout07 2131429302 and
         * LinearLayout00 2131430060. LinearLayout03, 05 and 06 sit inside the ImageView and
         * TextView run and cause its steps of five. The lowercase linearLayout fields are
         * different ids again.
         */
        public static final int LinearLayout00 = 2131430060;
        public static final int LinearLayout01 = 2131428676;
        public static final int LinearLayout02 = 2131427694;
        public static final int LinearLayout03 = 2131430121;
        public static final int LinearLayout04 = 2131428075;
        public static final int LinearLayout05 = 2131430178;
        public static final int LinearLayout06 = 2131430207;
        public static final int LinearLayout07 = 2131429302;
        /**
         * The almanac status row takes six consecutive ids: this layout 2131429972,
         * tv_almanac_title 2131429973, tv_almanac_status 2131429974,
         * checkBox_settings_almanacStatus 2131429975, linearLayout_almanac_text_color 2131429976
         * and tv_almanac_text_color 2131429977. The weekly row just before it, starting at
         * 2131429966, uses the same order of layout, title, status, checkbox, colour layout and
         * colour text.
         */
        public static final int LinearLayout_almanac_notification_status = 2131429972;
        public static final int LinearLayout_astro_aiqingyun = 2131428149;
        public static final int LinearLayout_astro_caiyun = 2131428153;
        public static final int LinearLayout_astro_shiyeyun = 2131428151;
        public static final int LinearLayout_astro_website = 2131428155;
        public static final int LinearLayout_astro_yunshijiedu = 2131428147;
        public static final int LinearLayout_bg = 2131428672;
        public static final int LinearLayout_category = 2131428253;
        /**
         * The extra row starts at 2131429960, followed by tv_weekly_title at 2131429961,
         * tv_extra_status at 2131429962 and checkBox_settings_extraStatus at 2131429963.
         * linearLayout_weather_text_color and tv_weather_text_color come next at 2131429964 and
         * 2131429965. A field's name can mention a different row than the one its value sits in,
         * so choose fields by their own names rather than by neighbours.
         */
        public static final int LinearLayout_extra_notification_status = 2131429960;
        public static final int LinearLayout_nav = 2131428774;
        public static final int LinearLayout_root = 2131428865;
        /**
         * The weather row is shorter: this layout is 2131429957, tv_weather_status 2131429958 and
         * checkBox_settings_weahterStatus 2131429959, with no title field between them. The
         * checkbox name is spelt weahter and must be written that way to compile.
         */
        public static final int LinearLayout_weather_notification_status = 2131429957;
        public static final int LinearLayout_weekly_notification_status = 2131429966;
        /**
         * The four RatingBar_astro fields take 2131428128 to 2131428131 in the order zongheyunshi,
         * aiqingyunshi, licaitouzi, gongzuozhuangkuang, and line_1 follows at 2131428132. The
         * name-ordered listing here shows them in a different order.
         */
        public static final int RatingBar_astro_aiqingyunshi = 2131428129;
        public static final int RatingBar_astro_gongzuozhuangkuang = 2131428131;
        public static final int RatingBar_astro_licaitouzi = 2131428130;
        public static final int RatingBar_astro_zongheyunshi = 2131428128;
        /**
         * ScrollView01 (2131427351), scrollView (2131427488) and scrollview (2131427335) are three
         * separate ids whose names differ only in case and suffix.
         */
        public static final int ScrollView01 = 2131427351;
        /**
         * TextView01 is 2131427730 and TextView02 is 2131429305, both outside the interleaved run.
         * TextView03 at 2131430075 is the first TextView numbered below 43 inside that run, and
         * its partner TextView45 follows at 2131430076.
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
         * TextView43 (2131430069) and TextView44 (2131430072) come straight after ImageView43 and
         * ImageView44, not after a TextView numbered 42 lower, because TextView01 and TextView02
         * lie outside the run.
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
        /**
         * Four TextView_astro fields are each one above the LinearLayout_astro field with the same
         * suffix: aiqingyun 2131428149/2131428150, shiyeyun 2131428151/2131428152, caiyun
         * 2131428153/2131428154 and website 2131428155/2131428156. The yunshijiedu partner is
         * spelt textView_astro_yunshijiedu, with a lowercase t, at 2131428148.
         * TextView_astro_xinyunyanse, supeixingzuo and xingyunshuzi sit apart at 2131428135 to
         * 2131428137.
         */
        public static final int TextView_astro_aiqingyun = 2131428150;
        public static final int TextView_astro_caiyun = 2131428154;
        public static final int TextView_astro_shiyeyun = 2131428152;
        public static final int TextView_astro_supeixingzuo = 2131428136;
        public static final int TextView_astro_website = 2131428156;
        public static final int TextView_astro_xingyunshuzi = 2131428137;
        public static final int TextView_astro_xinyunyanse = 2131428135;
        /**
         * TextView_gongnong (2131429308) is one above ckb_gongnong (2131429307), which is one
         * above ll_newst_gongnong (2131429306), so the three form a run. TextView_week
         * (2131430024) belongs to a different run, next to btn_week_cancel.
         */
        public static final int TextView_gongnong = 2131429308;
        public static final int TextView_line = 2131430057;
        public static final int TextView_week = 2131430024;
        /**
         * account, account_type, color, multiStateButton, calendar and status take 2131429564 to
         * 2131429569 in that order. They come right after expandableListView1 (2131429563) and
         * before btn_wheel_back (2131429570).
         */
        public static final int account = 2131429564;
        public static final int account_type = 2131429565;
        public static final int action_bottom = 2131429005;
        public static final int addnoteTextView = 2131428549;
        public static final int addnotebutton = 2131428252;
        public static final int address_hint = 2131427433;
        public static final int addrichnote_title = 2131428066;
        /**
         * air_color 2131429369, airStr_tv 2131429370 and airNum_tv 2131429371 are consecutive,
         * after ll_air (2131429368), and nongli_tv follows at 2131429372.
         */
        public static final int airNum_tv = 2131429371;
        public static final int airStr_tv = 2131429370;
        public static final int air_color = 2131429369;
        public static final int all_linearlayout = 2131428223;
        /**
         * The app detail fields fill the run from appsgamesRootLayout 2131427500 to appdesc
         * 2131427516 with no gap. By their last three digits: appsgamesTitle 501, apptitle 502,
         * appsgamesBottom 503, layout_appinstall 504, install_progressBar 505, install_progress
         * 506, imageView 507, appsgamesDetail 508, appicon 509, appname 510, appsize 511,
         * appShortDesc 512, appimages 513, appscrollimages 514, appdesc_name 515. The names do not
         * show this order.
         */
        public static final int appShortDesc = 2131427512;
        public static final int appdesc = 2131427516;
        public static final int appdesc_name = 2131427515;
        public static final int appicon = 2131427509;
        /**
         * The two numbered app rows take six ids each. appicon1 2131428562, apptitle1 2131428563,
         * appinstall1 2131428564, appsize1 2131428565 and apppeople1 2131428566 are followed by
         * relativeLayout2 at 2131428567, then appicon2 at 2131428568 to apppeople2 at 2131428572.
         * Each row-2 field is its row-1 partner plus 6, so apptitle2 = 2131428563 + 6 =
         * 2131428569.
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
        /**
         * The btn_ prefix is separate from Button_ and button_. btn_back (2131427349), Button_back
         * (2131427738) and button_back (2131427361) are three ids, and btn_back_time (2131429283)
         * is a fourth with a longer name.
         */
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
        /**
         * btn_daoshuriconf_add (2131428237) directly follows img_bg4x4_preview (2131428236), and
         * lv_daoshuriconf (2131428238) and iv_daoshuriconf_tishi (2131428239) come right after it.
         */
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
        /**
         * The note-group editing ids run from ll_noteaddgroup_main 2131429309 to btn_complete
         * 2131429321. By their last three digits: btn_noteaddgroup_back 310, btn_noteaddgroup_save
         * 311, edt_noteaddgroup_groupName 312, ll_noteaddgroup_selectPic 313, default_iv 314,
         * iv_noteaddgroup 315, ll_locked_edit 316, imageView7 317, ll_locked_set 318,
         * checkBox_locked 319, seekBar1 320.
         */
        public static final int btn_noteaddgroup_back = 2131429310;
        public static final int btn_noteaddgroup_save = 2131429311;
        /**
         * By value, the notice dialog fields run btn_notice_cancel 2131429343, ll_submit_notice
         * 2131429344, btn_notice_submit 2131429345 and ll_not_allday 2131429346, followed by the
         * numbered select buttons. Cancel therefore sits two ids below submit.
         */
        public static final int btn_notice_cancel = 2131429343;
        /**
         * btn_notice_select_n equals 2131429346 + n for n from 1 to 9; for n = 5 that gives
         * 2131429351, matching the field below. The base 2131429346 is ll_not_allday's id, so
         * these nine follow it directly.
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
         * The allday run starts at 2131429357, one past 2131429356 (ll_allday), which follows
         * btn_notice_select_9. So allday_1 is not select_9 plus one in the sequence a caller
         * might expect.
         */
        public static final int btn_notice_select_allday_1 = 2131429357;
        /**
         * The allday buttons follow the same rule with base 2131429356: btn_notice_select_allday_n
         * = 2131429356 + n. So allday_6 is 2131429362, and view_line takes 2131429363 right after
         * it.
         */
        public static final int btn_notice_select_allday_2 = 2131429358;
        public static final int btn_notice_select_allday_3 = 2131429359;
        public static final int btn_notice_select_allday_4 = 2131429360;
        public static final int btn_notice_select_allday_5 = 2131429361;
        public static final int btn_notice_select_allday_6 = 2131429362;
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
        /**
         * The repeat screen ids run from btn_repeat_back 2131429528 to iv_check_text 2131429542,
         * with one other name inside the run. tv_wheel_1_title is 2131429533, between
         * ll_setting_stop_repeat (2131429532) and text_repeat_stop_str (2131429534). By contrast,
         * tv_wheel_2_title is 2131429574, inside the wheel block.
         */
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
        /**
         * btn_week_ok (2131430022) is one below btn_week_cancel (2131430023), the reverse of their
         * listing here. listView_week_list is 2131430021 and TextView_week is 2131430024.
         */
        public static final int btn_week_cancel = 2131430023;
        public static final int btn_week_ok = 2131430022;
        /**
         * The wheel dialog takes btn_wheel_back 2131429570, layout_wheel_1 2131429571,
         * tv_wheel_1_content 2131429572, layout_wheel_2 2131429573, tv_wheel_2_title 2131429574,
         * tv_wheel_2_content 2131429575 and btn_wheel_save 2131429576. Wheel 1's title lies
         * outside this run, so a loop that pairs title and content by a fixed offset would not
         * reach tv_wheel_1_title.
         */
        public static final int btn_wheel_back = 2131429570;
        public static final int btn_wheel_save = 2131429576;
        /**
         * The five color buttons run one apart, from 2131428243 to 2131428247. They are declared
         * apart from rl_widgetset_center (2131428248), even though that value comes right after
         * them.
         */
        public static final int btn_widgetnote2x2_color1 = 2131428243;
        /**
         * btn_widgetnote2x2_colorN equals 2131428242 + N for N from 1 to 5, and 2131428242 itself
         * is rl_widgetnote2x2_top. So color3 is 2131428245.
         */
        public static final int btn_widgetnote2x2_color2 = 2131428244;
        public static final int btn_widgetnote2x2_color3 = 2131428245;
        public static final int btn_widgetnote2x2_color4 = 2131428246;
        public static final int btn_widgetnote2x2_color5 = 2131428247;
        /**
         * The widget settings bar runs btn_widgetset_back 2131430035, tv_widgetset_proname
         * 2131430036, btn_widgetset_save 2131430037, tv_how_sync 2131430038, rl_seekbar
         * 2131430039, tv_widgetset_num 2131430040, sb_widgetset_seekBar 2131430041, rl_change_skin
         * 2131430042 and btn_change_skin 2131430043. Back and save are two apart, with the title
         * between them.
         */
        public static final int btn_widgetset_back = 2131430035;
        public static final int btn_widgetset_save = 2131430037;
        /**
         * btn_wm_enterTask (2131430236) is one below btn_wm_addTask (2131430237). tv_wm_month,
         * ll_wm_enterMainApp, ll_wm_todayTaskList, tv_wm_todayTotalTaskNum and tv_wm_taskContent1
         * to 3 follow at 2131430238 to 2131430244. TextView84, the last of the interleaved run,
         * sits just below at 2131430235.
         */
        public static final int btn_wm_addTask = 2131430237;
        public static final int btn_wm_enterTask = 2131430236;
        /**
         * btn_wm_lastMonth 2131430056 and btn_wm_nextMonth 2131430058 have TextView_line
         * (2131430057) between them, and tv_zhou (2131430059) follows. imageView_widget_month_bg
         * (2131430054) and widget_month_click (2131430055) come just before.
         */
        public static final int btn_wm_lastMonth = 2131430056;
        public static final int btn_wm_nextMonth = 2131430058;
        public static final int btn_xiangpi = 2131428403;
        public static final int btn_yinying = 2131428401;
        public static final int btn_yydb = 2131427729;
        /**
         * The plain button1 to button4 ids are scattered (2131427519, 2131427639, 2131428188 and
         * 2131428197), while the _zxl variants are consecutive. button1_zxl is 2131429339 and
         * button4_zxl is 2131429342, so buttonN_zxl = 2131429338 + N, where 2131429338 is
         * imageView22.
         */
        public static final int button1 = 2131427519;
        public static final int button1_zxl = 2131429339;
        public static final int button2 = 2131427639;
        public static final int button2_zxl = 2131429340;
        public static final int button3 = 2131428188;
        public static final int button3_zxl = 2131429341;
        public static final int button4 = 2131428197;
        public static final int button4_zxl = 2131429342;
        /**
         * button_image 2131427401, button_voice 2131427402, button_address 2131427403 and
         * button_people 2131427404 are consecutive in that order, not in name order, just after
         * layout_bottom (2131427400).
         */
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
        /**
         * This lowercase view id, 2131428172, has the same letters as the Styleable row
         * CalculateSelectView but is not a position in that array. Nothing in this class ties the
         * two tables together.
         */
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
        /**
         * The ccv_ fields share a prefix but not a run: ccv_red_point is 2131428396, ccv_point
         * 2131428510, ccv_bg 2131428761 and ccv_check 2131429099.
         */
        public static final int ccv_bg = 2131428761;
        public static final int ccv_check = 2131429099;
        public static final int ccv_point = 2131428510;
        public static final int ccv_red_point = 2131428396;
        /**
         * cdv_leftContent (2131429335) and cdv_rightContent (2131429336) are adjacent, after
         * ncd_countdown (2131429333) and tv_notice_all_title (2131429334). tv_leftContent and
         * tv_rightContent are separate ids at 2131427850 and 2131427852.
         */
        public static final int cdv_leftContent = 2131429335;
        public static final int cdv_rightContent = 2131429336;
        public static final int cell_view = 2131429798;
        public static final int change_view = 2131427591;
        /**
         * checkBox (2131428773), checkBox1 (2131428255) and checkBox_1 (2131429559) differ only by
         * a digit or an underscore, and their ids are far apart.
         */
        public static final int checkBox = 2131428773;
        public static final int checkBox1 = 2131428255;
        public static final int checkBox_1 = 2131429559;
        public static final int checkBox_locked = 2131429319;
        public static final int checkBox_notice = 2131428321;
        public static final int checkBox_settings_almanacStatus = 2131429975;
        public static final int checkBox_settings_autoLocation = 2131428211;
        public static final int checkBox_settings_extraStatus = 2131429963;
        /**
         * checkBox_settings_landscapeweek (2131428754) and checkBox_settings_weekfirst
         * (2131428758) each sit one above a linearLayout_settings_ row: landscapeweek at
         * 2131428753 and weekFirstDay at 2131428757. checkBox_settings_autoLocation is elsewhere,
         * at 2131428211.
         */
        public static final int checkBox_settings_landscapeweek = 2131428754;
        public static final int checkBox_settings_weahterStatus = 2131429959;
        public static final int checkBox_settings_weekfirst = 2131428758;
        public static final int checkBox_settings_weeklyStatus = 2131429969;
        public static final int checkBox_snooze = 2131428331;
        public static final int checkBox_syscalendarbutton_autoLocation = 2131429560;
        public static final int checkBox_vibration = 2131428470;
        public static final int circle_period = 2131428863;
        public static final int city_tv = 2131429367;
        /**
         * ckb_allday is 2131429304, one above ll_newst_allday (2131429303) and just before
         * TextView02 (2131429305). It is a different id from ll_allday (2131429356), which sits
         * next to the notice buttons.
         */
        public static final int ckb_allday = 2131429304;
        public static final int ckb_fragment_datapick_ignoreyear = 2131428504;
        public static final int ckb_fragment_datapick_isnongli = 2131428505;
        public static final int ckb_gongnong = 2131429307;
        public static final int ckb_isnongli = 2131428269;
        public static final int ckb_music = 2131428205;
        public static final int ckb_notice_dialog_layout = 2131428288;
        public static final int ckb_notice_dialog_set = 2131429337;
        public static final int ckb_repeat_no = 2131429539;
        /**
         * From clickRemove to pullUpFromBottom, the fields sit in the low run that begins at
         * drag_handle: clickRemove 2131427336, flingRemove 2131427337, onDown 2131427338,
         * onLongPress 2131427339, onMove 2131427340, lockHeight 2131427341, lockWidth 2131427342,
         * square 2131427343, both 2131427344, pullDownFromTop 2131427345 and pullUpFromBottom
         * 2131427346. They are ordinary int fields like the rest of ViewIds, not positions in a
         * Styleable array.
         */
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
        public static final int cv_cycle_1 = 2131429981;
        public static final int cv_cycle_2 = 2131429982;
        public static final int cv_cycle_3 = 2131429983;
        public static final int cv_cycle_4 = 2131429984;
        public static final int cycle = 2131428313;
        public static final int date_tv0 = 2131429380;
        public static final int date_tv1 = 2131429384;
        public static final int date_tv2 = 2131429388;
        public static final int date_tv3 = 2131429392;
        public static final int day = 2131428281;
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
        public static final int gridview = 2131427329;
        public static final int group01 = 2131430408;
        public static final int group1 = 2131430405;
        public static final int group_bg = 2131429325;
        public static final int group_cover = 2131429328;
        public static final int group_image = 2131429326;
        public static final int group_time = 2131428058;
        public static final int guide_btn_layout = 2131428299;
        public static final int gv_ad = 2131428949;
        public static final int gv_bottom_ad = 2131428815;
        public static final int gv_dream_second_tab = 2131428798;
        public static final int gv_focus = 2131429829;
        public static final int gv_relation = 2131427870;
        public static final int hackyViewPager1 = 2131428664;
        public static final int header_bar = 2131427590;
        public static final int hori_sc = 2131429052;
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
        public static final int item_0 = 2131429212;
        public static final int item_1 = 2131429213;
        public static final int item_2 = 2131429214;
        public static final int item_3 = 2131429209;
        public static final int item_4 = 2131429210;
        public static final int item_5 = 2131429211;
        public static final int item_cb = 2131428688;
        /**
         * The id_for_ fields and this one hold 2131427330 to 2131427333, just above drag_handle
         * and gridview, which have the two lowest values in this table.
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
        public static final int layout10 = 2131429711;
        public static final int layout11 = 2131429712;
        public static final int layout2 = 2131428834;
        public static final int layout3 = 2131428835;
        public static final int layout4 = 2131428836;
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
        public static final int layout_delete_report = 2131429086;
        public static final int layout_edit = 2131427896;
        public static final int layout_feed = 2131429585;
        public static final int layout_head = 2131427648;
        public static final int layout_head_category = 2131427873;
        public static final int layout_huafei = 2131428825;
        public static final int layout_item_1 = 2131428868;
        public static final int layout_item_2 = 2131428869;
        public static final int layout_item_3 = 2131428870;
        public static final int layout_left = 2131429144;
        public static final int layout_listview = 2131427878;
        public static final int layout_loading = 2131429545;
        public static final int layout_main = 2131428008;
        public static final int layout_message_time = 2131427658;
        public static final int layout_no_city = 2131429182;
        public static final int layout_nodata = 2131429860;
        public static final int layout_outer = 2131429142;
        public static final int layout_pair = 2131428723;
        public static final int layout_progress = 2131428874;
        public static final int layout_progress_holder = 2131428872;
        public static final int layout_register_login = 2131429490;
        public static final int layout_right = 2131429130;
        public static final int layout_root = 2131427476;
        public static final int layout_second = 2131429243;
        public static final int layout_secondary_progress = 2131428873;
        public static final int layout_select0 = 2131427622;
        public static final int layout_select1 = 2131427626;
        public static final int layout_select2 = 2131427630;
        public static final int layout_select3 = 2131427633;
        public static final int layout_standard = 2131429942;
        public static final int layout_sun1 = 2131428337;
        public static final int layout_sun2 = 2131428344;
        public static final int layout_third = 2131429249;
        public static final int layout_time = 2131428051;
        public static final int layout_title = 2131427621;
        public static final int layout_titlebar = 2131430336;
        public static final int layout_top = 2131429128;
        public static final int layout_weather = 2131429151;
        public static final int layout_weather_alarm = 2131429179;
        public static final int layout_weather_extra = 2131429378;
        public static final int layout_wheel_1 = 2131429571;
        public static final int layout_wheel_2 = 2131429573;
        public static final int layout_wongtaisin = 2131427952;
        public static final int layout_wongtaisin_result = 2131427956;
        public static final int layout_zhishu = 2131428133;
        public static final int left_wheelView = 2131428714;
        public static final int lever_ani = 2131430386;
        public static final int life_circle_red_point = 2131428828;
        public static final int line = 2131428018;
        public static final int line_1 = 2131428132;
        public static final int line_2 = 2131428145;
        public static final int line_divider = 2131429002;
        public static final int linear = 2131427369;
        public static final int linearL = 2131428276;
        public static final int linearLayou_nodata = 2131428251;
        public static final int linearLayout = 2131429630;
        public static final int linearLayout0 = 2131428670;
        public static final int linearLayout01 = 2131427490;
        public static final int linearLayout02 = 2131428023;
        public static final int linearLayout03 = 2131427732;
        public static final int linearLayout1 = 2131427348;
        public static final int linearLayout11 = 2131428050;
        public static final int linearLayout12 = 2131430264;
        public static final int linearLayout13 = 2131430273;
        public static final int linearLayout2 = 2131427371;
        public static final int linearLayout3 = 2131427517;
        public static final int linearLayout4 = 2131428053;
        public static final int linearLayout5 = 2131428157;
        public static final int linearLayout6 = 2131429377;
        public static final int linearLayout7 = 2131429278;
        public static final int linearLayout_action1 = 2131428998;
        public static final int linearLayout_action2 = 2131428996;
        public static final int linearLayout_action3 = 2131428360;
        public static final int linearLayout_almanac_text_color = 2131429976;
        public static final int linearLayout_backupAndRecovery_backup = 2131428158;
        public static final int linearLayout_bg = 2131429364;
        public static final int linearLayout_bindsns_renren = 2131428170;
        public static final int linearLayout_bindsns_sina = 2131428166;
        public static final int linearLayout_bindsns_tencent = 2131428168;
        public static final int linearLayout_contact = 2131428678;
        public static final int linearLayout_contact_added_name = 2131428256;
        public static final int linearLayout_countdown = 2131427667;
        public static final int linearLayout_gdt = 2131429036;
        public static final int linearLayout_glnl = 2131428273;
        public static final int linearLayout_hourMin = 2131428057;
        public static final int linearLayout_import_birthday = 2131428695;
        public static final int linearLayout_jiange = 2131428176;
        public static final int linearLayout_jiange_end = 2131428179;
        public static final int linearLayout_jiange_start = 2131428177;
        public static final int linearLayout_jieqi = 2131429521;
        public static final int linearLayout_main = 2131428254;
        public static final int linearLayout_me_festival_time = 2131429519;
        public static final int linearLayout_me_ring = 2131429511;
        public static final int linearLayout_notepwd = 2131429436;
        public static final int linearLayout_password = 2131427808;
        public static final int linearLayout_picture = 2131429016;
        public static final int linearLayout_remind_me = 2131429023;
        public static final int linearLayout_rili = 2131430298;
        public static final int linearLayout_root = 2131427524;
        public static final int linearLayout_select = 2131429555;
        public static final int linearLayout_selected = 2131428674;
        public static final int linearLayout_settings_1 = 2131429557;
        public static final int linearLayout_settings_backupAndRecovery = 2131428697;
        public static final int linearLayout_settings_bindSns = 2131428698;
        public static final int linearLayout_settings_checkUpdate = 2131429587;
        public static final int linearLayout_settings_clear_cache = 2131429590;
        public static final int linearLayout_settings_landscapeweek = 2131428753;
        public static final int linearLayout_settings_noteBook = 2131428694;
        public static final int linearLayout_settings_syscalendarbutton = 2131428866;
        public static final int linearLayout_settings_system_calendar = 2131428751;
        public static final int linearLayout_settings_weekFirstDay = 2131428757;
        public static final int linearLayout_system_festival = 2131429517;
        public static final int linearLayout_tab = 2131427491;
        public static final int linearLayout_tab1 = 2131427492;
        public static final int linearLayout_tab2 = 2131427496;
        public static final int linearLayout_task_Etime = 2131429293;
        public static final int linearLayout_task_Stime = 2131429288;
        public static final int linearLayout_title = 2131428351;
        public static final int linearLayout_tuisuan = 2131428182;
        public static final int linearLayout_tuisuan_start = 2131428183;
        public static final int linearLayout_weather_text_color = 2131429964;
        public static final int linearLayout_webview = 2131429017;
        public static final int linearLayout_weekly_text_color = 2131429970;
        public static final int linearLayout_widgetSettings_weatherCycle = 2131428889;
        public static final int linearLayout_widget_prompt = 2131430332;
        public static final int linearLayout_yinyang = 2131428190;
        public static final int linearLayout_yinyang_start = 2131428192;
        public static final int list = 2131429230;
        public static final int listView = 2131427646;
        public static final int listView1 = 2131427364;
        public static final int listView_contacts = 2131429553;
        public static final int listView_search_adress = 2131427447;
        public static final int listView_week_list = 2131430021;
        public static final int list_life_msg = 2131427713;
        public static final int list_notice_advance = 2131427881;
        public static final int list_notice_repeat = 2131427882;
        public static final int list_notice_yourself = 2131427887;
        public static final int list_poll = 2131428471;
        public static final int listview = 2131427890;
        public static final int listview_coins_record = 2131427593;
        public static final int listview_task = 2131427892;
        public static final int listview_zan = 2131427972;
        public static final int ll_4month_data = 2131428138;
        public static final int ll_4year_data = 2131428142;
        public static final int ll_about_hezuo = 2131427355;
        public static final int ll_about_pingfen = 2131427354;
        public static final int ll_about_weibo = 2131427357;
        public static final int ll_action1 = 2131429073;
        public static final int ll_action2 = 2131429074;
        public static final int ll_ad = 2131427782;
        public static final int ll_ad_content = 2131428146;
        public static final int ll_add_contact = 2131429547;
        public static final int ll_address = 2131427434;
        public static final int ll_address_show = 2131427432;
        public static final int ll_advance_item_1 = 2131428847;
        public static final int ll_air = 2131429368;
        public static final int ll_alarm_advance = 2131428845;
        public static final int ll_alarm_remind = 2131427453;
        public static final int ll_alarm_ring = 2131428083;
        public static final int ll_alarmsetting_ringchose = 2131428465;
        public static final int ll_alarmsetting_select_time = 2131428458;
        public static final int ll_alarmsetting_sleeptime = 2131428467;
        public static final int ll_alarmsetting_timeing = 2131428456;
        public static final int ll_alaws = 2131429537;
        public static final int ll_all = 2131429465;
        public static final int ll_all_comment = 2131427790;
        public static final int ll_allday = 2131429356;
        public static final int ll_almacac_four_ads = 2131429717;
        public static final int ll_almacac_three_ads = 2131429718;
        public static final int ll_almanac_fanyi = 2131429713;
        public static final int ll_almanac_view = 2131428472;
        public static final int ll_already_remind = 2131429148;
        public static final int ll_area = 2131429888;
        public static final int ll_astro_love_yuanfen = 2131428743;
        public static final int ll_astro_star = 2131428747;
        public static final int ll_astro_zhenyan = 2131428745;
        public static final int ll_background = 2131429097;
        public static final int ll_banner = 2131429820;
        public static final int ll_big = 2131428475;
        public static final int ll_bind_info = 2131429653;
        public static final int ll_binding_weibo = 2131427733;
        public static final int ll_birth_address = 2131429651;
        public static final int ll_birthday = 2131428421;
        public static final int ll_bottom = 2131427792;
        public static final int ll_bottom_area = 2131428995;
        public static final int ll_btn1 = 2131429628;
        public static final int ll_btn2 = 2131429629;
        public static final int ll_cancel = 2131429604;
        public static final int ll_career_tag = 2131428918;
        public static final int ll_cellView = 2131429077;
        public static final int ll_center_zan = 2131429027;
        public static final int ll_center_zan_list = 2131429030;
        public static final int ll_change_pwd = 2131429664;
        public static final int ll_check = 2131427359;
        public static final int ll_choiseArea = 2131429080;
        public static final int ll_chongsha = 2131429689;
        public static final int ll_choose_festival = 2131428755;
        public static final int ll_city = 2131428876;
        public static final int ll_cityManager = 2131427370;
        public static final int ll_close = 2131427793;
        public static final int ll_color = 2131428908;
        public static final int ll_color_view = 2131428412;
        public static final int ll_comment_and_reply = 2131429835;
        public static final int ll_comments = 2131429452;
        public static final int ll_company = 2131428768;
        public static final int ll_contains = 2131427391;
        public static final int ll_contains_repeat_selected = 2131429536;
        public static final int ll_content = 2131427456;
        public static final int ll_copy2clip = 2131429603;
        public static final int ll_countdown = 2131428438;
        public static final int ll_cover = 2131427614;
        public static final int ll_create = 2131428109;
        public static final int ll_cur_input = 2131427445;
        public static final int ll_cycle = 2131429506;
        public static final int ll_daojishiArea = 2131428491;
        public static final int ll_daoshuri_main = 2131430045;
        public static final int ll_daoshuri_normal = 2131430046;
        public static final int ll_daoshuri_title = 2131430051;
        public static final int ll_dashicesuan = 2131428947;
        public static final int ll_data = 2131428126;
        public static final int ll_date = 2131428507;
        public static final int ll_date_time = 2131427393;
        public static final int ll_desc = 2131427772;
        public static final int ll_destined = 2131428968;
        public static final int ll_detail = 2131428879;
        public static final int ll_details_voice = 2131427410;
        public static final int ll_detials = 2131427824;
        public static final int ll_detials_message = 2131427842;
        public static final int ll_detials_picture = 2131427829;
        public static final int ll_distance = 2131428489;
        public static final int ll_down = 2131429992;
        public static final int ll_down_pictures = 2131429064;
        public static final int ll_download = 2131429874;
        public static final int ll_download_theme = 2131429876;
        public static final int ll_dream_fenlei = 2131428797;
        public static final int ll_dream_type = 2131428780;
        public static final int ll_dreamsecond_root = 2131428791;
        public static final int ll_ed_address = 2131427442;
        public static final int ll_edit = 2131428685;
        public static final int ll_edit_info = 2131428900;
        public static final int ll_email = 2131428765;
        public static final int ll_empty = 2131427758;
        public static final int ll_end_time = 2131427421;
        public static final int ll_environemnt = 2131430003;
        public static final int ll_et_root = 2131429096;
        public static final int ll_everyday_push = 2131429513;
        public static final int ll_everyday_push_time = 2131429515;
        public static final int ll_fans = 2131429844;
        public static final int ll_feed_type = 2131429126;
        public static final int ll_fenshu = 2131428904;
        public static final int ll_focus = 2131429842;
        public static final int ll_focus_and_praise = 2131429837;
        public static final int ll_fold = 2131428367;
        public static final int ll_foot_root = 2131429822;
        public static final int ll_footview_life = 2131428420;
        public static final int ll_footview_past = 2131428655;
        public static final int ll_fragment_datepick = 2131428265;
        public static final int ll_fragment_week_chose = 2131428479;
        public static final int ll_from_cycle = 2131429024;
        public static final int ll_full_screen_title = 2131428804;
        public static final int ll_future_notice_area = 2131429813;
        public static final int ll_fv_searchbar = 2131428560;
        public static final int ll_gps = 2131428209;
        public static final int ll_head = 2131428007;
        public static final int ll_head_item = 2131428882;
        public static final int ll_head_root = 2131428370;
        public static final int ll_head_title = 2131428883;
        public static final int ll_hot = 2131428473;
        public static final int ll_hotCity = 2131428212;
        public static final int ll_hot_comment = 2131427789;
        public static final int ll_hot_post = 2131429054;
        public static final int ll_huangli_zixun = 2131428474;
        public static final int ll_identify = 2131428592;
        public static final int ll_image = 2131428386;
        public static final int ll_image1 = 2131429082;
        public static final int ll_image2 = 2131429083;
        public static final int ll_image3 = 2131429084;
        public static final int ll_imageNum = 2131429801;
        public static final int ll_image_xuanzhong = 2131428271;
        public static final int ll_images = 2131429044;
        public static final int ll_important = 2131428021;
        public static final int ll_indicator = 2131427380;
        public static final int ll_inner_share = 2131428989;
        public static final int ll_input_info = 2131428891;
        public static final int ll_international = 2131428661;
        public static final int ll_introduce = 2131427788;
        public static final int ll_item0 = 2131428532;
        public static final int ll_item1 = 2131428535;
        public static final int ll_item2 = 2131428538;
        public static final int ll_item3 = 2131429623;
        public static final int ll_items = 2131429924;
        public static final int ll_ji = 2131429636;
        public static final int ll_jieri = 2131429139;
        public static final int ll_jiri_search = 2131429681;
        public static final int ll_jishen = 2131429699;
        public static final int ll_jump = 2131427536;
        public static final int ll_last_read = 2131429118;
        public static final int ll_lastdate = 2131428841;
        public static final int ll_layout1 = 2131428837;
        public static final int ll_layout2 = 2131428839;
        public static final int ll_left = 2131429901;
        public static final int ll_left_area = 2131429899;
        public static final int ll_leftdays = 2131430048;
        public static final int ll_life = 2131429526;
        public static final int ll_limit = 2131429183;
        public static final int ll_line = 2131428689;
        public static final int ll_listArea = 2131427974;
        public static final int ll_load_failed = 2131428789;
        public static final int ll_loading = 2131428786;
        public static final int ll_location = 2131429508;
        public static final int ll_locked_edit = 2131429316;
        public static final int ll_locked_set = 2131429318;
        public static final int ll_login = 2131428497;
        public static final int ll_login_more = 2131428300;
        public static final int ll_login_qq = 2131428303;
        public static final int ll_login_weixin = 2131428302;
        public static final int ll_logout = 2131429593;
        public static final int ll_love_tag = 2131428915;
        public static final int ll_mc_data = 2131428854;
        public static final int ll_memorial = 2131428447;
        public static final int ll_more = 2131428400;
        public static final int ll_more_content = 2131428104;
        public static final int ll_more_pictures = 2131429056;
        public static final int ll_more_tools_1 = 2131429273;
        public static final int ll_mts_tips = 2131428366;
        public static final int ll_music = 2131429221;
        public static final int ll_my = 2131429113;
        public static final int ll_my_address = 2131428061;
        public static final int ll_my_rank = 2131427755;
        public static final int ll_name = 2131428767;
        public static final int ll_national = 2131428659;
        public static final int ll_nav = 2131427378;
        public static final int ll_newChoose_root = 2131429277;
        public static final int ll_newst_allday = 2131429303;
        public static final int ll_newst_endtime = 2131429291;
        public static final int ll_newst_gongnong = 2131429306;
        public static final int ll_newst_starttime = 2131429286;
        public static final int ll_nickName = 2131429641;
        public static final int ll_no_address = 2131428063;
        public static final int ll_no_data = 2131428553;
        public static final int ll_no_permission = 2131427449;
        public static final int ll_nodata = 2131427365;
        public static final int ll_normal = 2131427469;
        public static final int ll_not_allday = 2131429346;
        public static final int ll_noteaddgroup_main = 2131429309;
        public static final int ll_noteaddgroup_selectPic = 2131429313;
        public static final int ll_notice = 2131428320;
        public static final int ll_notice_time = 2131429816;
        public static final int ll_now_use = 2131430259;
        public static final int ll_oauthlogin_tip = 2131429503;
        public static final int ll_one_day = 2131429163;
        public static final int ll_operate_0 = 2131428371;
        public static final int ll_operate_1 = 2131428376;
        public static final int ll_operate_2 = 2131428381;
        public static final int ll_other = 2131427775;
        public static final int ll_otherViewArea = 2131427376;
        public static final int ll_other_day = 2131429162;
        public static final int ll_pager_indicator = 2131428398;
        public static final int ll_pengzu = 2131429695;
        public static final int ll_people_list = 2131427440;
        public static final int ll_people_show = 2131427438;
        public static final int ll_phone = 2131427532;
        public static final int ll_pictures = 2131429095;
        public static final int ll_pk = 2131429894;
        public static final int ll_play_voice = 2131429479;
        public static final int ll_poll = 2131427472;
        public static final int ll_poll_content = 2131427752;
        public static final int ll_post_detials = 2131429107;
        public static final int ll_progress = 2131427538;
        public static final int ll_psw = 2131429442;
        public static final int ll_pub_notice = 2131429208;
        public static final int ll_pwd = 2131427529;
        public static final int ll_qian_name = 2131427962;
        public static final int ll_qian_result = 2131429933;
        public static final int ll_qq = 2131429597;
        public static final int ll_qq_send = 2131427358;
        public static final int ll_qq_share = 2131427857;
        public static final int ll_qzone = 2131429598;
        public static final int ll_rank = 2131427783;
        public static final int ll_rcm_topic = 2131429053;
        public static final int ll_real_name = 2131429645;
        public static final int ll_recent = 2131428776;
        public static final int ll_recent_dreams = 2131428778;
        public static final int ll_record = 2131428070;
        public static final int ll_record_old = 2131427823;
        public static final int ll_record_password = 2131428550;
        public static final int ll_record_stat = 2131429322;
        public static final int ll_record_topbar = 2131427973;
        public static final int ll_records_olddata = 2131427821;
        public static final int ll_recovery = 2131428159;
        public static final int ll_refresh = 2131427360;
        public static final int ll_related = 2131428864;
        public static final int ll_remain_days = 2131427660;
        public static final int ll_remind = 2131429147;
        public static final int ll_repeat = 2131428463;
        public static final int ll_repeat_yourself = 2131427883;
        public static final int ll_reply = 2131429046;
        public static final int ll_reply_content = 2131429045;
        public static final int ll_reply_notice = 2131427845;
        public static final int ll_reply_pics = 2131429741;
        public static final int ll_right = 2131429905;
        public static final int ll_right_area = 2131429903;
        public static final int ll_right_nav = 2131427489;
        /**
         * ll_root (2131427347) is among the smallest values in the class. It is still a normal entry with
         * no special meaning in the shown code, so it should not be used as a lower-bound marker.
         */
        public static final int ll_root = 2131427347;
        public static final int ll_root_media = 2131429019;
        public static final int ll_rootview = 2131429956;
        public static final int ll_scroll = 2131428119;
        public static final int ll_search = 2131428213;
        public static final int ll_search_tab = 2131427642;
        public static final int ll_searchalldata_item_common_ring = 2131428161;
        public static final int ll_select = 2131429891;
        public static final int ll_select_notice = 2131427424;
        public static final int ll_select_notice_birthday = 2131428427;
        public static final int ll_select_notice_countdown = 2131428442;
        public static final int ll_select_notice_memorial = 2131428451;
        public static final int ll_select_reply = 2131427428;
        public static final int ll_select_reply_countdown = 2131428445;
        public static final int ll_select_reply_memorial = 2131428454;
        public static final int ll_select_time_birthday = 2131428424;
        public static final int ll_select_time_countdown = 2131428440;
        public static final int ll_select_time_memorial = 2131428449;
        public static final int ll_set_permission = 2131427450;
        public static final int ll_setting_repeat = 2131429529;
        public static final int ll_setting_stop_repeat = 2131429532;
        public static final int ll_setting_time = 2131427766;
        public static final int ll_sex = 2131429647;
        public static final int ll_share = 2131428795;
        public static final int ll_shieshen = 2131429693;
        public static final int ll_show_month = 2131428843;
        public static final int ll_show_progress = 2131428692;
        public static final int ll_show_record = 2131428752;
        public static final int ll_sina = 2131429599;
        public static final int ll_sizeSelect = 2131428405;
        public static final int ll_skip = 2131427794;
        public static final int ll_sms = 2131429609;
        public static final int ll_sms_life = 2131429600;
        public static final int ll_snooze = 2131428330;
        public static final int ll_start_end = 2131427416;
        public static final int ll_start_time = 2131427417;
        public static final int ll_submit_notice = 2131429344;
        public static final int ll_submit_time = 2131429296;
        public static final int ll_taishen = 2131429697;
        public static final int ll_taohua = 2131428930;
        public static final int ll_task = 2131430271;
        public static final int ll_text = 2131429541;
        public static final int ll_text_copy = 2131427825;
        public static final int ll_theme = 2131429878;
        public static final int ll_time = 2131428040;
        public static final int ll_time_daoji = 2131427848;
        public static final int ll_time_date = 2131428215;
        public static final int ll_time_jixiong = 2131429705;
        public static final int ll_time_records = 2131427412;
        public static final int ll_time_setting = 2131427843;
        public static final int ll_timechoise1 = 2131429282;
        public static final int ll_tips = 2131428298;
        public static final int ll_title = 2131427701;
        public static final int ll_today = 2131429154;
        public static final int ll_today_comment = 2131428939;
        public static final int ll_today_desc = 2131428936;
        public static final int ll_today_rank = 2131427786;
        public static final int ll_togglebutton_1 = 2131427381;
        public static final int ll_togglebutton_2 = 2131427384;
        public static final int ll_togglebutton_3 = 2131427387;
        public static final int ll_top = 2131429889;
        public static final int ll_top_ad = 2131428913;
        public static final int ll_top_post_container = 2131429055;
        public static final int ll_topic = 2131429882;
        public static final int ll_total_rank = 2131427787;
        public static final int ll_toupiao = 2131429892;
        public static final int ll_touxiang = 2131429639;
        public static final int ll_trade = 2131428770;
        public static final int ll_trend_tag = 2131428914;
        public static final int ll_two_content = 2131428103;
        public static final int ll_two_day = 2131429171;
        public static final int ll_type_time = 2131428011;
        public static final int ll_up_pictures = 2131429057;
        public static final int ll_user = 2131428041;
        public static final int ll_user1 = 2131429749;
        public static final int ll_user2 = 2131429754;
        public static final int ll_userName = 2131428590;
        public static final int ll_user_info = 2131428899;
        public static final int ll_verify = 2131429444;
        public static final int ll_vibration = 2131428469;
        public static final int ll_vote = 2131429887;
        public static final int ll_wb = 2131429034;
        public static final int ll_wealth_tag = 2131428922;
        public static final int ll_weather = 2131427980;
        public static final int ll_weather4x1_content = 2131430306;
        public static final int ll_weather4x1_five = 2131430327;
        public static final int ll_weather4x1_four = 2131430322;
        public static final int ll_weather4x1_one = 2131430307;
        public static final int ll_weather4x1_three = 2131430317;
        public static final int ll_weather4x1_two = 2131430312;
        public static final int ll_weatherWidgetClick = 2131429978;
        public static final int ll_weather_element = 2131429953;
        public static final int ll_weather_notice = 2131429524;
        public static final int ll_weather_status = 2131429994;
        public static final int ll_weather_temp_one = 2131429168;
        public static final int ll_weather_temp_two = 2131429176;
        public static final int ll_week = 2131429137;
        public static final int ll_weibo_share = 2131427856;
        public static final int ll_weixin_share = 2131427855;
        public static final int ll_widget_stop = 2131429980;
        public static final int ll_widgetdaoshuri_leftdays = 2131430050;
        public static final int ll_widgetnote2x2_img = 2131430251;
        public static final int ll_widgetnote2x2_main = 2131430246;
        public static final int ll_wish_desc = 2131430388;
        public static final int ll_wm_enterMainApp = 2131430239;
        public static final int ll_wm_todayTaskList = 2131430240;
        public static final int ll_wuxing = 2131429687;
        public static final int ll_wx_pyq = 2131429032;
        public static final int ll_wxpy = 2131429031;
        public static final int ll_xingxiu = 2131429703;
        public static final int ll_xiongshen = 2131429701;
        public static final int ll_yi = 2131429634;
        public static final int ll_yunshi = 2131429132;
        public static final int ll_zan = 2131429041;
        public static final int ll_zhishen = 2131429691;
        public static final int ll_zhishu = 2131429919;
        public static final int ll_zhishu1 = 2131429920;
        public static final int ll_zhishu2 = 2131429921;
        public static final int ll_zixun = 2131429948;
        public static final int load_bar = 2131430014;
        public static final int loading = 2131427598;
        public static final int loadingView = 2131427448;
        public static final int loadingView1 = 2131427368;
        public static final int loading_baidu = 2131427523;
        public static final int loading_qq = 2131427797;
        public static final int loading_renren = 2131427872;
        public static final int loading_sina = 2131427889;
        public static final int loading_view = 2131427971;
        public static final int lockHeight = 2131427341;
        public static final int lockWidth = 2131427342;
        public static final int login_0 = 2131429491;
        public static final int login_1 = 2131429493;
        public static final int login_2 = 2131429495;
        public static final int login_3 = 2131429497;
        public static final int login_4 = 2131429499;
        public static final int login_5 = 2131429501;
        public static final int lv = 2131427695;
        public static final int lv_alarm = 2131428496;
        public static final int lv_backUpData = 2131427521;
        public static final int lv_chose = 2131428219;
        public static final int lv_city = 2131427375;
        public static final int lv_comments = 2131427709;
        public static final int lv_content = 2131427946;
        public static final int lv_cycle = 2131429819;
        public static final int lv_daoshuriconf = 2131428238;
        public static final int lv_days_environment = 2131429782;
        public static final int lv_dream_second_tab = 2131428799;
        public static final int lv_hot = 2131427692;
        public static final int lv_hour_environment = 2131429790;
        public static final int lv_list = 2131428548;
        public static final int lv_loading_view = 2131427594;
        public static final int lv_main = 2131429796;
        public static final int lv_notice_all_list = 2131428527;
        public static final int lv_post = 2131427704;
        public static final int lv_record = 2131427955;
        public static final int lv_related = 2131428749;
        public static final int lv_reply = 2131427595;
        public static final int lv_result = 2131429739;
        public static final int lv_search = 2131428214;
        public static final int lv_searchAllData = 2131429610;
        public static final int lv_search_result = 2131427643;
        public static final int lv_widget_skin = 2131429859;
        public static final int lv_widgetnote2x2_list = 2131428250;
        public static final int main_backToday_Button01 = 2131428509;
        public static final int mav = 2131427771;
        public static final int mcBgView = 2131428857;
        public static final int mc_d = 2131428842;
        public static final int mc_save = 2131428852;
        public static final int mediaView = 2131429012;
        public static final int media_progress = 2131428809;
        public static final int menuList = 2131429851;
        public static final int mhvp = 2131427334;
        public static final int mhvp_header = 2131429266;
        public static final int mhvp_headerCustom = 2131429267;
        public static final int mhvp_pager = 2131429265;
        public static final int mhvp_rootView = 2131429264;
        public static final int monDate_tv = 2131429396;
        public static final int mon_iv = 2131429398;
        public static final int mon_iv1 = 2131429399;
        public static final int mon_lunarDate_tv = 2131429397;
        public static final int mon_tv = 2131429395;
        public static final int month = 2131428280;
        public static final int msg_red_point = 2131428546;
        public static final int multiStateButton = 2131429567;
        public static final int myFlowView = 2131428862;
        public static final int my_view = 2131428399;
        public static final int myflowview = 2131427945;
        public static final int myflowviewhorizontal1 = 2131428418;
        public static final int ncd_countdown = 2131429333;
        public static final int nightweather1 = 2131430366;
        public static final int nightweather2 = 2131430369;
        public static final int nightweather3 = 2131430372;
        public static final int nightweather4 = 2131430375;
        public static final int nightweather5 = 2131430378;
        public static final int nightweather6 = 2131430381;
        public static final int noSystemDataView = 2131429562;
        public static final int no_data_bg = 2131429734;
        public static final int nongli_tv = 2131429372;
        public static final int onDown = 2131427338;
        public static final int onLongPress = 2131427339;
        public static final int onMove = 2131427340;
        public static final int other_content_tv = 2131429375;
        public static final int pb_downloading = 2131430258;
        public static final int pb_loading = 2131428003;
        public static final int pb_searching = 2131428207;
        public static final int person = 2131429922;
        public static final int post_divider = 2131429832;
        public static final int prl = 2131427722;
        public static final int progress = 2131428691;
        public static final int progressBar = 2131427897;
        public static final int progressBar1 = 2131427619;
        public static final int progress_auo = 2131428737;
        public static final int progress_career = 2131428920;
        public static final int progress_kinship = 2131428741;
        public static final int progress_love = 2131428735;
        public static final int progress_pk = 2131429898;
        public static final int progress_pk_gray = 2131429897;
        public static final int progress_wealth = 2131428924;
        public static final int progress_wed = 2131428739;
        public static final int progressbar_notification = 2131429262;
        public static final int public_punch_view = 2131429271;
        public static final int pullDownFromTop = 2131427345;
        public static final int pullUpFromBottom = 2131427346;
        public static final int pull_to_refresh_layout = 2131427374;
        public static final int pull_to_refresh_text = 2131429470;
        public static final int pull_to_refresh_text_sub = 2131429471;
        public static final int qian = 2131427963;
        public static final int qian_time = 2131427965;
        public static final int radio0 = 2131428186;
        public static final int radio1 = 2131428187;
        public static final int radio2 = 2131428195;
        public static final int radio3 = 2131428196;
        public static final int radioButton_select = 2131428221;
        public static final int radioGroup1 = 2131428185;
        public static final int radioGroup2 = 2131428194;
        public static final int radio_group = 2131428406;
        public static final int rank_item0 = 2131429460;
        public static final int rank_item1 = 2131429461;
        public static final int rank_item2 = 2131429462;
        public static final int rank_item3 = 2131429463;
        public static final int rank_item4 = 2131429464;
        public static final int rank_item_me = 2131429459;
        public static final int ratingBar_zongheyunshi = 2131428972;
        public static final int rbt_fragment_chose_all = 2131428487;
        public static final int rbt_fragment_chose_friday = 2131428484;
        public static final int rbt_fragment_chose_monday = 2131428480;
        public static final int rbt_fragment_chose_saturday = 2131428485;
        public static final int rbt_fragment_chose_sunday = 2131428486;
        public static final int rbt_fragment_chose_thursday = 2131428483;
        public static final int rbt_fragment_chose_tuesday = 2131428481;
        public static final int rbt_fragment_chose_wednesday = 2131428482;
        public static final int rd_btn1 = 2131428407;
        public static final int rd_btn2 = 2131428408;
        public static final int rd_btn3 = 2131428409;
        public static final int rd_btn4 = 2131428410;
        public static final int rd_btn5 = 2131428411;
        public static final int recyclerView = 2131427589;
        public static final int red_point = 2131428814;
        public static final int red_point1 = 2131430277;
        public static final int red_point11 = 2131430276;
        public static final int red_point2 = 2131430281;
        public static final int red_point21 = 2131430280;
        public static final int red_point3 = 2131430285;
        public static final int red_point31 = 2131430284;
        public static final int red_point4 = 2131430289;
        public static final int red_point41 = 2131430288;
        public static final int red_point5 = 2131430293;
        public static final int red_point51 = 2131430292;
        public static final int red_point6 = 2131430297;
        public static final int red_point61 = 2131430296;
        public static final int red_point_faxian = 2131429255;
        public static final int red_point_zixun = 2131429260;
        public static final int refresh_rl = 2131428552;
        public static final int relativeLayout1 = 2131427893;
        public static final int relativeLayout2 = 2131428567;
        public static final int relativeLayout_bottom = 2131429236;
        public static final int relativeLayout_bottom_0 = 2131429239;
        public static final int relativeLayout_bottom_1 = 2131429245;
        public static final int relativeLayout_bottom_2 = 2131429251;
        public static final int relativeLayout_bottom_3 = 2131429256;
        public static final int relativeLayout_nav = 2131429546;
        public static final int relativeLayout_pic = 2131428355;
        public static final int relativeLayout_pullrefresh = 2131428506;
        public static final int relativeLayout_topbar = 2131428665;
        public static final int remind_scroll = 2131427452;
        public static final int reset_btn = 2131428585;
        public static final int resizeableScrollView = 2131427405;
        public static final int retry_btn = 2131430017;
        public static final int retry_layout = 2131430015;
        public static final int retry_title = 2131430016;
        public static final int ri_my_wishing = 2131428025;
        public static final int ri_wishing_desc = 2131430391;
        public static final int right_wheelView = 2131428721;
        public static final int rl_0 = 2131428085;
        public static final int rl_1 = 2131427756;
        public static final int rl_2 = 2131428090;
        public static final int rl_3 = 2131428093;
        public static final int rl_add = 2131428556;
        public static final int rl_add_comment = 2131427601;
        public static final int rl_all = 2131428802;
        public static final int rl_almanac = 2131427479;
        public static final int rl_almanac_info = 2131429680;
        public static final int rl_anim = 2131429469;
        public static final int rl_astro = 2131429847;
        public static final int rl_avatar = 2131429013;
        public static final int rl_back_calendar = 2131428513;
        public static final int rl_back_calendar_root = 2131428512;
        public static final int rl_beat_people = 2131427776;
        public static final int rl_bg = 2131429232;
        public static final int rl_bg_black70 = 2131429931;
        public static final int rl_birth_card = 2131427656;
        public static final int rl_bottom = 2131427599;
        public static final int rl_bottom_bg = 2131429238;
        public static final int rl_buttom = 2131428987;
        public static final int rl_button_bg = 2131429780;
        public static final int rl_center_zan_layout = 2131429026;
        public static final int rl_change_skin = 2131430042;
        public static final int rl_check_true = 2131429098;
        public static final int rl_circle = 2131429466;
        public static final int rl_circles = 2131429543;
        public static final int rl_city = 2131427979;
        public static final int rl_click = 2131428100;
        public static final int rl_click_trendView = 2131430343;
        public static final int rl_collect = 2131427812;
        public static final int rl_comment_input = 2131429010;
        public static final int rl_comment_num = 2131429039;
        public static final int rl_content = 2131428309;
        public static final int rl_cover = 2131427761;
        public static final int rl_date = 2131430263;
        public static final int rl_del = 2131428653;
        public static final int rl_desc = 2131428516;
        public static final int rl_detail = 2131429227;
        public static final int rl_details_picture = 2131427409;
        public static final int rl_detials_flight = 2131427830;
        public static final int rl_do = 2131427768;
        public static final int rl_editText_title = 2131427406;
        public static final int rl_edit_content = 2131427718;
        public static final int rl_empty = 2131427596;
        public static final int rl_empty_content = 2131427620;
        public static final int rl_example = 2131428901;
        public static final int rl_expand = 2131429884;
        public static final int rl_father = 2131427550;
        public static final int rl_feed_phone = 2131429124;
        public static final int rl_find_birth = 2131428436;
        public static final int rl_first = 2131427898;
        public static final int rl_focus = 2131429015;
        public static final int rl_friend = 2131427554;
        public static final int rl_full = 2131429871;
        public static final int rl_gender = 2131427862;
        public static final int rl_guide = 2131428519;
        public static final int rl_guide_add = 2131430394;
        public static final int rl_guide_praise = 2131430395;
        public static final int rl_half = 2131429868;
        public static final int rl_head = 2131428305;
        public static final int rl_head_no_data = 2131428884;
        public static final int rl_history = 2131427815;
        public static final int rl_icon_area = 2131430254;
        public static final int rl_image = 2131429324;
        public static final int rl_img = 2131429856;
        public static final int rl_img_bg = 2131429216;
        public static final int rl_indicator = 2131427578;
        public static final int rl_introduce = 2131429937;
        public static final int rl_ji = 2131427801;
        public static final int rl_jianbian_bgarea = 2131427859;
        public static final int rl_jump = 2131429785;
        public static final int rl_left_head = 2131428708;
        public static final int rl_left_icon = 2131427976;
        public static final int rl_life_list = 2131427710;
        public static final int rl_login = 2131428499;
        public static final int rl_main = 2131429201;
        public static final int rl_media = 2131429150;
        public static final int rl_mom = 2131427546;
        public static final int rl_more = 2131428830;
        public static final int rl_msg = 2131428544;
        public static final int rl_my_post = 2131429048;
        public static final int rl_my_rank = 2131427754;
        public static final int rl_mybook_bg = 2131428068;
        public static final int rl_nav = 2131427441;
        public static final int rl_nav_bar = 2131428067;
        public static final int rl_navbar = 2131427395;
        public static final int rl_navbar_bg = 2131428541;
        public static final int rl_no_data = 2131428816;
        public static final int rl_note2x2_root = 2131428240;
        public static final int rl_now_login = 2131429660;
        public static final int rl_null = 2131427931;
        public static final int rl_one_more = 2131427967;
        public static final int rl_one_more_ = 2131427966;
        public static final int rl_people = 2131429486;
        public static final int rl_play = 2131429222;
        public static final int rl_pull_refresh = 2131427703;
        public static final int rl_pwd = 2131429864;
        public static final int rl_record = 2131428077;
        public static final int rl_record_area = 2131427822;
        public static final int rl_records_time = 2131427411;
        public static final int rl_refresh_layout = 2131427712;
        public static final int rl_remind_role = 2131428431;
        public static final int rl_repeat = 2131427745;
        public static final int rl_repeat_no = 2131429538;
        public static final int rl_reply = 2131427714;
        public static final int rl_right_head = 2131428715;
        public static final int rl_right_icon = 2131427984;
        public static final int rl_root = 2131427377;
        public static final int rl_root2 = 2131427562;
        public static final int rl_root_2 = 2131427464;
        public static final int rl_root_nochange = 2131429004;
        public static final int rl_score = 2131428898;
        public static final int rl_search = 2131429826;
        public static final int rl_search_bg = 2131429778;
        public static final int rl_see_all = 2131429453;
        public static final int rl_see_detail = 2131428346;
        public static final int rl_seekbar = 2131430039;
        public static final int rl_self = 2131427542;
        public static final int rl_shadow = 2131427759;
        public static final int rl_share = 2131427930;
        public static final int rl_share_header = 2131428950;
        public static final int rl_share_qian = 2131427969;
        public static final int rl_show_voice = 2131429480;
        public static final int rl_skip = 2131429198;
        public static final int rl_sms = 2131427581;
        public static final int rl_sms_content = 2131427566;
        public static final int rl_splash = 2131429193;
        public static final int rl_status = 2131428026;
        public static final int rl_summary = 2131429880;
        public static final int rl_tb = 2131427725;
        public static final int rl_temp = 2131429991;
        public static final int rl_theme_ad = 2131428515;
        public static final int rl_tips = 2131429595;
        public static final int rl_title = 2131427486;
        public static final int rl_title_background = 2131427935;
        public static final int rl_topic = 2131429834;
        public static final int rl_user = 2131428897;
        public static final int rl_user_avatar = 2131428819;
        public static final int rl_user_name = 2131429862;
        public static final int rl_weather = 2131430267;
        public static final int rl_weather_share = 2131427936;
        public static final int rl_wechat = 2131427584;
        public static final int rl_widget1x1_bg = 2131430031;
        public static final int rl_widget_cam = 2131430290;
        public static final int rl_widget_fes = 2131430286;
        public static final int rl_widget_note = 2131430274;
        public static final int rl_widget_remind = 2131430278;
        public static final int rl_widget_search = 2131430294;
        public static final int rl_widget_todo = 2131430282;
        public static final int rl_widgetnote2x2_top = 2131428242;
        public static final int rl_widgetset_botom = 2131428241;
        public static final int rl_widgetset_center = 2131428248;
        public static final int rl_widgetset_top = 2131428225;
        public static final int rl_wind_shidu_tigan = 2131429158;
        public static final int rl_wish_level = 2131430387;
        public static final int rl_wish_praise_number = 2131428034;
        public static final int rl_wish_status_bg = 2131430385;
        public static final int rl_wish_status_bg_1 = 2131428032;
        public static final int rl_yi = 2131427798;
        public static final int rl_yunshi = 2131427482;
        public static final int rl_yunshi_trend = 2131428925;
        public static final int rl_yunshi_trend_career = 2131428958;
        public static final int rl_yunshi_trend_love = 2131428955;
        public static final int rl_yunshi_trend_wealth = 2131428963;
        public static final int root = 2131427693;
        public static final int rootView = 2131429076;
        public static final int rootView_selecttime = 2131428501;
        public static final int root_layout = 2131427697;
        public static final int root_view = 2131427394;
        public static final int root_view_2 = 2131427579;
        public static final int rv = 2131429908;
        public static final int rv_feed_type = 2131429795;
        public static final int rv_pollution = 2131429791;
        public static final int save_layout = 2131427467;
        public static final int sb_widgetset_seekBar = 2131430041;
        public static final int score_view = 2131428903;
        public static final int scrollView = 2131427488;
        public static final int scrollView1 = 2131427731;
        public static final int scrollView_info = 2131428049;
        public static final int scrollview = 2131427335;
        public static final int search_bar_view = 2131427894;
        public static final int seek = 2131430403;
        public static final int seekBar1 = 2131429320;
        public static final int selector_address = 2131430402;
        public static final int selector_contact = 2131430404;
        public static final int sl_detials = 2131427820;
        public static final int space_divider = 2131429001;
        public static final int square = 2131427343;
        public static final int start_end_arrow = 2131427420;
        public static final int start_gtime = 2131429736;
        public static final int start_ntime = 2131429735;
        public static final int status = 2131429569;
        public static final int stuDate_tv = 2131429426;
        public static final int stu_iv = 2131429428;
        public static final int stu_iv1 = 2131429429;
        public static final int stu_lunarDate_tv = 2131429427;
        public static final int stu_ly = 2131429424;
        public static final int stu_tv = 2131429425;
        public static final int sunDate_tv = 2131429432;
        public static final int sun_iv = 2131429434;
        public static final int sun_iv1 = 2131429435;
        public static final int sun_lunarDate_tv = 2131429433;
        public static final int sun_ly = 2131429430;
        public static final int sun_tv = 2131429431;
        public static final int sv_content = 2131427655;
        public static final int sv_dream = 2131428775;
        public static final int sync_data_red = 2131428820;
        public static final int sys_calendar_listView = 2131429561;
        public static final int sys_calendar_listView_llayout = 2131429556;
        public static final int task_ll_time = 2131429285;
        public static final int task_tv_time11 = 2131429289;
        public static final int task_tv_time21 = 2131429294;
        public static final int temper_day_tv = 2131429374;
        public static final int temper_iv0 = 2131429382;
        public static final int temper_iv1 = 2131429386;
        public static final int temper_iv2 = 2131429390;
        public static final int temper_iv3 = 2131429394;
        public static final int temper_tv = 2131429365;
        public static final int temperatureView1 = 2131429987;
        public static final int tet_tips = 2131429661;
        public static final int tex_hint = 2131427884;
        public static final int text = 2131428701;
        public static final int text0 = 2131429059;
        public static final int text1 = 2131429061;
        public static final int text2 = 2131429063;
        public static final int text3 = 2131429066;
        public static final int text4 = 2131429069;
        public static final int text5 = 2131429072;
        public static final int textView = 2131427616;
        public static final int textView1 = 2131427362;
        public static final int textView10 = 2131428301;
        public static final int textView11 = 2131427880;
        public static final int textView2 = 2131427874;
        public static final int textView3 = 2131428059;
        public static final int textView31 = 2131429558;
        public static final int textView4 = 2131428060;
        public static final int textView5 = 2131428191;
        public static final int textView6 = 2131428052;
        public static final int textView7 = 2131428055;
        public static final int textView8 = 2131430005;
        public static final int textView_0 = 2131429191;
        public static final int textView_1 = 2131429246;
        public static final int textView_2 = 2131429252;
        public static final int textView_3 = 2131429257;
        public static final int textView_allNormal = 2131428673;
        public static final int textView_astro_jiankangzhishu = 2131428134;
        public static final int textView_astro_yunshijiedu = 2131428148;
        public static final int textView_city = 2131429014;
        public static final int textView_click_1 = 2131430299;
        public static final int textView_click_2 = 2131430300;
        public static final int textView_click_3 = 2131430301;
        public static final int textView_click_4 = 2131430302;
        public static final int textView_click_5 = 2131430303;
        public static final int textView_contact_added_name = 2131428257;
        public static final int textView_contact_empty = 2131428671;
        /**
         * The textView_, text_, textview_ and tv_ prefixes are separate names with separate
         * values, so one prefix cannot stand in for another.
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
        public static final int textView_gongli = 2131428274;
        public static final int textView_gpsCity = 2131428210;
        public static final int textView_isbound_renren = 2131428171;
        public static final int textView_isbound_sina = 2131428167;
        public static final int textView_isbound_tencent = 2131428169;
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
        public static final int tueDate_tv = 2131429402;
        public static final int tue_iv = 2131429404;
        public static final int tue_iv1 = 2131429405;
        public static final int tue_lunarDate_tv = 2131429403;
        public static final int tue_ly = 2131429400;
        public static final int tue_tv = 2131429401;
        public static final int tv0 = 2131429775;
        public static final int tv1 = 2131429776;
        public static final int tv2 = 2131429777;
        public static final int tv3 = 2131429940;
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
        public static final int tv_advance_1 = 2131428848;
        public static final int tv_advance_2 = 2131428849;
        public static final int tv_advance_3 = 2131428850;
        public static final int tv_advance_4 = 2131428851;
        public static final int tv_alarmItem_time = 2131428081;
        public static final int tv_alarm_city = 2131429945;
        public static final int tv_alarm_desc = 2131429947;
        public static final int tv_alarm_distanceTimeTitle = 2131428490;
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
        public static final int tv_name0 = 2131428533;
        public static final int tv_name1 = 2131428536;
        public static final int tv_name2 = 2131428539;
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
        public static final int tv_title = 2131427350;
        public static final int tv_title_1 = 2131429145;
        public static final int tv_title_cycle = 2131428082;
        public static final int tv_tixing_tip = 2131428452;
        public static final int tv_to_calendar = 2131429914;
        public static final int tv_to_download = 2131430257;
        public static final int tv_to_use = 2131430256;
        public static final int tv_to_wish1 = 2131429760;
        public static final int tv_to_wish2 = 2131429762;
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
        public static final int tv_weather4x1_add = 2131430305;
        public static final int tv_weather4x1_five_icon = 2131430329;
        public static final int tv_weather4x1_five_temp = 2131430330;
        public static final int tv_weather4x1_five_time = 2131430328;
        public static final int tv_weather4x1_four_icon = 2131430324;
        public static final int tv_weather4x1_four_temp = 2131430325;
        public static final int tv_weather4x1_four_time = 2131430323;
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
        public static final int wv_fragmeng_day = 2131428268;
        public static final int wv_fragmeng_month = 2131428267;
        public static final int wv_fragmeng_year = 2131428266;
        public static final int wv_hour = 2131428318;
        public static final int wv_min = 2131428319;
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
         * here is item01 at 2131430409.
         */
        public static final int zoomsl_detials = 2131427819;
    }
}
