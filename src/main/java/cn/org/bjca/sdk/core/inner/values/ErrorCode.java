/*
 * Holds the SDK's result codes as public String constants: plain numeric codes for local results,
 * and codes of the form three digits, an x and three digits for server and module errors.
 * getErrorCode folds a few raw codes, including two SignetCode values, into these constants.
 * getErrorCodeList reads every public String constant by reflection into one cached list.
 */
package cn.org.bjca.sdk.core.inner.values;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ErrorCode implements Serializable {

    /**
     * RA操作成功
     */
    public static final String SUCCESS = "0";
    /**
     * 操作取消
     */
    public static final String CANCEL = "3000";

    /**
     * 网络错误
     */
    public static final String ERROR_NET = "2001";


    /**
     * 二维码核验失败
     */
    public static final String QR_VERIFY_ERROR = "2002";


    /**
     * 二维码日志授权失败
     */
    public static final String QR_VERIFY_GRANT_ERROR = "2003";


    /**
     * 本地证书不存在
     */
    public static final String CERT_NOT_EXISTS_LOCAL = "1001";

    /**
     * 未设置印章
     */
    public static final String SIGN_NOT_STAMP = "1002";

    /**
     * 参数为空
     */
    public static final String PARAMS_NULL = "1003";
    /**
     * 无权限
     */
    public static final String PERMISSION_REFUSE = "1004";

    /**
     * 手机号错误
     */
    public static final String PHONE_ERROR = "1009";

    /**
     * 批量签名的数量超出限制
     */
    public static final String BATCH_COUNT_ERROR = "1006";

    /**
     * 当前证书不允许更新
     */
    public static final String CERT_UPDATE_TIME_NOT_ALLOW = "1007";
    /**
     * 免密天数超出范围
     */
    public static final String PIN_KEEP_DAY_ERROR = "1008";

    /**
     * 指纹签名：已经开启
     */
    public static final String FINGER_SIGN_STATE_ON = "1011";

    /**
     *指纹签名：已经关闭
     */
    public static final String FINGER_SIGN_STATE_OFF = "1012";

    /**
     *重置密码成功
     */
    public static final String PIN_RESET_SUCCESS = "1013";

    /**
     *证书当前不支持此业务
     */
    public static final String CERT_NOT_SERVER = "1014";

    /**
     *当前用户和其他用户不同
     */
    public static final String USER_DIFFERENT = "1015";


    //以下码前面3位为：加密卡||私钥||ESS接口||NetFrame接口||Push接口||XXCore模块||Engine模块||TSS服务
    /**
     * 服务器内部异常
     */
    public static final String ERROR_INNER = "007x001";
    /**
     * 当前用户不在此客户端内
     */
    public static final String USER_NOT_IN_CLIENT = "002x065";
    /**
     * 数据不存在
     */
    public static final String DATA_NOT_EXISTS = "003x081";
    /**
     * 数据状态错误
     */
    public static final String DATA_STATE_ERROR = "003x070";
    /**
     * 数据不是自己的
     */
    public static final String DATA_NOT_SELF = "003x072";
    /**
     * 证书不存在
     */
    public static final String CERT_NOT_EXISTS = "004x007";
    /**
     * 证书错误
     */
    public static final String CERT_ERROR = "004x001";

    /**
     * Alternate certificate-error code, which getErrorCode reports as CERT_ERROR.
     */
    public static final String CERT_ERROR_BAC = "004x021";

    public static final String CERT_BE_OTHER = "002x039";
    /**
     * 证书被暂停
     */
    public static final String CERT_BE_STOP = "004x009";
    /**
     * 证书被吊销
     */
    public static final String CERT_BE_CANCEL = "002x033";

    /**
     * 备用服务器个数不足
     */
    public static final String CLIENT_CERT_SERVER_NOT_ENOUGH = "002x064";

    /**
     * 证书不可用
     */
    public static final String CERT_INVALID = "004x030";

    /**
     * 印章授权已满
     */
    public static final String SERVER_OUT_NUMBER = "005x017";


    /**
     * Normalises a code before it is reported. CERT_ERROR_BAC becomes CERT_ERROR,
     * SignetCode.CANCEL ("0x11000001") becomes "3000" and SignetCode.SUCCESS becomes "0". Any
     * other value comes back unchanged, null included, because TextUtils.equals treats null as
     * unequal to a non-null string.
     */
    public static String getErrorCode(String code){
        if(TextUtils.equals(code,CERT_ERROR_BAC)){
            return CERT_ERROR;
        }else if(TextUtils.equals(code,SignetCode.CANCEL)){
            return ErrorCode.CANCEL;
        }else if(TextUtils.equals(code,SignetCode.SUCCESS)){
            return ErrorCode.SUCCESS;
        }
        return code;
    }



    /**
     * Cache filled by getErrorCodeList; it stays null until the first call.
     */
    protected static List<String> mErrorCodeList;

    /**
     * Synchronized so two first callers cannot both build the list. getFields returns only public
     * fields, so the protected mErrorCodeList is not read. Values are added in whatever order
     * getFields yields, which reflection does not fix, and later calls return the same list
     * instance.
     */
    protected static synchronized List getErrorCodeList() {
        if (mErrorCodeList == null) {
            mErrorCodeList = new ArrayList<>();
            Field[] fields = ErrorCode.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                try {
                    // For a static field the object argument is ignored, so passing the Class
                    // object still reads the constant.
                    Object typeValue = field.get(ErrorCode.class);
                    // Non-String public fields would be skipped; at present every public field is
                    // a String.
                    if (typeValue instanceof String) {
                        String errCode = (String) typeValue;
                        mErrorCodeList.add(errCode);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        return mErrorCodeList;
    }

}
