package com.bocom.netpay.b2cAPI;

import java.util.Map;

/**
 * 交行B2C SDK的替身（真SDK经网络连接银行，不可得）：应答的首要字段。
 */
public class OpResult
{
	private Map<String, String> values;

	OpResult(Map<String, String> values)
	{
		this.values = values;
	}

	public String getValueByName(String name)
	{
		return values.get(name);
	}
}
