package cn.ralvitor.ecalendar.tools.astro.wishing;

/**
 * Posted on the event bus when a wish is added or changed, or the garden should reload.
 */
public class WishEvent {
	public static final int TYPE_ADD = 1;
	public static final int TYPE_REFRESH = 2;
	public static final int TYPE_UPDATE = 3;

	public int type;
	public Wish wish;

	public WishEvent(int type, Wish wish) {
		this.type = type;
		this.wish = wish;
	}
}
