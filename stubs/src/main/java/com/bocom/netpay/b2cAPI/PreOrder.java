package com.bocom.netpay.b2cAPI;

/**
 * 交行B2C SDK的替身（真SDK经网络连接银行，不可得）：预订单，按HKBCM的顺序保存19个要素。
 */
public class PreOrder extends B2COrder
{
	public PreOrder(String orderNo, String orderDate, String orderTime, String amount, String curType, String orderContent,
			String orderMono, String phone, String period, String phdFlag, String notifyType, String merURL, String goodsURL,
			String jumpSeconds, String payBatchNo, String proxyMerName, String proxyMerType, String proxyMerCredentials, String netType)
	{
		String[] names = { "orderNo", "orderDate", "orderTime", "amount", "curType", "orderContent", "orderMono", "phone", "period",
				"phdFlag", "notifyType", "merURL", "goodsURL", "jumpSeconds", "payBatchNo", "proxyMerName", "proxyMerType",
				"proxyMerCredentials", "netType" };
		String[] values = { orderNo, orderDate, orderTime, amount, curType, orderContent, orderMono, phone, period,
				phdFlag, notifyType, merURL, goodsURL, jumpSeconds, payBatchNo, proxyMerName, proxyMerType,
				proxyMerCredentials, netType };
		for (int i = 0; i < names.length; i++) {
			setElement(names[i], values[i]);
		}
	}
}
