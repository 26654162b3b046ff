package mirevel.engine.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程引擎上下文的替身（引擎本身不可得）：
 * 按名称保存值，按名称追加记录行。
 */
public class Etf
{
	//上下文中的值
	public static Map<String, String> values = new LinkedHashMap<String, String>();
	//上下文中的记录行
	public static Map<String, List<Map>> records = new LinkedHashMap<String, List<Map>>();
	//本次调用写入的名称，由流程执行器清空
	public static Set<String> written = new LinkedHashSet<String>();

	public static void setChildValue(String name, String value)
	{
		values.put(name, value);
		written.add(name);
	}

	public static void insert2Etf(String name, List<Map> rows)
	{
		if (!records.containsKey(name)) {
			records.put(name, new ArrayList<Map>());
		}
		records.get(name).addAll(rows);
		written.add(name);
	}

	//开始一个新的上下文
	public static void clear()
	{
		values.clear();
		records.clear();
		written.clear();
	}
}
