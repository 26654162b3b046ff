package mirevel.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mirevel.engine.context.Etf;

/**
 * 流程引擎的替身（引擎本身不可得），只做宿主的部分：
 * 从类路径加载函数配置HKBCM.xml，从标准输入逐行读取流程。
 * “名称=值”把值放入上下文；单独的函数名按配置调用该函数，并打印结果码及本次写入的值和记录行。
 */
public class FlowRunner
{
	//函数名 -> 配置中的function元素
	static Map<String, Element> functions = new HashMap<String, Element>();

	static {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(FlowRunner.class.getResourceAsStream("/HKBCM.xml")).getElementsByTagName("function");
			for (int i = 0; i < list.getLength(); i++) {
				Element fn = (Element) list.item(i);
				functions.put(fn.getAttribute("name"), fn);
			}
		} catch (Exception e) {
			throw new RuntimeException("函数配置HKBCM.xml加载失败", e);
		}
	}

	//按配置调用函数：依次取每个参数在上下文中的值，没有则为""
	public static int call(String name) throws Exception
	{
		Element fn = functions.get(name);
		if (fn == null) {
			throw new IllegalArgumentException("未配置的函数:" + name);
		}
		NodeList params = fn.getElementsByTagName("param");
		Object[] args = new Object[params.getLength()];
		for (int i = 0; i < args.length; i++) {
			String value = Etf.values.get(((Element) params.item(i)).getAttribute("name"));
			args[i] = value == null ? "" : value;
		}
		for (Method m : Class.forName(fn.getAttribute("class")).getMethods()) {
			if (m.getName().equals(name)) {
				try {
					return (Integer) m.invoke(null, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static void main(String[] args) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq > 0) {
				Etf.setChildValue(line.substring(0, eq), line.substring(eq + 1));
				continue;
			}
			Map<String, Integer> before = new HashMap<String, Integer>();
			for (Map.Entry<String, List<Map>> e : Etf.records.entrySet()) {
				before.put(e.getKey(), e.getValue().size());
			}
			Etf.written.clear();
			try {
				System.out.println(line + " -> " + call(line));
			} catch (Exception e) {
				System.out.println(line + " 异常: " + e);
				continue;
			}
			for (String name : Etf.written) {
				List<Map> rows = Etf.records.get(name);
				if (rows == null) {
					System.out.println("  " + name + "=" + Etf.values.get(name));
				} else {
					for (Map row : rows.subList(before.containsKey(name) ? before.get(name) : 0, rows.size())) {
						System.out.println("  " + name + ": " + row);
					}
				}
			}
		}
	}
}
