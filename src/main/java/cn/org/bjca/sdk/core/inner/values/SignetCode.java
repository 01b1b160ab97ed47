/*
 * Hexadecimal result codes in 0x form; ErrorCode.getErrorCode turns SUCCESS and CANCEL into "0"
 * and "3000".
 */
package cn.org.bjca.sdk.core.inner.values;

public final class SignetCode {

    /**
     * RA操作成功
     */
    public static final String SUCCESS = "0x00000000";

    /**
     * 操作取消
     */
    public static final String CANCEL = "0x11000001";

    /**
     * 无权限
     */
    
    public static final String PERMISSION = "0x14100001";


    /**
     * 手机无权限
     */
    public static final String READ_PHONE_STATE = "0x8120000B";

}
