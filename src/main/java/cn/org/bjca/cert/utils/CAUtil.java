package cn.org.bjca.cert.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.org.bjca.wsecx.core.asn1.x509.X509Name;
import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.interfaces.app.IOTGDevice;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecXAppInterface;
import cn.org.bjca.wsecx.outter.WSecXCertContainerInterface;
import cn.org.bjca.wsecx.outter.WSecXDataInterface;
import cn.org.bjca.wsecx.outter.WSecXDevicePinInterface;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.outter.util.X509Cert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能：证书工具类
 *
 */
public class CAUtil implements ILoginThread {

    /**
     * The four cached engine interfaces are filled by initInterface during initUtil and stay null
     * until it succeeds; most methods guard on wSecxAppInterface, and modifyUserPin guards on
     * wSecXDevicePinInterface.
     */
    private WSecXDataInterface wSecXDataInterface = null;
    private WSecXAppInterface wSecxAppInterface = null;
    private WSecXCertContainerInterface wSecxContainerInterface = null;
    private WSecXDevicePinInterface wSecXDevicePinInterface = null;
    private Context mContext;
    /**
     * The factory ID selects per-device behaviour: "SynoWirelessImpl" turns on OTG handling in
     * init and logout, and "LMWirelessImpl" switches signStamp to a different signEleStamp
     * overload; it is also passed into the Bluetooth connection dialog.
     */
    public String factoryID = null;
    /**
     * Kept so that KeyHandler can re-run initUtil with the same algorithm when a key is plugged in
     * or confirmed.
     */
    public String alg = null;
    private static String DEFAULT_BASE64 =
        "R0lGODlhVAA8AMQAAP//////AP8A//8AAAD//wD/AAAA/wAAABYWFx0dHllZW2hoaqGho5GRk4ODhbCwsnh4efDw8ePj5MrKy729vk5PUBARES4vLz4/P0VGRtbX1zc3NygoKCMjIwoKCv///yH5BAEAAB8ALAAAAABUADwAAAX/4CeOX3RNZKqubOu+cEtZaGzfeJ42nkRGAJ1wqIMcIqLHxaMgOp8tiKWEsWA2TahWC+lUPAjKw+LbmomRTAcCiHQY5zi0spDbh4xN8G6OOOA4EhllfFoaCRYWDzgKi4VaEwkLEh4QNw4OLBMVjh8SCzWPKhoWmZSZMRQLex8KG0gfFBcWSBEKHVmiJBKSIjMUMREVhBMeCZZJPX4PCJ1bAKwrAB0dIw2KMRDOC1jIHw4efhoKCTgPqy8OCLArXxojGRy0Lw3eHwAI3IQVFwwUEaUuIQjnYoIFD+9YVMhFKQPCBhgApRjH7gMDBAgkfuCwoc4CDjcaJLhQwQWACx/t/7kQWSEDxiUJRwCoEEoEh2O7PPT4gKCBDQr5aLhwgKHVThgdNvC7AECDB40fIKAawcBCLhEXfTqYB8MgBDouTKAoBnUFMwfUmvCIGatCNAAJQKZQIwJnjAsblERTUU8EJZ8vMGBIiutDB7kiImxgC2ADthQT3l2s6EIDhQ0YOFAglGKSXw9TWcxIxOFgBWRIK7Cm+kBTYigtZJDRgsDcFhAZjEpUBICHIBG8RKr3o0PNDAwSuELDSO0KCUg4QNoBWMcPHxURFNVmakeDBngXCHXQCMD1KAlTBNyQALKJf8w4OKpQz/nhEhQ0Wi88oK0IDkMwd7IFWBhd8sAA7wdWhif9VJCTg2EAZTMBABiNE4kBw3mTAVQmKTIBBQsGVxIJiHGCQQBAMXBDBAglIoJpw0jiYAgI0PADBBRdkAMhWPkFwlCflfbNOBTExMFILGQjGgU8TdPCOfA+wB6SUJLjE2UXZAdRABxJMMMsiAIloX2GGQcBAJ5/Ew0KSDsTFgGKuuQKBa5/xt4AFdH7gFJkXFHUBjRXAAg5bQE4BlI0kNAARfiqQE4GDHDiQwVQtDZJTWeo4AwAHF0DXSgJISMAAWwhQ2ChCGWwwqkwZaJCPCj7KxgE3sJGwADUpRHAAVDMoOIKjHjTAImckVFXTCBE8QMltiSpAHlTqwNEMgRxEA0H/AtX88NRE3iVKAyU3EdugqSwwsKQzNI0BS5cKIJBJmx9omOcHY2TX3LYuHKqnB0KV2y8LOTbAzmXxFohVInA8CkcCHhzLC1ROOaNCBK9GlVEKbSRmgZgrOCUValBoKuUEcNy4wdXIKQCNClQMm8K/Ihw3r/WSKBYB5Sl4MCSErkhQQXKsZAAAwtgAB7OKxgkLlXzPJCAO9QNdoHSJFzhACAYc/OyyL8gFiEHKMFAAtgoSFMeMP2PvokFtGCPn6771UWfMOwo0HIO6ABfFjCUPpJ2DQQqE5snRP8CiwYExKGCwCltFcBEyfROKgwOwHcsHA5bfI/RFvkZOhCt66JIvegKz2OP5EBuQJHpYEGAwr0GZ20AclavHAPsQ+PhdOwxObW3DAlftHoMEMwv/CCmxGy8H8srrUrbkzcvxfPSPTJM89VtcAD32ZnBwPfdPRAj+HQr4Pv4TjZwvxwISqw+Fme6fwQB/8ePRfv1DPEA//jloQDv/OpDAvEIAADs=";

