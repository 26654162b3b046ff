/*
 * Wraps the bank's B2C payment library as static operations that a configuration-driven engine
 * invokes by their @Named names, reading results back from the Etf context. initBCMB2CMerchant
 * must run first: it turns nine settings into a BOCOMB2C XML stream through createB2CMerchant and
 * initializes the shared static client, keeping the outcome in ret. Gateway methods build
 * '|'-joined text and sign or verify it with NetSignServer. Most other operations call the shared
 * client, publish code and msg, and copy reply fields on success, with record lists under
 * BcmRecord. Results are 0 for success and 1 for failure, plus 2 from the SMS methods on a
 * non-success reply.
 */
package mirevel.bcm;

import com.bocom.netpay.b2cAPI.B2COrder;
import com.bocom.netpay.b2cAPI.BOCOMB2CClient;
import com.bocom.netpay.b2cAPI.BOCOMB2COPReply;
import com.bocom.netpay.b2cAPI.BOCOMSetting;
import com.bocom.netpay.b2cAPI.NetSignServer;
import com.bocom.netpay.b2cAPI.OpResult;
import com.bocom.netpay.b2cAPI.OpResultSet;
import com.bocom.netpay.b2cAPI.PreOrder;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.inject.Named;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;

/**
 *
 * 此类主要用于初始化交行支付工具类的方法类
 * 需要注意的方法：
 * 
 * 1.静态变量ret记录此端初始化是否成功，必须为0才能使用；
 * 2.初始方法initBCMB2CMerchant，需传入一系列地址，详见注解，需要调用交行接口时一定先调用此方法
 * 3.例：BCMMerchant 调用BCMMerchant方法，返回值0则访问交行地址，报文已生成；
 * 4.配置文件类似于下面形式
 *<function name="BCMMerchant" class="mirevel.bcm.HKBCM" type="method" datasource="">
		<param name="interfaceVersion"></param>
		<param name="merID"></param>
		<param name="orderid"></param>
		<param name="orderDate"></param>
		<param name="orderTime"></param>
		<param name="tranType"></param>
		<param name="amount"></param>
		<param name="curType"></param>
		<param name="orderContent"></param>
		<param name="orderMono"></param>
		<param name="phdFlag"></param>
		<param name="notifyType"></param>
		<param name="merURL"></param>
		<param name="goodsURL"></param>
		<param name="jumpSeconds"></param>
		<param name="payBatchNo"></param>
		<param name="proxyMerName"></param>
		<param name="proxyMerType"></param>
		<param name="proxyMerCredentials"></param>
		<param name="netType"></param>
		<param name="issBankNo"/>
	</function>
 *
 */
public class HKBCM
{
	//交行客户端，由initBCMB2CMerchant初始化
	public static BOCOMB2CClient client = null;
    /**
     * Starts at 1, so it reads as not initialized until initBCMB2CMerchant stores what initialize
     * returned. The pay and query methods below never consult it; they dereference client
     * directly, so calling any of them before initialization throws NullPointerException.
     */
    public static int ret = 1;
    /**
     * 生成交行客户端初始化所需的配置XML
     * @return 返回字节数组流
     */
	public static InputStream createB2CMerchant(String apiURL, String orderURL,String shortPayURL,
			                                   String enableLog, String logPath, String settlementFilePath,
			                                   String merchantCertFile,String merchantCertPassword,
			                                   String rootCertFile) throws Exception
	{
		// Builds an in-memory DOM rather than concatenating text, so the serializer escapes markup
		// characters such as & or < that may appear in paths or the certificate password.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		// A new empty document with no root yet; the root is attached only after all nine children
		// are filled in.
		Document document = db.newDocument();

		Element rootElement = document.createElement("BOCOMB2C");
		Element apiURLElmt = document.createElement("ApiURL");
		Element orderURLElmt = document.createElement("OrderURL");
		Element shortPayURLElmt = document.createElement("ShortPayURL");
		Element enableLogElmt = document.createElement("EnableLog");
		Element logPathElmt = document.createElement("LogPath");
		Element settlementFilePathElmt = document.createElement("SettlementFilePath");
		Element merchantCertFileElmt = document.createElement("MerchantCertFile");
		Element merchantCertPasswordElmt = document.createElement("MerchantCertPassword");
		Element rootCertFileElmt = document.createElement("RootCertFile");

		// Children are attached in the same order as the parameters, so the serialized XML lists
		// ApiURL first and RootCertFile last.
		rootElement.appendChild(apiURLElmt);
		rootElement.appendChild(orderURLElmt);
		rootElement.appendChild(shortPayURLElmt);
		rootElement.appendChild(enableLogElmt);
		rootElement.appendChild(logPathElmt);
		rootElement.appendChild(settlementFilePathElmt);
		rootElement.appendChild(merchantCertFileElmt);
		rootElement.appendChild(merchantCertPasswordElmt);
		rootElement.appendChild(rootCertFileElmt);

		// Each element gets exactly one text node holding the caller's string as given, with no
		// trimming or validation here; the client's initialize is the first place these values are
		// checked.
		apiURLElmt.appendChild(document.createTextNode(apiURL));
		orderURLElmt.appendChild(document.createTextNode(orderURL));
		shortPayURLElmt.appendChild(document.createTextNode(shortPayURL));
		enableLogElmt.appendChild(document.createTextNode(enableLog));
		logPathElmt.appendChild(document.createTextNode(logPath));
		settlementFilePathElmt.appendChild(document.createTextNode(settlementFilePath));
		merchantCertFileElmt.appendChild(document.createTextNode(merchantCertFile));
		merchantCertPasswordElmt.appendChild(document.createTextNode(merchantCertPassword));
		rootCertFileElmt.appendChild(document.createTextNode(rootCertFile));
		document.appendChild(rootElement);

		// A transformer created without a stylesheet copies the DOM unchanged, so this step only
		// turns the tree into XML bytes using the transformer's default output settings.
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		Source xmlSource  = new DOMSource(document);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Result outputTarget = new StreamResult(outputStream);
		try
		{
			// A failed transform is logged and swallowed rather than thrown, so the caller still
			// gets a stream holding whatever bytes were written, possibly none, and initialize is
			// the one that then reports the failure.
			transformer.transform(xmlSource, outputTarget);
		}
		catch (Exception e)
		{
			Log.info("交行网银初始异常:[%s]", new Object[] { e.getMessage() });
			e.printStackTrace();
		}

		// Wraps the finished bytes in a fresh in-memory stream positioned at the start, ready for
		// the client to read once; the output buffer itself is not reused afterwards.
		return new ByteArrayInputStream(outputStream.toByteArray());
	}
	/**
	 *  初始化交行客户端，仅在首次调用时生效，之后直接返回首次初始化的结果
	 *  
	 * @param apiURL:API的URL路径
	 * @param orderURL：网关支付URL路径
	 * @param shortPayURL：短信签约URL路径
	 * @param enableLog:是否启用日志
	 * @param logPath:日志路径
	 * @param settlementFilePath：对账文件路径
	 * @param merchantCertFile：商户证书名称
	 * @param merchantCertPassword：商户证书密码
	 * @param rootCertFile：交行证书名称
	 * @return 初始结果，成功为0
	 */
	@Named("initBCMB2CMerchant")
	public static synchronized int initBCMB2CMerchant(@Named("apiURL")String apiURL, @Named("orderURL")String orderURL,
			                                          @Named("shortPayURL")String shortPayURL, @Named("enableLog")String enableLog, 
			                                          @Named("logPath")String logPath,@Named("settlementFilePath")String settlementFilePath,
			                                          @Named("merchantCertFile")String merchantCertFile, @Named("merchantCertPassword")String merchantCertPassword,
			                                          @Named("rootCertFile")String rootCertFile) throws Exception
	{
		// Logs the current client reference before deciding, so the log shows whether this call
		// found an existing client or is about to build one.
		Log.info(" 商户端签名 =================== 》:[%s]", new Object[] { client });
		// The method is synchronized on the class, so two concurrent first calls cannot both build
		// a client; the null check and the assignment happen under the same lock.
		if(client==null){
		// client is assigned before initialize runs, so even a failed attempt leaves it non-null.
		// Every later call then skips this block, ignores its own arguments and returns the ret
		// stored by the first attempt.
		client = new BOCOMB2CClient();
		ret = client.initialize(createB2CMerchant(apiURL, orderURL, shortPayURL, enableLog, logPath,
		                                                settlementFilePath, merchantCertFile, merchantCertPassword, rootCertFile));
		// Logs the numeric result of initialize; 0 is the value the other methods rely on having
		// been reached.
		Log.info(" ret =================== 》:[%s]", new Object[] { ret });
		}
		// Returns the stored result, e.g. 0 after a successful first call and the same 0 on every
		// later call whatever paths are passed.
		return ret;
	}
	
