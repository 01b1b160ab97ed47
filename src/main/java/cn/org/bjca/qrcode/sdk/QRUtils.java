/*
 * Parses a scanned QR string made of fixed-width header fields followed by a variable-length
 * content block, and verifies its signature. initQR must run first: it reads the algorithm
 * character, then replaces the static blockSizes layout and the CAUtil algorithm, and every later
 * offset calculation reads that shared state. analyzeQR slices fields with subByte, rebuilds the
 * signed message as oriData and splits the content by template. verifySign then passes oriData and
 * the decoded signature to CAUtil.
 */
package cn.org.bjca.qrcode.sdk;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 二维码解析类
 */

public class QRUtils
{
	/**
	 * Widths, in UTF-8 bytes, of the header fields in BlockName order. The last width is 172 in
	 * the RSA layout and 96 in the SM2 layout.
	 */
	public static int[] blockSizes = { 3, 1, 1, 20, 14, 172 };
	
	public static final String CHARSET = "UTF-8";
	
	public static String QRCODE_ALG = "1";

	public enum BlockName
	{
		CONTENT_LEN, ALY_TYPE, TEMPLATE_ID, CERT_SN, SIGNED_TIME, SIGNED_DATA
	}

	public enum ContentCert
	{
		DOWNLOADCODE, PHONE
	}

	public enum ContentLogin
	{
		URL, UUID, RAN
	}

	public enum ContentSign
	{
		UID, DOCTORID
	}

	public static void initQR(String info) throws Exception
	{
		// getAlgId runs while blockSizes still holds the previous layout. This works because the
		// first two widths (3 and 1) are the same in both layouts, so the algorithm is always byte
		// 3.
		QRCODE_ALG = getAlgId(info);
		blockSizes = null;
		if (!QRCODE_ALG.equals(QRConstant.RSA_ALG))
		{
			blockSizes = new int[]{ 3, 1, 1, 20, 14, 96 };
			CAUtil caUtil = CAUtil.getInstance();
			caUtil.initAlgorithm("SM2-256");
		}
		else
		{
			blockSizes = new int[]{ 3, 1, 1, 20, 14, 172 };
			CAUtil caUtil = CAUtil.getInstance();
			caUtil.initAlgorithm("RSA-1024");
		}
	}

	public static int getQRLen() throws Exception
	{
		// Sums every width: 3+1+1+20+14+172 = 211 for RSA and 135 for SM2. getTxtData subtracts
		// this from the declared total length.
		int sum = 0;
		int length = blockSizes.length;
		for (int i = 0; i < length; i++)
		{
			sum = sum + blockSizes[i];
		}
		return sum;
	}

