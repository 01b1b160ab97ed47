/*
 * Holds shared constants: the algorithm codes and template ids that QRUtils compares against
 * characters read from a scanned QR string, plus request codes, package names and a log tag.
 */
package cn.org.bjca.qrcode.sdk;

public class QRConstant
{
	/**
	 * QRUtils.initQR picks the RSA layout only for exactly this code. Any other algorithm
	 * character, not just SM2_ALG, selects the SM2 layout.
	 */
	public static final String RSA_ALG = "1";
	
	public static final String SM2_ALG = "2";
	
	/** 请求下载证书 */
	public static final int DOWNLOADCERT_REQUEST = 1000;
	/** 下载证书中 */
	public static final int DOWNLOADCERT_OK = 11;
	/** 扫描二维码原信息流 */
	public static final int QRCODE_LOGIN_REQUEST = 1001;
	
	public static final int QRCODE_SIGN_REQUEST = 1002;

	public static final int QRCODE_APK_REQUEST = 1003;
	/** 出错 */
	public static final int QRCODE_ERROR = 2001;
	/** 验证二维码信息失败 */
	public static final int QRCODE_VERIFY_ERROR = 2002;
	/** 助手包名 */
	public static final String ASSISTANT_PACKAGENAME = "cn.org.bjca.wcert.assistant";
	public static final String ASSISTANT_APKNAME = "CertificateManagerBJCA";
	/** debug */
	public static final String TAG = "ERROR";
	
	public static final String facID = "SoftWirelessImpl";
	
	public static final String TEMPLATE_ID_DOWNLOADCERT = "a";
	public static final String TEMPLATE_ID_LOGIN = "b";
	public static final String TEMPLATE_ID_SIGN = "c";
	
}