	/**
	 * 生成网关支付的签名报文，并把表单字段写入上下文，返回0后可跳转到交行网关地址。
	 * @param interfaceVersion：接口版本号
	 * @param merID：商户号（实际使用BOCOMSetting.MerchantID）
	 * @param orderid：商户订单号
	 * @param orderDate：订单日期
	 * @param orderTime：订单时间
	 * @param tranType：交易类型
	 * @param amount：交易金额
	 * @param curType：币种
	 * @param orderContent：订单信息
	 * @param orderMono：订单备注信息
	 * @param phdFlag：电话标识
	 * @param notifyType：通知类型
	 * @param merURL：商户返回地址
	 * @param goodsURL：商品展示URL 
	 * @param jumpSeconds：等待时间
	 * @param payBatchNo：支付批次号
	 * @param proxyMerName:代理商户名称
	 * @param proxyMerType:代理商户证件类型
	 * @param proxyMerCredentials:代理商户证件号码
	 * @param netType：网络类型
	 * @param issBankNo：发卡行编号
	 * @return 结果码，签名失败为1
	 * @throws Exception
	 */
	@Named("BCMMerchant")
	public static int BCMMerchant(@Named("interfaceVersion") String interfaceVersion, @Named("merID")  String merID, 
                                          @Named("orderid") String orderid, @Named("orderDate") String orderDate,
                                          @Named("orderTime") String orderTime, @Named("tranType") String tranType, 
                                          @Named("amount") String amount,@Named("curType") String curType,
                                          @Named("orderContent") String orderContent, @Named("orderMono") String orderMono, 
                                          @Named("phdFlag") String phdFlag, @Named("notifyType") String notifyType,
                                          @Named("merURL") String merURL, @Named("goodsURL") String goodsURL, 
                                          @Named("jumpSeconds") String jumpSeconds, @Named("payBatchNo") String payBatchNo, 
                                          @Named("proxyMerName") String proxyMerName, @Named("proxyMerType") String proxyMerType, 
                                          @Named("proxyMerCredentials") String proxyMerCredentials, @Named("netType") String netType, 
                                          @Named("issBankNo") String issBankNo )throws Exception{
		// The incoming merID is replaced by the configured merchant number, so whatever the caller
		// passes is neither signed nor published.
		merID = BOCOMSetting.MerchantID;	//特约商户号
		// Twenty fields joined by '|' with no trailing bar; three values a, b, c would read a|b|c.
		// Changing the order or count changes what is signed. issBankNo is not part of this text.
		// A null argument is concatenated as the four letters null and signed that way.
		String sourceMsg = interfaceVersion + "|" + merID + "|" + orderid + "|" + orderDate + "|" + orderTime + "|" + tranType
				+ "|" + amount + "|" + curType + "|"+ orderContent + "|" + orderMono + "|" + phdFlag + "|" + notifyType + "|" + merURL
				+ "|" + goodsURL + "|" + jumpSeconds + "|" + payBatchNo + "|" + proxyMerName + "|" + proxyMerType+ "|" + proxyMerCredentials	+ "|" + netType;

		// A fresh signer per call, so no plain text or error state carries over from an earlier
		// request.
		NetSignServer nss = new NetSignServer();//网银这个类（服务端签名）
		// The plain text is encoded as GBK before signing, so the signature covers those exact
		// bytes; the decode of the signature below uses the same charset.
		nss.NSSetPlainText(sourceMsg.getBytes("GBK"));//设置待签名原文
		String merchantDN = BOCOMSetting.MerchantCertDN;
		// Produces a detached signature over the plain text with the certificate named by the
		// configured DN; the plain text itself is not embedded in the result.
		byte[] bSignMsg = nss.NSDetachedSign(merchantDN);
		// A negative error number from the signer means signing failed; returning 1 here happens
		// before anything is written to the context, so no partial form is left behind.
		if (nss.getLastErrnum() < 0)
		{
			return 1;
		}
		// Turns the signature bytes into text with the same GBK charset so they can travel as the
		// merSignMsg form value.
		String signMsg = new String(bSignMsg, "GBK");

		//跳转银行过程
		String bankUrl = BOCOMSetting.OrderURL;
		// Publishes the gateway address and every form field for the page that posts to the bank;
		// merID comes from the configuration, matching the signed text.
		Etf.setChildValue("bankUrl", bankUrl);
		Etf.setChildValue("interfaceVersion", interfaceVersion);//接口版本号
		Etf.setChildValue("merID", BOCOMSetting.MerchantID);//商户号
		Etf.setChildValue("orderid", orderid);//商户订单号
		Etf.setChildValue("orderDate", orderDate);//订单日期
		Etf.setChildValue("orderTime", orderTime);//订单时间
		Etf.setChildValue("tranType", tranType);//交易类型
		Etf.setChildValue("amount", amount);//交易金额
		Etf.setChildValue("curType", curType);//币种
		Etf.setChildValue("orderContent", orderContent);//订单信息
		Etf.setChildValue("orderMono", orderMono);//订单备注信息
		Etf.setChildValue("phdFlag", phdFlag);//电话标识
		Etf.setChildValue("notifyType", notifyType);//通知类型
		Etf.setChildValue("merURL", merURL);//商户返回地址
		Etf.setChildValue("goodsURL", goodsURL);
		Etf.setChildValue("jumpSeconds", jumpSeconds);
		Etf.setChildValue("payBatchNo", payBatchNo);
		Etf.setChildValue("proxyMerName", proxyMerName);
		Etf.setChildValue("proxyMerType", proxyMerType);
		Etf.setChildValue("proxyMerCredentials", proxyMerCredentials);
		Etf.setChildValue("netType", netType);
		// merSignMsg carries the signature over the twenty fields above; a field changed after
		// this point no longer matches it.
		Etf.setChildValue("merSignMsg", signMsg);
		// issBankNo is sent alongside the form but outside the signed text, so it can differ
		// without breaking the signature.
		Etf.setChildValue("issBankNo", issBankNo);
		return 0;
	}
	//支付完成 ，返回验证
	@Named("BCMMerchantResult")
	public static int BCMMerchantResult(@Named("notifyMsg")String notifyMsg) throws Exception{
		// The notification ends with the signature after its last '|'. For M|O|100|...|1|SIG the
		// signature is SIG and the signed text is M|O|100|...|1| including the trailing bar. With
		// no bar at all lastIndex is -1, so the whole message becomes the signature and the signed
		// text is empty.
		int lastIndex = notifyMsg.lastIndexOf("|");
		String signMsg = notifyMsg.substring(lastIndex + 1, notifyMsg.length());  //签名内容
		String srcMsg = notifyMsg.substring(0, lastIndex + 1);  //原文内容
		// Starts below zero so a code not overwritten by the signer would still count as failure.
		int verifyCode = -1;
		//NetSignServer只用来做服务端签名及验证
		NetSignServer nss = new NetSignServer();

		// Verifies the detached signature against the exact GBK bytes of the text before it; the
		// outcome is read only through getLastErrnum afterwards.
		nss.NSDetachedVerify(signMsg.getBytes("GBK"),srcMsg.getBytes("GBK"));
		verifyCode = nss.getLastErrnum();

		// A negative error number means verification failed; nothing is written to the context and
		// 1 is returned.
		if(verifyCode < 0) {
			return 1;
		}
		StringTokenizer stMsg;
		Vector<String> fields = new Vector<String>();
		int i = 0;
		// StringTokenizer skips empty tokens, so two adjacent bars produce no field and shift
		// every later index down by one; only fields sent as a single space keep their position.
		stMsg = new StringTokenizer(srcMsg, "|");
		while (stMsg.hasMoreTokens()) {
			String value = (String) stMsg.nextElement();
			// A field that is exactly one space becomes the HTML entity &nbsp;; values with other
			// padding are kept unchanged.
			if (value.equals(" ")) {//针对为空字段自动补空格这种情况的处理
				value = "&nbsp;";
			}
          	// Tokens are appended in message order, so index n in the vector is the (n+1)th
          	// non-empty field of the notification.
          	fields.add(i++,value);
		}

		// Indexes 0, 1 and 2 are published as merID, payOrdNo and ordAmt1; these are written even
		// when the status check below returns 1. A message with fewer than three tokens throws
		// here.
		Etf.setChildValue("merID", fields.get(0));
		Etf.setChildValue("payOrdNo", fields.get(1));
		Etf.setChildValue("ordAmt1", fields.get(2));
		

		//第10个字段为"1"时返回成功
		if("1".equals(fields.get(9))){
		  // Success needs token index 9 to be exactly "1"; with fewer than ten tokens Vector.get
		  // throws ArrayIndexOutOfBoundsException to the caller instead of returning.
		  return 0;  	
		}else{
        	return 1;
        }
	}
	//预订单
	@Named("BCMPreOrder")
	public static int BCMPreOrder(@Named("orderid")String orderid, @Named("orderDate")String orderDate, @Named("orderTime")String orderTime,
			@Named("amount")String amount, @Named("curType")String curType, @Named("orderContent")String orderContent,
			@Named("orderMono")String orderMono, @Named("phone") String phone, @Named("period") String period,
			@Named("phdFlag")String phdFlag, @Named("notifyType")String notifyType, @Named("merURL")String merURL, 
			@Named("goodsURL")String goodsURL, @Named("jumpSeconds")String jumpSeconds, @Named("payBatchNo")String payBatchNo,
			@Named("proxyMerName")String proxyMerName, @Named("proxyMerType")String proxyMerType, 
			@Named("proxyMerCredentials")String proxyMerCredentials, @Named("netType")String netType ){
		
	    //创建一个PreOrder
	    PreOrder tran = new PreOrder(orderid, orderDate, orderTime, amount, curType, orderContent,
	                                 orderMono, phone, period, phdFlag, notifyType, merURL, goodsURL,
	                                 jumpSeconds, payBatchNo, proxyMerName, proxyMerType, proxyMerCredentials, netType);
	  //创建一个BOCOMB2COPReply用来接收查询结果
	    BOCOMB2COPReply rep = HKBCM.client.createPreOrder(tran);
	    // Sends the nineteen pre-order fields through the shared client. A null reply means the
	    // call itself failed, and only then is err published from the client's last error.
	    if (rep == null) {
	    	//查询失败
	    	String err = HKBCM.client.getLastErr();
	    	Etf.setChildValue("err", err);
	    	return 1;
	    	}else{
	    	//查询成功
	    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
	    	String code = rep.getRetCode();
	    	String msg = rep.getErrorMessage();
	    	// code and msg are published before the check, so the caller sees them on both success
	    	// and business failure.
	    	Etf.setChildValue("code", code);
	    	Etf.setChildValue("msg", msg);
	    	 // This interface signals success with the single character "0", unlike the six-zero
	    	 // code used by the direct-pay, agreement and SMS methods further down.
	    	 if("0".equals(code))
	    	    {
	    		 return 0;
	    	    }
		  }
			// A non-"0" code ends here with 1; callers tell this case from a failed call by
			// whether code or err was set.
			return 1;
		}
	@Named("BCMBallanceQuery")
	public static int BCMBallanceQuery(){
	    //创建BOCOMB2COPReply用于接受returnCode和字段值
	    BOCOMB2COPReply rep = client.queryAccountBalance();
	    // Takes no input; the query depends only on the initialized client. On a null reply err is
	    // set and control falls through to the final return 1.
	    if (rep == null) {
	    	//查询失败
	    	String err = client.getLastErr();
	    	Etf.setChildValue("err", err);
	    } 
	    else {
	    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
	    	String code = rep.getRetCode();
	    	String msg = rep.getErrorMessage();
	    	Etf.setChildValue("code", code);
	    	Etf.setChildValue("msg", msg);
	    	// Reply fields are read only on code "0"; any other code publishes just code and msg
	    	// and returns 1.
	    	if("0".equals(code)){
	    		//查询成功
	    		//当且仅当查询状态为成功时，才可以正确读取返回字段
	    	    OpResult opr = rep.getOpResult();
	    	    String accountNo = opr.getValueByName("settAccount");
	    	    String accountName = opr.getValueByName("accountName");
	    	    String currType = opr.getValueByName("currType");
	    	    String currBalance = opr.getValueByName("currBalance");
	    	    String validBalance = opr.getValueByName("validBalance");
	    	        	      
	    	    // The reply's settAccount is published under the name accountNo; the other four
	    	    // names pass through unchanged.
	    	    Etf.setChildValue("accountNo", accountNo);
	    	    Etf.setChildValue("accountName", accountName);
	    	    Etf.setChildValue("currType", currType);
	    	    Etf.setChildValue("currBalance", currBalance);
	    	    Etf.setChildValue("validBalance", validBalance);
	    	    return 0;
	    		}
	    	}
			return 1;
		}
	@Named("BCMBatchorderquery")
	public static int BCMBatchorderquery(@Named("orders")String orders,@Named("detail")String detail){
    	//创建一个BOCOMB2COPReply用来接收查询结果
    	BOCOMB2COPReply rep = HKBCM.client.queryOrder(orders);
	    // orders goes straight to queryOrder, so its format is whatever that call accepts; a null
	    // reply sets err and returns 1.
	    if (rep == null) {
	    	//查询失败
	    	String err = HKBCM.client.getLastErr();
	    	Etf.setChildValue("err", err);
	    	return 1;
	    } 
	    else {
	    	//查询成功
	    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
	    	String code = rep.getRetCode();
	    	rep.getLastErr();
	    	String msg = rep.getErrorMessage();
	    	Etf.setChildValue("code", code);
	    	Etf.setChildValue("msg", msg);
		   	if("0".equals(code)){
	    	      //查询成功，则输出订单的详细信息如下
	    	      OpResultSet oprSet = rep.getOpResultSet();
	    	      // iNum is the number of records in the reply; the loop runs index 0 to iNum-1,
	    	      // so zero records publishes iNum "0", inserts nothing and still returns 0.
	    	      int iNum = oprSet.getOpresultNum();
	    	      Etf.setChildValue("iNum", String.valueOf(iNum));
	    	      for (int index = 0; index <= iNum - 1; index++) {
	    	        String order = oprSet.getResultValueByName(index, "order");
	    	        String orderDate = oprSet.getResultValueByName(index, "orderDate");
	    	        String orderTime = oprSet.getResultValueByName(index, "orderTime");
	    	        String curType = oprSet.getResultValueByName(index, "curType");
	    	        String amount = oprSet.getResultValueByName(index, "amount");
	    	        String tranDate = oprSet.getResultValueByName(index, "tranDate");
	    	        String tranTime = oprSet.getResultValueByName(index, "tranTime");
	    	        String tranState = oprSet.getResultValueByName(index, "tranState");
	    	        String orderState = oprSet.getResultValueByName(index, "orderState");
	    	        String fee = oprSet.getResultValueByName(index, "fee");
	    	        String bankSerialNo = oprSet.getResultValueByName(index,
	    	          "bankSerialNo");
	    	        String bankBatNo = oprSet.getResultValueByName(index, "bankBatNo");
	    	        String cardType = oprSet.getResultValueByName(index, "cardType");
	    	        String merchantBatNo = oprSet.getResultValueByName(index,"merchantBatNo");
	    	        String merchantComment = oprSet.getResultValueByName(index,"merchantComment");
	    	        String bankComment = oprSet.getResultValueByName(index, "bankComment");
	    	        
	    	        // Each record becomes a map of sixteen reply fields under the same names,
	    	        // wrapped in a one-element list and handed to Etf under BcmRecord; how
	    	        // repeated inserts combine is up to Etf.
	    	        Map<String,String> map = new HashMap<String, String>();
	    	        map.put("order", order);
	    	        map.put("orderDate", orderDate);
	    	        map.put("orderTime", orderTime);
	    	        map.put("curType", curType);
	    	        map.put("amount",amount);
	    	        map.put("tranDate", tranDate);
	    	        map.put("tranTime", tranTime);
	    	        map.put("tranState", tranState);
	    	        map.put("orderState", orderState);
	    	        map.put("fee", fee);
	    	        map.put("bankSerialNo", bankSerialNo);
	    	        map.put("bankBatNo", bankBatNo);
	    	        map.put("cardType", cardType);
	    	        map.put("merchantBatNo", merchantBatNo);
	    	        map.put("merchantComment", merchantComment);
	    	        map.put("bankComment", bankComment);
	    	        List<Map> ls=new ArrayList<Map>();
	    	        ls.add(map);
	    	        // One insert per record, in reply order, so the first record returned is
	    	        // inserted first.
	    	        Etf.insert2Etf("BcmRecord", ls);
	    		  }
	    	      return 0;
	    	    }
	    	}
			return 1;
		}
		
