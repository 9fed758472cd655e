package com.norrotra.sxlxwx.utils;

import java.util.List;
import java.util.Map;

/**
 * 类型转换
 * 
 * 
 */
public class TypeUtils {
	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的类型集合
	 * @param index
	 *            索引
	 * @param defaultValue
	 *            默认值
	 * @return object
	 */
	public static Object findObjectbyIndex(List dataList, int index,
			Object defaultValue) {
		// Returns defaultValue only when the list is null or the index is at or past its end. A
		// null element stored at the index comes back as null, not as defaultValue.
		return dataList != null && dataList.size() > index ? dataList
				.get(index) : defaultValue;
	}

	/**
	 * 通过结果索引查找数据
	 * 
	 * @param dataList
	 * @param defaultValue
	 * @param resultIndexs
	 * @return
	 */
	public static Object findObjectbyResultIndexs(List dataList,
			Object defaultValue, int... resultIndexs) {

		// Walks nested lists, one index per level, and returns the List reached at the last index.
		// An empty index array, an out-of-range index, or a level that is not a List yields
		// defaultValue. So the result is always a List or defaultValue. Example: [[a, [x, y]]]
		// with indexes 0, 1 gives [x, y].
		if (resultIndexs != null) {
			Object returnObject = defaultValue;
			for (int i = 0; i < resultIndexs.length; i++) {
				Object currObject = findObjectbyIndex(dataList,
						resultIndexs[i], null);
				if (currObject instanceof List) {
					// The parameter is reassigned so the next index reads from the inner list.
					dataList = (List) currObject;
					if (i == resultIndexs.length - 1) {
						returnObject = currObject;
					}
				} else {
					break;
				}
			}
			defaultValue = returnObject;
		}
		return defaultValue;
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的集合
	 * @param index
	 *            索引
	 * @param defaultValue
	 *            默认值
	 * @return object
	 */
	public static Object findObjectbyIndex(Object[] dataList, int index,
			Object defaultValue) {
		return dataList != null && dataList.length > index ? dataList[index]
				: defaultValue;
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的类型集合
	 * @param index
	 *            索引
	 * @return object
	 */
	public static Object findObjectbyIndex(List dataList, int index) {
		return findObjectbyIndex(dataList, index, null);
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的集合
	 * @param index
	 *            索引
	 * @return object
	 */
	public static Object findObjectbyIndex(Object[] dataList, int index) {
		return findObjectbyIndex(dataList, index, null);
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的类型集合
	 * @param index
	 *            索引
	 * @param defaultValue
	 *            默认值
	 * @return 字符串
	 */
	public static String findStringbyIndex(List dataList, int index,
			String defaultValue) {
		// A null element falls back to defaultValue, so the result is null only when defaultValue
		// is null.
		Object obj = findObjectbyIndex(dataList, index, defaultValue);
		return obj != null ? obj.toString() : defaultValue;
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的集合
	 * @param index
	 *            索引
	 * @param defaultValue
	 *            默认值
	 * @return 字符串
	 */
	public static String findStringbyIndex(String[] dataList, int index,
			String defaultValue) {
		Object obj = findObjectbyIndex(dataList, index, defaultValue);
		return obj != null ? obj.toString() : defaultValue;
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的类型集合
	 * @param index
	 *            索引
	 * @return 字符串
	 */
	public static String findStringbyIndex(List dataList, int index) {
		// Missing entries come back as "" rather than null.
		return findStringbyIndex(dataList, index, "");
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的集合
	 * @param index
	 *            索引
	 * @return 字符串
	 */
	public static String findStringbyIndex(String[] dataList, int index) {
		return findStringbyIndex(dataList, index, "");
	}

	/**
	 * 通过索引查找数据
	 * 
	 * @param dataList
	 *            数据的类型集合
	 * @param index
	 *            索引
	 * @param defaultValue
	 *            默认值
	 * @return int
	 */
	public static int findIntbyIndex(List dataList, int index, int defaultValue) {
		// An out-of-range index returns the boxed defaultValue, which ends up as the same int on
		// either branch.
		Object number = findObjectbyIndex(dataList, index, defaultValue);
		return number != null && StringUtils.isNumber(number.toString()) ?

		Integer.parseInt(number.toString())
				: defaultValue;
	}

	/**
	 * 找到数字
	 * 
	 * @param dataList
	 *            数据的类型集合
	 * @param index
	 *            索引
	 * @return int
	 */
	public static int findIntbyIndex(List dataList, int index) {
		return findIntbyIndex(dataList, index, 0);
	}

	/**
	 * 通过子索引查询子列表的长度 一般用于二级列表
	 * 
	 * @param dataList
	 *            数据集合
	 * @param groupPosition
	 *            一级索引
	 * @param childPosition
	 *            二级索引
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static int findChildrenCountbyChildPosition(List dataList,
			int groupPosition, int childPosition, int defaultValue) {
		// With a null default, findObjectbyResultIndexs returns a List or null, so the cast holds.
		// Null here means the child level is missing.
		List childList = (List) findObjectbyResultIndexs(dataList, null,
				groupPosition, childPosition);
		return childList != null ? childList.size() : defaultValue;
	}

	/**
	 * 通过子索引查询子列表的长度 一般用于二级列表
	 * 
	 * @param dataList
	 *            数据集合
	 * @param groupPosition
	 *            一级索引
	 * @param childPosition
	 *            二级索引
	 * @return
	 */
	public static int findChildrenCountbyChildPosition(List dataList,
			int groupPosition, int childPosition) {
		return findChildrenCountbyChildPosition(dataList, groupPosition,
				childPosition, 0);
	}

	/**
	 * 获取数组的长度
	 * 
	 * @param dataList
	 *            集合
	 * @return 数组的长度
	 */
	public static int getListSize(List dataList) {
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * 判断是否是整数
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isNumeric(String value) {
		// Here \d matches only 0-9, so signs, spaces, decimal points and the empty string are
		// rejected. For example, "-5" is not numeric.
		return value == null ? false : value.matches("[\\d]+");
	}

	/**
	 * 判断FLOAT
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isDecimal(String value) {
		// Accepts "0", "12", "3.5" and "0.25". Rejects leading zeros such as "007", as well as
		// ".5", "5." and any sign.
		return value == null ? false : value
				.matches("([1-9]+[0-9]*|0)(\\.[\\d]+)?");
	}

	/**
	 * 获取数组的长度
	 * 
	 * @param dataList
	 *            集合
	 * @return 数组的长度
	 */
	public static int getListSize(Object[] dataList) {
		return dataList == null ? 0 : dataList.length;
	}

	/**
	 * 转int
	 * 
	 * @param value
	 * @return
	 */
	public static int toInt(Object value) {
		return toInt(value, -1);
	}

	/**
	 * 转int
	 * 
	 * @param value
	 * @return
	 */
	public static int toInt(Object value, int defaultValue) {
		// Only Integer and String values are converted. Long, Double and other types return
		// defaultValue.
		if (value instanceof Integer) {
			defaultValue = (Integer) value;
		} else if (value instanceof String) {
			// value.toString() has static type String, so this calls toInt(String, int) rather
			// than recursing.
			defaultValue = toInt(value.toString(), defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 转 转 String 转 Long
	 * 
	 * @param value
	 * @return
	 */
	public static long toLong(String value, long defaultValue) {
		// A digit string beyond long range passes isNumeric, but then parseLong throws
		// NumberFormatException.
		return isNumeric(value) ? Long.parseLong(value) : defaultValue;
	}

	/**
	 * 转 转 String 转 Long
	 * 
	 * @param value
	 * @return
	 */
	public static long toLong(String value) {
		return toLong(value, -1);
	}

	/**
	 * 转long
	 * 
	 * @param value
	 * @return
	 */
	public static long toLong(Object value, long defaultValue) {
		if (value instanceof Long) {
			defaultValue = (Long) value;
		} else if (value instanceof String) {
			defaultValue = toLong(value.toString(), defaultValue);
		}
		return defaultValue;
	}

	/**
	 * float
	 * 
	 * @param value
	 * @return
	 */
	public static float toFloat(Object value) {
		return toFloat(value, -1);
	}

	/**
	 * float
	 * 
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static float toFloat(String value, float defaultValue) {
		return isDecimal(value) ? Float.parseFloat(value) : defaultValue;
	}

	/**
	 * float
	 * 
	 * @param value
	 * @return
	 */
	public static float toFloat(String value) {
		return toFloat(value, -1);
	}

	/**
	 * float
	 * 
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static float toFloat(Object value, float defaultValue) {
		// Only Long, Float, Double and String values are converted; Integer and other types
		// return defaultValue. A Long widens to float and may lose precision above 2^24.
		if (value instanceof Long) {
			defaultValue = (Long) value;
		} else if (value instanceof Float || value instanceof Double) {
			defaultValue = ((Number) value).floatValue();
		} else if (value instanceof String) {
			defaultValue = toFloat(value.toString(), defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 转long
	 * 
	 * @param value
	 * @return
	 */
	public static long toLong(Object value) {
		return toLong(value, -1);
	}

	/**
	 * 转换成String
	 * 
	 * @param value
	 * @return
	 */
	public static String toString(Object value) {
		return toString(value, null);
	}

	/**
	 * 转换成String
	 * 
	 * @param value
	 * @return
	 */
	public static String toString(Object value, String defaultValue) {
		return value != null ? value.toString() : defaultValue;
	}

	/**
	 * 转int
	 * 
	 * @param value
	 * @return
	 */
	public static int toInt(String value) {
		return toInt(value, -1);
	}

	/**
	 * 转int
	 * 
	 * @param value
	 * @return
	 */
	public static int toInt(String value, int defaultValue) {
		// A digit string beyond int range, such as "3000000000", passes isNumeric, but then
		// parseInt throws NumberFormatException.
		return isNumeric(value) ? Integer.parseInt(value) : defaultValue;
	}

	/**
	 * 通过map 获取int

	 * @param dataMap
	 * @param name
	 *            Map的key
	 * @param defaultValue
	 *            默认值
	 * @return int
	 */
	public static int findIntbyName(Map dataMap, String name, int defaultValue) {
		if (dataMap != null) {
			Object value = dataMap.get(name);
			// A missing key gives null, which toInt maps to defaultValue, as it does a Long value.
			defaultValue = toInt(value, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 通过map 获取int

	 * @param dataMap
	 * @param name
	 *            Map的key
	 * @return int
	 */
	public static int findIntbyName(Map dataMap, String name) {
		return findIntbyName(dataMap, name, -1);
	}

	/**
	 * 通过map 获取String
	 * 
	 * @param dataMap
	 * @param name
	 *            Map的key
	 * @param defaultValue
	 *            默认值
	 * @return String
	 */
	public static String findStringbyName(Map dataMap, String name,
			String defaultValue) {
		if (dataMap != null) {
			Object value = dataMap.get(name);
			// Any non-null value is returned through its toString, whatever its type.
			defaultValue = toString(value, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 通过map 获取String

	 * @param dataMap
	 * @param name
	 *            Map的key
	 * @return String
	 */
	public static String findStringbyName(Map dataMap, String name) {
		return findStringbyName(dataMap, name, null);
	}

	/**
	 * 通过map 获取Float

	 * @param dataMap
	 * @param name
	 *            Map的key
	 * @param defaultValue
	 *            默认值
	 * @return float
	 */
	public static float findFloatbyName(Map dataMap, String name,
			float defaultValue) {
		if (dataMap != null) {
			Object value = dataMap.get(name);
			defaultValue = toFloat(value, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 通过map 获取Float

	 * @param dataMap
	 * @param name
	 *            Map的key
	 * @return float
	 */
	public static float findFloatbyName(Map dataMap, String name) {
		return findFloatbyName(dataMap, name, -1);
	}
}