    /**
     * Name of the data object that getOTGPic reads from the device as the seal picture.
     */
    private static String PIC_NAME = "ESEAL";
    /**
     * Name of the data object whose bytes genUniqueId reads and uses as the container ID for the
     * signing certificate.
     */
    private final String CONTAINER_CUR_INKEY = "BJCAENVSN";
    /**
     * Filled by BlueScanTask; it is only replaced when a scan finds devices, so an empty scan
     * leaves the previous list in place.
     */
    private String[] deviceNames = null;
    /**
     * Created only in init for the SynoWirelessImpl factory; logout calls endReceiver on it for
     * that factory.
     */
    public KeyPushPopTask kppt = null;
    
    /**
     * Eager singleton; the private constructor leaves every field unset until init is called on
     * this instance.
     */
    private static CAUtil caUtil = new CAUtil();
    public static final Runnable RunReqDSVS = null;
    public static String oriRandom = null;
    public static String signValue = null;
    public static String certValue = null;
    /**
     * Static device record, set by the dialog after a successful connect and by isBinderDevice
     * when a stored binding is found.
     */
    public static ConnectionDevice connectionDevice = null;

    private CAUtil() {
    }
    
    public static CAUtil getInstance() {
        return caUtil;
    }

    /**
     * Each getter fetches the engine from WSecurityEngineManager again, so a failure here throws
     * out of initUtil's outer try, where it is rethrown with a generic message.
     */
    private void initInterface() {
        wSecxAppInterface = this.getWSecXAppInterface();
        wSecXDataInterface = this.getWSecXDataInterface();
        wSecxContainerInterface = this.getWSecXCertContainerInterface();
        wSecXDevicePinInterface = this.getWSecXDevicePinInterface();
    }

    /**
     * WSecurityEngineException must be unchecked: initUtil, register and reConnectDevice raise it
     * without declaring it.
     */
    public IWSecurityEngine getWSecurityEngine() throws WSecurityEngineException {
        return WSecurityEngineManager.getWSecurityEngine();
    }

    public WSecXAppInterface getWSecXAppInterface() throws WSecurityEngineException {
        return this.getWSecurityEngine().loadWSecXAppInterface();
    }

    public WSecXDataInterface getWSecXDataInterface() throws WSecurityEngineException {
        return this.getWSecurityEngine().loadWSecXDataInterface();
    }

    public WSecXCertContainerInterface getWSecXCertContainerInterface() throws WSecurityEngineException {
        return this.getWSecurityEngine().loadWSecXCertContainerInterface();
    }

    public WSecXDevicePinInterface getWSecXDevicePinInterface() throws WSecurityEngineException {
        return this.getWSecurityEngine().loadWSecXDevicePinInterface();
    }

    /**
     * 初始化算法
     * @param algorithm 参考ContainerConfig类的static常量
     */
    public void initAlgorithm(String algorithm) {
        // Reads the engine's current container config, sets the asymmetric algorithm on it with a
        // second argument of 1, and writes the config back. Failures are only logged, so
        // initialisation carries on with the previous algorithm.
        try {
            IWSecurityEngine engine = getWSecurityEngine();
            ContainerConfig config = engine.getContainerConfig();
            config.setAsymmAlg(algorithm, 1);
            engine.setContainerConfig(config);
        } catch (WSecurityEngineException e) {
            Log.e("initAlgorithm error==", e.getMessage());
        }
    }

    /**
     * Stores the arguments before the null check, so a null context still overwrites factoryID,
     * alg and mContext before returning. Failures in engine init or in the container listing are
     * printed and do not stop execution; initAlgorithm and initInterface still run.
     */
    public void initUtil(Context context, String factory, String algorithm, boolean noAskPermission) {
        try {
            this.factoryID = factory;
            this.alg = algorithm;
            this.mContext = context;
            if (context == null) {
                Log.i("Input Item=", "输入参数为空");
                return;
            }
            try {
                WSecurityEngineManager.init(context, factory, noAskPermission);// 初始化
                WSecurityEngineManager.getWSecurityEngine().getContainerList();
            } catch (WSecurityEngineException e) {
                e.printStackTrace();
            }

            // ----设置算法
            initAlgorithm(algorithm);

            // ----初始化接口实例，直接取出接口进行使用就可以了
            initInterface();

        } catch (WSecurityEngineException e) {
            // Keeps the engine's error ID but replaces the message with a prompt to check the key
            // connection.
            throw new WSecurityEngineException(e.getErrorID(), "初始化异常，请点击确认KEY正常连接");
        }
    }