	//-----------------当日订单查询
	@Named("BCMCurrentorderquery")
    public static int BCMCurrentorderquery(@Named("begTime")String begTime, @Named("endTime")String endTime, @Named("flag")String flag, 
    		                               @Named("sortField")String sortField, @Named("sortOrder")String sortOrder, @Named("begIndex")String begIndex, 
    		                               @Named("begOrder")String begOrder, @Named("endOrder")String endOrder )
    	{
    		// Empty or null numeric arguments fall back to defaults: "".equals(null) is false, so
    		// a null flag passes the first test and is stopped by the null check. Here flag and
    		// begIndex default to 0, sortField and sortOrder to 1; flag "" gives 0, sortField "3"
    		// gives 3. Non-numeric text throws NumberFormatException to the caller.
    		int iFlag 		= ((!"".equals(flag) && flag!=null)? Integer.parseInt(flag):0);
    		int iBegIndex   = ((!"".equals(begIndex) && begIndex!=null)? Integer.parseInt(begIndex):0);
    		int iSortField 	= ((!"".equals(sortField) && sortField!=null)? Integer.parseInt(sortField):1);
    		int iSortOrder 	= ((!"".equals(sortOrder) && sortOrder!=null)?Integer.parseInt(sortOrder):1);
    		// The client takes begOrder and endOrder before the sort settings, not in this
    		// method's parameter order; begTime, endTime and the order bounds go through
    		// unchecked, possibly null.
    		BOCOMB2COPReply rep = client.queryCurOrder(begTime, endTime, iFlag, iBegIndex, begOrder, endOrder,iSortField, iSortOrder);
    		if (rep == null) 
    		{
    			//查询失败
    			String err = client.getLastErr();
    			Etf.setChildValue("err", err);
    			return 1;
    		} 
    		else 
    		{
    			//查询成功
    			//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
    			String code = rep.getRetCode();
    			String msg = rep.getErrorMessage();
    			// code and msg are set before any result is read, so they are present even when
    			// the query reports a business failure.
    			Etf.setChildValue("code", code);
    			Etf.setChildValue("msg", msg);
    			if("0".equals(code)){
    				int iNum = 0;
    				int index = 0;
    				//查询成功,则输出首要项和订单详细情况
    				OpResult opr = rep.getOpResult();
    				// total is the summary count from the single result, while iNum counts the
    				// records in this reply's result set; both are published as text.
    				String total = opr.getValueByName("totalNumber");
    				//输出订单的详细信息如下
    				OpResultSet oprSet = rep.getOpResultSet();
    				iNum = oprSet.getOpresultNum();
    				
    				Etf.setChildValue("total", total);
    				Etf.setChildValue("iNum", String.valueOf(iNum));
    				  
    				// Records are flattened exactly as in the batch query, sixteen fields per map
    				// and one BcmRecord insert per record.
    				for (index = 0; index <= iNum - 1; index++) 
    				{
    					String order = oprSet.getResultValueByName(index, "order");
    					String orderDate = oprSet.getResultValueByName(index,"orderDate");
    					String orderTime = oprSet.getResultValueByName(index,"orderTime");
    					String curType = oprSet.getResultValueByName(index, "curType");
    					String amount = oprSet.getResultValueByName(index, "amount");
    					String tranDate = oprSet.getResultValueByName(index,"tranDate");
    					String tranTime = oprSet.getResultValueByName(index,"tranTime");
    					String tranState = oprSet.getResultValueByName(index,"tranState");
    					String orderState = oprSet.getResultValueByName(index,"orderState");
    					String fee = oprSet.getResultValueByName(index, "fee");
    					String bankSerialNo = oprSet.getResultValueByName(index,"bankSerialNo");	
    					String bankBatNo = oprSet.getResultValueByName(index,"bankBatNo");
    					String cardType = oprSet.getResultValueByName(index,"cardType");
    					String merchantBatNo = oprSet.getResultValueByName(index,"merchantBatNo");
    					String merchantComment = oprSet.getResultValueByName(index,"merchantComment");
    					String bankComment = oprSet.getResultValueByName(index,"bankComment");

    					Map<String,String> map = new HashMap<String, String>();
    					map.put("order", order);
    					map.put("orderDate", orderDate);
    					map.put("orderTime", orderTime);
    					map.put("curType", curType);
    					map.put("amount",amount); 
    					map.put("tranDate", tranDate);
    					map.put("tranTime", tranTime);
    					map.put("tranState", tranState);
    					map.put("orderState", orderState);
    					map.put("fee", fee);
	    		      
    					map.put("bankSerialNo", bankSerialNo);
    					map.put("bankBatNo", bankBatNo);
    					map.put("cardType", cardType);
    					map.put("merchantBatNo", merchantBatNo);
    					map.put("merchantComment", merchantComment);
    					map.put("bankComment", bankComment);
	    		      
    					List<Map> ls=new ArrayList<Map>();
    					ls.add(map);
    					Etf.insert2Etf("BcmRecord", ls);
	    		    }
	    		    return 0;
	    		      
	    		    }
    			}
	    		return 1;
	    	}
	//历史查询接口
		@Named("BCMHistoryorderquery")
		public static int BCMHistoryorderquery(@Named("begDate")String begDate, @Named("endDate")String endDate, 
				                               @Named("flag")String flag, @Named("sortField")String sortField, 
				                               @Named("sortOrder")String sortOrder, @Named("begIndex")String begIndex,
				                               @Named("begOrder")String begOrder, @Named("endOrder")String endOrder){
			
			// Same defaulting rule as the current-day query, except sortField and sortOrder fall
			// back to 0 rather than 1, so an empty sortField sends 0 here but 1 there.
			int iFlag 		= ((!"".equals(flag) && flag!=null)? Integer.parseInt(flag):0);
    		int iBegIndex   = ((!"".equals(begIndex) && begIndex!=null)? Integer.parseInt(begIndex):0);
    		int iSortField 	= ((!"".equals(sortField) && sortField!=null)? Integer.parseInt(sortField):0);
    		int iSortOrder 	= ((!"".equals(sortOrder) && sortOrder!=null)?Integer.parseInt(sortOrder):0);
    		// Dates bound the search instead of times; argument order to the client matches the
    		// current-day query.
    		BOCOMB2COPReply rep = client.queryHistoryOrder(begDate, endDate, iFlag, iBegIndex, begOrder, endOrder,iSortField, iSortOrder);
    		if (rep == null) {
    			//查询失败
    			String err = client.getLastErr();
    			Etf.setChildValue("err", err);
    			return 1;
    		} 
    		else {
    			//查询成功
    			//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
    			String code = rep.getRetCode();
    			String msg = rep.getErrorMessage();
    			Etf.setChildValue("code", code);
    			Etf.setChildValue("msg", msg);
	    		 
			  if("0".equals(code)){
			      int iNum = 0;
			      int index = 0;
			      //查询成功,则输出首要项和订单详细情况
			      OpResult opr = rep.getOpResult();
			      String total = opr.getValueByName("totalNumber");
			      //输出订单的详细信息如下
			      OpResultSet oprSet = rep.getOpResultSet();
			      iNum = oprSet.getOpresultNum();
			      
			      Etf.setChildValue("total", total);
			      Etf.setChildValue("iNum", String.valueOf(iNum));
				  
			      // Loop body matches the current-day query, so records from both queries share
			      // BcmRecord and the same sixteen keys.
			      for (index = 0; index <= iNum - 1; index++) 
				  {
			    	  String order = oprSet.getResultValueByName(index, "order");
				      String orderDate = oprSet.getResultValueByName(index,"orderDate");
				      String orderTime = oprSet.getResultValueByName(index,"orderTime");
				      String curType = oprSet.getResultValueByName(index, "curType");
				      String amount = oprSet.getResultValueByName(index, "amount");
				      String tranDate = oprSet.getResultValueByName(index,"tranDate");
				      String tranTime = oprSet.getResultValueByName(index,"tranTime");
				      String tranState = oprSet.getResultValueByName(index,"tranState");
				      String orderState = oprSet.getResultValueByName(index,"orderState");
				      String fee = oprSet.getResultValueByName(index, "fee");
				      String bankSerialNo = oprSet.getResultValueByName(index,"bankSerialNo");	
				      String bankBatNo = oprSet.getResultValueByName(index,"bankBatNo");
				      String cardType = oprSet.getResultValueByName(index,"cardType");
				      String merchantBatNo = oprSet.getResultValueByName(index,"merchantBatNo");
				      String merchantComment = oprSet.getResultValueByName(index,"merchantComment");
				      String bankComment = oprSet.getResultValueByName(index,"bankComment");
				      
				      Map<String,String> map = new HashMap<String, String>();
				        map.put("order", order);
				        map.put("orderDate", orderDate);
				        map.put("orderTime", orderTime);
				        map.put("curType", curType);
				        map.put("amount",amount); 
				        map.put("tranDate", tranDate);
				        map.put("tranTime", tranTime);
				        map.put("tranState", tranState);
				        map.put("orderState", orderState);
				        map.put("fee", fee);
					      
				        map.put("bankSerialNo", bankSerialNo);
				        map.put("bankBatNo", bankBatNo);
				        map.put("cardType", cardType);
				        map.put("merchantBatNo", merchantBatNo);
				        map.put("merchantComment", merchantComment);
				        map.put("bankComment", bankComment);
				      
				        List<Map> ls=new ArrayList<Map>();
				        ls.add(map);
				        Etf.insert2Etf("BcmRecord", ls);
				    
			    }
			    return 0;
			     }
	    	}
			return 1;
		}
		
