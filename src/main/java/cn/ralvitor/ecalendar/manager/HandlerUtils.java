package cn.ralvitor.ecalendar.manager;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler工具类
 */
public class HandlerUtils {

	public interface MessageListener {
		public void handlerMessage(Message msg);
	}

	/**
	 * A static Handler that holds its listener through a WeakReference,
	 * to prevent memory leaks
	 */
	public static class WeakHandler extends Handler {

		WeakReference<MessageListener> listenerRef;

		public WeakHandler(final MessageListener listener) {
			listenerRef = new WeakReference<MessageListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {

			if (listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().handlerMessage(msg);
			}
		}

	}
}
