/*
 * Runs the HKBCM flow functions through FlowRunner against the in-process bank client in
 * BOCOMB2CClient and checks both their return codes and the values or BcmRecord rows they leave in
 * Etf. The return codes checked are 0 for success, 1 for a refusal and 2 for some verification
 * failures. Each call clears Etf, loads name/value pairs and runs one function, so results must be
 * read before the next call. The bank's orders, refunds, SMS sessions and agreement states live in
 * static fields for the whole JVM, so every test uses its own order numbers, and tests that need a
 * paid order make one with paid() first. init() must succeed before any test, because the bank
 * answers nothing until initialized.
 */
package mirevel.bcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bocom.netpay.b2cAPI.BOCOMSetting;

import mirevel.engine.FlowRunner;
import mirevel.engine.context.Etf;

/**
 * 按引擎的方式（函数配置HKBCM.xml）调用HKBCM的各个函数，银行为stubs/下的替身。
 */
public class HKBCMTest
{
	/**
	 * Must equal the CN of the merchant certificate's subject, since the bank client's initialize
	 * sets BOCOMSetting.MerchantID from that CN.
	 */
	static final String MERCHANT = "301310099990001";
	/**
	 * The card of the customer holding agreement A20260001: refunds, direct pay and the SMS tests
	 * expect this card.
	 */
	static final String CARD1 = "6222600110000000011";
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@BeforeClass
	public static void init() throws Exception
	{
		// Runs once per class. Every test depends on the merchant certificate, the bank
		// certificate and the two URLs loaded here.
		assertEquals(0, call("initBCMB2CMerchant", "orderURL", "http://localhost/netpay/MerPayB2C", "shortPayURL", "http://localhost/sms",
				"merchantCertFile", "stubs/keys/merchant.p12", "merchantCertPassword", "123456", "rootCertFile", "stubs/keys/bank.cer"));
	}

	//开始新的上下文，放入值，按函数配置调用
	static int call(String function, String... pairs) throws Exception
	{
		// Clearing first keeps outputs of an earlier call from passing for outputs of this one.
		// The pairs must be of even length, or pairs[i + 1] throws ArrayIndexOutOfBoundsException.
		Etf.clear();
		for (int i = 0; i < pairs.length; i += 2) {
			Etf.setChildValue(pairs[i], pairs[i + 1]);
		}
		return FlowRunner.call(function);
	}

	static String value(String name)
	{
		return Etf.values.get(name);
	}

	static List<Map> rows()
	{
		return Etf.records.get("BcmRecord");
	}

