package cn.ralvitor.ecalendar.tools.wheel;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel 滚轮
	 * @param oldValue 原来的位置
	 * @param newValue 新的位置
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
