package cn.ralvitor.ecalendar.tools.wheel;

/**
 * 连续整数的滚轮数据，例如 new NumericWheelAdapter(0, 59, "%02d")
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	/**
	 * @param minValue 最小值（第0项）
	 * @param maxValue 最大值（含）
	 * @param format 显示格式，null时直接显示数字
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
