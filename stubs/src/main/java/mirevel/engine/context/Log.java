package mirevel.engine.context;

/**
 * 流程引擎日志的替身（引擎本身不可得）：打印格式化后的信息。
 */
public class Log
{
	public static void info(String format, Object[] args)
	{
		System.out.println(String.format(format, args));
	}
}
