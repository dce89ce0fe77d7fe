package cn.ralvitor.ecalendar.tools.wheel;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

	/**
	 * @return 项数
	 */
	int getItemsCount();

	/**
	 * @param index 位置
	 * @return 该项显示的文字，越界时为null
	 */
	String getItem(int index);
}
