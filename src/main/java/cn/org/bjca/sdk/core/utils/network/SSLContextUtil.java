/*
 * Builds a new TLS SSLContext on each call, using the platform's default key and trust managers,
 * and returns null after logging if creation or initialisation fails.
 */
package cn.org.bjca.sdk.core.utils.network;

import cn.org.bjca.sdk.core.utils.Logs;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

public class SSLContextUtil {
    /**
     * TLS上下文，使用系统默认的证书校验
     */
    public static SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            Logs.e("SSLContext ",e);
        }
        return sslContext;
    }
}
