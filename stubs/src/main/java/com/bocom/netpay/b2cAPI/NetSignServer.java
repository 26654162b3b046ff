package com.bocom.netpay.b2cAPI;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * 交行B2C SDK签名服务的替身（真SDK经网络连接银行，不可得）：
 * 用商户私钥做SHA256withRSA签名（Base64），用银行证书验签。
 */
public class NetSignServer
{
	//商户私钥，按证书主题DN，由客户端初始化时载入
	static Map<String, PrivateKey> keys = new HashMap<String, PrivateKey>();
	//银行证书，由客户端初始化时载入
	static X509Certificate bankCert;

	private byte[] plainText;
	//0为成功，负数为失败
	private int errnum = 0;

	public void NSSetPlainText(byte[] text)
	{
		plainText = text;
	}

	public byte[] NSDetachedSign(String dn)
	{
		try {
			Signature sign = Signature.getInstance("SHA256withRSA");
			sign.initSign(keys.get(dn));
			sign.update(plainText);
			byte[] signText = Base64.getEncoder().encode(sign.sign());
			errnum = 0;
			return signText;
		} catch (Exception e) {
			errnum = -1;
			return null;
		}
	}

	public void NSDetachedVerify(byte[] signText, byte[] plain)
	{
		try {
			Signature sign = Signature.getInstance("SHA256withRSA");
			sign.initVerify(bankCert);
			sign.update(plain);
			errnum = sign.verify(Base64.getDecoder().decode(signText)) ? 0 : -2;
		} catch (Exception e) {
			errnum = -1;
		}
	}

	public int getLastErrnum()
	{
		return errnum;
	}
}
