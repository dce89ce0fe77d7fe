/*
 * Holds one int that callers can change in place, so the same value can be shared and updated by
 * reference.
 */
package cn.ralvitor.ecalendar.common.view.headerviewpager;

public final class MutableInt {

	private int value;

	public MutableInt(int value) {
		this.value = value;
	}

	public MutableInt() {
	}

	public final int getValue() {
		return value;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	/**
	 * Matches another MutableInt or an Integer holding the same value; any other object is equal
	 * only to itself, through Object.equals.
	 */
	@Override public boolean equals(Object obj) {
		boolean rs;
		if (this == obj) {
			rs = true;
		} else {
			if (obj instanceof MutableInt) {
				int other = ((MutableInt) obj).getValue();
				rs = value == other;
			} else if (obj instanceof Integer) {
				rs = value == (Integer) obj;
			} else {
				rs = super.equals(obj);
			}
		}
		return rs;
	}

	@Override public String toString() {
		return String.valueOf(value);
	}
}
