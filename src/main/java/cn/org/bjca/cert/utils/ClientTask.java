/*
 * Runs the client half of mutual authentication off the UI thread. It posts the DTO's signature,
 * certificate and algorithm to the verification server, turns the reply into a DSVSEntity and
 * hands it to the context, which must implement IUserLoginAuth.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;
import android.os.AsyncTask;

public class ClientTask extends AsyncTask<Integer, Integer, String>
{

	DSVSDTO dto;
	Context mContext;
	public ClientTask(Context mContext,DSVSDTO dto)
	{
		this.mContext = mContext;
		this.dto = dto;
	}

	@Override
	protected String doInBackground(Integer... duration)
	{
		String result = null;
		try
		{
			VerifyHttpClient client = new VerifyHttpClient();
			VerifyHttpClient.init();
			result = client.dsvsVerify(dto.getSignValue(), dto.getCertValue(), dto.getAlg());
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

	}

	@Override
	protected void onPostExecute(String result)
	{
		DSVSEntity entity = new DSVSEntity();
		if (result == null)
		{
			entity.setResultCode(-1);
			entity.setMessage("服务器验签客户端证书异常！");
			((IUserLoginAuth) mContext).loginAuth(entity);
			return;
		}
		
		// Only the exact reply "TRUE" counts as success; dsvsVerify returns "FALSE" for a non-200
		// status or a missing result header.
		if (result.equals("TRUE"))
		{

			entity.setResultCode(0);
			entity.setMessage("身份认证成功");
		}
		else
		{			
			entity.setResultCode(-1);
			entity.setMessage("身份认证失败");
		}
		((IUserLoginAuth) mContext).loginAuth(entity);
	}

}
