package uyun.hawk.discovery.action.protocol.impl.smis;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.sblim.wbem.cim.CIMProperty;

/**
 * SMI-S工具：CIM结果转为Java集合与普通Java值.
 */
public class SmisUtil {

	private SmisUtil() {
	}

	/**
	 * Collects the remaining elements in order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> enumerationToList(Enumeration<?> enumeration) {
		List<T> list = new ArrayList<>();
		while (enumeration.hasMoreElements()) {
			list.add((T) enumeration.nextElement());
		}
		return list;
	}

	/**
	 * The property value as a plain Java value: null, String, Boolean, Character and java.lang numbers as they
	 * are; CIM unsigned integers as Long (BigInteger beyond Long); arrays as a List of such values; date times
	 * and references as their CIM text.
	 */
	public static Object getPropertyValue(CIMProperty property) {
		return toPlainValue(property.getValue());
	}

	private static Object toPlainValue(Object value) {
		if (value == null || value instanceof String || value instanceof Boolean || value instanceof Character) {
			return value;
		}
		if (value.getClass().isArray()) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(toPlainValue(Array.get(value, i)));
			}
			return list;
		}
		if (value instanceof Number) {
			if (value.getClass().getName().startsWith("java.")) {
				return value;
			}
			BigInteger number = new BigInteger(value.toString());
			return number.bitLength() < Long.SIZE ? (Object) number.longValue() : number;
		}
		return value.toString();
	}
}