	/**
	 * 验证二维码格式
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyQRFormat(String info) throws Exception
	{
		// This is only a length check. The string must be longer than MIN_LENG characters, which
		// equals the SM2 header total, so an RSA string of 136 to 211 characters still passes.
		if (info.length() <= MIN_LENG)
		{
			return false;
		}
		return true;
	}

	public static final int MIN_LENG = 135;

	public static String getTemplateId(String info) throws Exception
	{
		int start = blockSizes[BlockName.CONTENT_LEN.ordinal()]
				+ blockSizes[BlockName.ALY_TYPE.ordinal()];
		int end = start + blockSizes[BlockName.TEMPLATE_ID.ordinal()];
		return subByte(info, start, end);
	}

	public static String getAlgId(String info) throws Exception
	{
		int start = blockSizes[BlockName.CONTENT_LEN.ordinal()];
		int end = start + blockSizes[BlockName.ALY_TYPE.ordinal()];
		return subByte(info, start, end);
	}

	/**
	 * 解析二维码
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public static QREntity analyzeQR(String info) throws Exception
	{
		QREntity entity = new QREntity();
		if (blockSizes == null)
			return entity;

		int start = 0;
		entity.setContent_len(subByte(info, start, start
				+ blockSizes[BlockName.CONTENT_LEN.ordinal()]));
		start = start + blockSizes[BlockName.CONTENT_LEN.ordinal()];

		entity.setAly_type(subByte(info, start,
				start + blockSizes[BlockName.ALY_TYPE.ordinal()]));
		start = start + blockSizes[BlockName.ALY_TYPE.ordinal()];

		entity.setTemplate_id(subByte(info, start,
				start + blockSizes[BlockName.TEMPLATE_ID.ordinal()]));
		start = start + blockSizes[BlockName.TEMPLATE_ID.ordinal()];

		entity.setCert_sn(subByte(info, start,
				start + blockSizes[BlockName.CERT_SN.ordinal()]));
		start = start + blockSizes[BlockName.CERT_SN.ordinal()];

		entity.setSigner_time(subByte(info, start,
				start + blockSizes[BlockName.SIGNED_TIME.ordinal()]));
		start = start + blockSizes[BlockName.SIGNED_TIME.ordinal()];

		entity.setSigned_data(subByte(info, start,
				start + blockSizes[BlockName.SIGNED_DATA.ordinal()]));
		start = start + blockSizes[BlockName.SIGNED_DATA.ordinal()];

		entity.setContent(getTxtData(entity.getContent_len(), start, info));
		// 拼装原信息流
		StringBuilder sb = new StringBuilder();
		// The signed message is every header field except the signature, in wire order, followed
		// by the content. Changing this order breaks verifySign.
		sb.append(entity.getContent_len());
		sb.append(entity.getAly_type());
		sb.append(entity.getTemplate_id());
		sb.append(entity.getCert_sn());
		sb.append(entity.getSigner_time());
		sb.append(entity.getContent());
		entity.setOriData(sb.toString());

		if (QRConstant.TEMPLATE_ID_DOWNLOADCERT.equals(entity.getTemplate_id()))
		{
			// split drops trailing empty strings, so content ending in an empty field yields too
			// few parts. On any count mismatch these entity fields stay unset.
			String[] data = entity.getContent().split("##");
			if (data.length == ContentCert.values().length)
			{
				entity.setDownloadCode(data[ContentCert.DOWNLOADCODE.ordinal()]);
				entity.setPhone(data[ContentCert.PHONE.ordinal()]);
			}
		}
		else if (QRConstant.TEMPLATE_ID_LOGIN.equals(entity.getTemplate_id()))
		{
			String[] data = entity.getContent().split("##");
			if (data.length == ContentLogin.values().length)
			{
				entity.setUrl(data[ContentLogin.URL.ordinal()]);
				entity.setUuid(data[ContentLogin.UUID.ordinal()]);
				entity.setData(data[ContentLogin.RAN.ordinal()]);
			}
		}
		else if (QRConstant.TEMPLATE_ID_SIGN.equals(entity.getTemplate_id()))
		{
			String[] data = entity.getContent().split("##");
			if (data.length == ContentSign.values().length)
			{
				entity.setUid(data[ContentSign.UID.ordinal()]);
				entity.setDoctorId(data[ContentSign.DOCTORID.ordinal()]);
			}
		}
		return entity;
	}

	/**
	 * 获取文本data
	 * 
	 * @param txtLen
	 * @param start
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public static String getTxtData(String txtLen, int start, String info)
			throws Exception
	{
		// CONTENT_LEN is hex and counts the whole string including the header. With RSA, "0E1" is
		// 225, and 225 minus 211 leaves 14 content bytes read from start.
		int len = Integer.parseInt(txtLen, 16) - getQRLen();
		return subByte(info, start, start + len);
	}

	/**
	 * 验证签名
	 * 
	 * @param cert
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public static boolean verifySign(String cert, String info) throws Exception
	{
		// analyzeQR uses the current static layout, so initQR must already have run for this
		// string. Only engine and charset failures are rewrapped with a message; parse errors such
		// as a bad hex length propagate unchanged.
		try
		{
			QREntity qrEntity = analyzeQR(info);
			byte[] signToByte = qrEntity.getOriData().getBytes(CHARSET);
			byte[] sign = Base64.decode(qrEntity.getSigned_data());
			return CAUtil.getInstance().verifySignedData(cert,
					signToByte, sign, false);
		}
		catch (WSecurityEngineException e)
		{
			e.printStackTrace();
			throw new Exception("二维码验签失败");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			throw new Exception("字符集转换失败");
		}
	}

	/**
	 * 截取byte数组
	 * 
	 * @param input
	 * @return
	 * @throws Exception
	 */
	public static String subByte(String input, int start, int end)
			throws Exception
	{
		// Offsets are byte positions in the UTF-8 encoding, not character indexes. An end past the
		// byte length throws ArrayIndexOutOfBoundsException, and a cut inside a multibyte
		// character decodes to a replacement character.
		byte[] b = input.getBytes("utf-8");
		int len = end - start;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = b[start + i];
		return new String(result, "utf-8");
	}
}
