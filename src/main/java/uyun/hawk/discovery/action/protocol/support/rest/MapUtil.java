/*
 * Reads a value from nested maps by a dot-separated path. When it meets a list, it applies the
 * rest of the path to every element and gathers the results into one flat list. A path that stops
 * at a null or scalar before its last key throws.
 */
package uyun.hawk.discovery.action.protocol.support.rest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MapUtil {
	@SuppressWarnings("unchecked")
	public static <T> T getValue(Map<String, ?> source, String key){
		if(source != null && !source.isEmpty() && key != null && !key.isEmpty()){
			String[] keys = key.split("\\.");
			return recursionGet(source, keys);
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	private static <T> T recursionGet(Map<String,?> source,String[] keys){
		Map<String, ?> dataMap = source;
		Object value = null;
		int count = 0;
		for(String k : keys){
			count++;
			value = k == null ? null : dataMap.get(k);
			if(value == null){
				break;
			}
			if(value instanceof Map<?, ?>){
				dataMap = (Map<String, ?>) value;
			}else if(!(value instanceof List<?>)){
				break;
			}
			if(value instanceof List<?>){
				if(count<keys.length){
					String[] newKeys = new String[keys.length-count];
					System.arraycopy(keys, count, newKeys, 0, newKeys.length);
					value = getArrayValue((List<?>)value, newKeys);
					count = keys.length;
				}
				break;
			}
		}
		// Example: with keys a.b.c, a null at b leaves count at 2 and throws, while a null at c
		// leaves count at 3 and returns null.
		if(count<keys.length){
			throw new RuntimeException("Failed to get value by keys: "+Arrays.toString(keys)+"\n from map: "+source );
		}
		return (T) value;
	}
	@SuppressWarnings("unchecked")
	private static <T> List<T> getArrayValue(List<?> source, String[] keys){
		List<T> ret = new ArrayList<>();
		for(Object v : source){
			if(v == null){
				continue;
			}
			if(v instanceof Map<?,?>){
				Map<String, ?> mapVal = (Map<String, ?>)v;
				Object mapValue = recursionGet(mapVal,keys);
				if(mapValue != null){
					ret.add((T) mapValue);
				}
			}
			if(v instanceof List<?>){
				List<T> listVal = getArrayValue((List<?>)v,keys);
				if(listVal != null){
					ret.addAll(listVal);
				}
			}
		}
		return ret;
	}
}
