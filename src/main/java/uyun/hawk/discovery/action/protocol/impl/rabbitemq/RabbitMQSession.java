/*
 * Talks to the RabbitMQ management HTTP API using Basic authentication built from the protocol's
 * user and password. isExist probes the root path through HttpUtil, and getResult fetches a path
 * and parses the body as a JSON object. No connection is kept between calls: connect and
 * disconnect do nothing, and each getResult call opens and closes its own HTTP client.
 */
package uyun.hawk.discovery.action.protocol.impl.rabbitemq;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import uyun.hawk.discovery.action.protocol.common.HttpUtil;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class RabbitMQSession extends AbstractSession<RabbitMQProtocol> {
    public RabbitMQSession(RabbitMQProtocol params) {
        super(params);
    }

    @Override
    protected void doConnect() {

    }

    @Override
    protected void doDisconnect() {

    }

    private String getUsernamePassword() {
        // Example: user guest and password secret give "guest:secret", which is Base64-encoded and
        // placed after the "Basic " prefix.
        String authString = getParams().getUserName() + ":" + getParams().getPassword();
        String authStringEnc = new String(Base64.getEncoder().encode(authString.getBytes()));
        return "Basic " + authStringEnc;
    }

    public boolean isExist() {
        // Any non-empty body from the root path counts as found.
        String response = HttpUtil.getDataUseBasicAuth("http://" + getParams().getIp() + ":" + getParams().getPort() + "/", getParams().getUserName(), getParams().getPassword());
        return response != null && !"".equals(response);
    }

    public JsonObject getResult(String url) throws IOException {
        HttpRequestBase request = new HttpGet("http://" + getParams().getIp() + ":" + getParams().getPort() + url);
        request.addHeader("Authorization", getUsernamePassword());
        //请求连接超时时间，从连接池中获取连接的超时时间，响应超时时间,超时毫秒
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(getParams().getTimeout())
                .setConnectionRequestTimeout(1000).setSocketTimeout(getParams().getTimeout()).build();
        request.setConfig(requestConfig);
        // Try-with-resources closes the response and then the client, even when a status check
        // throws.
        try (CloseableHttpClient client = HttpClientBuilder.create().build();
                CloseableHttpResponse response = client.execute(request)) {
            // The exceptions thrown below are not IOExceptions, so they pass through the catch
            // unchanged. Only network and read failures turn into the connection-failure message.
            if(response.getStatusLine().getStatusCode()==401){
                throw new UnsupportedOperationException("request: " + url + ", status:" + response.getStatusLine().getStatusCode()+"，用户名密码错误");
            }
            // Codes from 400 up fail here; anything else goes on to JSON parsing.
            if (response.getStatusLine().getStatusCode() >= 400) {
                throw new UnsupportedOperationException("request: " + url + ", status:" + response.getStatusLine().getStatusCode()+"，发生错误");
            }
            String stringData = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            Gson gson = new Gson();
            return gson.fromJson(stringData, JsonObject.class);
        } catch (IOException e) {
            throw new UnsupportedOperationException("连接失败,ip端口是否不正确？");
        }
    }
}
