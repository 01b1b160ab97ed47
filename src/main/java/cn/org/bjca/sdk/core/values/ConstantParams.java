/*
 * Shared constants for SDK calls: page-type codes, numeric result codes, string result codes and
 * keys used to pass sign and authorization results.
 */
package cn.org.bjca.sdk.core.values;

/**
 * 功能描述: 常量描述信息
 * <p>
 */

public class ConstantParams {

    /**
     * Integer codes that pick a page type; the values run from 0 to 4.
     */
    public static final class UrlType {
        public static final int INDEX = 0;
        public static final int CERT_DOWN = 1;
        public static final int CERT_BACK = 2;
        public static final int STAMP_SET = 3;
        public static final int CERT_UPDATE = 4;
    }

    /**
     * Zero means success; the other codes are distinct numbers, most of them in the 1001–1006
     * range.
     */
    public static final int CALL_SUCCESS = 0;
    public static final int SIGN_NOT_CERT = 1001;//签名时未下载说明
    public static final int SIGN_NOT_STAMP = 1002;//未设置印章
    public static final int SIGN_NULL_PARAMS = 1003;//合同非法
    public static final int PERMISSION_REFUSE = 1004;//存储权限拒绝
    public static final int SIGN_STATE_CHECK_OK = 1005;//集团第一个批次认证OK
    public static final int BATCH_COUNT_ERROR = 1006;//合同个数超限


    /**
     * Because it comes from Integer.parseInt, this is filled in when the class loads and is not a
     * compile-time constant, so it cannot be used as a switch case label the way the other codes
     * can.
     */
    public static final int QR_ANALYZE_ERROR = Integer.parseInt("2002");// 二维码规则错误

    public static final int ACTIVITY_SIGN_DATA = 2010;

    public static final int ACTIVITY_QR_OAUTH = 2011;

    public static final int ACTIVITY_QR_SIGN = 2012;

    /**
     * REQUEST_RESULT_SUCCESS and SUCCESS both hold "0", so either constant matches the same
     * success result.
     */
    public static final String REQUEST_RESULT_SUCCESS = "0";

    public static final String SUCCESS = "0";
    public static final String FAILURE = "-1";

    public static final String KEY_SIGN_BACK = "signBack";

    public static final String KEY_OAUTH_RESULT = "oauthResult";

    public static final String KEY_OAUTH_BACK = "oauthBack";

}
