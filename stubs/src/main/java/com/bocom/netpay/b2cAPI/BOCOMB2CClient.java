package com.bocom.netpay.b2cAPI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * 交行B2C SDK客户端的替身（真SDK经网络连接银行，不可得），银行在进程内：
 * 商户与客户资料取自bank.properties，订单、退款与短信会话保存在内存中，所有客户端实例共用。
 * 不连网络，ApiURL等配置不使用；短信只打印一行“SMS to 手机号: ...”。
 */
public class BOCOMB2CClient
{
	//是否已有客户端初始化成功
	static boolean ready = false;
	//短信签约地址
	static String shortPayURL;
	//行内数据
	static Properties bank = new Properties();
	//客户及其协议，按customer1、customer2
	static Map<String, Map<String, String>> customers = new TreeMap<String, Map<String, String>>();
	//订单，按订单号
	static Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	//退款记录
	static List<Map<String, String>> refunds = new ArrayList<Map<String, String>>();
	//短信会话，按会话号
	static Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();
	static int serial = 0;
	static Random random = new SecureRandom();

	private String lastErr = "";

	static {
		try {
			bank.load(new InputStreamReader(BOCOMB2CClient.class.getResourceAsStream("bank.properties"), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException("行内数据bank.properties加载失败", e);
		}
		for (String key : bank.stringPropertyNames()) {
			if (key.startsWith("customer")) {
				String[] name = key.split("\\.", 2);
				if (!customers.containsKey(name[0])) {
					customers.put(name[0], new HashMap<String, String>());
				}
				customers.get(name[0]).put(name[1], bank.getProperty(key));
			}
		}
	}

	/**
	 * 读取createB2CMerchant生成的配置XML，载入商户证书（PKCS12）与银行证书（X.509）
	 * @return 成功为0
	 */
	public int initialize(InputStream config)
	{
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
			char[] password = text(root, "MerchantCertPassword").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(Files.readAllBytes(Paths.get(text(root, "MerchantCertFile")))), password);
			String alias = store.aliases().nextElement();
			String dn = ((X509Certificate) store.getCertificate(alias)).getSubjectX500Principal().getName();
			NetSignServer.keys.put(dn, (PrivateKey) store.getKey(alias, password));
			NetSignServer.bankCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Files.readAllBytes(Paths.get(text(root, "RootCertFile")))));
			for (Rdn rdn : new LdapName(dn).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					BOCOMSetting.MerchantID = rdn.getValue().toString();
				}
			}
			BOCOMSetting.MerchantCertDN = dn;
			BOCOMSetting.OrderURL = text(root, "OrderURL");
			shortPayURL = text(root, "ShortPayURL");
			ready = true;
			return 0;
		} catch (Exception e) {
			lastErr = "初始化失败:" + e;
			return 1;
		}
	}

	public String getLastErr()
	{
		return lastErr;
	}

	public BOCOMB2COPReply createPreOrder(PreOrder tran)
	{
		if (!ready()) {
			return null;
		}
		if (orders.containsKey(tran.getElement("orderNo"))) {
			return refuse("订单号已存在:" + tran.getElement("orderNo"));
		}
		record(tran);
		return reply("0", null, null);
	}

	public BOCOMB2COPReply dirPay(B2COrder ord)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> customer = customer("card", ord.getElement("cardNo"));
		if (customer == null) {
			return refuse("卡号不存在:" + ord.getElement("cardNo"));
		}
		return pay(ord, customer);
	}

	public BOCOMB2COPReply oneKeyPay(B2COrder ord)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> customer = agreement(ord.getElement("agreeNo"));
		if (customer == null) {
			return refuse("协议不存在或已解约:" + ord.getElement("agreeNo"));
		}
		return pay(ord, customer);
	}

	//会话的动态密码相符后按协议支付
	public BOCOMB2COPReply smsPay(B2COrder ord)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> session = sessions.get(ord.getElement("sessionID"));
		if (session == null || !session.get("dynPassword").equals(ord.getElement("dynPassword"))) {
			return refuse("动态密码错误");
		}
		return oneKeyPay(ord);
	}

	//按订单号查询，订单号之间以|分隔，未知的订单不返回
	public BOCOMB2COPReply queryOrder(String orderNos)
	{
		if (!ready()) {
			return null;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String orderNo : orderNos.split("\\|")) {
			if (orders.containsKey(orderNo)) {
				rows.add(orders.get(orderNo));
			}
		}
		return reply("0", null, rows);
	}

	//当日订单，交易时间在begTime与endTime之间（HHmmss）
	public BOCOMB2COPReply queryCurOrder(String begTime, String endTime, int flag, int begIndex, String begOrder, String endOrder,
			int sortField, int sortOrder)
	{
		String today = now("yyyyMMdd");
		return queryOrders(today, today, begTime, endTime, begIndex, begOrder, endOrder);
	}

	//历史订单，交易日期在begDate与endDate之间（yyyyMMdd）
	public BOCOMB2COPReply queryHistoryOrder(String begDate, String endDate, int flag, int begIndex, String begOrder, String endOrder,
			int sortField, int sortOrder)
	{
		return queryOrders(begDate, endDate, "000000", "235959", begIndex, begOrder, endOrder);
	}

	//退款查询：日期范围内、所问类型（0为全部）、所给订单的退款
	public BOCOMB2COPReply queryRefund(String begDate, String endDate, int refundType, String orderNo, int flag, int begIndex)
	{
		if (!ready()) {
			return null;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> refund : refunds) {
			if (within(refund.get("refundDate"), begDate, endDate)
					&& (refundType == 0 || String.valueOf(refundType).equals(refund.get("refundType")))
					&& (orderNo.isEmpty() || orderNo.equals(refund.get("order")))) {
				rows.add(refund);
			}
		}
		return page("0", rows, begIndex);
	}

	//退款申请，退回付款的卡
	public BOCOMB2COPReply Refund(String operator, String orderNo, String orderDate, String amount, String comment)
	{
		if (!ready()) {
			return null;
		}
		return refund("1", orderNo, amount, comment, null);
	}

	//直接退款，归集标志为1时退到归集账号
	public BOCOMB2COPReply DirectRefund(String operator, String orderNo, String orderDate, String amount, String comment,
			String gatherFlag, String gatherNo)
	{
		if (!ready()) {
			return null;
		}
		return refund("2", orderNo, amount, comment, "1".equals(gatherFlag) ? gatherNo : null);
	}

	//结算账户余额：已付订单减手续费，减退款；可用余额不含当日收入
	public BOCOMB2COPReply queryAccountBalance()
	{
		if (!ready()) {
			return null;
		}
		String today = now("yyyyMMdd");
		BigDecimal currBalance = BigDecimal.ZERO;
		BigDecimal todayIncome = BigDecimal.ZERO;
		for (Map<String, String> order : orders.values()) {
			if ("1".equals(order.get("orderState"))) {
				BigDecimal net = new BigDecimal(order.get("amount")).subtract(new BigDecimal(order.get("fee")));
				currBalance = currBalance.add(net);
				if (today.equals(order.get("tranDate"))) {
					todayIncome = todayIncome.add(net);
				}
			}
		}
		for (Map<String, String> refund : refunds) {
			currBalance = currBalance.subtract(new BigDecimal(refund.get("amount")).subtract(new BigDecimal(refund.get("fee"))));
		}
		return reply("0", map("settAccount", bank.getProperty("merchant.account"), "accountName", bank.getProperty("merchant.name"),
				"currType", bank.getProperty("merchant.currType"), "currBalance", currBalance.toPlainString(),
				"validBalance", currBalance.subtract(todayIncome).toPlainString()), null);
	}

	//对账文件：当日已付订单，定长文本，每行9个字段
	public BOCOMB2COPReply downLoadSettlement(String settleDate)
	{
		if (!ready()) {
			return null;
		}
		String dashes = "------------------------------------------------------------\n";
		StringBuilder text = new StringBuilder("商户对账单 " + bank.getProperty("merchant.id") + " " + settleDate + "\n");
		text.append(line("订单号", "交易日期", "交易时间", "交易金额", "手续费", "清算金额", "银行流水号", "卡类型", "卡号"));
		text.append(dashes);
		int count = 0;
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, String> order : orders.values()) {
			if ("1".equals(order.get("orderState")) && settleDate.equals(order.get("tranDate"))) {
				BigDecimal amount = new BigDecimal(order.get("amount"));
				text.append(line(order.get("order"), order.get("tranDate"), order.get("tranTime"), order.get("amount"), order.get("fee"),
						amount.subtract(new BigDecimal(order.get("fee"))).toPlainString(), order.get("bankSerialNo"),
						order.get("cardType"), order.get("cardNo")));
				count++;
				total = total.add(amount);
			}
		}
		text.append(dashes).append("合计 " + count + " 笔 " + total.toPlainString() + "\n");
		return reply("0", map("settlementFile", text.toString()), null);
	}

	//客户的卡号、户名、证件类型与证件号码须全部相符
	public BOCOMB2COPReply verifyCustID(String card, String custName, String certType, String certNo)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> customer = customer("card", card);
		if (customer == null || !customer.get("name").equals(custName) || !customer.get("certType").equals(certType)
				|| !customer.get("certNo").equals(certNo)) {
			return refuse("客户信息不符");
		}
		return reply("0", null, null);
	}

	//本商户的协议，给出merAgreeNo时只查该协议
	public BOCOMB2COPReply queryAgree(String merAgreeNo, String begDate, String endDate, String begIndex, String tranType)
	{
		if (!ready()) {
			return null;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> customer : customers.values()) {
			if (merAgreeNo.isEmpty() || merAgreeNo.equals(customer.get("merAgreeNo"))) {
				rows.add(map("merchNo", bank.getProperty("merchant.id"), "merName", bank.getProperty("merchant.name"),
						"agreeNo", customer.get("agreeNo"), "merAgreeNo", customer.get("merAgreeNo"), "state", customer.get("state")));
			}
		}
		return page("000000", rows, begIndex.isEmpty() ? 0 : Integer.parseInt(begIndex));
	}

	public BOCOMB2COPReply cancelAgree(String agreeNo)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> customer = agreement(agreeNo);
		if (customer == null) {
			return refuse("协议不存在或已解约:" + agreeNo);
		}
		customer.put("state", "2");
		return reply("000000", null, null);
	}

	public BOCOMB2COPReply sendOneKeyVerifyMsg(String cardNo, String custName, String mobile, String applyTime, String netType)
	{
		return verifyMsg(cardNo, custName, mobile);
	}

	public BOCOMB2COPReply sendVerifyMsg(String cardNo, String custName, String mobile, String applyTime, String netType)
	{
		return verifyMsg(cardNo, custName, mobile);
	}

	public BOCOMB2COPReply sendSmsVerifyMsg(String cardNo, String custName, String mobile, String applyTime, String netType)
	{
		return verifyMsg(cardNo, custName, mobile);
	}

	//协议支付的动态密码，发到协议客户的手机
	public BOCOMB2COPReply sendSmsPayMsg1(String agreeNo, String merAgreeNo, String amount, String applyTime, String netType)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> customer = agreement(agreeNo);
		if (customer == null) {
			return refuse("协议不存在或已解约:" + agreeNo);
		}
		Map<String, String> session = session(customer.get("mobile"));
		return reply("000000", map("sessionID", session.get("sessionID"), "retCode", "000000", "errMsg", ""), null);
	}

	public BOCOMB2COPReply verifyCustMsg(String sessionID, String dynPassword)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> session = sessions.get(sessionID);
		if (session == null || !session.get("dynPassword").equals(dynPassword)) {
			return refuse("动态密码错误");
		}
		return reply("000000", map("merID", bank.getProperty("merchant.id"), "serialId", serial(), "dynPassword", dynPassword), null);
	}

	//重发会话的短信，动态密码重新生成
	public BOCOMB2COPReply resend(String sessionID)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> session = sessions.get(sessionID);
		if (session == null) {
			return refuse("会话不存在:" + sessionID);
		}
		send(session);
		return reply("000000", map("merID", bank.getProperty("merchant.id"), "sessionID", sessionID,
				"sendCount", session.get("sendCount")), null);
	}

	public BOCOMB2COPReply sendMobile(String orderDate, String amount, String mobile, String mobileMsg)
	{
		if (!ready()) {
			return null;
		}
		System.out.println("SMS to " + mobile + ": " + mobileMsg);
		return reply("000000", null, null);
	}

	//未初始化时所有操作返回null
	private boolean ready()
	{
		if (!ready) {
			lastErr = "客户端未初始化";
		}
		return ready;
	}

	//交易日期与时间在范围内的订单，给出begOrder时订单号也须在范围内
	private BOCOMB2COPReply queryOrders(String begDate, String endDate, String begTime, String endTime, int begIndex,
			String begOrder, String endOrder)
	{
		if (!ready()) {
			return null;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : orders.values()) {
			if (within(order.get("tranDate"), begDate, endDate) && within(order.get("tranTime"), begTime, endTime)
					&& (begOrder.isEmpty() || within(order.get("order"), begOrder, endOrder))) {
				rows.add(order);
			}
		}
		return page("0", rows, begIndex);
	}

	//卡号、户名与手机号须与一位客户相符，开立短信会话
	private BOCOMB2COPReply verifyMsg(String cardNo, String custName, String mobile)
	{
		if (!ready()) {
			return null;
		}
		Map<String, String> customer = customer("card", cardNo);
		if (customer == null || !customer.get("name").equals(custName) || !customer.get("mobile").equals(mobile)) {
			return refuse("卡号、户名与手机号不符");
		}
		Map<String, String> session = session(mobile);
		return reply("000000", map("sessionID", session.get("sessionID"),
				"logonUrl", shortPayURL + "?sessionID=" + session.get("sessionID")), null);
	}

	//记录一笔未付订单
	private static Map<String, String> record(B2COrder ord)
	{
		Map<String, String> order = map("order", ord.getElement("orderNo"), "orderDate", ord.getElement("orderDate"),
				"orderTime", ord.getElement("orderTime"), "curType", ord.getElement("curType"), "amount", ord.getElement("amount"),
				"tranDate", now("yyyyMMdd"), "tranTime", now("HHmmss"), "tranState", "0", "orderState", "0", "fee", "0.00",
				"bankSerialNo", "", "bankBatNo", "", "cardType", "", "cardNo", "", "merchantBatNo", ord.getElement("payBatchNo"),
				"merchantComment", ord.getElement("orderMono"), "bankComment", "", "refunded", "0");
		orders.put(order.get("order"), order);
		return order;
	}

	//支付订单：已知的未付订单照付，已付的拒绝，新订单先记录
	private static BOCOMB2COPReply pay(B2COrder ord, Map<String, String> customer)
	{
		Map<String, String> order = orders.get(ord.getElement("orderNo"));
		if (order == null) {
			order = record(ord);
		} else if ("1".equals(order.get("orderState"))) {
			return refuse("订单已支付:" + order.get("order"));
		}
		order.put("tranDate", now("yyyyMMdd"));
		order.put("tranTime", now("HHmmss"));
		order.put("tranState", "1");
		order.put("orderState", "1");
		order.put("fee", fee(new BigDecimal(order.get("amount"))));
		order.put("bankSerialNo", serial());
		order.put("bankBatNo", order.get("tranDate"));
		order.put("cardType", customer.get("cardType"));
		order.put("cardNo", customer.get("card"));
		order.put("bankComment", "支付成功");
		return reply("000000", map("merID", bank.getProperty("merchant.id"), "orderNo", order.get("order"), "amount", order.get("amount"),
				"curType", order.get("curType"), "batchNo", order.get("bankBatNo"), "payBatchNo", order.get("merchantBatNo"),
				"tranDate", order.get("tranDate"), "tranTime", order.get("tranTime"), "serialNo", order.get("bankSerialNo"),
				"tranState", order.get("tranState"), "feeSum", order.get("fee"), "cardType", order.get("cardType"),
				"bankcomment", order.get("bankComment")), null);
	}

	//退款：订单须已支付，金额不超过未退金额；account为空时退回付款的卡
	private static BOCOMB2COPReply refund(String refundType, String orderNo, String amount, String comment, String account)
	{
		Map<String, String> order = orders.get(orderNo);
		if (order == null || !"1".equals(order.get("orderState"))) {
			return refuse("订单不存在或未支付:" + orderNo);
		}
		BigDecimal refunded = new BigDecimal(order.get("refunded"));
		BigDecimal left = new BigDecimal(order.get("amount")).subtract(refunded);
		BigDecimal value = new BigDecimal(amount);
		if (value.compareTo(left) > 0) {
			return refuse("退款金额超过可退金额:" + left.toPlainString());
		}
		order.put("refunded", refunded.add(value).toPlainString());
		Map<String, String> refund = map("order", orderNo, "orderDate", order.get("orderDate"), "curType", order.get("curType"),
				"amount", value.toPlainString(), "refundType", refundType, "tranState", "1", "fee", fee(value),
				"merchantComment", comment, "bankComment", "退款成功", "refundDate", now("yyyyMMdd"), "serial", serial(),
				"account", account == null ? order.get("cardNo") : account);
		refunds.add(refund);
		return reply("0", map("serial", refund.get("serial"), "account", refund.get("account")), null);
	}

	//开立短信会话
	private static Map<String, String> session(String mobile)
	{
		Map<String, String> session = map("sessionID", serial(), "mobile", mobile, "sendCount", "0");
		sessions.put(session.get("sessionID"), session);
		send(session);
		return session;
	}

	//生成新的动态密码并“发送”到手机
	private static void send(Map<String, String> session)
	{
		session.put("dynPassword", String.format("%06d", random.nextInt(1000000)));
		session.put("sendCount", String.valueOf(Integer.parseInt(session.get("sendCount")) + 1));
		System.out.println("SMS to " + session.get("mobile") + ": 动态密码" + session.get("dynPassword") + "，会话号"
				+ session.get("sessionID"));
	}

	private static Map<String, String> customer(String field, String value)
	{
		for (Map<String, String> customer : customers.values()) {
			if (customer.get(field).equals(value)) {
				return customer;
			}
		}
		return null;
	}

	//有效协议的客户
	private static Map<String, String> agreement(String agreeNo)
	{
		Map<String, String> customer = customer("agreeNo", agreeNo);
		return customer != null && "1".equals(customer.get("state")) ? customer : null;
	}

	private static String fee(BigDecimal amount)
	{
		return amount.multiply(new BigDecimal(bank.getProperty("merchant.feeRate"))).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String serial()
	{
		return now("yyyyMMdd") + String.format("%08d", ++serial);
	}

	private static String now(String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static boolean within(String value, String from, String to)
	{
		return value.compareTo(from) >= 0 && value.compareTo(to) <= 0;
	}

	//每个字段补空格，行尾为空格
	private static String line(String... fields)
	{
		StringBuilder line = new StringBuilder();
		for (String field : fields) {
			line.append(String.format("%-20s ", field));
		}
		return line.append("\n").toString();
	}

	private static Map<String, String> map(String... pairs)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static BOCOMB2COPReply page(String code, List<Map<String, String>> rows, int begIndex)
	{
		return reply(code, map("totalNumber", String.valueOf(rows.size())), rows.subList(Math.min(begIndex, rows.size()), rows.size()));
	}

	private static BOCOMB2COPReply reply(String code, Map<String, String> result, List<Map<String, String>> rows)
	{
		return new BOCOMB2COPReply(code, "交易成功", result == null ? null : new OpResult(result),
				rows == null ? null : new OpResultSet(rows));
	}

	private static BOCOMB2COPReply refuse(String msg)
	{
		return new BOCOMB2COPReply("1", msg, null, null);
	}

	private static String text(Element root, String name)
	{
		return root.getElementsByTagName(name).item(0).getTextContent();
	}
}
