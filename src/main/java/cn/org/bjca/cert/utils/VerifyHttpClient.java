/*
 * Sends form-encoded POST requests to the authentication servlet and reads results from response
 * headers, not from the body. genCertMapReq (business id 1) fetches the server certificate,
 * signature and random challenge. dsvsVerify (business id 2) submits the client certificate and
 * signature and returns the server's verdict. Both use the static HttpClient directly, so init
 * must run first.
 */
package cn.org.bjca.cert.utils;

import android.util.Log;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class VerifyHttpClient
{

	private static final String SIGN_BUSINESS_ID = "1";
	private static final String VERIFY_BUSINESS_ID = "2";

	private static final String CERT = "certValue";
	private static final String SIGNVALUE = "signValue";
	private static final String ORI_RANDOM = "oriRandom";

	private static final String BUSINESS_ID = "businessId";
	private static final String ALG_TYPE = "algType";

	private static final String DSVS_VERIFY = "dsvsVerify";

	private static HttpClient httpClient;

	private PostMethod post = null;
	
	private String url = null;
	
	
	   /**
	    * Reads the static AUTH_URL at construction time, so a later change to that field affects
	    * only new instances.
	    */
	   public VerifyHttpClient(){
		   this.url = WSecurityEngineManager.AUTH_URL;
	   }   

	   public VerifyHttpClient(String url){
		  this.url = url;
	   }  
	   
	public static HttpClient init() throws Exception
	{
		if (httpClient == null)
		{
			httpClient = new HttpClient();
		}
		HttpConnectionManagerParams httpConnectionManagerParams = httpClient.getHttpConnectionManager().getParams();
		// Each call reuses the same client and sets the shared connection manager's connect
		// timeout to 60 seconds again.
		httpConnectionManagerParams.setConnectionTimeout(60 * 1000);

		return httpClient;
	}

	public String[] genCertMapReq(String algType) throws Exception
	{
		post = new PostMethod(url);
		// The slots hold certificate, signature and random, in that order. All stay null unless
		// the status is 200 and all three headers are present.
		String[] resultStr = new String[3];
		post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
		NameValuePair[] param = new NameValuePair[2];
		param[0] = new NameValuePair(BUSINESS_ID, SIGN_BUSINESS_ID);
		param[1] = new NameValuePair(ALG_TYPE, algType);
		post.setRequestBody(param);
		int res = httpClient.executeMethod(post);
		if (res == 200)
		{
			Header certObj = post.getResponseHeader(CERT);
			Header headObj = post.getResponseHeader(SIGNVALUE);
			Header randomObj = post.getResponseHeader(ORI_RANDOM);
			if (headObj != null && randomObj != null && certObj != null)
			{
				resultStr[0] = certObj.getValue();
				resultStr[1] = headObj.getValue();
				resultStr[2] = randomObj.getValue();
				Log.i("headObj==", headObj.getValue());
			}

		}
		return resultStr;
	}

	public String dsvsVerify(String signValue,String androidCert,String algType) throws Exception
	{
		post = new PostMethod(url);
		Log.e("DSVS Server url",url);
		post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
		NameValuePair[] param = new NameValuePair[4];
		param[0] = new NameValuePair(BUSINESS_ID, VERIFY_BUSINESS_ID);
		param[1] = new NameValuePair("androidCert", androidCert);
		param[2] = new NameValuePair("androidSignValue", signValue);
		param[3] = new NameValuePair(ALG_TYPE, algType);
		post.setRequestBody(param);
		int res = httpClient.executeMethod(post);
		// Any non-200 status or a missing dsvsVerify header yields "FALSE".
		String resultStr = "FALSE";
		if (res == 200)
		{

			Header headObj = post.getResponseHeader(DSVS_VERIFY);
			if (headObj != null)
			{
				resultStr = headObj.getValue();
			}

		}

		return resultStr;

	}

}
