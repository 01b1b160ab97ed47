/*
 * Plain constants used across the SDK: a version string, date patterns, message text, SMS and
 * certificate operation codes, request parameter key names, key-container settings and an embedded
 * certificate.
 */
package cn.org.bjca.sdk.core.values;

/**
 * Turns off all compiler warnings for this class.
 */
@SuppressWarnings("all")
public final class ConstantValue {


    /**
     * The SDK version, kept as a plain string.
     */
    public static final String VERSION = "4.0.6";

    /**
     * A two-character code stored as a string.
     */
    public static final String SDK_DEVICE_TYPE = "01";

    /**
     * Patterns in SimpleDateFormat letter syntax; the second adds Chinese year, month and day
     * characters around the numbers.
     */
    public static final String TIME_YEAR_MONTH_DAY = "yyyy-MM-dd";
    public static final String TIME_CERT = "yyyy年MM月dd日";


    public static final String SUCCESS = "操作成功";


    /**
     * Not final, unlike the other fields here, so it can be reassigned while the app runs.
     */
    public static String ERROR_NET_TIP = "网络连接失败，请重试！";

    /**
     * Integer codes for SMS purposes, from 0 to 3.
     */
    public static final class SMSType {
        public static final int certDown = 0;
        public static final int login = 1;
        public static final int pwdReset = 2;             //重置密码
        public static final int register = 3;           //注册
    }

    public static final String agreementTypeCertDown = "certDown"; //下载协议

    /**
     * Parameter key names. Some entries share a value: CLIENT_ID and clientId are both "clientId",
     * and agreementType and type are both "type", so either name sets the same key.
     */
    public static final class KeyParams {
        public static final String PHONE_NUM = "phoneNum";
        public static final String CLIENT_ID = "clientId";
        public static final String verifyCode = "verifyCode";
        public static final String pin = "pin";
        public static final String userId = "userId";
        public static final String clientId = "clientId";
        public static final String sysTag = "sysTag";
        public static final String firmId = "firmId";
        public static final String phone = "phone";
        public static final String agreementType = "type";
        public static final String type = "type";
        public static final String grantedUserId = "grantedUserId";

        public static final String timeOut = "timeOut";
        public static final String id = "id";
        public static final String uniqueId = "uniqueId";
        public static final String uniqueIdList = "uniqueIdList";
        public static final String timestamp = "timestamp";

        public static final String agreementUrl = "agreementUrl";
        public static final String certDownType = "certDownType";
    }

    /**
     * Certificate operation codes 10, 11 and 12; CertDownTypeName gives the display text for each
     * under the same field name.
     */
    public static final class CertDownType {

        public static final int down = 10;
        public static final int reset = 11;
        public static final int update = 12;
    }

    public static final class CertDownTypeName {
        public static final String down = "证书下载";
        public static final String reset = "签名密码重置";
        public static final String update = "证书更新";
    }



    /**
     * Settings for the key container; the admin PIN below is stored only in encoded form.
     */
    public static final class WsecxConstant{

        //管理员PIN码进行base64编码，不能更改
        public static final String INIT_ADMIN_PIN_BASE64 = "eEVUTXhFVE0=";
        //containerName
        public static final String CONTAINER_CUR_INKEY = "BJCAENVSN";
        //锁死几次
        public static final int PIN_LOCKNUM = 9;

        /**
         * Numbered flags kept as strings, "1" to "5"; the names of the three middle ones refer to
         * cipher algorithms.
         */
        public static final String SSF = "1";
        public static final String DES = "2";
        public static final String SM1 = "3";
        public static final String SM4 = "4";
        public static final String FLAG5 = "5";
        public static final String CHAR_SET = "UTF-8";
        /**
         * Same "-1" value as ConstantParams.FAILURE.
         */
        public static final String FAILURE = "-1";

    }

    //RSA证书公钥
    public static final String SIGN_PUBLICKEY = "MIIE7zCCA9egAwIBAgIKQAAAAAAAABUhEzANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xMjEyMTExNjAwMDBaFw0xNzEyMTIxNTU5NTlaMD0xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARVQU1TMQ0wCwYDVQQLDARVQU1TMRAwDgYDVQQDDAdVQU1TUlNBMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsLnkJaVr5hdNlqPNhU+YW4LctrwuDCeUb+GHSPNd/g83nNGibYWqNmYgyVw2jZPTDNrZDw/piWhPsV9iWY0Ie6zuUbrKRQEWBEuQxXhEoRv92nw1BWzd7vvOk63Xss7iWqLn8PvE6a4OJC90mWPDQFfiLl49SYbK5QvfD5lY5TQIDAQABo4ICXjCCAlowHwYDVR0jBBgwFoAU+7fUVhdYjCN91fhCAdTtd5tX6+kwDAYDVR0PBAUDAwf4ADArBgNVHRAEJDAigA8yMDEyMTIxMjAwMDAwMFqBDzIwMTcxMjEyMjM1OTU5WjAJBgNVHRMEAjAAMIGvBgNVHR8EgacwgaQwbaBroGmkZzBlMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjERMA8GA1UEAxMIY2E0Y3JsMjMwM6AxoC+GLWh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9wdGNhL2NhNGNybDIzLmNybDARBglghkgBhvhCAQEEBAMCAP8wKgYLYIZIAWUDAgEwCQoEG2h0dHA6Ly9iamNhLm9yZy5jbi9iamNhLmNydDAMBgUqVgsHCQQDSkoxMA8GCGCGSAGG+EQCBANKSjEwGwYIKlaGSAGBMAEEDzAxMTAwMDEwMDA0MzA4MjARBgYqVgsHAQgEBzUwQ0BKSjEwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEAbBuZBS/FvQfCXTwJTjUTjPrph+U7Uo00kLu0n412w340Be4luGpR/9lYvtKrEJ1baRbNdaeC2LVFuxaHaNrYeMESu2HEX3Duu1AuZGK25OpydS4cdGv42FaGlodBTAxQC8prJsCUP/fAhHRDul1tMV9VwZfj/3paPZz88Honz6MY0NvnFDUD8ufdlqqOZc8bv+buDR4fvll8UeJwMA573feYA85SZauamSsUwKT/QWYlBvqJrw5eKcQLS+lNjssM9AQ4vFpG8cY0JE7xoQugf7gNO3xJUAjkslcFzGpuwi1GrJuchsrnXO/bGAl5bAuR7E0b3/6hDOruQCR6l1A3/g==";

    //上传签名记录
    public static final String SUBMIT_LIST = "list";
    /**
     * Key for a signature id in submitted sign records, next to SUBMIT_LIST for the list itself.
     */
    public static final String SUBMIT_SIGN_ID = "signId";


    /**
     * Stored as a dotted numeric string.
     */
    public static final String CARD_ID = "2.16.840.1.113732.2";
    /**
     * Two-character separator string.
     */
    public static final String SPILT_OPENID = "&&";


    public static final String DEF_VERSION_HTML = "1.0";

    /**
     * "0" is the network success result, the same value as ConstantParams.REQUEST_RESULT_SUCCESS.
     */
    public static final String NET_RESULT_OK = "0";
}
