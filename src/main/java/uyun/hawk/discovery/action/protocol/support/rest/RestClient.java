/*
 * Sends one GET or POST per call with Apache HttpClient and turns the reply into a String or a
 * Jackson-read object. The get and post overloads only fill defaults, with Map as the result type,
 * and call one of two sendRequest variants. Each variant builds a fresh client from the URL
 * scheme, copies HttpHeader entries onto the request, executes it, hands the response to
 * parseResponse and closes the client. A "requireResponseHeaders" entry switches the result to a
 * map of body and response headers.
 */
package uyun.hawk.discovery.action.protocol.support.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {

	private static final Logger logger = LoggerFactory.getLogger(RestClient.class);
	/**
	 * One shared ObjectMapper serves both JSON writing in toJSON and reading in parseResponse.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	public static enum HttpMethod{
		GET,POST
	}
	public static <T> T get(String url, HttpHeader header){
		return sendRequest(url,RestClient.HttpMethod.GET, header, null, Map.class,null);
	}
	/**
	 * timeOut is in milliseconds and is used alike for connecting, leasing a pooled connection and
	 * socket reads.
	 */
	public static <T> T get(String url, HttpHeader header,int timeOut){
		return sendRequest(url,RestClient.HttpMethod.GET, header, null, Map.class,null,timeOut);
	}
	public static <T> T get(String url, HttpHeader header, int timeOut, Class<?> clazz){
		return sendRequest(url,RestClient.HttpMethod.GET, header, null, clazz, null,timeOut);
	}
	/**
	 * elementClass becomes the type argument of resultClass, so the body is read as
	 * resultClass<elementClass>.
	 */
	public static <T> T get(String url, HttpHeader header, Class<?> resultClass, Class<?> elementClass){
		return sendRequest(url,RestClient.HttpMethod.GET, header, null, resultClass,elementClass);
	}
	public static <T> T post(String url, HttpHeader header, Object bodyData){
		return sendRequest(url,HttpMethod.POST, header, bodyData, Map.class,null);
	}

	public static <T> T post(String url, HttpHeader header, Class<?> resultClass, Object bodyData){
		return sendRequest(url,HttpMethod.POST, header, bodyData, resultClass,null);
	}
	@SuppressWarnings("unchecked")
	public static <T> T sendRequest(String url, HttpMethod method, HttpHeader header, Object postData, Class<?> clazz, Class<?> eleClass){

		CloseableHttpClient httpClient = createHttpClient(url);
		// The flag is a pseudo-header removed from the caller's HttpHeader, so it is never sent
		// and the same instance passed again no longer carries it; only the text "true", in any
		// letter case, turns it on.
		boolean requireResponseHeaders = header != null && Boolean.parseBoolean(header.removeHeader("requireResponseHeaders"));
		HttpResponse response = null;
		// 发送 POST 或者 GET 请求
		try{
			HttpUriRequest request = null;
			if(method == HttpMethod.GET){
				request = new HttpGet(url);
			}else if(method == HttpMethod.POST){
				HttpPost post = new HttpPost(url);
				// A null body becomes an empty entity rather than the text "null", since toJSON
				// returns null for null input.
				String data = String.class.isInstance(postData)? (String)postData : RestClient.toJSON(postData);
				post.setEntity(new StringEntity(data == null ? "" : data,StandardCharsets.UTF_8));
				request = post;
			}

			final HttpUriRequest request1 = request;
			if(header != null){
				header.keySet().forEach(key -> request1.addHeader(key, header.get(key)));
			}
			// Fixed limits: five seconds to connect and to wait between data packets, one second
			// to obtain a pooled connection.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(5000)
					.setConnectionRequestTimeout(1000)
					.setSocketTimeout(5000)
					.build();
			((HttpRequestBase) request).setConfig(requestConfig);
			response = httpClient.execute(request);
		}catch(Exception e){
			throw new RuntimeException(e.getMessage(), e);
		}

		T resultData;
		try {
			// The client is closed only after parseResponse has read the entity, since reading
			// needs the still-open connection.
			resultData = parseResponse(url, clazz, eleClass, response);
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}
		if(!requireResponseHeaders){
			return resultData;
		}else{
			// The result looks like {body: <parsed body>, header: {Content-Type: application/json,
			// ...}}.
			Map<String,Object> result = new HashMap<>();
			result.put("body", resultData);
			result.put("header", RestClient.getResponseHeaders(response));
			return (T) result;
		}
	}
	@SuppressWarnings("unchecked")
	public static <T> T sendRequest(String url, HttpMethod method, HttpHeader header, Object postData, Class<?> clazz, Class<?> eleClass,int timeOut){

		CloseableHttpClient httpClient = createHttpClient(url);
		boolean requireResponseHeaders = header != null && Boolean.parseBoolean(header.removeHeader("requireResponseHeaders"));
		HttpResponse response = null;
		// 发送 POST 或者 GET 请求
		try{

			HttpRequestBase request = null;
			if(method == HttpMethod.GET){
				request = new HttpGet(url);
			}else if(method == HttpMethod.POST){
				HttpPost post = new HttpPost(url);
				String data = String.class.isInstance(postData)? (String)postData : RestClient.toJSON(postData);
				post.setEntity(new StringEntity(data == null ? "" : data,StandardCharsets.UTF_8));
				request = post;
			}else{
				// HttpMethod has only GET and POST, so this branch is taken only for a null
				// method.
				return null;
			}

			final HttpUriRequest request1 = request;
			if(header != null){
				header.keySet().forEach(key -> request1.addHeader(key, header.get(key)));
			}
			// All three limits take the caller's timeOut, unlike the fixed values in the other
			// variant.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(timeOut)
					.setConnectionRequestTimeout(timeOut)
					.setSocketTimeout(timeOut)
					.build();
			request.setConfig(requestConfig);
			response = httpClient.execute(request);
		}catch(Exception e){
			throw new RuntimeException(e.getMessage(), e);
		}

		T resultData;
		try {
			resultData = parseResponse(url, clazz, eleClass, response);
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}
		if(!requireResponseHeaders){
			return resultData;
		}else{
			Map<String,Object> result = new HashMap<>();
			result.put("body", resultData);
			result.put("header", RestClient.getResponseHeaders(response));
			return (T) result;
		}
	}
	public static String normalizeUrlComponent(String param){
		try {
			// URLEncoder uses form encoding, turning spaces into "+"; a literal "+" is already
			// encoded as "%2B", so the replacement touches only spaces: "a b+c" becomes
			// "a%20b%2Bc".
			return URLEncoder.encode(param,StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}
	public static String parseRestUrl(String url,Object ... args){
		// Placeholders are MessageFormat indexes, e.g. "/ci/{0}" with "x" gives "/ci/x". A number
		// argument 1234 is formatted as "1,234", and single quotes act as quoting; URLs without
		// "{" come back untouched.
		if(url.contains("{")){
			return MessageFormat.format(url, args);
		}
		return url;
	}
	public static String toJSON(Object object){
		if(object ==null ) {
			return null;
		}
		try {
			String data = mapper.writeValueAsString(object);
			logger.debug("待同步的CI数据：\n{}",data);
			return data;
		} catch (JsonProcessingException e) {
			throw new RuntimeException("对象序列化为 JSON 字符串时发生错误，类名："+object.getClass(), e);
		} 
	}


	@SuppressWarnings("unchecked")
	private static <T> T parseResponse(String url, Class<?> clazz, Class<?> eleClass, HttpResponse response) {
		if(response == null){
			throw new RuntimeException("调用服务失败，无法创建连接，服务地址："+url );
		}
		// A missing entity returns null before the status is checked, so an error reply with no
		// body does not throw.
		if(response.getEntity()==null){
			return null;
		}
		try {
			// 根据响应内容解析数据
			if(response.getStatusLine().getStatusCode() >= 400 ){
				String message = getFriendlyErrorMessage(response);
				if(message == null){
					message = "调用服务失败，" + EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
				}
				throw new RuntimeException("request: " + url + ", status:" + response.getStatusLine().getStatusCode() + "\n" + message );
			}
			String stringData = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if(String.class.isAssignableFrom(clazz)){
				return (T) stringData;
			}else if(List.class.isAssignableFrom(clazz)){
				return (T) mapper.readValue(stringData, clazz);
			}else if(eleClass == null){
				return (T) mapper.readValue(stringData, clazz);
			} else{
				// With clazz a generic type of one parameter and eleClass its argument, the body
				// is read as clazz<eleClass> instead of with raw element types.
				JavaType javaType = mapper.getTypeFactory().constructParametricType(clazz, new Class<?>[] {eleClass});
				return (T) mapper.readValue(stringData, javaType);
			}
		}catch (RuntimeException e) {
			throw e;
		}catch (Exception e) {
			throw new RuntimeException("解析返回数据失败", e);
		}
	}


	private static Map<String, String> getResponseHeaders(HttpResponse response) {
		Map<String,String> headers = new HashMap<>();
		// Repeated header names keep only the last value, since later puts overwrite earlier ones.
		for (Header header : response.getAllHeaders()) {
			headers.put(header.getName(), header.getValue());
		}
		return headers;
	}
	private static String getFriendlyErrorMessage(HttpResponse response) {
		// Only 504 and 401 get fixed texts; any other code yields null, and parseResponse then
		// uses the body text instead.
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode == 504){
			return "连接服务器超时";
		} else if(statusCode == 401){
			return "认证失败";
		}
		return null;
	}
	private static CloseableHttpClient createHttpClient(String url) {
		CloseableHttpClient httpClient;
		if(url.startsWith("https")){
			httpClient = RestClient.createSSLInsecureClient();  
		}else{
			httpClient = HttpClientBuilder.create().build();
		}
		return httpClient;
	}

	/** 
	 * 构建不校验证书的 HttpClient 客户端
	 */
    public static CloseableHttpClient createSSLInsecureClient() {  
        try { 
            SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null,   
                new TrustStrategy() {  
                    // 信任所有   
                    @Override  
                    public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
                        return true;  
                    }  
                }).build();  
            SSLConnectionSocketFactory sslsf =   
                new SSLConnectionSocketFactory(sslContext);  
            return HttpClients.custom().setSSLSocketFactory(sslsf).build();  
            
        } catch (Exception e) {  
        	// If building the SSL context fails, the error is logged and a client from
        	// HttpClients.createDefault() is returned instead of failing the request.
        	logger.error("CertificateException", e);
            return HttpClients.createDefault();  
        }  
	}  
}
