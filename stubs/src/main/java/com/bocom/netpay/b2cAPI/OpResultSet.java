package com.bocom.netpay.b2cAPI;

import java.util.List;
import java.util.Map;

/**
 * 交行B2C SDK的替身（真SDK经网络连接银行，不可得）：应答的明细行。
 */
public class OpResultSet
{
	private List<Map<String, String>> rows;

	OpResultSet(List<Map<String, String>> rows)
	{
		this.rows = rows;
	}

	public int getOpresultNum()
	{
		return rows.size();
	}

	public String getResultValueByName(int index, String name)
	{
		return rows.get(index).get(name);
	}
}
