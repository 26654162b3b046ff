package com.bocom.netpay.b2cAPI;

/**
 * 交行B2C SDK的替身（真SDK经网络连接银行，不可得）：客户端初始化成功后设置的参数。
 */
public class BOCOMSetting
{
	//网关支付地址
	public static String OrderURL;
	//商户证书的主题DN
	public static String MerchantCertDN;
	//商户号，取自商户证书的CN
	public static String MerchantID;
}
