/*
 * Holds the Chinese message texts shown to users, most named after the matching ErrorCode constant
 * so a code and its message share a name, such as PARAMS_NULL. Only four are final. The rest are
 * static but not final, so code may replace a message at runtime and every later reader sees the
 * new text.
 */
package cn.org.bjca.sdk.core.inner.values;

/**
 * SIGN_BATCH_LIMIT_NUMBER holds a %s placeholder that String.format fills with the batch limit; a
 * limit of 50 puts 50 in its place. PIN_KEEP_DAY_ERROR gives the allowed range as 1 to 60 days
 * inclusive.
 */
public final class ErrorHint {

    /**
     * 未设置印章
     */
    public static final String SIGN_NOT_STAMP = "未设置签章";


    /**
     * 指纹签名：已经开启
     */
    public static final String FINGER_SIGN_STATE_ON = "指纹签名已经开启，请勿重复操作";
    /**
     *指纹签名：已经关闭
     */
    public static final String FINGER_SIGN_STATE_OFF = "指纹签名已经关闭，请勿重复操作";
    /**
     * 指纹不支持
     */
    public static final String FINGER_SIGN_DISABLE = "此设备不支持指纹";
    /**
     * 本地证书不存在
     */
    public static String CERT_NOT_EXISTS = "不存在本地证书，请先下载证书";
    /**
     *免密天数范围
     */
    public static String PIN_KEEP_DAY_ERROR= "免密开启时间范围为1-60天（包含1和60）";
    /**
     * 传入参数为空
     */
    public static String PARAMS_NULL= "参数不能为空";
    /**
     * 传入的clientId为空
     */
    public static String CLIENT_ID_NULL= "参数clientId不能为空";
    /**
     * 操作成功
     */
    public static String SUCCESS = "操作成功";

    /**
     * 证书更新时间限制
     */
    public static String CERT_UPDATE_TIME_NOT_ALLOW = "证书还未到可更新时间";

    /**
     * 二维码模板格式错误
     */
    public static String QRCODE_TEMPLET = "二维码模板设置错误";

    /**
     * 传入的二维码业务无法处理
     */
    public static String QRCODE_FORMAT = "当前二维码业务医网信无法处理，请检查后重试";


    /**
     * 二维码验签失败
     */
    public static String QRCODE_SIGN = "二维码签名验证失败";




    /**
     * 批量签名的最大数量
     */
    public static String SIGN_BATCH_LIMIT_NUMBER = "批量签名数量过大，请不多于%s条";

    /**
     * 网络加载中
     */
    public static String USER_NETWORK_LOAD = "正在加载中...";

    /**
     * 网络加载失败
     */
    public static String NETWORK_ERROR = "网络加载失败！";


    /**
     * 操作取消
     */
    public static String USER_CANCEL = "操作取消";

    /**
     * OAUTH授权登录失败
     */
    public static String OAUTH_FAILURE = "OAuth认证失败！";


    /**
     * OAUTH签名失败
     */
    public static String OAUTH_SIGN_FAILURE = "OAuth签名失败！";


    /**
     * 内部异常
     */
    public static String ERROR_INNER = "内部异常";

    /**
     * 无权限
     */
    public static String PERMISSION_REFUSE = "缺少程序运行必要的权限";

    /**
     * 手机号错误
     */
    public static String PHONE_ERROR = "手机号格式不正确";

    /**
     * 重置密码成功
     */
    public static String PIN_RESET_SUCCESS = "重置密码成功";
    /**
     * 用户证书暂不支持此业务
     */
    public static String CERT_NOT_SERVER = "用户证书暂不支持此业务";
    /**
     *当前用户和其他用户不同
     */
    public static String USER_DIFFERENT = "您不能操作其他用户的数据";


}