	//退款查询接口
		@Named("BCMQueryRefund")
		public static int BCMQueryRefund(@Named("begDate")String begDate, @Named("endDate")String endDate, 
													@Named("refundtype")String refundtype, @Named("flag")String flag, 
													@Named("begIndex")String begIndex,@Named("order")String order){
			
			// refundtype, flag and begIndex default to 0 when null or empty; order stays text and
			// is passed between the refund type and the flag, matching the client's argument
			// order.
			int iRefundType 		= ((!"".equals(refundtype) && refundtype!=null)? Integer.parseInt(refundtype):0);
    		int iFlag   = ((!"".equals(flag) && flag!=null)? Integer.parseInt(flag):0);
    		int iBegIndex 	= ((!"".equals(begIndex) && begIndex!=null)? Integer.parseInt(begIndex):0);
    		
    		BOCOMB2COPReply rep = client.queryRefund(begDate, endDate, iRefundType, order, iFlag, iBegIndex);
    		if (rep == null) {
    			//查询失败
    			String err = client.getLastErr();
    			Etf.setChildValue("err", err);
    			return 1;
    		} 
    			else {
    			//查询成功
    			//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
    			String code = rep.getRetCode();
    			String msg = rep.getErrorMessage();
    			Etf.setChildValue("code", code);
    			Etf.setChildValue("msg", msg);
	    	
	    		  if("0".equals(code)){
	    		      OpResult opr = rep.getOpResult();
	    		      // total comes from the summary result and iNum from the record set, as in
	    		      // the order queries.
	    		      String total = opr.getValueByName("totalNumber");
	    		      OpResultSet oprSet = rep.getOpResultSet();
	    		      int iNum = oprSet.getOpresultNum();
	    		      int iIndex = 0;
	    		      Etf.setChildValue("total", total);
	    		      Etf.setChildValue("iNum", String.valueOf(iNum));
	    		      // Refund records carry nine fields. The order number is stored under order1,
	    		      // not order, and tranState under state, so anything reading BcmRecord after
	    		      // this call must use those keys.
	    		      for (iIndex = 0; iIndex <= iNum - 1; iIndex++) {
	    		        String order1 = oprSet.getResultValueByName(iIndex, "order");
	    		        String orderDate = oprSet.getResultValueByName(iIndex, "orderDate");
	    		        String curType = oprSet.getResultValueByName(iIndex, "curType");
	    		        String amount = oprSet.getResultValueByName(iIndex, "amount");
	    		        String refundType = oprSet.getResultValueByName(iIndex,"refundType");
	    		        String state = oprSet.getResultValueByName(iIndex, "tranState");
	    		        String fee = oprSet.getResultValueByName(iIndex, "fee");
	    		        String merchantComment = oprSet.getResultValueByName(iIndex,"merchantComment");
	    		        String bankComment = oprSet.getResultValueByName(iIndex, "bankComment");
	    		
	    		        Map<String,String> map = new HashMap<String, String>();
	    		        map.put("order1", order1);
	    		        map.put("orderDate", orderDate);
	    		        map.put("curType", curType);
	    		        map.put("amount", amount);
	    		        map.put("refundType", refundType);
	    		        map.put("state", state);
	    		        map.put("fee", fee);
	    		        map.put("merchantComment", merchantComment);
	    		        map.put("bankComment", bankComment);
	    		      
	    		        List<Map> ls=new ArrayList<Map>();
	    		        ls.add(map);
	    		        Etf.insert2Etf("BcmRecord", ls);
	    		    }
	    		    return 0;
	    		    }
	    		  }
	    		return 1;
	    	}
		//退款申请
		@Named("BCMRefund")
		public static int BCMRefund( @Named("operator") String operator, @Named("order") String order, 
									@Named("orderdate") String orderdate, @Named("amount") String amount, 
									@Named("comment") String comment ){
			
	    		// Submits a refund request for one order through the shared client; operator,
	    		// amount and comment go through as given.
	    		BOCOMB2COPReply rep = client.Refund(operator, order, orderdate, amount, comment);
	    		if (rep == null) 
	    			{
	    			//查询失败
	    			String err = client.getLastErr();
	    			Etf.setChildValue("err", err);
	    			return 1;
	    		} 
	    		else {
	    			//查询成功
	    			//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
	    			String code = rep.getRetCode();
	    			rep.getLastErr();
	    			String msg = rep.getErrorMessage();
	    			Etf.setChildValue("code", code);
	    			Etf.setChildValue("msg", msg);
	   
	    		  // On code "0" the reply's serial and account are published; any other code
	    		  // leaves only code and msg and returns 1.
	    		  if("0".equals(code)){
	    		      OpResult opr = rep.getOpResult();
	    		      String serial = opr.getValueByName("serial");
	    		      String account = opr.getValueByName("account");
	    		      Etf.setChildValue("serial", serial);
	    		      Etf.setChildValue("account", account);
	    		      
	    		      return 0;
	    		     }
	    		  }
				return 1;
			}
		