	//调用须返回0，返回其间打印的内容
	static String printed(String function, String... pairs) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Autoflush is on, so every println from the bank lands in the buffer before it is read.
		// Both encoding and decoding use UTF-8 so the Chinese SMS text survives.
		System.setOut(new PrintStream(text, true, "UTF-8"));
		try {
			assertEquals(0, call(function, pairs));
		} finally {
			// Restoring in finally keeps System.out intact even when the assertion inside fails.
			System.setOut(out);
		}
		return text.toString("UTF-8");
	}

	//发到该手机的短信中的动态密码
	static String password(String mobile, String text)
	{
		// find() takes the first SMS to that mobile in the captured text. Only the text of one
		// call is captured, so a resent password is the only one seen.
		Matcher m = Pattern.compile("SMS to " + mobile + ": 动态密码(\\d{6})").matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}

	//以张三的协议一键支付一笔订单
	static void paid(String orderid, String amount) throws Exception
	{
		// Agreement A20260001 must be in state 1, or the bank refuses the payment and this
		// assertion fails.
		assertEquals(0, call("BCMOneKeyPay", "orderid", orderid, "agreeNo", "A20260001", "amount", amount, "curType", "CNY", "orderMono", ""));
	}

	static KeyStore keys(String name) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Both key stores use the password 123456, and their entries are looked up under the
		// aliases merchant and bank.
		store.load(new FileInputStream("stubs/keys/" + name + ".p12"), "123456".toCharArray());
		return store;
	}

	static boolean signedByMerchant(String source, String sign) throws Exception
	{
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(keys("merchant").getCertificate("merchant"));
		// The text is signed as GBK bytes, so the check only passes if HKBCM signs the same bytes.
		signature.update(source.getBytes("GBK"));
		return signature.verify(Base64.getDecoder().decode(sign));
	}

	//银行签名的支付通知：原文|签名
	static String notice(String source) throws Exception
	{
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign((PrivateKey) keys("bank").getKey("bank", "123456".toCharArray()));
		signature.update(source.getBytes("GBK"));
		// The Base64 signature follows the text directly. The text passed in ends with "|", which
		// gives the layout text|signature.
		return source + Base64.getEncoder().encodeToString(signature.sign());
	}

	@Test
	public void initBCMB2CMerchant() throws Exception
	{
		// MerchantID comes from the certificate, not from any call argument.
		assertEquals(MERCHANT, BOCOMSetting.MerchantID);
		assertEquals("http://localhost/netpay/MerPayB2C", BOCOMSetting.OrderURL);
		//只在首次调用时初始化
		assertEquals(0, call("initBCMB2CMerchant", "merchantCertPassword", "wrong"));
	}

	@Test
	public void BCMMerchant() throws Exception
	{
		assertEquals(0, call("BCMMerchant", "interfaceVersion", "1.0.0.0", "orderid", "M001", "amount", "10.00", "netType", "0"));
		assertEquals("http://localhost/netpay/MerPayB2C", value("bankUrl"));
		assertEquals(MERCHANT, value("merID"));
		// The expected signed text puts the version first, then the merchant id, order id and
		// amount, with netType in the last field and all other fields empty. Any change in field
		// order or count breaks this check.
		assertTrue(signedByMerchant("1.0.0.0|" + MERCHANT + "|M001||||10.00|||||||||||||0", value("merSignMsg")));
	}

	@Test
	public void BCMMerchantResult() throws Exception
	{
		assertEquals(0, call("BCMMerchantResult", "notifyMsg", notice(MERCHANT + "|R001|10.00|CNY|" + TODAY + "|1|2|3|4|1|")));
		assertEquals("R001", value("payOrdNo"));
		assertEquals("10.00", value("ordAmt1"));
		//签名被破坏，或第10个字段不为1
		String tampered = notice(MERCHANT + "|R002|10.00|CNY|" + TODAY + "|1|2|3|4|1|").replace("10.00", "99.00");
		assertEquals(1, call("BCMMerchantResult", "notifyMsg", tampered));
		assertEquals(1, call("BCMMerchantResult", "notifyMsg", notice(MERCHANT + "|R003|10.00|CNY|" + TODAY + "|1|2|3|4|0|")));
	}

	@Test
	public void BCMPreOrder() throws Exception
	{
		assertEquals(0, call("BCMPreOrder", "orderid", "P001", "orderDate", TODAY, "amount", "8.00"));
		assertEquals(0, call("BCMBatchorderquery", "orders", "P001"));
		// A pre-order is stored unpaid, with orderState 0.
		assertEquals("0", rows().get(0).get("orderState"));
		// The order number is already in the bank's orders, so the bank refuses with code 1.
		assertEquals(1, call("BCMPreOrder", "orderid", "P001", "orderDate", TODAY, "amount", "8.00"));
		assertEquals("1", value("code"));
	}

	@Test
	public void BCMBallanceQuery() throws Exception
	{
		assertEquals(0, call("BCMBallanceQuery"));
		BigDecimal before = new BigDecimal(value("currBalance"));
		String valid = value("validBalance");
		paid("BQ01", "100.00");
		assertEquals(0, call("BCMBallanceQuery"));
		assertEquals("310066100018010000001", value("accountNo"));
		// Paying 100.00 today adds 100.00 - 0.60 = 99.40 to the current balance. The same 99.40
		// counts as today's income, which the valid balance excludes, so the valid balance stays
		// the same.
		assertEquals(before.add(new BigDecimal("99.40")), new BigDecimal(value("currBalance")));
		assertEquals(valid, value("validBalance"));
	}

	@Test
	public void BCMBatchorderquery() throws Exception
	{
		paid("B001", "5.00");
		// NONE is unknown and is skipped, so only one row comes back.
		assertEquals(0, call("BCMBatchorderquery", "orders", "B001|NONE"));
		assertEquals("1", value("iNum"));
		assertEquals("B001", rows().get(0).get("order"));
		assertEquals("1", rows().get(0).get("tranState"));
	}

	//flag、sortField、sortOrder与begIndex为空时取HKBCM的缺省值
	@Test
	public void BCMCurrentorderquery() throws Exception
	{
		paid("C001", "6.00");
		// The time range covers the whole day. Orders paid today by other tests are shut out only
		// by the order range C001..C001, which is compared as strings.
		assertEquals(0, call("BCMCurrentorderquery", "begTime", "000000", "endTime", "235959", "begOrder", "C001", "endOrder", "C001"));
		assertEquals("1", value("total"));
		assertEquals("C001", rows().get(0).get("order"));
	}

	@Test
	public void BCMHistoryorderquery() throws Exception
	{
		paid("H001", "7.00");
		assertEquals(0, call("BCMHistoryorderquery", "begDate", TODAY, "endDate", TODAY, "begOrder", "H001", "endOrder", "H001"));
		assertEquals("1", value("iNum"));
		assertEquals("7.00", rows().get(0).get("amount"));
	}

	@Test
	public void BCMQueryRefund() throws Exception
	{
		paid("Q001", "20.00");
		// This refunds half of the 20.00 payment. The bank stores it with refundType 1, the
		// ordinary refund type.
		assertEquals(0, call("BCMRefund", "order", "Q001", "amount", "10.00"));
		assertEquals(0, call("BCMQueryRefund", "begDate", TODAY, "endDate", TODAY, "order", "Q001"));
		assertEquals("1", value("total"));
		assertEquals("10.00", rows().get(0).get("amount"));
		assertEquals("1", rows().get(0).get("refundType"));
	}

	@Test
	public void BCMRefund() throws Exception
	{
		paid("F001", "100.00");
		// This leaves 40.00 refundable. No account is given, so the bank refunds to the paying
		// card.
		assertEquals(0, call("BCMRefund", "order", "F001", "amount", "60.00"));
		assertEquals(CARD1, value("account"));
		//超过未退金额，或订单不存在
		assertEquals(1, call("BCMRefund", "order", "F001", "amount", "50.00"));
		assertEquals("1", value("code"));
		// 50.00 exceeds the 100.00 - 60.00 = 40.00 left, and the refusal message carries that
		// 40.00.
		assertTrue(value("msg").contains("40.00"));
		// The bank refuses an unknown order the same way as an unpaid one.
		assertEquals(1, call("BCMRefund", "order", "NONE", "amount", "1.00"));
		assertEquals("1", value("code"));
	}

	@Test
	public void BCMdirectRefund() throws Exception
	{
		paid("D001", "30.00");
		// With gatherFlag 1 the refund goes to gatherNo instead of the card, and it is recorded
		// with refundType 2.
		assertEquals(0, call("BCMdirectRefund", "order", "D001", "amount", "30.00", "gatherFlag", "1", "gatherNo", "G123"));
		assertEquals("G123", value("account"));
		assertEquals(0, call("BCMQueryRefund", "begDate", TODAY, "endDate", TODAY, "refundtype", "2", "order", "D001"));
		assertEquals("1", value("iNum"));
	}

	@Test
	public void BCMDownloadSettlement() throws Exception
	{
		paid("S001", "12.00");
		// The time-based name gives each run a new file, so the "file exists" refusal below only
		// comes from this test's own first download.
		File file = new File("target/settle-" + System.nanoTime() + ".txt");
		String[] pairs = { "settleDate", TODAY, "startStr", "----------", "endStr", "----------", "difStr", "", "BnkFil", file.getPath() };
		assertEquals(0, call("BCMDownloadSettlement", pairs));
		boolean found = false;
		for (String line : Files.readAllLines(file.toPath())) {
			if (!line.isEmpty()) {
				// split drops trailing empty strings, so a line whose last fields are empty would
				// count fewer than nine.
				assertEquals(line, 9, line.split("\\|").length);
				found |= line.startsWith("S001|" + TODAY + "|");
			}
		}
		assertTrue(found);
		//文件已存在
		assertEquals(1, call("BCMDownloadSettlement", pairs));
	}

	@Test
	public void BCMDeleteSettlement() throws Exception
	{
		// createTempFile leaves an empty file on disk, so the deletion can be observed.
		File file = File.createTempFile("settle", ".txt");
		assertEquals(0, call("BCMDeleteSettlement", "BnkFil", file.getPath()));
		assertFalse(file.exists());
	}

	@Test
	public void BCMVerifyID() throws Exception
	{
		// All four values must match one customer. The second call changes only the certificate
		// number.
		assertEquals(0, call("BCMVerifyID", "card", CARD1, "custName", "张三", "certType", "15", "certNo", "110101199001010011"));
		assertEquals("0", value("code"));
		assertEquals(1, call("BCMVerifyID", "card", CARD1, "custName", "张三", "certType", "15", "certNo", "110101199001010099"));
		assertEquals("1", value("code"));
	}

	@Test
	public void BCMDirPay() throws Exception
	{
		assertEquals(0, call("BCMDirPay", "orderid", "DP01", "accNo", CARD1, "orderDate", TODAY, "amount", "100.00", "curType", "CNY"));
		assertEquals("DP01", value("orderNo"));
		// The expected fees assume a 0.6 percent fee rounded half-up to cents: 100.00 gives 0.60,
		// and 20.00 gives 0.12.
		assertEquals("0.60", value("feeSum"));
		assertEquals("1", value("tranState"));
		assertEquals(0, call("BCMBatchorderquery", "orders", "DP01"));
		assertEquals("1", value("iNum"));
		// The bank knows no customer with this card, so the payment is refused.
		assertEquals(1, call("BCMDirPay", "accNo", "6222000000000000000", "amount", "1.00"));
	}

	@Test
	public void BCMOneKeyPay() throws Exception
	{
		paid("K001", "20.00");
		assertEquals("K001", value("orderNo"));
		assertEquals("0.12", value("feeSum"));
		assertEquals(TODAY, value("tranDate"));
		//已支付的订单
		assertEquals(1, call("BCMOneKeyPay", "orderid", "K001", "agreeNo", "A20260001", "amount", "20.00", "orderMono", ""));
	}

	@Test
	public void BCMsmsPay() throws Exception
	{
		String code = password("13800000001", printed("BCMSendSmsPayMsg", "agreeNo", "A20260001", "amount", "9.00"));
		String[] pairs = { "sessionID", value("sessionID"), "dynPassword", code, "orderid", "SP01", "agreeNo", "A20260001",
				"amount", "9.00", "orderMono", "" };
		assertEquals(0, call("BCMsmsPay", pairs));
		assertEquals("SP01", value("orderNo"));
		// The wrong password is a six-digit value that is sure to differ from the one sent.
		pairs[3] = code.equals("000000") ? "111111" : "000000";
		pairs[7] = "SP02";
		assertEquals(1, call("BCMsmsPay", pairs));
	}

	@Test
	public void BCMOpen() throws Exception
	{
		assertEquals(0, call("BCMOpen", "interfaceVersion", "1.0.0.1", "merAgreeNo", "M0009", "accName", "张三", "merID", MERCHANT));
		assertTrue(signedByMerchant("1.0.0.1|M0009|" + MERCHANT + "|张三|||||||", value("signData")));
	}

	@Test
	public void BCMQueryAgree() throws Exception
	{
		assertEquals(0, call("BCMQueryAgree", "merAgreeNo", "M0001"));
		assertEquals("1", value("iNum"));
		assertEquals("A20260001", rows().get(0).get("agreeNo"));
		assertEquals("1", rows().get(0).get("state"));
	}

	//解约后再解约或以该协议支付都被拒绝
	@Test
	public void BCMCancelAgree() throws Exception
	{
		assertEquals(0, call("BCMCancelAgree", "agreeNo", "A20260002"));
		// After cancelling, the agreement's state is 2, and the bank only accepts agreements in
		// state 1. Both the second cancel and the payment are therefore refused.
		assertEquals(1, call("BCMCancelAgree", "agreeNo", "A20260002"));
		assertEquals(1, call("BCMOneKeyPay", "orderid", "CA01", "agreeNo", "A20260002", "amount", "1.00", "orderMono", ""));
	}

	@Test
	public void BCMSendOneKeyVerifyMsg() throws Exception
	{
		password("13800000001", printed("BCMSendOneKeyVerifyMsg", "cardNo", CARD1, "custName", "张三", "mobile", "13800000001"));
		// The URL is the shortPayURL given at init followed by the new session number.
		assertEquals("http://localhost/sms?sessionID=" + value("sessionID"), value("logonUrl"));
	}

	@Test
	public void BCMSendVerifyMsg() throws Exception
	{
		password("13900000002", printed("BCMSendVerifyMsg", "cardNo", "6222600110000000022", "custName", "李四", "mobile", "13900000002"));
		// The card and name match a customer but the mobile number does not.
		assertEquals(2, call("BCMSendVerifyMsg", "cardNo", "6222600110000000022", "custName", "李四", "mobile", "13800000001"));
	}

	@Test
	public void BCMSendSmsVerifyMsg() throws Exception
	{
		password("13800000001", printed("BCMSendSmsVerifyMsg", "cardNo", CARD1, "custName", "张三", "mobile", "13800000001"));
	}

	//动态密码错误时返回2
	@Test
	public void BCMVerifyCustMsg() throws Exception
	{
		String code = password("13800000001", printed("BCMSendSmsVerifyMsg", "cardNo", CARD1, "custName", "张三", "mobile", "13800000001"));
		String sessionID = value("sessionID");
		// The wrong code is tried first, and the session stays usable afterward, so the right code
		// still passes.
		assertEquals(2, call("BCMVerifyCustMsg", "sessionID", sessionID, "dynPassword", code.equals("000000") ? "111111" : "000000"));
		assertEquals(0, call("BCMVerifyCustMsg", "sessionID", sessionID, "dynPassword", code));
		assertEquals(MERCHANT, value("merID"));
	}

	@Test
	public void BCMSendMobile() throws Exception
	{
		assertTrue(printed("BCMSendMobile", "mobile", "13800000001", "mobileMsg", "订单已发货").contains("SMS to 13800000001: 订单已发货"));
	}

	@Test
	public void BCMSendSmsPayMsg() throws Exception
	{
		password("13800000001", printed("BCMSendSmsPayMsg", "agreeNo", "A20260001", "amount", "1.00"));
		assertEquals("000000", value("retCode"));
	}

	@Test
	public void BCMResend() throws Exception
	{
		printed("BCMSendSmsPayMsg", "agreeNo", "A20260001", "amount", "1.00");
		String sessionID = value("sessionID");
		String code = password("13800000001", printed("BCMResend", "sessionID", sessionID));
		// One send happens when the session opens and one on resend. The resend also replaces the
		// password, so only the new code is valid.
		assertEquals("2", value("sendCount"));
		assertEquals(0, call("BCMVerifyCustMsg", "sessionID", sessionID, "dynPassword", code));
	}

	@Test
	public void CHANGBANKNO() throws Exception
	{
		// Every replaceStr occurrence is dropped from the bank number: "0301-2900" becomes
		// "03012900".
		assertEquals(0, call("CHANGBANKNO", "bankNo", "0301-2900", "replaceStr", "-"));
		assertEquals("03012900", value("issBankNo"));
	}
}
