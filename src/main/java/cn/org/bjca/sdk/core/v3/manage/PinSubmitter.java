/*
 * Runs one PIN confirmation. startPinFlow checks the certificate flag, stores the request fields
 * and a PinHandler, and passes that handler to PinSignHelper.startSignFlow. The PIN screen replies
 * through the handler: 8101 carries the entered PIN, which submitPin posts with firmId, timeOut
 * and grantedUserId to the grant-sure URL. The network reply returns as 8301, and 8102 or 8103
 * mean the user cancelled. Each of these three ends in finishWith, which calls the listener once
 * and detaches the handler so later messages are ignored.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * pin码提交处理
 *
 */

public final class PinSubmitter {

	/**
	 * Held weakly and used only to show the loading dialog while the request runs.
	 */
	private WeakReference<Activity> activityRef;
	private int timeOut;
	private String firmId, grantedUserId;
	private YWXListener listener;
	private PinHandler handler;

	/**
	 * 提交PIN到服务器
	 *
	 * @param pin
	 */
	private void submitPin(String pin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The PIN is encrypted by PinSignHelper before it enters the request, so the entered text
		// itself is not put in the parameters.
		params.put("pin", PinSignHelper.encryptPin(pin));
		params.put("firmId", firmId);
		params.put("timeOut", timeOut);
		params.put("grantedUserId", grantedUserId);
		String url = ApiUrls.getInstance().getGrantSureUrl();
		DialogUtils.showLoading(activityRef.get());
		NetManage.post(url, params, new INet() {
			@Override
			public void callback(NetBean obj) {
				DialogUtils.closeLoading();
				// The reply is posted through the handler rather than handled here, so the
				// listener runs on the handler's thread.
				Message msg = handler.obtainMessage();
				msg.what = 8301;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 回调
	 *
	 * @param netBean
	 */
	private void handleNetBean(NetBean netBean) {
		finishWith(netBean.toJson());
	}

	/**
	 * Order matters: the listener is called first, then queued messages are dropped, then the
	 * owner is cleared so any message still arriving is ignored.
	 */
	private void finishWith(String json) {
		listener.callback(json);
		handler.removeCallbacksAndMessages(null);
		handler.clearOwner();
	}

	/**
	 *
	 * @param context
	 * @param clientId
	 * @param firmId
	 *            机构信息
	 * @param grantedUserId
	 *            授权用户标识
	 * @param timeOut
	 *            有效期
	 * @param listener
	 *            处理结果的回调
	 */
	public void startPinFlow(Activity context, final String clientId, final String firmId, final String grantedUserId,
			int timeOut, YWXListener listener) {
		// Without a certificate no handler is created and the PIN screen is never started.
		if(!CertFacade.hasCert()) {
			listener.callback(new NetBean(ErrorCode.CERT_NOT_SERVER,ErrorHint.CERT_NOT_EXISTS).toJson());
			return;
		}
		if(!CertFacade.hasCert()){
			listener.callback(new NetBean(ErrorCode.CERT_NOT_SERVER,ErrorHint.CERT_NOT_SERVER).toJson());
			return;
		}
		// The handler and fields must be ready before the flow starts, because the PIN screen's
		// messages read them.
		this.handler = new PinHandler(this);
		this.activityRef = new WeakReference<Activity>(context);
		this.listener = listener;
		this.firmId = firmId;
		this.timeOut = timeOut;
		this.grantedUserId = grantedUserId;
		PinSignHelper.startSignFlow(context, handler);

	}

	/**
	 * 防止内存泄露的Handler
	 *
	 */
	static class PinHandler extends Handler {

		private PinSubmitter owner;

		PinHandler(PinSubmitter owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			if (owner == null) {
				return;
			}
			switch (msg.what) {
			case 8301: // 发起网络请求的回调
				owner.handleNetBean((NetBean) msg.obj);
				break;
			case 8101:// 提交PIN码
				// A null PIN is ignored and the flow stays open waiting for another message.
				if (msg.obj != null) {
					String pin = String.valueOf(msg.obj);
					owner.submitPin(pin);
				}
				break;
			// Both codes are reported to the listener as a user cancel.
			case 8102:
			case 8103:
				NetBean cancelBean = new NetBean(ErrorCode.CANCEL, ErrorHint.USER_CANCEL);
				owner.handleNetBean(cancelBean);
				break;
			}
		}

		public void clearOwner() {
			owner = null;
		}
	}

}