	//下载对账文件接口
			@Named("BCMDownloadSettlement")
			public static int BCMDownloadSettlement(@Named("settleDate")String settleDate, @Named("startStr")String startStr, 
													@Named("endStr")String endStr, @Named("difStr")String difStr, @Named("BnkFil")String BnkFil){				
			    // Holds the output text; it starts with a newline, so the written file begins with
			    // an empty line.
			    String settleText = "\n";                 //存放对账文件所使用变量
				BOCOMB2CClient client = new BOCOMB2CClient();
				// settleDate is the only value sent to the bank; startStr, endStr, difStr and
				// BnkFil only shape and place the result locally.
				BOCOMB2COPReply rep = client.downLoadSettlement(settleDate);
	    		   if (rep == null) {
	    			   //查询失败
	    			   String err = client.getLastErr();
	    			   Etf.setChildValue("err", err);
	    			   return 1; //手工异常
	    			   } 
	    		     else {
	    			   //查询成功
	    			   String code = rep.getRetCode();
	    			   rep.getLastErr();
	    			   String msg = rep.getErrorMessage();
	    			   Etf.setChildValue("code", code);
	    			   Etf.setChildValue("msg", msg);
	    		   // The file body is read only on code "0"; other codes return 1 after code and
	    		   // msg are set.
	    		   if("0".equals(code)){
	    		    	 OpResult opr = rep.getOpResult();
	    		    	   // The whole settlement file arrives as one string in the reply's
	    		    	   // settlementFile field.
	    		    	   String settlementFile = opr.getValueByName("settlementFile");
	    		    	   //截取需要字符串
	    		    	   int startIndex = settlementFile.indexOf(startStr);          
	    		    	   // Keeps text from 20 characters past where startStr begins, then
	    		    	   // removes the first remaining match of startStr. replaceFirst treats
	    		    	   // startStr as a regular expression, so characters such as . or | in it
	    		    	   // act as patterns, not literals.
	    		    	   settlementFile = settlementFile.substring(startIndex+20, settlementFile.length()).replaceFirst(startStr, ""); 
	    		    	   // Strips leading spaces and hyphens one character at a time, stopping
	    		    	   // at the first other character.
	    		    	   for(int t=0;t<settlementFile.length();t++){
	    		    		   if(settlementFile.startsWith(" ")){
	    		    			   settlementFile = settlementFile.replaceFirst(" ", "");
	    		    		   }else if(settlementFile.startsWith("-")){
	    		    			   settlementFile = settlementFile.replaceFirst("-", "");
	    		    		   }else{
	    		    			   break;
	    		    		   }
	    		    	   }
	    		    	   // Keeps only the text before endStr. If endStr is absent, indexOf gives
	    		    	   // -1 and substring throws StringIndexOutOfBoundsException; this step is
	    		    	   // outside the try below, so the exception reaches the caller.
	    		    	   int endIndex = settlementFile.indexOf(endStr);
	    		    	   settlementFile = settlementFile.substring(0,endIndex);
	    		    	   //去掉特殊字符\n 和对账文件的时间日期
	    		    	   settlementFile = settlementFile.replaceAll(difStr , "").replaceAll("\n", "");  
	    		    	   // A second pass strips spaces and hyphens left at the front by those
	    		    	   // removals.
	    		    	   for(int t=0;t<settlementFile.length();t++){
	    		    		   if(settlementFile.startsWith(" ")){
	    		    			   settlementFile = settlementFile.replaceFirst(" ", "");
	    		    		   }else if(settlementFile.startsWith("-")){
	    		    			   settlementFile = settlementFile.replaceFirst("-", "");
	    		    		   }else{
	    		    			   break;
	    		    		   }
	    		    	   }
	    		    	   //整理需要字符串
	    		    	   settlementFile = settlementFile.replaceAll("(\\s)+", "|");
	    		    	   // Every run of whitespace has just become one '|', so this split yields
	    		    	   // the fields in order; "A  B\tC" becomes A|B|C and then [A, B, C].
	    		    	   String[] fields = settlementFile.split("\\|");
	    		    	   // Copying into an array one slot longer, with slot 0 blank, makes the
	    		    	   // loop index 1-based so that i % 9 == 0 falls on the 9th, 18th and
	    		    	   // later fields.
	    		    	   String[]  fieldsCopy = new String[fields.length+1];
	    		    	   System.arraycopy(fields, 0, fieldsCopy, 1, fields.length);
	    		    	   fieldsCopy[0] = "";
	    		    	   //每9个字段换一行
	    		    	   for( int i=1;i<fieldsCopy.length;i++){
	    		    		   // Each field is followed by '|', and every ninth gets an extra '|'
	    		    		   // and a newline. Fields f1..f9 give
	    		    		   // \nf1|f2|f3|f4|f5|f6|f7|f8|f9||\n; a final group of fewer than
	    		    		   // nine ends with a single '|' and no newline.
	    		    		   settleText = settleText + fieldsCopy[i] +"|";
	    		    		   if(i%9==0)settleText= settleText + "|\n";
	    		    	   }
	    		   try {            
	    			           File f=new File(BnkFil);    
	    			           // An existing file at BnkFil is left untouched and 1 is returned,
	    			           // so BCMDeleteSettlement has to remove it before a repeat download
	    			           // to the same path.
	    			           if(f.exists()){    
	    			           return 1;
	    			           }else{    
	    			              f.createNewFile();// 不存在则创建    
	    			           }    
	    			            // FileWriter uses the platform default charset; the finally block
	    			            // closes the writer even when write throws, and that exception
	    			            // becomes return 1.
	    			            BufferedWriter output = new BufferedWriter(new FileWriter(f));    
	    			          try {
	    			          output.write(settleText); //把整理好的对账内容写入文件
	    			          } finally {
	    			            output.close(); 
	    			          }
	    			            return 0;
	    		   } catch(Exception e) { 
	    			            // Any failure creating or writing the file, such as a missing
	    			            // parent directory, yields 1 after code and msg were already
	    			            // published.
	    			            return 1;
	    		   }
	    		      }
	    	      }
	    		return 1;
	    	}
	   //删除文件
			@Named("BCMDeleteSettlement")
			public static int BCMDeleteSettlement(@Named("BnkFil")String BnkFil){
				// Returns 0 when nothing exists at the path or the file was deleted, and 1 when a
				// regular file could not be deleted or an exception occurs, e.g. a null path
				// making new File throw. A directory at that path is not touched and still yields
				// 0.
				try{
						File file = new File(BnkFil);  
					    //判断文件是否存在
					    if(file.exists()){
					        if(file.isFile() && !file.delete())
					        return 1;
					     }
					       return 0;
					}catch(Exception e) { 
					      return 1;
					 }
			}
			//用户信息验证
			@Named("BCMVerifyID")
			public static int BCMVerifyID(@Named("card")String card, @Named("custName")String custName, 
										@Named("certType")String certType, @Named("certNo")String certNo){
			
					// Checks card number, name and certificate type and number through the shared
					// client; success is the single-character "0", and nothing beyond code and msg
					// is published.
					BOCOMB2COPReply rep = client.verifyCustID(card,  custName,certType,certNo);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1; //手工异常
					} 
					else {
						//查询成功
						String code = rep.getRetCode();
						rep.getLastErr();
						String msg = rep.getErrorMessage();
						Etf.setChildValue("code", code);
						Etf.setChildValue("msg", msg); 
						if("0".equals(code))
			      return 0;
					}
					return 1;
				}
		
	//直接退款接口
			@Named("BCMdirectRefund")
			public static int BCMdirectRefund(@Named("operator") String operator, @Named("order") String order, 
										@Named("orderdate") String orderdate, @Named("amount") String amount, 
										@Named("comment") String comment, @Named("gatherFlag") String gatherFlag,
										@Named("gatherNo") String gatherNo){
				
	    		// Same flow as BCMRefund with gatherFlag and gatherNo added to the request; on
	    		// code "0" serial and account are published.
	    		BOCOMB2COPReply rep = client.DirectRefund(operator, order, orderdate, amount, comment,gatherFlag,gatherNo);
	    		if (rep == null) 
	    			{
	    			//查询失败
	    			String err = client.getLastErr();
	    			Etf.setChildValue("err", err);
	    			return 1;
	    		} 
	    		else {
	    			//查询成功
	    			//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
	    			String code = rep.getRetCode();
	    			rep.getLastErr();
	    			String msg = rep.getErrorMessage();
	    			Etf.setChildValue("code", code);
	    			Etf.setChildValue("msg", msg);
	   
	    		  if("0".equals(code)){
	    		      OpResult opr = rep.getOpResult();
	    		      String serial = opr.getValueByName("serial");
	    		      String account = opr.getValueByName("account");
	    		      Etf.setChildValue("serial", serial);
	    		      Etf.setChildValue("account", account);
	    		      
	    		      return 0;
	    		     }
	    		  }
				return 1;
			}
			
			//直接扣款接口
			@Named("BCMDirPay")
			public static int BCMDirPay(@Named("merCert") String merCert, @Named("interfaceVersion")String interfaceVersion, @Named("orderid")String orderid,
					                     @Named("orderDate")String orderDate, @Named("orderTime")String orderTime, @Named("tranType")String tranType,
					                     @Named("amount")String amount, @Named("curType")String curType, @Named("orderContent")String orderContent,
					                     @Named("accNo")String accNo, @Named("accName")String accName, @Named("orderMono")String orderMono,
					                     @Named("dirPay")String phdFlag, @Named("notifyType")String notifyType, @Named("merURL")String merURL,
					                     @Named("payBatchNo")String payBatchNo, @Named("proxyMerName")String proxyMerName, @Named("proxyMerType")String proxyMerType,
	                                     @Named("proxyMerCredentials")String proxyMerCredentials, @Named("netType")String netType, @Named("merSignMsg")String merSignMsg)
			{
				// The merchant number comes from the configuration; on success the reply later
				// overwrites this local with the merID the bank returns.
				String merID = BOCOMSetting.MerchantID;
				//未给订单号时按当前时间生成
				if(orderid == null || orderid.length() == 0)
				orderid = System.currentTimeMillis() + "";
				//创建一个B2CORDer并赋值订单信息
				B2COrder ord = new B2COrder();
				// An empty or null orderid has been replaced by the current time in milliseconds
				// as decimal digits, so calls within the same millisecond get equal numbers. accNo
				// is sent as cardNo, orderid as orderNo, and the value bound as dirPay is sent as
				// phdFlag.
				ord.setElement("interfaceVersion",interfaceVersion);
				ord.setElement("cardNo",accNo);
				ord.setElement("merID",merID);
				ord.setElement("orderNo",orderid);
				ord.setElement("orderDate",orderDate);
				ord.setElement("orderTime",orderTime);
				ord.setElement("tranType",tranType);
				ord.setElement("amount",amount);
				ord.setElement("curType",curType);
				ord.setElement("orderContent",orderContent);
				ord.setElement("orderMono",orderMono);
				ord.setElement("phdFlag",phdFlag);
				ord.setElement("notifyType",notifyType);
				ord.setElement("merURL",merURL);
				ord.setElement("payBatchNo",payBatchNo);
				ord.setElement("proxyMerName",proxyMerName);
				ord.setElement("proxyMerType",proxyMerType);
				ord.setElement("proxyMerCredentials",proxyMerCredentials);
				ord.setElement("netType",netType);
				//创建BOCOMB2COPReply用于接受returnCode和字段值
				BOCOMB2COPReply rep = client.dirPay(ord);
				// A null reply means the direct-pay call itself failed; the client's last error is
				// published as err and 1 returned.
				if (rep == null) {
					//查询失败
					String err = client.getLastErr();
					Etf.setChildValue("err", err);
					return 1; //手工异常
				} 
				else {
					//查询成功
					//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
					String code = rep.getRetCode();
					String msg = rep.getErrorMessage();
					Etf.setChildValue("code", code);
					Etf.setChildValue("msg", msg);
					 // Direct pay reports success as the six-character "000000", not the "0" used
					 // by the order queries above.
					 if("000000".equals(code)){
							OpResult opr = rep.getOpResult();
							// amount, curType and payBatchNo reuse the parameter variables, so the
							// values published afterwards are those in the bank's reply, not the
							// caller's.
							merID = opr.getValueByName("merID");
							String orderNo = opr.getValueByName("orderNo");
							amount = opr.getValueByName("amount");
							curType = opr.getValueByName("curType");
							String batchNo = opr.getValueByName("batchNo");
							payBatchNo = opr.getValueByName("payBatchNo");
							String tranDate = opr.getValueByName("tranDate");
							String tranTime = opr.getValueByName("tranTime");
							String serialNo = opr.getValueByName("serialNo");
							String tranState = opr.getValueByName("tranState");
							String feeSum = opr.getValueByName("feeSum");
							String cardType = opr.getValueByName("cardType");
							String bankcomment = opr.getValueByName("bankcomment");
	    	 
							Etf.setChildValue("merID", merID);
							Etf.setChildValue("orderNo", orderNo);
							Etf.setChildValue("amount", amount);
							Etf.setChildValue("curType", curType);
							Etf.setChildValue("batchNo", batchNo);
							Etf.setChildValue("payBatchNo", payBatchNo);
							Etf.setChildValue("tranDate", tranDate);
							Etf.setChildValue("tranTime", tranTime);
							Etf.setChildValue("serialNo", serialNo);
							Etf.setChildValue("tranState", tranState);
							Etf.setChildValue("feeSum", feeSum);
							Etf.setChildValue("cardType", cardType);
							Etf.setChildValue("bankcomment", bankcomment);           
							return 0;
					    }
					}
				return 1;
			}
		//一键支付
			@Named("BCMOneKeyPay")
			public static int BCMOneKeyPay(@Named("merCert") String merCert, @Named("interfaceVersion")String interfaceVersion, @Named("orderid")String orderid,
                    @Named("agreeNo")String agreeNo, @Named("merAgreeNo")String merAgreeNo, @Named("orderDate")String orderDate, 
                    @Named("orderTime")String orderTime, @Named("tranType")String tranType, @Named("amount")String amount,
                    @Named("curType")String curType, @Named("orderContent")String orderContent,@Named("accNo")String accNo,
                    @Named("cardExpDate")String cardExpDate, @Named("accName")String accName, @Named("orderMono")String orderMono,
                    @Named("phdFlag")String phdFlag, @Named("notifyType")String notifyType,@Named("merURL")String merURL,
                    @Named("payBatchNo")String payBatchNo, @Named("proxyMerName")String proxyMerName,@Named("proxyMerType")String proxyMerType,
                    @Named("proxyMerCredentials")String proxyMerCredentials,  @Named("netType")String netType, @Named("merSignMsg")String merSignMsg){
					// The merchant number again comes from the configuration rather than any
					// argument.
					String merID = BOCOMSetting.MerchantID;
					//按GB2312重新解码订单备注
					try {
					// Re-decodes orderMono: getBytes() uses the JVM default charset and the bytes
					// are then read as GB2312, so the result depends on that default. A null
					// orderMono throws NullPointerException, which this catch does not cover.
					orderMono = new String(orderMono.getBytes(),"GB2312");
					}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
					//创建一个B2CORDer并赋值订单信息 
					B2COrder ord = new B2COrder();
					// Besides the direct-pay fields this order carries cardExpDate, custName
					// (taken from accName), agreeNo and merAgreeNo.
					ord.setElement("interfaceVersion",interfaceVersion);
					ord.setElement("cardNo",accNo);
					ord.setElement("cardExpDate",cardExpDate);
					ord.setElement("custName",accName);
					ord.setElement("merID",merID);
					ord.setElement("agreeNo",agreeNo);
					ord.setElement("orderNo",orderid);
					ord.setElement("orderDate",orderDate);
					ord.setElement("orderTime",orderTime);
					ord.setElement("tranType",tranType);
					ord.setElement("amount",amount);
					ord.setElement("curType",curType);
					ord.setElement("orderContent",orderContent);
					ord.setElement("orderMono",orderMono);
					ord.setElement("phdFlag",phdFlag);
					ord.setElement("notifyType",notifyType);
					ord.setElement("merURL",merURL);
					ord.setElement("payBatchNo",payBatchNo);
					ord.setElement("proxyMerName",proxyMerName);                          
					ord.setElement("proxyMerType",proxyMerType);                             
					ord.setElement("proxyMerCredentials",proxyMerCredentials);                           
					ord.setElement("netType",netType);
					ord.setElement("merAgreeNo",merAgreeNo);
					//创建BOCOMB2COPReply用于接受returnCode和字段值                    
					 BOCOMB2COPReply rep = client.oneKeyPay(ord);
					 if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1; //手工异常
					 }
					 else{
					//查询成功
					//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
					String code = rep.getRetCode();
					String msg = rep.getErrorMessage();
					Etf.setChildValue("code", code);
					Etf.setChildValue("msg", msg);
					// Success is "000000"; the published reply fields are the same thirteen as in
					// BCMDirPay, again overwriting amount, curType and payBatchNo locally.
					if("000000".equals(code)){
					OpResult opr = rep.getOpResult(); 
					merID = opr.getValueByName("merID");			
					String orderNo = opr.getValueByName("orderNo"); 
					amount = opr.getValueByName("amount"); 
					curType = opr.getValueByName("curType"); 
					String batchNo = opr.getValueByName("batchNo"); 
					payBatchNo = opr.getValueByName("payBatchNo"); 
					String tranDate = opr.getValueByName("tranDate"); 
					String tranTime = opr.getValueByName("tranTime"); 
					String serialNo = opr.getValueByName("serialNo"); 
					String tranState = opr.getValueByName("tranState");
					String feeSum = opr.getValueByName("feeSum"); 
					String cardType = opr.getValueByName("cardType");
					String bankcomment = opr.getValueByName("bankcomment"); 
					Etf.setChildValue("merID", merID);	 		    	 
					Etf.setChildValue("orderNo", orderNo); 
					Etf.setChildValue("amount", amount);	 		    	 
					Etf.setChildValue("curType", curType);	 		    	 
					Etf.setChildValue("batchNo", batchNo);	 		    	 
					Etf.setChildValue("payBatchNo", payBatchNo);	 		    	 
					Etf.setChildValue("tranDate", tranDate);	 		    	 
					Etf.setChildValue("tranTime", tranTime);	 		    	 
					Etf.setChildValue("serialNo", serialNo);	 		    	 
					Etf.setChildValue("tranState", tranState);	 		    	 
					Etf.setChildValue("feeSum", feeSum);	 		    	 
					Etf.setChildValue("cardType", cardType);	 		    	 
					Etf.setChildValue("bankcomment", bankcomment);
					return 0;
       		}
          } 
          // Any code other than "000000" ends here with 1; a null reply already returned 1 above.
          return 1;
	    }
			
		//短信支付
			@Named("BCMsmsPay")
			public static int BCMsmsPay(@Named("merCert") String merCert,@Named("interfaceVersion") String  interfaceVersion, @Named("dynPassword") String dynPassword, 
					                     @Named("sessionID") String  sessionID, @Named("orderid") String  orderid,  @Named("agreeNo") String  agreeNo, 
					                     @Named("merAgreeNo") String  merAgreeNo, @Named("orderDate") String  orderDate,  @Named("orderTime") String  orderTime, 
					                     @Named("tranType") String  tranType,  @Named("amount") String  amount,  @Named("curType") String  curType, 
					                     @Named("orderContent") String  orderContent, @Named("cardExpDate") String  cardExpDate,  @Named("orderMono") String  orderMono, 
					                     @Named("phdFlag") String  phdFlag,  @Named("notifyType") String  notifyType,  @Named("merURL") String  merURL, 
					                     @Named("payBatchNo") String  payBatchNo,  @Named("proxyMerName") String  proxyMerName, @Named("proxyMerType") String  proxyMerType,  
					                     @Named("proxyMerCredentials") String  proxyMerCredentials,  @Named("netType") String  netType,  @Named("merSignMsg") String  merSignMsg
					){
					// Merchant number from the configuration, as in the other payment calls.
					String merID = BOCOMSetting.MerchantID;
					  //按GB2312重新解码订单备注
					try {
					// Same default-charset-to-GB2312 re-decoding as BCMOneKeyPay, with the same
					// behaviour on null.
					orderMono = new String(orderMono.getBytes(),"GB2312");
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
					//创建一个B2CORDer并赋值订单信息
					B2COrder ord = new B2COrder();
					// Unlike BCMOneKeyPay this order carries the dynamic password and session ID
					// from the SMS step instead of card number, expiry date and name.
					ord.setElement("interfaceVersion",interfaceVersion);
					ord.setElement("dynPassword",dynPassword);
					ord.setElement("sessionID",sessionID);
					ord.setElement("agreeNo",agreeNo);
					ord.setElement("merAgreeNo",merAgreeNo);
					ord.setElement("merID",merID);                          
					ord.setElement("orderNo",orderid);                             
					ord.setElement("orderDate",orderDate);                           
					ord.setElement("orderTime",orderTime);
					ord.setElement("tranType",tranType);                             
					ord.setElement("amount",amount);                          
					ord.setElement("curType",curType);                             
					ord.setElement("orderContent",orderContent);
					ord.setElement("orderMono",orderMono);
					ord.setElement("phdFlag",phdFlag);                           
					ord.setElement("notifyType",notifyType);
					ord.setElement("merURL",merURL);                           
					ord.setElement("payBatchNo",payBatchNo); 
					ord.setElement("proxyMerName",proxyMerName);                           
					ord.setElement("proxyMerType",proxyMerType);                             
					ord.setElement("proxyMerCredentials",proxyMerCredentials);                           
					ord.setElement("netType",netType);
					ord.setElement("sessionID",sessionID);
					ord.setElement("dynPassword",dynPassword); 
					// Writes merAgreeNo as read back from the order, and after the call the reply
					// reference, to standard output rather than through Log.
					System.out.println("B2COrder:1"+ord.getElement("merAgreeNo"));  //检测 
					//创建BOCOMB2COPReply用于接受returnCode和字段值                     
					BOCOMB2COPReply rep = client.smsPay(ord);
					System.out.println("rep="+rep);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1; //手工异常
					} else{//查询成功
             			//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
                        String code = rep.getRetCode();
                        String msg = rep.getErrorMessage();
                        Etf.setChildValue("code", code);
                        Etf.setChildValue("msg", msg);
                     	// Success is "000000"; the same thirteen reply fields as the other payment
                     	// calls are published.
                     	if("000000".equals(code)){
                        	OpResult opr = rep.getOpResult();
                        	merID = opr.getValueByName("merID");
                        	String orderNo = opr.getValueByName("orderNo");
                        	amount = opr.getValueByName("amount");
                        	curType = opr.getValueByName("curType");
                        	String batchNo = opr.getValueByName("batchNo");
                        	payBatchNo = opr.getValueByName("payBatchNo");
                        	String tranDate = opr.getValueByName("tranDate");
                        	String tranTime = opr.getValueByName("tranTime");
                        	String serialNo = opr.getValueByName("serialNo");
                        	String tranState = opr.getValueByName("tranState");
                        	String feeSum = opr.getValueByName("feeSum");
                        	String cardType = opr.getValueByName("cardType");
                        	String bankcomment = opr.getValueByName("bankcomment");

                        	Etf.setChildValue("merID", merID);
                        	Etf.setChildValue("orderNo", orderNo);
                        	Etf.setChildValue("amount", amount);
                        	Etf.setChildValue("curType", curType);
                        	Etf.setChildValue("batchNo", batchNo);
                        	Etf.setChildValue("payBatchNo", payBatchNo);
                        	Etf.setChildValue("tranDate", tranDate);
                        	Etf.setChildValue("tranTime", tranTime);
                        	Etf.setChildValue("serialNo", serialNo);
                        	Etf.setChildValue("tranState", tranState);
                        	Etf.setChildValue("feeSum", feeSum);
                        	Etf.setChildValue("cardType", cardType);
                        	Etf.setChildValue("bankcomment", bankcomment);           
                        	return 0;
                     }
                  } 
					return 1; //默认异常
					}
				
			//签约受理
			@Named("BCMOpen")
			public static int BCMOpen(@Named("merCert") String merCert,@Named("interfaceVersion") String  interfaceVersion, @Named("merAgreeNo") String  merAgreeNo, 
					                     @Named("accName") String  accName, @Named("certType") String  certType,  @Named("certNo") String  certNo, 
					                     @Named("merID") String  merID , @Named("notifyURL") String  notifyURL,  @Named("merURL") String  merURL, 
					                     @Named("merComment") String  merComment,  @Named("onekeyTranType") String  onekeyTranType,  @Named("netType") String  netType, 
					                     @Named("merSignMsg") String  merSignMsg 
			){
				try {
					// Signs eleven fields joined by '|'. merID here is the caller's value, not the
					// configured one, and notifyURL follows merURL in the signed text although it
					// precedes it in the parameter list.
					String sourceMsg = interfaceVersion + "|" + merAgreeNo + "|" + merID + "|" + accName + "|" + certType
							+ "|" + certNo + "|" + merURL + "|" + notifyURL + "|" + merComment + "|" + onekeyTranType + "|"
							+ netType ;
					NetSignServer nss = new NetSignServer();	
					String	merchantDN = BOCOMSetting.MerchantCertDN;
					nss.NSSetPlainText(sourceMsg.getBytes("GBK"));
					// The signature is used as returned; only an exception from encoding or
					// signing leads to the catch and return 1.
					byte bSignMsg[] = nss.NSDetachedSign(merchantDN);
					String signMsg = new String(bSignMsg, "GBK");
					
					// The gateway address is a fixed relative path under the lower-case key
					// bankurl, whereas BCMMerchant publishes the configured order URL as bankUrl.
					Etf.setChildValue("bankurl", "/netpay/MerPayB2C");
					Etf.setChildValue("interfaceVersion", interfaceVersion);
					Etf.setChildValue("merAgreeNo", merAgreeNo);
					Etf.setChildValue("merID", merID);
					Etf.setChildValue("accName", accName);
					Etf.setChildValue("certType", certType);
					Etf.setChildValue("certNo", certNo);
					Etf.setChildValue("merURL", merURL);
					Etf.setChildValue("notifyURL", notifyURL);
					Etf.setChildValue("merComment", merComment);
					Etf.setChildValue("onekeyTranType", onekeyTranType);
					Etf.setChildValue("netType", netType);
					// The signature is published as signData, not merSignMsg as in BCMMerchant.
					Etf.setChildValue("signData", signMsg);//签名串
					
					return 0;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return 1;
			}
			
			//协议查询
			@Named("BCMQueryAgree")
			public static int BCMQueryAgree(@Named("merCert") String merCert, @Named("merAgreeNo") String  merAgreeNo, @Named("begDate") String  begDate,
					                    	@Named("endDate") String  endDate, @Named("begIndex") String  begIndex, @Named("tranType") String tranType
			){
			try{
				// begIndex is passed as text without conversion, unlike the order and refund
				// queries; the whole call sits in a try, so any runtime exception prints its stack
				// trace and yields 1.
				BOCOMB2COPReply rep = client.queryAgree(merAgreeNo,begDate,endDate,begIndex, tranType);
				
				if (rep == null) {
					//查询失败
					String err = client.getLastErr();
			    	Etf.setChildValue("err", err);
			    	return 1;
				} else{
					//查询成功
					//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
					String code = rep.getRetCode();
					String msg = rep.getErrorMessage();
					Etf.setChildValue("code", code);
					Etf.setChildValue("msg", msg);
					
					// Success is "000000"; each agreement becomes a five-field map under
					// BcmRecord, and total and iNum are published first.
					if("000000".equals(code)){		
						int iNum = 0;
						int index = 0;
						//查询成功,则输出首要项和协议详细情况
				    	OpResult opr = rep.getOpResult();
				    	String total = opr.getValueByName("totalNumber");
				    	OpResultSet oprSet = rep.getOpResultSet();
				    	iNum = oprSet.getOpresultNum();
				    	
				    	Etf.setChildValue("total", total);
				    	Etf.setChildValue("iNum", String.valueOf(iNum));
							
				       	for (index = 0; index <= iNum - 1; index++) {
							String merchNo = oprSet.getResultValueByName(index, "merchNo");
							String merName = oprSet.getResultValueByName(index, "merName");
							String agreeNo = oprSet.getResultValueByName(index, "agreeNo");
							// Reuses the merAgreeNo parameter for each record's value; the
							// argument was already sent, so only the map is affected.
							merAgreeNo = oprSet.getResultValueByName(index,"merAgreeNo");
							String state = oprSet.getResultValueByName(index, "state");
							
							Map<String,String> map = new HashMap<String, String>();
					        map.put("merchNo", merchNo);
					        map.put("merName", merName);
					        map.put("agreeNo", agreeNo);
					        map.put("merAgreeNo", merAgreeNo);
					        map.put("state", state);
					        
					        List<Map> ls=new ArrayList<Map>();
					        ls.add(map);
							Etf.insert2Etf("BcmRecord", ls);
				     	}
							return 0;
						}
					}
					return 1;
			}catch(Exception e){
				e.printStackTrace();
			}
			return 1;
	    }
			//协议解约
				@SuppressWarnings("null")
				@Named("BCMCancelAgree")
				public static int BCMCancelAgree(@Named("merCert") String merCert, @Named("agreeNo") String  agreeNo){

						// A null reply publishes err and then falls through to the final return 1;
						// success requires "000000" and publishes nothing beyond code and msg.
						BOCOMB2COPReply rep = client.cancelAgree(agreeNo);
						if (rep == null) {
							//查询失败
							String err = client.getLastErr();
							Etf.setChildValue("err", err);
				    	} else{
							//查询成功
							//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    			String code = rep.getRetCode();
			    			String msg = rep.getErrorMessage();
			    			Etf.setChildValue("code", code);
							Etf.setChildValue("msg", msg);
					    	
							if("000000".equals(code)){	
									return 0;
							}
						}
						return 1;
			    }

				//一级短信配置
				@Named("BCMSendOneKeyVerifyMsg")
				public static int BCMSendOneKeyVerifyMsg( @Named("cardNo") String  cardNo,@Named("custName") String  custName, @Named("mobile") String  mobile, 
			                                                 @Named("applyTime") String  applyTime,@Named("netType") String  netType){
			    	  
			    	// The SMS methods from here on use three results: 1 when no reply came back, 0
			    	// for "000000", and 2 for a reply with any other code.
			    	BOCOMB2COPReply rep = client.sendOneKeyVerifyMsg(cardNo, custName, mobile, applyTime, netType);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	if("000000".equals(code)){		
			    		OpResult opr = rep.getOpResult();
			    		String sessionID = opr.getValueByName("sessionID");
			    		String logonUrl = opr.getValueByName("logonUrl");
			    		
			    		// sessionID and logonUrl from a successful reply are published;
			    		// BCMVerifyCustMsg and BCMResend each take a sessionID as input.
			    		Etf.setChildValue("sessionID", sessionID);
				    	Etf.setChildValue("logonUrl", logonUrl);
				    	
			    		return 0;
						}
				    }
					return 2;
			    }
				
				//二级短信配置
				@Named("BCMSendVerifyMsg")
				public static int BCMSendVerifyMsg( String  cardNo, String  custName, String  mobile, 
			                                        String  applyTime, String  netType){
			    	  
			    	// Same flow and return codes as BCMSendOneKeyVerifyMsg, but through
			    	// sendVerifyMsg.
			    	BOCOMB2COPReply rep = client.sendVerifyMsg(cardNo, custName, mobile, applyTime, netType);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	
			    	if("000000".equals(code)){		
			    		OpResult opr = rep.getOpResult();
			    		String sessionID = opr.getValueByName("sessionID");
			    		String logonUrl = opr.getValueByName("logonUrl");
			    		
			    		Etf.setChildValue("sessionID", sessionID);
				    	Etf.setChildValue("logonUrl", logonUrl);
				    	
			    		return 0;
						}
				    }
					return 2;
			    }
				
				//快捷协议
				@Named("BCMSendSmsVerifyMsg")
				public static int BCMSendSmsVerifyMsg( @Named("cardNo") String  cardNo,@Named("custName") String  custName, @Named("mobile") String  mobile, 
			                                              @Named("applyTime") String  applyTime,@Named("netType") String  netType){
			    	  
			    	// Same again through sendSmsVerifyMsg, publishing sessionID and logonUrl on
			    	// "000000" and returning 2 for other codes.
			    	BOCOMB2COPReply rep = client.sendSmsVerifyMsg(cardNo, custName, mobile, applyTime, netType);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	
			    	if("000000".equals(code)){		
			    		OpResult opr = rep.getOpResult();
			    		String sessionID = opr.getValueByName("sessionID");
			    		String logonUrl = opr.getValueByName("logonUrl");
			    		
			    		Etf.setChildValue("sessionID", sessionID);
				    	Etf.setChildValue("logonUrl", logonUrl);
				    	
			    		return 0;
						}
				    }
					return 2;
			    }
				
				//一级短信核验
				@Named("BCMVerifyCustMsg")
				public static int BCMVerifyCustMsg( @Named("sessionID") String sessionID, @Named("dynPassword") String dynPassword){
			    	  
			    	// Checks the dynamic password against the session; on success the dynPassword
			    	// parameter is overwritten with the reply's value, and that value is what gets
			    	// published.
			    	BOCOMB2COPReply rep = client.verifyCustMsg(sessionID,dynPassword);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	
			    	if("000000".equals(code)){		  		
			    		OpResult opr = rep.getOpResult();
			    		String merID = opr.getValueByName("merID");
			    		String serialId = opr.getValueByName("serialId");
			    		dynPassword = opr.getValueByName("dynPassword");
			    		
			    		Etf.setChildValue("merID", merID);
			    		Etf.setChildValue("serialId", serialId);
			    		Etf.setChildValue("dynPassword", dynPassword);
			    				    				    		
				    		return 0;
						}
				    }
					return 2;
			    }
			    
				//发送短信商户端
				@Named("BCMSendMobile")
				public static int BCMSendMobile( @Named("mobile") String mobile, @Named("mobileMsg") String mobileMsg,
			                                        @Named("orderDate") String orderDate, @Named("amount") String amount){
			    	  
			    	// The client takes orderDate and amount first, then mobile and mobileMsg, the
			    	// reverse of this method's parameter order, so keep that mapping when editing
			    	// either side.
			    	BOCOMB2COPReply rep = client.sendMobile(orderDate,amount, mobile, mobileMsg);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	
			    	// Nothing beyond code and msg is published on success.
			    	if("000000".equals(code)){		
			    		
			    		return 0;
						}
				    }
					return 2;
			    }
			    
				//单渠道短信协议发送
				@Named("BCMSendSmsPayMsg")
				public static int BCMSendSmsPayMsg(@Named("agreeNo") String  agreeNo,@Named("merAgreeNo") String merAgreeNo, @Named("amount") String amount,
			                                          @Named("applyTime") String applyTime, @Named("netType") String netType){
			    	  
			    	// Calls sendSmsPayMsg1 with the agreement numbers, amount, apply time and
			    	// network type.
			    	BOCOMB2COPReply rep = client.sendSmsPayMsg1(agreeNo, merAgreeNo, amount, applyTime, netType);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	
			    	if("000000".equals(code)){		
			    		OpResult opr = rep.getOpResult();
			    		String sessionID = opr.getValueByName("sessionID");
			    		// The reply's own retCode and errMsg are published next to code and msg,
			    		// so after success the context holds two pairs of status fields.
			    		String retCode = opr.getValueByName("retCode");
			    		String errMsg = opr.getValueByName("errMsg");
			    		
			    		Etf.setChildValue("sessionID", sessionID);
			    		Etf.setChildValue("retCode", retCode);
			    		Etf.setChildValue("errMsg", errMsg);
			    		
			    		return 0;
						}
				    }
					return 2;
			    }
				
				//短信重发
				@Named("BCMResend")
				public static int BCMResend( @Named("sessionID") String sessionID){
			    	  
			    	// Asks for the SMS of this session to be sent again; on success sessionID is
			    	// replaced by the reply's value and published with merID and sendCount.
			    	BOCOMB2COPReply rep = client.resend(sessionID);
					if (rep == null) {
						//查询失败
						String err = client.getLastErr();
						Etf.setChildValue("err", err);
						return 1;
						} else{
			    	//查询成功
			    	//查询成功并不一定表示交易成功，通过getRetCode()可以检查查询状态
			    	String code = rep.getRetCode();
			    	String msg = rep.getErrorMessage();
			    	Etf.setChildValue("code", code);
			    	Etf.setChildValue("msg", msg);
			    	
			    	if("000000".equals(code)){		  		
			    		OpResult opr = rep.getOpResult();
			    		String merID = opr.getValueByName("merID");
			    		sessionID = opr.getValueByName("sessionID");
			    		String sendCount = opr.getValueByName("sendCount");
			    		
			    		Etf.setChildValue("merID", merID);
			    		Etf.setChildValue("sessionID", sessionID);
			    		Etf.setChildValue("sendCount", sendCount);
			    				    				    		
				    		return 0;
						}
				    }
					return 2;
			    }
				//去掉银行编号中的指定字符串，结果写入issBankNo
				@Named("CHANGBANKNO")
				public static int CHANGBANKNO( @Named("bankNo") String bankNo, @Named("replaceStr") String replaceStr){
			    	// String.replace removes every literal occurrence, not a pattern: bankNo
			    	// "AB-01-CD" with replaceStr "-" gives "AB01CD". An empty replaceStr leaves
			    	// bankNo unchanged; a null bankNo or replaceStr throws NullPointerException.
			    	String issBankNo=  bankNo.replace(replaceStr, "");
		 	   		Etf.setChildValue("issBankNo", issBankNo);
		 	   	   Log.info(" issBankNo =================== 》:[%s]", new Object[] { issBankNo });
		 	   		return 0;
					
				}
				
	
	public static void main(String[] args) throws Exception {
		
	}

}
