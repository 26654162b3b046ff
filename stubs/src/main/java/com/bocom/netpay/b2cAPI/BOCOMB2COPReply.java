package com.bocom.netpay.b2cAPI;

/**
 * 交行B2C SDK的替身（真SDK经网络连接银行，不可得）：银行的应答。
 */
public class BOCOMB2COPReply
{
	private String retCode;
	private String errorMessage;
	private OpResult opResult;
	private OpResultSet opResultSet;

	BOCOMB2COPReply(String retCode, String errorMessage, OpResult opResult, OpResultSet opResultSet)
	{
		this.retCode = retCode;
		this.errorMessage = errorMessage;
		this.opResult = opResult;
		this.opResultSet = opResultSet;
	}

	public String getRetCode()
	{
		return retCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getLastErr()
	{
		return errorMessage;
	}

	public OpResult getOpResult()
	{
		return opResult;
	}

	public OpResultSet getOpResultSet()
	{
		return opResultSet;
	}
}
