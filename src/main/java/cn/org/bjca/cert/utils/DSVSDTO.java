/*
 * Carries the client signature, client certificate and algorithm that ServerTask.loginDSVS
 * produces to ClientTask, which sends them to the verification server.
 */
package cn.org.bjca.cert.utils;

public class DSVSDTO {

	public String signValue;
	public String certValue;
	public String alg;

	public String getSignValue() {
		return signValue;
	}
	public void setSignValue(String signValue) {
		this.signValue = signValue;
	}
	public String getCertValue() {
		return certValue;
	}
	public void setCertValue(String certValue) {
		this.certValue = certValue;
	}
	public String getAlg() {
		return alg;
	}
	public void setAlg(String alg) {
		this.alg = alg;
	}


}
