/*
 * Plain holder with one String per QR block and template field. Every setter stores its value
 * unchecked and every getter returns it, so any field that analyzeQR did not fill stays null. The
 * getter and setter names keep the underscores of the field names, such as getContent_len.
 */
package cn.org.bjca.qrcode.sdk;

/**
 * The blocks of a scanned QR code and the fields of its template, as QRUtils.analyzeQR fills them.
 */
public class QREntity
{
	/**
	 * The content length is kept as text too, so it must be parsed before it is used as a number.
	 */
	private String content_len;
	private String aly_type;
	private String template_id;
	private String cert_sn;
	private String signer_time;
	private String signed_data;
	private String content;
	/**
	 * The fields from here down are set independently of the block fields above; the class keeps
	 * no link between them.
	 */
	private String oriData;
	private String downloadCode;
	private String phone;
	private String url;
	private String uuid;
	private String data;
	private String uid;
	private String doctorId;

	public String getContent_len()
	{
		return content_len;
	}

	public void setContent_len(String content_len)
	{
		this.content_len = content_len;
	}

	public String getAly_type()
	{
		return aly_type;
	}

	public void setAly_type(String aly_type)
	{
		this.aly_type = aly_type;
	}

	public String getTemplate_id()
	{
		return template_id;
	}

	public void setTemplate_id(String template_id)
	{
		this.template_id = template_id;
	}

	public String getCert_sn()
	{
		return cert_sn;
	}

	public void setCert_sn(String cert_sn)
	{
		this.cert_sn = cert_sn;
	}

	public String getSigner_time()
	{
		return signer_time;
	}

	public void setSigner_time(String signer_time)
	{
		this.signer_time = signer_time;
	}

	public String getSigned_data()
	{
		return signed_data;
	}

	public void setSigned_data(String signed_data)
	{
		this.signed_data = signed_data;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getOriData()
	{
		return oriData;
	}

	public void setOriData(String oriData)
	{
		this.oriData = oriData;
	}

	public String getDownloadCode()
	{
		return downloadCode;
	}

	public void setDownloadCode(String downloadCode)
	{
		this.downloadCode = downloadCode;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getDoctorId()
	{
		return doctorId;
	}

	public void setDoctorId(String doctorId)
	{
		this.doctorId = doctorId;
	}
}
