/*
 * Holds the constants for the crypto-device layer: device implementation identifiers, connection
 * parameters, encodings, PIN length bounds, algorithm names, result codes and server URLs. It also
 * wraps WSecurityEnginePackage in static calls. The expected order is init, then connect, then
 * getWSecurityEngine, which caches the returned engine in the static constainer field; reload
 * clears that cache. getKeyType probes the OTG implementation to choose between it and the TF-card
 * implementation.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecurityEngineDeal;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;

public class WSecurityEngineManager {

	/**
	 * OTG介质标识
	 */
	public static final String OTG = "SynoWirelessImpl";	
	
	/**
	 * TF卡连接参数
	 */
    public static final String CARD_ID = "1.2.86.11.7.8";
    
    /**
     * 国密TF卡连接参数
     */
    public static final String SM2_CARD_ID = "1.2.156.112562.2.1.1.23";
    
    /**
     * TF卡连接参数
     */
    public static final String SD_POLICE_CARD_ID = "1.2.86.11.7.8";
    
    /**
     * TF卡连接参数
     */
    public static final String SD_XTX_CARD_ID = "1.2.86.11.7.8";
    
    /**
	 * 蓝牙KEY厂家
	 */
	public static final String LM_BLE = "LMWirelessImpl";
    
	/**
	 * 蓝牙KEY厂家
	 */
	public static final String GX_BLE = "CcoreWirelessImpl";
    
	/**
	 * Not final, unlike most constants here, so other code may reassign it.
	 */
	public static  String PIC_NAME = "ESEAL";
	
	/**
	 * 编码
	 */
	public static final String  CHAR_SET = "UTF-8";
	
    /**
	 * 编码
	 */
	public static final String  GBK_SET = "GBK";
    
    /**
	 * KEY介质初始化PIN码最小长度
	 */
	public static final int MIN_PIN_LENGTH=6;
    /**
	 * KEY介质初始化PIN码最大长度
	 */
	public static final int MAX_PIN_LENGTH=16;
    
    /**
     * CSP 信息参数
     */
    public static  String ParamSave="modepara";
    
    /**
     * 介质密钥类型参数
     */
    public static final String ALG = "ALG";
    
    /**
     * SD卡存储路径
     */
    public static final String STORE_SD_PATH ="/storage/sdcard1";
    
    /**
     * 登录安信证的时候 存储PIN码的KEY值
     */
    public static final String PIN_CODE ="pincode";
    
    /**
     * TF卡标识
     */
    public static final String SD = "TjsdAdaptorImpl";
    
    /**
     * 蓝牙标识
     */
    public static final String BLE = "LMWirelessImpl";
	
    /**
     * 安信证软证书标识
     */
    public static final String SOFT = "SoftWirelessImpl";
    
    /**
     * ZF介质标识
     */
    public static final String ZFSD = "ZfWirelessImpl";

    /**
     * 密钥算法
     */
    public static final String RSA = "RSA-1024";

    public static final String SM2 = "SM2-256";

    /**
     * 结果码
     */
    public static final int SUCCESS = 0;

    public static final int FAILURE = -1;

    public static final String ACTION_USB_PERMISSION = "com.synochip.demo.BJCAWLK";

    public static final int MESSAGE_INIT_IW_SECURITY_ENGINE = 688129;

    public static final int MESSAGE_SECURITY_ENGINE_SYS_INFO = 688130;
    
	/**
	 * 服务器地址
	 */
	public static final String CSS_URL = "http://203.0.113.1:8888/CommonCertService";
	
 	/**
 	 * AUTH_URL repeats this host instead of being built from it, so changing one does not change
 	 * the other.
 	 */
 	public static final String AUTH_IP = "http://192.168.126.18:8888";
	
	/**
	 * Not final: VerifyHttpClient's no-arg constructor reads it, so reassigning it before creating
	 * a client redirects verification requests.
	 */
	public static String AUTH_URL =	"http://192.168.126.18:8888/DSVSServlet/DSVSServe";
    
    /**
	 * 通用证书对象
	 */
	public static IWSecurityEngine constainer;
    
    /**
     * 切换加密介质后，必须重新执行init(context, mProdCode)/connect(connectionDevice)和getWSecurityEngine。
     */
    public static void reload() {
        // Clears only the cached reference; the next getWSecurityEngine call fetches a fresh one
        // from the package.
        constainer = null;
    }
    

    /**
     * 初始化加密介质，mSyn参数不使用，始终按true处理。
     *
     * @param mProdCode 加密机厂商代码
     * @return 初始化结果代码
     */
    public static int init(Context context, String mProdCode, boolean mSyn) throws WSecurityEngineException {
        return WSecurityEnginePackage.init(context, mProdCode, true);
    }

    /**
     * 连接指定加密设备。
     *
     * @param mDevice
     * @param isOpen
     * @return 连接结果代码
     */
    public static int connect(ConnectionDevice mDevice, boolean isOpen) throws WSecurityEngineException {
        return WSecurityEnginePackage.connect(mDevice, isOpen);
    }

    /**
     * @return 获取经过连接并且初始化成功的操作对象
     */
    public static IWSecurityEngine getWSecurityEngine() {
        // Assigns and returns in one step, so every call refreshes the cached constainer with the
        // package's current engine.
        return constainer =WSecurityEnginePackage.getConstainer();
    }
    
    
    
    /**
	 * 获取证书类型
	 */
	public static  String  getKeyType(Context context) throws WSecurityEngineException {
		
		IWSecurityEngine wse = null;
		
		String  keyType  = "SynoWirelessImpl";
		
		// These literal strings equal the OTG and SD constants declared above.
		wse = WSecurityEngineDeal.getInstance("SynoWirelessImpl");
		
		int setEnf =0;
		
		try {
			// Only a setEnv result of 1 keeps SynoWirelessImpl. Any other value (for example 0) or
			// an exception yields TjsdAdaptorImpl, the same value as SD.
			setEnf = wse.setEnv(context);
		} catch (Exception e) {
			keyType  = "TjsdAdaptorImpl";
			return keyType;
		}
		
		if (setEnf ==1){
			keyType  = "SynoWirelessImpl";
		}else{
			keyType  = "TjsdAdaptorImpl";
		}
		
		return keyType;
	}


}
