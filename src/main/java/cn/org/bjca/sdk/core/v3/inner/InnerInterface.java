/*
 * Internal entry points for batch and firm signing, automatic signing, grant confirmation, stamp
 * drawing, certificate download, update and PIN reset. Every call except setIsHideSignLoading
 * takes the calling Activity, a clientId and a YWXListener that receives the result.
 */
package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;

import cn.org.bjca.sdk.core.kit.YWXListener;

import java.util.List;

/**
 * Implemented by InnerSdkManager, which validates the arguments and runs SdkBase.init before
 * delegating each call.
 */
public interface InnerInterface {


    // 按厂商批量签名
    void signWithFirmId(Activity activity, String clientId, String firmId, List<String> signItems, YWXListener listener);

    // 批量签名
    void signForTeam(Activity activity, String clientId, List<String> signItems, YWXListener listener);

    // 开启自动签章
    void signForSignAuto(Activity activity, String clientId, String firmId, final String userId, YWXListener listener);

    // 停止自动签章
    void stopSignAuto(Activity activity, String clientId, String firmId, final String userId, YWXListener listener);

    // 确认用章授权
    void sureGrantSign(Activity activity, String clientId, String firmId, String teamId, int grantTimes,
                       YWXListener listener);

    // 印章制作
    void drawStamp(Activity activity, String clientId, String firmId, YWXListener listener);

    // 设置签章时是否隐藏加载提示
    void setIsHideSignLoading(boolean isHideLoading);

    // 下载证书
    void certDown(Activity activity, String clientId, String phone, String firmId, YWXListener listener);

    // 更新本地证书
    void certUpdate(Activity activity, String clientId, String firmId, YWXListener listener);

    // 重置PIN码
    void certResetPin(Activity activity, String clientId, String firmId, YWXListener listener);

}
