package com.bocom.netpay.b2cAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 交行B2C SDK的替身（真SDK经网络连接银行，不可得）：按名称保存订单要素。
 */
public class B2COrder
{
	private Map<String, String> elements = new HashMap<String, String>();

	public void setElement(String name, String value)
	{
		elements.put(name, value);
	}

	public String getElement(String name)
	{
		return elements.get(name);
	}
}
