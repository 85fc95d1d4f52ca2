/*
 * Holds request headers for RestClient as a plain HashMap from name to value, with fluent adders
 * that return the same instance so calls can chain.
 */
package uyun.hawk.discovery.action.protocol.support.rest;

import java.util.HashMap;
import java.util.Map;

public class HttpHeader extends HashMap<String, String> {

	public static HttpHeader create(){
		return new HttpHeader();
	}
	/**
	 * Copies the given entries, if any, into a fresh instance; null or empty input yields an empty
	 * header set.
	 */
	public static HttpHeader create(Map<String,String> headers){
		HttpHeader header = new HttpHeader();
		if(headers != null && !headers.isEmpty()){
			header.putAll(headers);
		}
		return header;
	}


	/**
	 * @see java.util.HashMap#get(java.lang.Object)
	 */
	public String getHeader(String key) {
		return super.get(key);
	}


	/**
	 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
	 */
	public HttpHeader addHeader(String key, String value) {
		 super.put(key, value);
		 return this;
	}


	/**
	 * @see java.util.HashMap#remove(java.lang.Object)
	 */
	public String removeHeader(String key) {
		return super.remove(key);
	}

	/**
	 * Keys are case-sensitive map keys, so this replaces only an entry spelled exactly
	 * "Content-Type", not "content-type".
	 */
	public HttpHeader setContentType(String contentType) {
		super.put("Content-Type", contentType);
		return this;
	}

	/**
	 * 序列化值
	 */
	private static final long serialVersionUID = 1139660182444308082L;

}
