/*
 * Runs the server-verification half of mutual authentication in the background. It requests a
 * certificate, signature and random challenge from the server and stores them in CAUtil's static
 * fields. It then logs into the key with the PIN, checks the server's signature over the challenge
 * and signs the challenge with the local key. On success, onPostExecute passes the resulting DTO
 * to CAUtil.verifyClient to continue with the client half; any failure goes straight to the
 * context's IUserLoginAuth.loginAuth.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import java.io.UnsupportedEncodingException;

public class ServerTask extends AsyncTask<Integer, Integer, DSVSEntity>
{

	Context mContext;
	CAUtil util = null;
	String url;
	String alg;
	/**
	 * Set by doInBackground and read in onPostExecute; it is non-null only when login and signing
	 * succeeded.
	 */
	DSVSDTO dto;
	String pin;

	public ServerTask(Context mContext, String url,String alg,String pin)
	{
		this.url = url;
		this.mContext = mContext;
		this.alg = alg;
		this.pin = pin;
		util = CAUtil.getInstance();
	}

	@Override
	protected DSVSEntity doInBackground(Integer... duration)
	{
		DSVSEntity entity = new DSVSEntity();
		String[] result = null;
		try
		{
			VerifyHttpClient client = new VerifyHttpClient();
			VerifyHttpClient.init();
			result = client.genCertMapReq(alg);
			CAUtil.certValue = result[0];
			CAUtil.signValue = result[1];
			CAUtil.oriRandom = result[2];
			
			// genCertMapReq leaves all three slots null when the status is not 200 or any header
			// is missing, so checking the certificate alone covers those cases.
			if (CAUtil.certValue == null)
			{
				entity.setResultCode(-1);
				entity.setMessage("获取服务器数据失败");
				return entity;
			}

			dto = loginDSVS(CAUtil.signValue, CAUtil.oriRandom, CAUtil.certValue, pin, alg);
			if (dto != null)
			{
				entity.setResultCode(0);
				entity.setMessage("签名成功");
			}
			else
			{
				entity.setResultCode(-1);
				entity.setMessage("获取客户端签名失败！");
			}

		}
		catch (WSecurityEngineException ex)
		{
			// Every failure thrown by loginDSVS arrives here, and its message is passed on to the
			// caller unchanged.
			entity.setResultCode(-1);
			entity.setMessage(ex.getMessage());
			return entity;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			entity.setResultCode(-1);
			entity.setMessage(e.getMessage());
			return entity;
		}
		return entity;
	}

	@Override
	protected void onPostExecute(DSVSEntity result)
	{
		// Result code 0 is set only after loginDSVS returned a DTO, so dto is non-null on this
		// branch.
		if (result.getResultCode() == 0)
		{		
			CAUtil.getInstance().verifyClient(mContext, dto);
		}
		else
		{
			((IUserLoginAuth)mContext).loginAuth(result);
		}
	
	}

	
	/*********** 登录 ****************/
	public DSVSDTO loginDSVS(String signValue, String oriRandom, String certValue, String pin, String alg) throws WSecurityEngineException, UnsupportedEncodingException
	{

		// The return code of util.login picks the branch. Only 0 leads to signing; every other
		// code ends in an exception whose message carries that code.
		int errorID = util.login(pin);
		switch (errorID)
		{
		case 0:// 登录成功
			if (signValue == null || oriRandom == null)
			{
				throw new WSecurityEngineException(1020, "传入参数为空");
			}

			byte[] signBy = Base64.decode(signValue);
			if (signBy == null)
			{
				throw new WSecurityEngineException(1027, "签名值有误！");
			}
			
			// 验证服务器端签名
			boolean ret = util.verifySignedData(certValue, Base64.decode(oriRandom), Base64.decode(signValue),false);
			if (!ret)
			{
				throw new WSecurityEngineException(1027, "验签失败");
			}

			util.getWSecurityEngine().getContainerList();
			// Signs the bytes of the Base64 random string itself, not the decoded bytes used in
			// the server check above.
			String sign = util.signData(oriRandom.getBytes(), 2, false);
			String adCert = util.getCert(null, 2);
			DSVSDTO dto = new DSVSDTO();
			dto.setCertValue(adCert);
			dto.setSignValue(sign);
			dto.setAlg(alg);
			return dto;
		case 1008:// PIN码未初始化
			throw new WSecurityEngineException(1001, "登录pin码未初始化:" + errorID);
		case 1009:// 登录key已经锁定
			throw new WSecurityEngineException(1001, "登录key已经锁定:" + errorID);
		case 1035: // 没有找到匹配的设备介质
			// 尝试重新连接设备
			if (CAUtil.connectionDevice != null)
			{
				util.reConnectDevice(CAUtil.connectionDevice.getConnectionID());
			}
			throw new WSecurityEngineException(1001, "没有找到匹配的设备介质:" + errorID);
		case 1090: // 设备连接密码错误
			// 尝试重新连接设备
			if (CAUtil.connectionDevice != null)
			{
				util.reConnectDevice(CAUtil.connectionDevice.getConnectionID());
			}
			throw new WSecurityEngineException(1001, "设备连接密码错误,已经尝试重新连接:" + errorID);
		case 1092: // 设备正在连接中
			// 尝试重新连接设备
			if (CAUtil.connectionDevice != null)
			{
				util.reConnectDevice(CAUtil.connectionDevice.getConnectionID());
			}
			throw new WSecurityEngineException(1001, "设备正在连接中,已经尝试重新连接:" + errorID);
		default:
			throw new WSecurityEngineException(1001, "登录失败:" + errorID + "次错误后将锁定KEY!");
		}
	}

}
