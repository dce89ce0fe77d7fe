/*
 * Fluent toast contract: setters return a ToastApi so calls chain before show.
 */
package cn.ralvitor.ecalendar.toast;

public interface ToastApi {

    ToastApi setGravity(int gravity, int xOffset, int yOffset);

    ToastApi setDuration(long duration);

    ToastApi setText(String msg);

    void show();
}
