package cn.ralvitor.ecalendar.tools.wheel;

/**
 * 数组的滚轮数据
 *
 * @param <T> 项的类型，显示其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}
}
