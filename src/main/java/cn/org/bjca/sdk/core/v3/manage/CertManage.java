/*
 * Runs certificate actions for one caller. certDown starts CertDownActivity at once. The detail,
 * update and reset actions first record certAction and the request fields, then query the server
 * through FirmQuery, passing a CertHandler. That handler is also registered as the
 * CallbackDispatcher target, so it receives both server replies (8003, 8004) and string results
 * (8001). Server replies are routed by certAction to the detail, update or reset step, and that
 * step either opens an activity or calls the listener. The fields written before the query are
 * read later when the reply arrives, so they must be set before the query is sent.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.CertBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DeviceUtil;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.v3.activity.CertActivity;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;

/**
 * 证书管理类
 */

public final class CertManage {

	/**
	 * 处理回调消息的Handler
	 */
	private CertHandler handler;

	/**
	 * The value -1 matches no case in dispatchResult, so a reply that arrives before an action is
	 * chosen produces no callback. The value 10 never reaches dispatchResult, because certDown
	 * launches the activity directly.
	 */
	private int certAction = -1;// 证书操作：2展示证书 10下载证书 11重置PIN码 12证书更新
	private Context context;// 上下文
	private String clientId;// 客户标识
	private String firmId;// 接口标识
	/**
	 * For update and reset this comes from the server DataBean. For certDown it comes from the
	 * caller.
	 */
	private String phone;// 手机号,更新或重置PIN时会传递
	private YWXListener listener;// 回调监听

	public static boolean existsCert() {
		return CertPrefs.getBoolean("haveCert");
	}

	/**
	 * Each call replaces the handler that CallbackDispatcher posts to. Only the most recently
	 * bound CertManage receives later 8001 results.
	 */
	private void bindHandler(YWXListener listener) {
		handler = new CertHandler(this, listener);
		CallbackDispatcher.setHandler(handler);
	}

	/**
	 * Binds no handler. certUpdate and certResetPin bind their own, and certDown needs none.
	 */
	public CertManage(Context context) {
		this.context = context;
	}

	public CertManage(Context context, YWXListener listener) {
		this(context);
		this.listener = listener;
		bindHandler(listener);
	}

	public static String clearCert(Context cx) {
		if (!existsCert())
			return "";
		// The openId is read before clearAll so the caller still gets it after the store is wiped.
		// When no certificate is recorded, the result is an empty string.
		String openId = UserInfoHolder.getOpenId();
		CertPrefs.clearAll();
		DeviceUtil.clearDeviceId();
		return openId;
	}

