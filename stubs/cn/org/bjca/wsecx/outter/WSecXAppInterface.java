/*
 * Stand-in for the engine's application interface. keyType 1 is the encryption key and
 * certificate, 2 the signing ones; certificates and signatures are Base64 text.
 */
package cn.org.bjca.wsecx.outter;

public interface WSecXAppInterface {

    String getCert(String containerId, int keyType);

    Object getCertInfo(String base64Cert, int itemId);

    Object getExtCertInfo(String base64Cert, String oid);

    byte[] genRandom(int length);

    String signData(byte[] plain, int keyType, boolean plainIsBase64);

    boolean verifySignedData(String base64Cert, byte[] plain, byte[] signature, boolean plainIsBase64);

    String symmEncryptData(byte[] key, byte[] plain);

    String symmDecryptData(byte[] key, byte[] cipher);

    byte[] pubKeyEncrypt(String base64Cert, byte[] data);

    byte[] priKeyDecrypt(byte[] data, int keyType);

    String signSignedDataPkcs7(byte[] plain, boolean plainIsBase64, boolean withTime);

    String encodeP7EnvelopedData(byte[] data, String base64Cert);

    String signEleStamp(String stamp, String picture, int keyType, String extra);

    String signEleStamp(String stamp, long time, int keyType, int flag, String userPin);

    boolean verifyEleStamp(String signedStamp, String base64Cert, String tsaUrl);
}
