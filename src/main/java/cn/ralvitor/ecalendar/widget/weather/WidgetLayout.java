/*
 * Describes one layout variant: the image and text elements to draw, the output bitmap size, and
 * an anchor resolution used to score how well the variant fits a screen.
 */
package cn.ralvitor.ecalendar.widget.weather;

import java.util.ArrayList;

public class WidgetLayout {
	public ArrayList<TextItem> texts = new ArrayList<TextItem>();// 所有layout的文本信息
	public ArrayList<ImageItem> items = new ArrayList<ImageItem>();// 所有的图片项

	public String anchor = "";// 默认布局的手机屏幕分辨率x*y
	public String description = "";
	public int width = 0;
	public int height = 0;
	public String note = "";
	public String style = "";
	public String extraA = "";
	public String extraB = "";
	public int version = 0;

	/**
	 * 计算差异的逻辑为: 每个layout页有自己的锚点,要比较当前手机分辨率的差异(dx,dy) 找出窗口最接近的分辨率进行匹配,取差异最小的作为当前布局方案
	 * 
	 * @param x
	 *            手机横向分辨率
	 * @param y
	 *            手机纵向分辨率
	 * @return 分辨率差异
	 * 
	 * */
	public int matchDistance(int x, int y) {
		// 1000 is kept when the anchor is empty or not two integers joined by '*'. For anchor
		// 480*800 and screen 420*960, dx=-60 counts double as 120, giving 120+160=280.
		int dist = 1000;
		try {
			if (!anchor.equals("")) {
				String[] b = anchor.split("\\*");
				int dx = x - Integer.valueOf(b[0]);
				int dy = y - Integer.valueOf(b[1]);
				dist = (Math.abs(dx < 0 ? dx * 2 : dx) + Math.abs(dy));
			}
		} catch (Exception e) {

		}
		return dist;
	}
}
