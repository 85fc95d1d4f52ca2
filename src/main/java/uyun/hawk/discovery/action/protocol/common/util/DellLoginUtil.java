/*
 * Logs in to a device's HTTP management endpoints at URL_PREFIX, collects six status reports in
 * parallel and returns them as one JSON string. login posts the credentials, and
 * getCookiesFromCookieStore takes the session cookies from the HttpClientContext and the ST2 token
 * from the body; both then go into every request's headers. getT submits six fetch tasks to the
 * shared ExecutorUtil pool, each storing its part in one ConcurrentHashMap and counting down one
 * latch, waits up to 25 seconds, logs out, and returns JSON, null or a retry.
 */
package uyun.hawk.discovery.action.protocol.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DellLoginUtil {

    private static final Logger logger = LoggerFactory.getLogger(DellLoginUtil.class);
    /**
     * Every endpoint is built by appending a relative path to this prefix, so a value given
     * through the dell.url.prefix system property must end with "/".
     */
    private static final String URL_PREFIX = System.getProperty("dell.url.prefix", "https://192.168.0.227/");

    public static final Integer TIME_OUT = 10;

    public static void main(String[] args) {

        System.out.println("getT() = " + getT(3, 0));
    }

    public static String getT(int reTryTimes, int i) {

        // reTryTimes caps the retries and i counts those used: from getT(3, 0) each timeout
        // recurses with i one higher, and a timeout at i = 3 returns null, so at most four logins
        // happen, each with a fresh session.
        Map<String, String> createMap = new LinkedHashMap<>();
        createMap.put("user", "monitor");
        createMap.put("password", "<password>");
        String url = URL_PREFIX + "data/login";
        LoginProperty lp = login(createMap, url);

        String cookie = convertCookieMapToString(lp.getCookieMap());
        String st2 = lp.getSt2();
        // A blank ST2 means the login reply held no token; this returns null at once, with no
        // retry and no logout.
        if (StringUtils.isBlank(st2)) {
            logger.error("登陆失败，可能是因为同一用户登陆session过多");
            return null;
        }
        logger.info("登陆成功");
        Header[] headers4Get = treatGetHeaders(cookie, st2);
        Header[] headers4Post = treatPostHeaders(cookie, st2);
        ConcurrentHashMap<String, Object> ch = new ConcurrentHashMap<>();
        ThreadPoolExecutor tpe = ExecutorUtil.getPool();

        // Counts the six tasks below; every task counts down once, a failed one without storing its part.
        CountDownLatch cdl = new CountDownLatch(6);

        try {
            tpe.submit(countDownOnError(cdl, () -> getMemoryData(headers4Get, cdl, ch)));
            tpe.submit(countDownOnError(cdl, () -> getProcessorData(headers4Get, cdl, ch)));
            tpe.submit(countDownOnError(cdl, () -> getFanData(headers4Get, cdl, ch)));
            tpe.submit(countDownOnError(cdl, () -> getPdiskData(headers4Get, cdl, ch)));
            tpe.submit(countDownOnError(cdl, () -> getVdiskData(headers4Get, cdl, ch)));
            tpe.submit(countDownOnError(cdl, () -> getPowerData(headers4Post, cdl, ch)));

            // False when the latch has not reached zero within 25 seconds; tasks still running may
            // keep writing into this attempt's map, which a retry does not reuse.
            boolean await = cdl.await(25, TimeUnit.SECONDS);
            // 退出登录：每轮登录一个会话，不退出会在设备上积累，直到登录被拒
            try {
                // Logout runs before any result is judged, so it happens on success, partial
                // failure and timeout alike; a failure here is only logged.
                HttpClientUtil.doGet(URL_PREFIX + "data/logout", "utf-8", true, headers4Get);
            } catch (RuntimeException e) {
                logger.error("退出登录失败", e);
            }

            if (!await) {
                logger.error("线程超时");
                if (i < reTryTimes) {
                    i++;
                    logger.error("超时重连，次数" + i);
                    return getT(reTryTimes, i);
                }
                return null;
            } else if (ch.size() < 6) {
                logger.error("部分数据获取失败");
                return null;
            } else {
                logger.info("线程全部执行完毕");
                JSONObject resultJson = new JSONObject();
                // Shape is {"t":{...}} with keys memory, processor, fan, pdisk, vdisk and power;
                // vdisk is a map and becomes a nested object, while the others are strings and are
                // embedded as JSON string values.
                resultJson.put("t", ch);
                return resultJson.toJSONString();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 构造get的uri和cookie，st2
     *
     * @param cookie
     * @param st2
     * @return
     */
    private static Header[] treatGetHeaders(String cookie, String st2) {
        // GET headers add X_SYSMGMT_OPTIMIZE to the cookie and ST2 token; the POST set used for
        // power lacks it.
        List<Header> list = new ArrayList<>();
        list.add(new BasicHeader("Cookie", cookie));
        list.add(new BasicHeader("ST2", st2));
        list.add(new BasicHeader("X_SYSMGMT_OPTIMIZE", "true"));
        return list.toArray(new Header[list.size()]);
    }

    /**
     * 构造post的请求 cookie，st2
     *
     * @param cookie
     * @param st2
     * @return
     */
    private static Header[] treatPostHeaders(String cookie, String st2) {
        List<Header> list = new ArrayList<>();
        list.add(new BasicHeader("Cookie", cookie));
        list.add(new BasicHeader("ST2", st2));
        return list.toArray(new Header[list.size()]);
    }

    /**
     * 登陆
     */
    public static LoginProperty login(Map<String, String> requestData, String url) {

        // The returned map must hold the HttpClientContext under "context" and the response body
        // under "result"; the login post sends no extra headers.
        Map map = HttpClientUtil.doPost(url, requestData, "utf-8", true, null);
        return getCookiesFromCookieStore(map);
    }

    /**
     * 从返回值里面返回cookie
     *
     * @param map
     * @return
     */
    private static LoginProperty getCookiesFromCookieStore(Map map) {
        Map<String, String> cookieMap = new HashMap<>();
        CookieStore cookieStore = ((HttpClientContext) map.get("context")).getCookieStore();
        //获取结果数据
        String st2 = treatResult((String) map.get("result"));

        List<Cookie> cookies = cookieStore.getCookies();
        //copy cookie信息
        for (Cookie cookie : cookies) {
            cookieMap.put(cookie.getName(), cookie.getValue());
        }
        return new LoginProperty(cookieMap, st2);
    }

    /**
     * 从返回值中取出ST2
     *
     * @param result
     * @return
     */
    private static String treatResult(String result) {
        // The last match in the body wins and "" is returned when none is found; although the
        // alternation tries one digit first, backtracking still captures the whole word run, e.g.
        // "ST2=12ab</" gives "12ab".
        Pattern pattern = Pattern.compile("ST2=(\\d|\\w+)</");
        Matcher matcher = pattern.matcher(result);
        String code = "";
        while (matcher.find()) {
            code = matcher.group(1);
        }
        logger.info("ST2 = " + code);
        return code;
    }

    /**
     * 获取电源信息
     *
     * @param headers
     * @param cdl
     */
    private static void getPowerData(Header[] headers, CountDownLatch cdl, ConcurrentHashMap<String, Object> ch) {
        String url = URL_PREFIX + "data?get=pwState,powerSupplies,psRedundancy";
        LinkedHashMap<String, String> req = new LinkedHashMap<>();
        // Power is fetched with a POST and an empty form, and its XML reply is converted to a JSON
        // string before storing.
        Map map = HttpClientUtil.doPost(url, req, "utf-8", true, headers);
        String result = Xml2JsonUtil.xmlToJson(null, String.valueOf(map.get("result")));
        logger.info("resultPower = " + result);
        ch.put("power", result);
        cdl.countDown();
    }

    /**
     * 获取风扇信息
     *
     * @param headers
     * @param cdl
     */
    private static void getFanData(Header[] headers, CountDownLatch cdl, ConcurrentHashMap<String, Object> ch) {
        String url = URL_PREFIX + "sysmgmt/2013/server/sensor/fan";
        String result = HttpClientUtil.doGet(url, "utf-8", true, headers);
        logger.info("resultFan = " + result);
        ch.put("fan", result);
        cdl.countDown();
    }

    /**
     * 获取处理器信息
     *
     * @param headers
     * @param cdl
     */
    private static void getProcessorData(Header[] headers, CountDownLatch cdl, ConcurrentHashMap<String, Object> ch) {
        String url = URL_PREFIX + "sysmgmt/2012/server/processor";
        String result = HttpClientUtil.doGet(url, "utf-8", true, headers);
        logger.info("resultPeocessor = " + result);
        ch.put("processor", result);
        cdl.countDown();
    }

    /**
     * 获取内存信息
     *
     * @param headers
     * @param cdl
     */
    private static void getMemoryData(Header[] headers, CountDownLatch cdl, ConcurrentHashMap<String, Object> ch) {
        String url = URL_PREFIX + "sysmgmt/2012/server/memory";
        String result = HttpClientUtil.doGet(url, "utf-8", true, headers);
        logger.info("resultMemory = " + result);
        ch.put("memory", result);
        cdl.countDown();
    }

    /**
     * 获取物理磁盘信息
     *
     * @param headers
     * @param cdl
     */
    private static void getPdiskData(Header[] headers, CountDownLatch cdl, ConcurrentHashMap<String, Object> ch) {
        String url = URL_PREFIX + "sysmgmt/2010/storage/pdisk";
        String result = HttpClientUtil.doGet(url, "utf-8", true, headers);
        logger.info("resultPdisk = " + result);
        ch.put("pdisk", result);
        cdl.countDown();
    }

    /**
     * 获取虚拟磁盘信息
     *
     * @param headers
     * @param cdl
     */
    private static void getVdiskData(Header[] headers, CountDownLatch cdl, ConcurrentHashMap<String, Object> ch) {
        String url = URL_PREFIX + "sysmgmt/2010/storage/vdisk";
        String result = HttpClientUtil.doGet(url, "utf-8", true, headers);
        ConcurrentHashMap cch = new ConcurrentHashMap();
        // Parsed outside the try, so a non-JSON body propagates to the countDownOnError wrapper,
        // which counts down; a missing "VDisks" object leaves map null, the NullPointerException
        // at map.size() is caught below, and "vdisk" is not stored.
        Map<String, Object> map = JSON.parseObject(result).getJSONObject("VDisks");
        try {
            // One inner latch per vdisk key; each key is fetched separately with its name
            // URL-encoded, and the returned VDisks entries are merged into cch.
            CountDownLatch c = new CountDownLatch(map.size());
            for (String key : map.keySet()) {
                String u = URL_PREFIX + "sysmgmt/2010/storage/vdisk?keys="
                        + URLEncoder.encode(key, "utf-8");
                // Inner tasks go to the same pool as the outer ones; that pool is a cached pool
                // that adds threads on demand, so this task blocking on c does not keep them from
                // running.
                ExecutorUtil.getPool().submit(countDownOnError(c, () -> {
                    String t = HttpClientUtil.doGet(u, "utf-8", true, headers);
                    Map<String, Object> m = JSON.parseObject(t).getJSONObject("VDisks");
                    for (String key1 : m.keySet()) {
                        cch.put(key1, m.get(key1));
                    }
                    c.countDown();
                }));
            }
            // A timeout is only logged: whatever entries arrived within 15 seconds are still
            // stored, so a partial vdisk result counts as success in getT.
            if (!c.await(15, TimeUnit.SECONDS)) {
                logger.error("超时");
            }
            logger.info("resultVdisk = " + JSON.toJSONString(cch));
            ch.put("vdisk", cch);
            // Reached only when no exception occurs before it; otherwise the catch below counts
            // down and "vdisk" is not stored.
            cdl.countDown();
        } catch (Exception e) {
            e.printStackTrace();
            cdl.countDown();
        }

    }

    /**
     * 任务抛出异常时记录错误并替它计数一次，等待的一方不必等到超时
     */
    private static Runnable countDownOnError(CountDownLatch cdl, Runnable task) {
        // Only RuntimeException is caught; a task that completes normally counts down itself, so
        // each task counts once.
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("获取数据失败", e);
                cdl.countDown();
            }
        };
    }

    /**
     * 把map格式的cookie转换成string
     * "Cookie", "sessionIdkey1=valeu1; sessionIdkey2=value2"
     *
     * @param map
     * @return
     */
    private static String convertCookieMapToString(Map<String, String> map) {
        // Example: {a=1, b=2} becomes "a=1; b=2" in the map's iteration order; the trailing "; "
        // is cut only for a non-empty map, so an empty map gives "".
        String cookie = "";
        for (String key : map.keySet()) {
            cookie += (key + "=" + map.get(key) + "; ");
        }
        if (map.size() > 0) {
            cookie = cookie.substring(0, cookie.length() - 2);
        }

        return cookie;
    }

    /**
     * 用来存储cookie和st2
     */
    private static class LoginProperty {

        private Map<String, String> cookieMap = new HashMap<>();
        private String st2;

        public LoginProperty(Map<String, String> cookieMap, String st2) {
            this.cookieMap = cookieMap;
            this.st2 = st2;
        }

        public Map<String, String> getCookieMap() {
            return cookieMap;
        }

        public void setCookieMap(Map<String, String> cookieMap) {
            this.cookieMap = cookieMap;
        }

        public String getSt2() {
            return st2;
        }

        public void setSt2(String st2) {
            this.st2 = st2;
        }
    }
}
