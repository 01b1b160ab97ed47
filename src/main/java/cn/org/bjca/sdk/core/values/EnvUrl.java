/*
 * Fixed server addresses for each environment, which EnvCheck maps from environment types, plus
 * the addresses of the key-agreement service and a data-URI prefix.
 */
package cn.org.bjca.sdk.core.values;

/**
 * 提供统一的管理类，，提供给外部调用
 *
 */

public final class EnvUrl {

    /**
     * The domain variants hold the same strings as DEV and TEST below; every base address ends
     * with a slash because callers append paths without one.
     */
    public static final String DEV_DOMAIN = "http://dev.cloud-sign.example/";
    public static final String TEST_DOMAIN = "http://beta.cloud-sign.example/";

    public static final String TEST = "http://beta.cloud-sign.example/";
    public static final String DEV = "http://dev.cloud-sign.example/";
    public static final String INTEGRATE = "http://test.cloud-sign.example/";
    public static final String PUBLIC = "https://www.cloud-sign.example/";

    /**
     * 动态锁密钥协商接口ip 地址
     * 公网地址
     * 测试地址
     */
    public static final String XBY_PUB = "https://pub.key-agreement.example:8443/MSSPServer/";
    /**
     * Plain HTTP on port 8080; only the public address above uses HTTPS, on port 8443.
     */
    public static final String XBY_DEV = "http://dev.key-agreement.example:8080/MSSPServer/";
    public static final String XBY_BETA = "http://beta.key-agreement.example:8080/MSSPServer/";

    /**
     * The start of a data URI for an image, followed by the image type.
     */
    public static final String IMAG_BASE_64_HEAD = "data:image/";


}