	/**
	 * Reads the fields as they are at the moment of the call. certDownType carries certAction, so
	 * the activity can tell download (10), reset (11) and update (12) apart.
	 */
	private void launchCertDown() {
		Intent intent = new Intent(context, CertDownActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("certDownType", certAction);
		intent.putExtra("clientId", clientId);
		intent.putExtra("firmId", firmId);
		context.startActivity(intent);
	}

	private void handleUpdate(NetBean bean) {
		if (!bean.check()) {
			listener.callback(bean.toJson());
			return;
		}
		DataBean dataBean = bean.getDataBean();
		if (!canUpdateCert(dataBean)) {
			// Rewrites the server bean so the caller gets CERT_UPDATE_TIME_NOT_ALLOW with no
			// certificate data, instead of the successful reply.
			bean.setData(null);
			bean.setStatus(ErrorCode.CERT_UPDATE_TIME_NOT_ALLOW);
			bean.setMessage("证书还未到可更新时间");
			listener.callback(bean.toJson());
		} else {
			this.phone = dataBean.getPhone();
			launchCertDown();
		}
	}

	private void handleReset(NetBean bean) {
		if (!bean.check()) {
			listener.callback(bean.toJson());
			return;
		}
		this.phone = bean.getDataBean().getPhone();
		launchCertDown();
	}

	private boolean canUpdateCert(DataBean dataBean) {
		return dataBean.isEnableCertUpdate();
	}

	/**
	 * 处理网络查询结果，解析信息，并回调
	 *
	 * @param bean
	 */
	private void dispatchResult(NetBean bean) {
		// Both 8003 and 8004 arrive here. Any other certAction falls through without calling the
		// listener.
		switch (this.certAction) {
		case 12:
			handleUpdate(bean);
			break;
		case 11:
			handleReset(bean);
			break;
		case 2:
			showCertDetail(bean);
			break;
		}
	}

	private void showCertDetail(NetBean bean) {
		// Starts from the server's status and message, so a failed query reports them unchanged.
		// Only a passing check overrides them with SUCCESS.
		ResultBean updateBean = new ResultBean(bean.getStatus(), bean.getMessage());
		if (bean.check()) {
			Intent intent = new Intent(context, CertActivity.class);
			CertBean certBean = new CertBean(bean.getDataBean());
			intent.putExtra(CertBean.class.getName(), certBean);
			context.startActivity(intent);
			updateBean.setStatus(ErrorCode.SUCCESS);
			updateBean.setMessage("获取证书详情成功，正在跳转证书页面");
		}
		listener.callback(updateBean.toJson());
		// Drops queued messages but keeps the manager attached, unlike notifyResult, so messages
		// posted later still reach this instance.
		this.handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 回调结果并释放Handler
	 *
	 * @param json
	 */
	private void notifyResult(String json) {
		if (listener != null)
			listener.callback(json);
		// Detaching the manager makes this handler ignore every later message, apart from closing
		// the loading dialog.
		this.handler.clearManager();
	}

	public void certDown(String clientId,String phone,String firmId){
		this.clientId = clientId;
		this.firmId = firmId;
		this.phone = phone;
		certAction = 10;
		launchCertDown();
	}

	/**
	 * 展示证书UI
	 */
	public void showCertActivity(String clientId,String firmId) {
		// Uses the handler bound in the constructor. The loading dialog is closed by CertHandler
		// on the next message of any kind.
		certAction = 2;
		DialogUtils.showLoading(context);
		FirmQuery.queryUser(clientId,firmId, handler);
	}

	/**
	 * 证书更新
	 *
	 * @param c
	 *                   上下文
	 * @param clientId
	 * @param firmId
	 * @param listener
	 */
	public void certUpdate(Context c, String clientId, String firmId, YWXListener listener) {
		// These fields are read again when the asynchronous reply reaches handleUpdate and
		// launchCertDown, so they are set before queryFirm.
		certAction = 12;
		this.context = c;
		this.clientId = clientId;
		this.firmId = firmId;
		this.listener = listener;
		bindHandler(listener);
		FirmQuery.queryFirm(this.firmId, handler);
	}

	/**
	 * 重置PIN码
	 *
	 * @param c
	 *                   上下文
	 * @param clientId
	 * @param firmId
	 * @param listener
	 */
	public void certResetPin(Context c, String clientId, String firmId, YWXListener listener) {
		certAction = 11;
		this.context = c;
		this.clientId = clientId;
		this.firmId = firmId;
		this.listener = listener;
		bindHandler(listener);
		FirmQuery.queryFirm(this.firmId, handler);
	}

	/**
	 * 处理回调消息的Handler, clearManager后不再处理消息
	 *
	 */
	static class CertHandler extends Handler {
		private CertManage manager;

		CertHandler(CertManage manager, YWXListener listener) {
			this.manager = manager;
		}

		private void clearManager() {
			manager = null;
		}

		@Override
		public void handleMessage(Message msg) {
			// This runs before the null check, so a detached handler still closes the dialog.
			DialogUtils.closeLoading();
			if (manager == null) {
				return;
			}
			switch (msg.what) {
			case 8001:
				// A null obj becomes the text "null" here rather than being skipped.
				String result = String.valueOf(msg.obj);
				manager.notifyResult(result);
				break;
			case 8003:
			case 8004:
				manager.dispatchResult((NetBean) msg.obj);
				break;
			default:
				break;
			}
		}
	}

}
