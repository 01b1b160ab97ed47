package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.account.AccountService;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.LogUpload;

import java.util.List;

/**
 * Static entry points. Every operation except clearing, state queries, savePinClear and
 * quitSelfSign first checks the haveCert flag and, when it is unset, reports 1001 to the listener
 * and stops.
 */
public class CertFacade {

	public static boolean hasCert() {
		return CertPrefs.getBoolean("haveCert");
	}

	/**
	 * 展示证书详情
	 * 
	 * @param c
	 * @param clientId
	 * @param firmId
	 * @param listener
	 */
	public static void showCertUi(Activity c, String clientId,String firmId, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		// A new CertManage per call; its constructor makes it the dispatcher's current handler
		// target.
		new CertManage(c, listener).showCertActivity(clientId,firmId);
	}

	/**
	 * 证书更新
	 * 
	 * @param c
	 * @param clientId
	 * @param firmId
	 * @param listener
	 */
	public static void updateCert(Context c, String clientId,String firmId, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		// The constructor binds a handler and certUpdate binds another with the same listener; the
		// second replaces the first in CallbackDispatcher.
		new CertManage(c, listener).certUpdate(c, clientId, firmId, listener);
	}

	/**
	 * 重置PIN
	 * 
	 * 
	 * @param c
	 * @param clientId
	 * @param firmId
	 * @param listener
	 */
	public static void resetPin(Context c, String clientId,String firmId, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		new CertManage(c, listener).certResetPin(c, clientId, firmId, listener);
	}

	/**
	 * 为list条数据签名
	 * 
	 * @param c
	 *            上下文
	 * @param clientId
	 * @param firmId
	 * @param oldHash
	 * @param listener
	 *            结果回调
	 *
	 */
	public static void signWithList(Context c, String clientId, String firmId, List<String> oldHash, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		new SignFlow().startSign(c, clientId, firmId, oldHash, listener);
	}

	/**
	 * 通过activity页面为list条数据签名
	 * 
	 * @param c
	 *            当前UI页面
	 * @param clientId
	 * @param oldHash
	 * @param listener
	 *            结果回调
	 */
	public static void signByActivity(Activity c, String clientId, List<String> oldHash, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		new SignFlow().startSignByIds(c, clientId, oldHash, listener);
	}

	/**
	 * 通过activity页面签名
	 * 
	 * @param c
	 *            当前UI页面
	 * @param clientId
	 * @param firmId
	 * @param sysTag
	 * @param listener
	 *            结果回调
	 */
	public static void signByActivityPair(Activity c, String clientId, String firmId, String sysTag,
			YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		new SignFlow().startSysTagSign(c, clientId, firmId, sysTag, listener);
	}

	/**
	 * 通过activity页面签名
	 * 
	 * @param c
	 * @param clientId
	 * @param uuid
	 * @param grantOpenId
	 * @param grantUserName
	 * @param listener
	 */
	public static void signByActivityFull(Activity c, String clientId, String uuid, String grantOpenId, String grantUserName,
			YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		new SignFlow().startOAuthSign(c, clientId, uuid, grantOpenId, grantUserName, listener);
	}

	/**
	 * 扫描二维码后的处理
	 * 
	 * @param mActivity
	 * @param clientId
	 * @param signProcessId
	 * @param uuid
	 * @param grant
	 * @param listener
	 */

	public static void scanQrOauth(Activity mActivity, String clientId, String signProcessId, String uuid, boolean grant, YWXListener listener) {
		// Logged before the certificate check, so scans are recorded even without a certificate.
		LogUpload.uploadForJXET("扫描二维码::扫码oauth10：" + clientId);
		if (!checkCertExists(mActivity, listener)) {
			return;
		}
		new SignFlow().startOAuthSignWithGrant(mActivity, clientId,  uuid,grant, listener);
	}

	public static String clearAllCert(Context c) {
		// StampStore is given the context before its stamp is cleared; the returned openId is ""
		// when no certificate existed.
		StampStore.getInstance().init(c);
		StampStore.getInstance().clearStamp();
		return CertManage.clearCert(c);
	}

	/**
	 * 是否有证书
	 * 
	 * @param c
	 * @return
	 */
	public static boolean hasCertCheck(Context c) {
		return hasCert();
	}

	/**
	 * 设置保存PIN有效期
	 * 
	 * @param c
	 * @param pin
	 *            当前PIN
	 * @param keepDays
	 *            保存时长 1天~60天的整数
	 * @param listener
	 */
	public static void setPinKeepDay(Context c, String pin, int keepDays, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		// Inclusive range 1 to 60: 0 or 61 gives 1008 and PinSignHelper is not called. Only here
		// is a null listener tolerated.
		if (keepDays < 1 || keepDays > 60) {
			if (listener != null) {
				listener.callback(new ResultBean(ErrorCode.PIN_KEEP_DAY_ERROR, ErrorHint.PIN_KEEP_DAY_ERROR).toJson());
			}
			return;
		}
		PinSignHelper.startSignWithPin(c, pin, keepDays, listener);
	}

	/**
	 * 是否已经保存PIN
	 * 
	 * @return true 表示有保存
	 */
	public static boolean isFingerEnabled() {
		// Reports the kept-PIN state, not the fingerprint state.
		return PinSignHelper.isPinKept();
	}

	/**
	 * 设置指纹状态
	 * 
	 * @param c
	 * @param state
	 *            指纹签名状态
	 * @param listener
	 */
	public static void setFingerState(Context c, FingerSignState state, YWXListener listener) {
		if (!checkCertExists(c, listener)) {
			return;
		}
		PinSignHelper.switchFingerprintSign(c, state, listener);
	}

	/**
	 * 获取指纹状态
	 * 
	 * @param c
	 * @return
	 */
	public static FingerSignState getFingerState(Context c) {
		// Without a certificate the state is off and PinSignHelper is not asked.
		FingerSignState state = FingerSignState.off;
		if (hasCertCheck(c)) {
			state = PinSignHelper.currentFingerSignState();
		}
		return state;
	}

	/**
	 * 退出自主签名
	 * 
	 * @param c
	 * @param appId
	 * @param clientId
	 * @param listener
	 * @param sysTag
	 */
	public static void quitSelfSign(Activity c, String appId, String clientId, YWXListener listener,String sysTag) {
		AccountService.logout(c, appId, clientId, listener,sysTag);
	}

	/**
	 * 清空PIN码的保存
	 * 
	 * @param c
	 */
	public static void savePinClear(Context c) {
		// The two keys are removed even when no certificate exists.
		if (hasCertCheck(c)) {
			PinSignHelper.clearPin(c);
		}
		CertPrefs.removeKey("savePin");
		CertPrefs.removeKey("savePinSafe");
	}

	/**
	 * 证书不存在的回调
	 *
	 * @param listener
	 */
	private static void reportNoCert(YWXListener listener) {
		listener.callback(new ResultBean(ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS).toJson());
	}

	/**
	 * 检查证书是否存在，不存在时回调
	 *
	 * @param c
	 * @param listener
	 * @return
	 */
	private static boolean checkCertExists(Context c, YWXListener listener) {
		// On false the listener has already been told and the caller must return.
		if (!hasCertCheck(c)) {
			reportNoCert(listener);
			return false;
		}
		return true;
	}

}