    /**
     * OTG setup runs only when the factory is SynoWirelessImpl. The handler is created before the
     * receivers are registered, so a broadcast arriving right after registration already finds
     * mHandler set. Because Handler() binds to the calling thread's Looper, init must run on a
     * thread with a Looper for that factory.
     */
    public void init(Context context, String factory, String algorithm, boolean noAskPermission) throws WSecurityEngineException {
        SysLog("中间件初始化开始");
        this.initUtil(context, factory, algorithm, noAskPermission);
        if ("SynoWirelessImpl".equals(factoryID)) {
            // 仅供OTG使用
            if ("SynoWirelessImpl".equals(this.factoryID)) {
                mHandler = new KeyHandler();
            }

            if (factory.equals("SynoWirelessImpl")) {
                kppt = new KeyPushPopTask();
                kppt.initEvents(context);
            }
            
            try{
                // Resets any stored binding on each init of this factory; a failure is printed and
                // does not abort init.
                this.clearBinderInfo();
            }catch(WSecurityEngineException e){
                e.printStackTrace();
            }
        }
        SysLog("中间件初始化结束");
    }

    /**
     * Writes the "##" marker that isBinderDevice reads as "no bound device"; commit writes
     * synchronously. mContext must already be set by init.
     */
    public void clearBinderInfo() throws WSecurityEngineException {
        SharedPreferences preference = mContext.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("bjcaInfo", "##");
        editor.commit();
    }

    /**
     * The listener only prints each Bluetooth key event to standard output and passes nothing back
     * to the caller.
     */
    public void register(Context context) {
        getWSecurityEngine().register(context, new BluetoothKeyListener() {

            @Override
            public void onKeyOpen(String arg0, String arg1) {
                System.out.println("蓝牙key已打开");

            }

            @Override
            public void onKeyDisConnected(String arg0, String arg1) {
                System.out.println("蓝牙key已断开");

            }

            @Override
            public void onKeyConnected(String arg0, String arg1) {
                System.out.println("蓝牙key已连接");

            }

            @Override
            public void onKeyConnectFail(String arg0, String arg1) {
                System.out.println("蓝牙key连接失败");

            }
        });
    }

    /**
     * Null or empty PINs are rejected with -1. The length bounds are tested on the trimmed PIN,
     * but the untrimmed PIN is sent to the engine: "  123456  " has a trimmed length of 6, passes
     * the check, and is submitted with its spaces. The allowed range comes from the manager's
     * MIN_PIN_LENGTH and MAX_PIN_LENGTH constants, whatever the message text says.
     */
    public int login(String pin) throws WSecurityEngineException {
        if (pin == null || "".equals(pin)) {
            throw new WSecurityEngineException(-1, "输入PIN码为空");
        }
        if (pin.trim().length() <= WSecurityEngineManager.MAX_PIN_LENGTH
                && pin.trim().length() >= WSecurityEngineManager.MIN_PIN_LENGTH) {
            return getWSecurityEngine().login(pin);
        } else {
            throw new WSecurityEngineException(-1, "PIN码长度必须在  6-16 位！");
        }
    }

