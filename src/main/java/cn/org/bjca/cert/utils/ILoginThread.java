package cn.org.bjca.cert.utils;

import android.content.Context;

/**
 * 双向认证的接口
 */
public interface ILoginThread
{
	
	/**
	 * 验证服务器端证书
	 * @param context
	 * @param url
	 * @param alg
	 * @param pin
	 */
	void verifyServer(Context context, String url,String alg,String pin);

	/**
	 * 验证客户端证书
	 * @param context
	 * @param dto
	 */
	void verifyClient(Context context, DSVSDTO dto);
	
}
