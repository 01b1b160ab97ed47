/*
 * Holds one static Handler and posts each result string to it as message 8001. The handler set
 * most recently receives every result, and nothing is sent while none is set.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.os.Handler;
import android.os.Message;

/**
 * 回调分发
 */

public class CallbackDispatcher {

	private static Handler handler;

	public CallbackDispatcher() {
	}

	/**
	 * 设置handler
	 *
	 * @param h
	 */
	public static Handler setHandler(Handler h) {
		handler = h;
		return handler;
	}

	/**
	 * 分发回调结果
	 *
	 * @param result
	 */
	public static void sendCallback(String result) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 8001;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

}