    /**
     * Any engine error is printed and reported as not logged in.
     */
    public boolean isLogin() {
        try {
            return getWSecurityEngine().isLogin();
        } catch (WSecurityEngineException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 功能:身份认证第一步获取服务器数据任务接口
     * 
     * @param context
     * @param url
     * @param alg
     * @param pin
     */
    @Override
    public void verifyServer(Context context, String url, String alg, String pin) {
        // Starts ServerTask asynchronously and returns at once, passing 1000 as the task's only
        // argument.
        this.SysLog("身份认证开始");
        this.SysLog("获取服务器数据开始");
        AsyncTask asyncTask = new ServerTask(context, url, alg, pin);
        asyncTask.execute(new Integer[] { 1000 });
    }

    /**
     * 功能:服务器签名结束，执行客户端签名验证任务接口
     * 
     * @param context
     * @param entity
     */
    @Override
    public void verifyClient(Context context, DSVSDTO entity) {
        // Starts ClientTask asynchronously with the server result entity, again passing 1000 as
        // the only argument, and returns at once.
        this.SysLog("客户端签名结束");
        this.SysLog("开始验证客户端签名");
        AsyncTask asyncTask = new ClientTask(context, entity);
        asyncTask.execute(new Integer[] { 1000 });
    }


    /**
     * 对电子印章数据进行签名
     * 
     * @param stamp
     *            明文文本
     * @param userPin
     * @return 签名结果和印章图片
     */
    @SuppressWarnings("deprecation")
    public String[] signStamp(String stamp, String userPin) throws WSecurityEngineException {
        // Checks run in a fixed order: interface, stamp text, then the seal picture read from the
        // device. The picture is required even for LMWirelessImpl, whose overload takes the
        // current time in milliseconds plus 2 and 1 instead of the picture. factoryID must be set
        // by init. On success the method returns the signature and the Base64 picture; a null
        // signature throws 1041.
        if (wSecxAppInterface == null) {
            throw new WSecurityEngineException(1041, "中间件APP接口为NULL！");
        }
        if (stamp == null || stamp.equals("")) {
            throw new WSecurityEngineException(1041, "签章数据为空！");
        }
        String sealPicture = getOTGPic();
        if (sealPicture == null) {
            throw new WSecurityEngineException(1041, "介质内无图片");
        }

        String result = "";
        // ----对电子印章数据进行签名
        if (factoryID.equals("LMWirelessImpl")) {
            result = wSecxAppInterface.signEleStamp(stamp, System.currentTimeMillis(), 2,
                    1, userPin);
        } else {
            result = wSecxAppInterface.signEleStamp(stamp, sealPicture, 2, userPin);
        }

        if (result != null) {
            // 返回签名结果和印章图片
            return new String[] { result, sealPicture };
        }
        throw new WSecurityEngineException(1041, "签章失败！");
    }

    /**
     * 电子印章签名服务接口
     * 
     * @param strStampData
     *            印章数据
     * @param picture
     *            印章图片
     * @param tsssURL
     *            时间戳地址
     * @return 签章结果
     */
    public String signStamp(String strStampData, String picture, String tsssURL) {
        // There are no interface or argument checks here; engine errors are printed and turned
        // into a null return.
        try {
            return wSecxAppInterface.signEleStamp(strStampData, picture, 2, tsssURL);
        } catch (WSecurityEngineException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stamp and certificate must be non-empty and each failure throws 1041; tsaURL is passed
     * through unchecked.
     */
    public boolean verifyEleStamp(String signedStamp, String cert, String tsaURL) throws WSecurityEngineException {
        if (wSecxAppInterface == null) {
            throw new WSecurityEngineException(1041, "中间件APP接口为NULL！");
        }
        if (signedStamp == null || "".equals(signedStamp)) {
            throw new WSecurityEngineException(1041, "签章数据为空！");
        }
        if (cert == null || "".equals(cert)) {
            throw new WSecurityEngineException(1041, "签章值为空！");
        }
        return wSecxAppInterface.verifyEleStamp(signedStamp, cert, tsaURL);
    }

    /**
     * 功能:通过证书获取主题项
     * @param base64Cert
     * @return
     */
    public String getSubjectDN(String base64Cert) {
        // Parses the Base64 certificate, rebuilds the subject by passing its string form to the
        // X509Name(boolean, String) constructor with true, and returns that form. A null or empty
        // input gives "".
        if (base64Cert == null || "".equals(base64Cert)) {
            return "";
        }
        X509Name x509Name = X509Cert.x509CertStructure(base64Cert).getSubject();
        x509Name = new X509Name(true, x509Name.toString());
        return x509Name.toString();
    }

    /**
     * Reads device info item 3; on any engine error the caller gets "".
     */
    public String getDeviceId() {
        String deviceID = "";
        try {
            deviceID = getWSecurityEngine().getDeviceInfo(3);
        } catch (WSecurityEngineException e) {
            // 读取失败时返回空串
        }
        return deviceID;
    }

    /**
     * 功能:获取证书里面的主题项
     * @param alg
     * @return
     * @throws WSecurityEngineException
     */
    public String getSubjectName(String certid, int alg) throws WSecurityEngineException {
        // Only key types 1 and 2 are accepted, others throw 1002. The container list is refreshed
        // before the certificate is fetched, the certificate is read through a freshly loaded app
        // interface, and info item 17 is read through the cached one and cast to String.
        if (wSecxAppInterface == null) {
            throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
        }
        if (alg == 1 || alg == 2) {
        } else {
            throw new WSecurityEngineException(1002, "keyType非法");
        }
        WSecurityEngineManager.getWSecurityEngine().getContainerList();
        String base64SignCert = this.getWSecXAppInterface().getCert(certid, alg);
        Object subjectname = wSecxAppInterface.getCertInfo(base64SignCert, 17);
        return (String) subjectname;
    }

    /**
     * 功能:从有证设备中取出签名第一张证书的主题项作为默认用户名
     * @return 证书的主题项
     */
    public String getSubjectNameDefault(String certid) {
        // Reads the data object named certid and uses its bytes as the container ID for the type-2
        // certificate. If the object is missing or empty, null is passed on as the container ID.
        // Any exception gives a null result.
        String certIdStr = null;
        String subjectName = null;
        try {
            byte[] cert = CAUtil.getInstance().getWSecXDataInterface().readData(certid);

            if (cert != null && cert.length > 0) {
                certIdStr = new String(cert);
            }

            subjectName = CAUtil.getInstance().getSubjectName(certIdStr, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return subjectName;
    }

    /**
     * Scanning runs in the background; the device dialog is shown from the task's onPostExecute.
     */
    public void findDevices(Context context) {
        BlueScanTask task = new BlueScanTask(context);
        task.execute();
    }


    /**
     * Builds a single-choice list with item 0 pre-checked. Clicking an item connects synchronously
     * on the UI thread with the connection ID used as both the ID and the name, and logs the
     * elapsed time. A result of 1 counts as success: the device is stored in the static field, and
     * the subject of its type-2 certificate becomes the user name, found through the device alias.
     * Every outcome is reported through mContext, the context given to init and not the dialog's
     * context, which must implement IUserLoginAuth.
     */
    public AlertDialog.Builder getDialogBle(Context context, final String factoryID, final String[] deviceNames, final CAUtil util) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("蓝牙列表").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(deviceNames, 0, new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String connectID = deviceNames[which];
                ConnectionDevice connectionDevice = null;
                DSVSEntity entity = new DSVSEntity();
                try {
                    connectionDevice = new ConnectionDevice(factoryID, connectID, connectID);
                    Log.e("connect", "connect param===||" + connectID);
                    long s = System.currentTimeMillis();
                    int masterPinInt = WSecurityEngineManager.connect(connectionDevice, true);
                    Log.e("connect", "connect click===" + (System.currentTimeMillis() - s));
                    if (masterPinInt == 1) {
                        CAUtil.connectionDevice = connectionDevice;
                        String alias = connectionDevice.getAlias();
                        String user = util.getSubjectName(alias, 2);
                        entity.setUserName(user);
                        entity.setDeviceID(connectID);
                        ((IUserLoginAuth)mContext).connect(entity);
                    } else {
                        entity.setUserName("蓝牙设备绑定失败，请重连！");
                        entity.setDeviceID(connectID);
                        ((IUserLoginAuth)mContext).connect(entity);
                    }
                } catch (Exception e) {
                    // Any failure, including one in the subject lookup after a successful connect,
                    // is reported with the no-certificate message.
                    Log.e("Connect===========", e.getMessage());
                    entity.setUserName("没有发现证书！");
                    entity.setDeviceID(connectID);
                    ((IUserLoginAuth)mContext).connect(entity);
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null);
        return builder;
    }

    /**
     * Reads the container ID, fetches its type-2 certificate and returns one extension as a
     * string. When oid is null, the extension OID is chosen from the algorithm name: "RSA-1024" or
     * "RSA-2048" select the first OID and any other non-null name selects the second. A missing
     * extension gives "".
     */
    public String genUniqueId(String algorithm, String oid) {
        String uniqueId = "";
        try {
            byte[] containerId = WSecurityEngineManager.getWSecurityEngine().loadWSecXDataInterface()
                    .readData(CONTAINER_CUR_INKEY);
            String base64SignCert = this.getWSecXAppInterface().getCert(new String(containerId),
                    2);
            byte[] signorExtcertinfo = null;
            if (oid == null) {
                if (algorithm == null) {
                    throw new WSecurityEngineException(-1, "算法输入为null!");
                }
                if (algorithm.equals("RSA-1024")
                        || algorithm.equals("RSA-2048")) {
                    signorExtcertinfo = (byte[]) this.getWSecXAppInterface().getExtCertInfo(base64SignCert,
                            "1.2.86.11.7.8");
                } else {
                    signorExtcertinfo = (byte[]) this.getWSecXAppInterface().getExtCertInfo(base64SignCert,
                            "1.2.156.112562.2.1.1.23");
                }

            } else {
                signorExtcertinfo = (byte[]) this.getWSecXAppInterface().getExtCertInfo(base64SignCert, oid);
            }
            if (signorExtcertinfo != null) {
                uniqueId = new String(signorExtcertinfo);
            }
        } catch (WSecurityEngineException e) {
            // On an engine error the exception message is returned in place of an ID. A null
            // algorithm with a null oid lands here too.
            uniqueId = e.getMessage();
        }
        return uniqueId;
    }

    /**
     * 功能:获取hash之前的UniqueId
     * @param algorithm 算法
     * @return
     */
    public String getUniqueIdNoHash(String algorithm, String oid) {
        // Takes the extension value from genUniqueId and strips it through getChangeUniqueId.
        return getChangeUniqueId(genUniqueId(algorithm, oid));
    }

    /**
     * 功能:获取hash之前的UniqueId
     * @param uniqueId 目前UniquieId值
     * @return
     */
    public String getUniqueIdNoHash(String uniqueId) {
        // Applies the same 31-character rule to an ID the caller already holds.
        return getChangeUniqueId(uniqueId);
    }

    /**
     * Keeps the last 31 characters and requires the character at index 2 of that tail to be '2';
     * that character is removed, leaving 30 characters. Example: tail "ab2" followed by 28 digits
     * gives "ab" plus the 28 digits. A null input, fewer than 31 characters, or any other flag
     * character gives null.
     */
    private static String getChangeUniqueId(String uniqueId) {
        if (uniqueId == null) {
            return null;
        }
        int total = uniqueId.length();
        if (total < 31) {
            return null;
        }
        uniqueId = uniqueId.substring(total - 31);
        String flag = uniqueId.substring(2, 3);
        if ("2".equals(flag)) {
            return uniqueId.substring(0, 2) + uniqueId.substring(3);
        }
        return null;
    }

    /**
     * Both binding calls go straight to WSecurityEnginePackage and do not touch the stored
     * preference that clearBinderInfo and isBinderDevice use.
     */
    public ConnectionDevice getBinderDevice() {
        return WSecurityEnginePackage.getBinderDevice();
    }

    public boolean unBinderDevice() {
        return WSecurityEnginePackage.unBindDevice();
    }

    /**
     * There is no interface check, so this must follow a successful init.
     */
    public byte[] genRandom(int len) throws WSecurityEngineException {
        return wSecxAppInterface.genRandom(len);
    }

    /**
     * Only key types 1 and 2 are accepted; a missing interface throws -1, an invalid type throws
     * 1002.
     */
    public String getCert(String base64Data, int algorithm) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (algorithm == 1 || algorithm == 2) {
            } else {
                throw new WSecurityEngineException(1002, "keyType非法");
            }
            return wSecxAppInterface.getCert(base64Data, algorithm);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * 功能:从有证设备中取出签名第一张证书作为默认证书对象
     * @return 证书
     */
    public String getCertDefault(String certid) {
        // Follows the same container lookup as getSubjectNameDefault: a missing data object passes
        // a null container ID, and any exception gives null.
        String certIdStr = null;
        String base64Cert = null;
        try {
            byte[] cert = CAUtil.getInstance().getWSecXDataInterface().readData(certid);

            if (cert != null && cert.length > 0) {
                certIdStr = new String(cert);
            }
            base64Cert = CAUtil.getInstance().getCert(certIdStr, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64Cert;
    }

    /**
     * The requested item's value must be a String, otherwise the cast throws.
     */
    public String getCertInfo(String base64Cert, int itemID) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {

            return (String) wSecxAppInterface.getCertInfo(base64Cert, itemID);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * Key types 1 and 2 only; needBase64 is passed through to the engine unchanged.
     */
    public String signData(byte[] plain, int algorithm, boolean needBase64) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (algorithm == 1 || algorithm == 2) {
            } else {
                throw new WSecurityEngineException(1002, "keyType非法");
            }
            return wSecxAppInterface.signData(plain, algorithm, needBase64);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * Only checks that the interface exists; all arguments go to the engine unchecked.
     */
    public boolean verifySignedData(String base64Cert, byte[] signValue, byte[] plain, boolean needBase64)
            throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            return wSecxAppInterface.verifySignedData(base64Cert, signValue, plain, needBase64);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * A null or empty device ID returns -1 without calling the engine; otherwise the engine's
     * connect result is returned, with null as the second argument.
     */
    public int reConnectDevice(String deviceID) {
        if ((null != deviceID) && !"".equals(deviceID)) {
            return WSecurityEngineManager.getWSecurityEngine().connectDevice(deviceID, null);
        }
        return -1;
    }

    /**
     * The "##" default covers both a missing entry and a binding cleared by clearBinderInfo, and
     * the comparison ignores case. Any other stored string is parsed into the static
     * connectionDevice, so this check also restores the device record as a side effect.
     */
    public boolean isBinderDevice() throws WSecurityEngineException {
        SharedPreferences preference = mContext.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE);
        String info = preference.getString("bjcaInfo", "##");
        if (info.equalsIgnoreCase("##")) {
            return false;
        }
        connectionDevice = ConnectionDevice.getConnectionDevice(info);
        return true;
    }

    /**
     * Maps codes -1 through -7 to messages: "-3", for example, gives the revoked-certificate text.
     * Any other number gives "", null or empty gives a fixed notice, and a non-numeric string
     * throws NumberFormatException from Integer.valueOf.
     */
    public String getStatus(String errCode) {
        if (errCode != null && !errCode.equals("")) {
            String maType = "";
            switch (Integer.valueOf(errCode)) {
                case -1:
                    maType = "不是所信任的根";
                    break;
                case -2:
                    maType = "证书超过有效期";
                    break;
                case -3:
                    maType = "证书已作废";
                    break;
                case -4:
                    maType = "已加入黑名单";
                    break;
                case -5:
                    maType = "证书未生效";
                    break;
                case -6:
                    maType = "验证签名失败";
                    break;
                case -7:
                    maType = "证书不存在";
                    break;

                default:
                    break;
            }
            return maType;
        } else {
            return "errCode为空";
        }
    }

    /**
     * 时间日志
     * @param msg
     */
    public void SysLog(String msg) {
        // The message is used as the log tag and the formatted time as the log text, at error
        // level.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date date = new Date(System.currentTimeMillis());
        Log.e(msg, formatter.format(date));
    }

    /**
     * 调试文本写入日志
     * @param addString
     */
    public void writeLog(Context v, String addString) {
        // Appends one line of the form time + " : " + text + newline to wsecxSys.log at the
        // external storage root, using the platform default charset. The stream is closed in
        // finally even when the write fails. If storage is not mounted, only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "wsecxSys.log");
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file, true);
                String time = getSysTime() + " : " + addString + "\n";
                stream.write(time.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(v, "SDCard不可用,请检查SDCard是否插好！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 清除文本
     */
    public void clearLog(Context v) {
        // Deletes the same log file that writeLog appends to. A toast appears on success or when
        // the file is missing; a delete that returns false shows nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path + "/wsecxSys.log");
            try {

                if (file.exists()) {
                    boolean res = file.delete();
                    if (res) {
                        Toast.makeText(v, "数据清除成功！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(v, "数据文件不存在！", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(v, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(v, "SDCard不可用,请检查SDCard是否插好！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads. The pattern ends with a space, which writeLog keeps before " : ".
     */
    public String getSysTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /**
     * Both key and data must be non-null, otherwise it throws -1; the engine's result is returned
     * as a String.
     */
    public String symmEncryptData(byte[] key, byte[] plainData) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (key == null) {
                throw new WSecurityEngineException(-1, "对称加密key为NULL！");
            }
            if (plainData == null) {
                throw new WSecurityEngineException(-1, "对称加密数据为NULL！");
            }
            return wSecxAppInterface.symmEncryptData(key, plainData);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * Uses the same guards and codes as symmEncryptData, with cipherData in place of the plain
     * data.
     */
    public String symmDecryptData(byte[] key, byte[] cipherData) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (key == null) {
                throw new WSecurityEngineException(-1, "对称加密key为NULL！");
            }
            if (cipherData == null) {
                throw new WSecurityEngineException(-1, "对称加密数据为NULL！");
            }
            return wSecxAppInterface.symmDecryptData(key, cipherData);

        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * Only the certificate is checked for null or empty; data goes to the engine unchecked.
     */
    public byte[] pubKeyEncrypt(String base64Certificate, byte[] data) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (base64Certificate == null || "".equals(base64Certificate)) {
                throw new WSecurityEngineException(-1, "非对称加密证书为空！");
            }
            return wSecxAppInterface.pubKeyEncrypt(base64Certificate, data);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * Key types 1 and 2 only, as in signData.
     */
    public byte[] priKeyDecrypt(byte[] data, int algorithm) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (algorithm == 1 || algorithm == 2) {
            } else {
                throw new WSecurityEngineException(1002, "keyType非法");
            }
            return wSecxAppInterface.priKeyDecrypt(data, algorithm);
        }
        throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
    }

    /**
     * Both failures use code 1039; needTime is passed to the engine unchanged.
     */
    public String signDataPkcs7(byte[] plainTxt, boolean needBase64, boolean needTime) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (plainTxt != null) {
                return wSecxAppInterface.signSignedDataPkcs7(plainTxt, needBase64, needTime);
            }
            throw new WSecurityEngineException(1039, "p7签名数字信封数据为NULL！");
        }
        throw new WSecurityEngineException(1039, "中间件APP接口为NULL！");
    }

    /**
     * Data and certificate must be non-null; every failure uses code 1040.
     */
    public String encodeP7Data(byte[] data, String Cert) throws WSecurityEngineException {
        if (wSecxAppInterface != null) {
            if (data == null) {
                throw new WSecurityEngineException(1040, "P7加密数字信封数据为NULL！");
            }
            if (Cert == null) {
                throw new WSecurityEngineException(1040, "P7加密数字信封base64证书为NULL！");
            }
            return wSecxAppInterface.encodeP7EnvelopedData(data, Cert);
        }
        throw new WSecurityEngineException(1040, "中间件APP接口为NULL！");
    }

    /**
     * Guards on the PIN interface rather than the app interface. Only the new PIN's trimmed length
     * is checked against the manager's bounds; the old PIN only has to be non-null.
     */
    public int modifyUserPin(String oldPin, String newPin) throws WSecurityEngineException {
        if (wSecXDevicePinInterface != null) {
            if (oldPin != null && newPin != null) {
                if (newPin.trim().length() <= WSecurityEngineManager.MAX_PIN_LENGTH
                        && newPin.trim().length() >= WSecurityEngineManager.MIN_PIN_LENGTH) {
                    return wSecXDevicePinInterface.modifyUserPin(oldPin, newPin);
                } else {
                    throw new WSecurityEngineException(-1, "PIN码长度必须在  6-16 位！");
                }
            }
            throw new WSecurityEngineException(-1, "传入参数为NULL！");
        }
        throw new WSecurityEngineException(-1, "中间件用户pin码管理接口为NULL！");
    }

    /**
     * Logs out and disconnects only while the engine reports a connection, then unregisters the
     * OTG receivers for SynoWirelessImpl. Android's unregisterReceiver throws with "Receiver not
     * registered" when called twice; that case is suppressed and other errors are printed.
     */
    public void logout() {
        try {
            if (this.getWSecurityEngine() != null) {
                if (this.getWSecurityEngine().isConnect()) {
                    this.getWSecurityEngine().logout();
                    this.getWSecurityEngine().disconnectDevice();
                }
            }
            if (factoryID.equals("SynoWirelessImpl")) {
                kppt.endReceiver(mContext);
            }
        } catch (Exception e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set only by init for SynoWirelessImpl; both KeyPushPopTask receivers post to it, so they
     * rely on init having created it first.
     */
    private Handler mHandler = null;

    /**
     * Both messages rerun initUtil with noAskPermission set to true and then read the subject of
     * the sign certificate with a null container ID. MESSAGE_INIT_IW_SECURITY_ENGINE is posted on USB
     * attach; MESSAGE_SECURITY_ENGINE_SYS_INFO when the permission broadcast carries true.
     */
    @SuppressLint("HandlerLeak")
    private class KeyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 插入OTG Key
                case WSecurityEngineManager.MESSAGE_INIT_IW_SECURITY_ENGINE: {
                    try {
                        initUtil(mContext, factoryID, alg, true);
                        WSecurityEnginePackage.getConstainer().getContainerList();
                        String user = getSubjectName(null, 2);
                        // The subject is handed over only when the init context implements
                        // IOTGDevice; otherwise it is dropped.
                        if (mContext != null && mContext instanceof IOTGDevice) {
                            ((IOTGDevice)mContext).insertKey(user);
                        }
                    } catch (WSecurityEngineException e) {
                        // On failure the key is not reported as inserted; only a toast with the
                        // engine message appears.
                        Toast.makeText(mContext, "初始化异常，请点击确认使用OTG" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // 用户确认使用OTG Key
                case WSecurityEngineManager.MESSAGE_SECURITY_ENGINE_SYS_INFO: {
                    try {
                        initUtil(mContext, factoryID, alg, true);
                        WSecurityEnginePackage.getConstainer().getContainerList();
                        String user = getSubjectName(null, 2);
                        Toast.makeText(mContext, "用户名:" + user, Toast.LENGTH_LONG).show();
                        if (mContext != null && mContext instanceof IOTGDevice) {
                            ((IOTGDevice)mContext).insertKey(user);
                        }
                    } catch (WSecurityEngineException e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Owns the two broadcast receivers for OTG keys: one for USB attach and detach, one for the
     * user's permission answer. initEvents registers them and endReceiver unregisters them, with
     * the same context both times.
     */
    public class KeyPushPopTask {

        @SuppressLint("InlinedApi")
        public void initEvents(Context context) {
            IntentFilter filter = new IntentFilter();

            // USB attach and detach are system broadcasts, so this receiver is registered without
            // an export flag.
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(mUsbKeyReceiver, filter);

            filter = new IntentFilter();
            filter.addAction("com.synochip.demo.BJCAWLK");
            // From Android 13 the export flag can be passed; marking the custom action as not
            // exported limits it to broadcasts sent from within this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mUsbSessionDemoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mUsbSessionDemoReceiver, filter);
            }
        }

        /**
         * Unregistering a receiver that is not registered throws; logout hides that specific
         * error.
         */
        public void endReceiver(Context context) {
            if (mUsbKeyReceiver != null) {
                context.unregisterReceiver(mUsbKeyReceiver);
            }
            if (mUsbSessionDemoReceiver != null) {
                context.unregisterReceiver(mUsbSessionDemoReceiver);
            }
        }

        /**
         * A missing "permission" extra counts as a refusal because of the false default; only true
         * posts the system-info message to the handler.
         */
        private final BroadcastReceiver mUsbSessionDemoReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if ("com.synochip.demo.BJCAWLK".equals(action)) {
                    boolean deviceIsAvailable = intent.getBooleanExtra("permission",
                            false);
                    if (deviceIsAvailable) {
                        Toast.makeText(mContext, "已点击确定按钮", Toast.LENGTH_LONG).show();
                        Message msg = mHandler.obtainMessage(WSecurityEngineManager.MESSAGE_SECURITY_ENGINE_SYS_INFO);
                        mHandler.sendMessage(msg);
                    } else {
                        Toast.makeText(mContext, "已点击取消按钮", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };

        // 监听OTGKEY插拔广播
        public final BroadcastReceiver mUsbKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Attach posts the engine-init message, so the engine re-initialisation runs on
                // the handler's thread instead of inside onReceive.
                if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    Toast.makeText(mContext, "插入key操作", Toast.LENGTH_SHORT).show();
                    Message msg = mHandler.obtainMessage(WSecurityEngineManager.MESSAGE_INIT_IW_SECURITY_ENGINE);
                    mHandler.sendMessage(msg);

                } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // 拔出设备操作
                    if (mContext != null && mContext instanceof IOTGDevice) {
                        ((IOTGDevice)mContext).pullKey();
                    }
                }
            }
        };
    }

    /**
     * Reads the seal picture object through the cached data interface and returns it
     * Base64-encoded, or null when the device holds no such object.
     */
    private String getOTGPic() {
        byte[] BJCAPic = wSecXDataInterface.readData(PIC_NAME);
        if (BJCAPic != null) {
            return Base64.encode(BJCAPic);
        }
        return null;

    }

    // BlueTask
    private class BlueScanTask extends AsyncTask<Void, Void, String[]> {
        /**
         * The context is kept so the dialog can be built with it after the scan finishes.
         */
        Context context = null;

        public BlueScanTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread. When no devices are found, deviceNames keeps its value from an
         * earlier scan, or null, and that is what the dialog shows.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            List result = WSecurityEnginePackage.findDevices();
            if (result != null && result.size() > 0) {
                // A fresh array sized to the scan result replaces the shared list, holding each
                // device's connection ID in scan order.
                deviceNames = new String[result.size()];
                for (int idx = 0; idx < result.size(); idx++) {
                    ConnectionDevice device = (ConnectionDevice) result.get(idx);
                    deviceNames[idx] = device.getConnectionID();
                }
            }

            return deviceNames;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread. The dialog uses this instance's current factoryID and the
            // scanned names, and its clicks report back through mContext.
            super.onPostExecute(result);
            CAUtil util = CAUtil.this;
            final AlertDialog.Builder builder = util.getDialogBle(context, factoryID, result, util);
            Dialog dialog = builder.create();
            dialog.show();
        }
    }
}
