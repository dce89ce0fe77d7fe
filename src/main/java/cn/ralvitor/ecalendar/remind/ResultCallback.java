package cn.ralvitor.ecalendar.remind;

/**
 * Reports either one result or that nothing was found; callers here use the raw type.
 */
public interface ResultCallback<T> {
	void onResult(T res);
    void onEmpty();
}
