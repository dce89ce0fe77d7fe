package cn.ralvitor.ecalendar.common.view.headerviewpager;

/**
 * 头部ViewPager里某一页可滚动的内容
 */
public interface InnerScroller {

	/**
	 * @return 内容已向上滚过的距离（像素）
	 */
	int getInnerScrollY();
}
