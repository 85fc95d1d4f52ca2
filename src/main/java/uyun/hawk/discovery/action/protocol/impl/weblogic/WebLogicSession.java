/*
 * Discovers a WebLogic domain by scraping its HTML admin console over plain HTTP. getWebLogicInfo
 * posts the credentials to the console login form and obtains the ADMINCONSOLESESSION cookie
 * value. isLogon then checks that value against the console page and records the domain name.
 * getWeblogicCluster reads the server table, and discoveryNode merges four per-server scrapes into
 * one map per node. Every console request carries the same cookie header, and the domainName field
 * written by isLogon is read by getLogInfo, so isLogon must run before any log scrape.
 * analyzeDoc4Attr is the shared extractor that pulls field values out of the console's form rows.
 */
package uyun.hawk.discovery.action.protocol.impl.weblogic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.common.HttpUtil;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class WebLogicSession extends AbstractSession<WebLogicProtocol> {

    private static final Logger logger = LoggerFactory.getLogger(WebLogicSession.class);

    // 域名称，isLogon从主页标题（"Home Page - base_domain - WLS Console"）中读取
    private String domainName = "base_domain";

    public enum WebLogicVersion {
        Twelve, Eleven, Ten, Nine, Eight, Seven, Six, unknown;
    }

    public WebLogicSession(WebLogicProtocol protocol) {
        super(protocol);
    }

    /**
     * 采集WebLogic信息
     */
    public Map<String, Object> getWebLogicInfo() {
        // The ip, port and credentials come from the protocol object handed to the constructor;
        // every URL in this class is built from the same ip and port.
        logger.debug(">>>>>>>>>>>>>>  开始发现 WebLogic：{}", getParams().getIp() + ":" + getParams().getPort());
        logger.debug("登录信息：user {}", getParams().getUsername());
        // get sessionId
        String jSecChkUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/j_security_check";
        HttpPost httpPost = new HttpPost(jSecChkUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("j_username", getParams().getUsername()));
        params.add(new BasicNameValuePair("j_password", getParams().getPassword()));
        // The cookie name passed here must match the Cookie header that every later request sends,
        // because that value is the only login state the class holds.
        String sessionId = HttpUtil.getSessionId4WebLogic(httpPost, params, "ADMINCONSOLESESSION");
        logger.debug("登录会话ID ： sessionId = {}", sessionId);

        // The result always gets the three keys cluster, status and info, whether login succeeds
        // or fails; status is the string "true" or "false", not a boolean.
        Map<String, Object> reMap = new HashMap<>();
        List<Map<String, Object>> cluster = new ArrayList<>();
        String info = "";
        String status = "";
        // isLogon runs before any scraping because it also stores the domain name that getLogInfo
        // puts into its URL.
        boolean isLogon = isLogon(sessionId);
        if (isLogon) {
            logger.debug("登录成功");
            try {
                List<ClassNode> list = getWeblogicCluster(sessionId);
                logger.debug("发现到的WebLogic节点：{}", list);
                status = "true";
                info = "登录成功";

                // An empty list means the server table was missing or yielded no kept rows; one
                // node is then discovered with an empty server name, which the per-server URLs
                // embed as-is.
                if (list != null && !list.isEmpty()) {
                    for (ClassNode node : list) {
                        cluster.add(discoveryNode(sessionId, node));
                    }
                } else {
                    cluster.add(discoveryNode(sessionId, null)); // single deploy
                }
            } catch (Exception e) {
                logger.error("发现基本信息错误", e);
                status = "false";
                info = "发现基本信息错误：" + e.getMessage();
            }
        } else {
            status = "false";
            info = "weblogic用户名或密码错误。";
            logger.debug("登录失败：weblogic用户名或密码错误。");
        }
        reMap.put("cluster", cluster);
        reMap.put("status", status);
        reMap.put("info", info);
        return reMap;
    }

    /**
     * Builds one node's attribute map by calling the four scrapers in a fixed order; putAll lets a
     * later map overwrite any equal key from an earlier one.
     */
    private Map<String, Object> discoveryNode(String sessionId, ClassNode node) {
        logger.debug("开始发现节点：{}", node);
        Map<String, Object> webLogicAttrMap = new HashMap<>();
        String cluserName = "";
        // With a null node the server name stays empty and no "node" entry is added, so callers
        // can tell a single deployment from a cluster member.
        if (node != null) {
            cluserName = node.name;
            webLogicAttrMap.put("node", node);
        }

        logger.debug("````````````getBaseInfo````````````");
        webLogicAttrMap.putAll(getBaseInfo(sessionId, cluserName));
        logger.debug("````````````getLogInfo````````````");
        webLogicAttrMap.putAll(getLogInfo(sessionId, cluserName));
        logger.debug("````````````getExtendInfo````````````");
        webLogicAttrMap.putAll(getExtendInfo(sessionId, cluserName));
        logger.debug("````````````getJvmInfo````````````");
        webLogicAttrMap.putAll(getJvmInfo(sessionId, cluserName));

        // activationTime comes from getExtendInfo. If it parses as yy-MM-dd, it is rewritten with
        // two-digit fields, and any text after the date part is dropped, since parse ignores
        // trailing characters. On ParseException the scraped text is kept unchanged.
        String activationTime = (String) webLogicAttrMap.get("activationTime");
        try {
            Date date = new SimpleDateFormat("yy-MM-dd").parse(activationTime);
            activationTime = new SimpleDateFormat("yy-MM-dd").format(date);
            webLogicAttrMap.put("activationTime", activationTime);
        } catch (ParseException ignore) {
        }
        return webLogicAttrMap;
    }

    /**
     * One row of the console's server table, with every field trimmed cell text; toString prints
     * only name, pc, cluster, port and addr.
     */
    public static class ClassNode {
        // 名称
        public String name;
        // 类型
        public String type;
        // 群集
        public String cluster;
        // 机器 pc
        public String pc;
        // 运行状态
        public String status;
        // 健康状态
        public String healthy;
        // 监听端口
        public String port;
        // 监听地址
        public String addr;

        @Override
        public String toString() {
            return String.format("name = %s, pc = %s, cluster= %s, port= %s, addr = %s", name, pc, cluster, port, addr);
        }
    }

    /**
     * Returns the servers worth discovering: the admin server, plus each server whose cluster cell
     * is not empty.
     */
    public List<ClassNode> getWeblogicCluster(String sessionId) {
        List<ClassNode> serverList = new ArrayList<>();
        // Both timeouts are 50000 milliseconds; the other page fetches in this class build the
        // same config.
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(50000).setConnectTimeout(50000).build();

        //cluster
        String clusterPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=CoreServerServerTablePage";
        HttpGet httpGet = new HttpGet(clusterPageUrl);
        httpGet.setConfig(requestConfig);
        httpGet.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String clusterPageHtml = HttpUtil.getHttpResponse(httpGet);
        Document doc = Jsoup.parse(clusterPageHtml);

        // Without this table id the list is returned empty, which getWebLogicInfo treats as a
        // single deployment.
        Element table = doc.getElementById("genericTableFormtable");
        if (table == null) {
            return serverList;
        }
        Elements trs = table.getElementsByTag("tr");
        if (trs == null || trs.size() == 0) {
            return serverList;
        }
        // The first row is the header; its column texts map to indexes, so cells are found by
        // label rather than by fixed position.
        Map<String, Integer> fieldIndexMap = getFieldIndexMap(trs.get(0));
        logger.debug("fieldIndexMap = {}", fieldIndexMap);
        // The header row is dropped so that the loop sees only data rows.
        trs.remove(0);
        ClassNode adminNode = null;
        for (Element tr : trs) {
            Elements tds = tr.getElementsByTag("td");
            ClassNode node = new ClassNode();
            // Each column is looked up by its Chinese label first and its English label second, so
            // either console language works.
            node.name = getElementTextByIndex(tds, fieldIndexMap.get("名称"), fieldIndexMap.get("Name"));
            node.cluster = getElementTextByIndex(tds, fieldIndexMap.get("集群"), fieldIndexMap.get("Cluster"));
            // The admin row is recognised by a "(管理)" or "(admin)" suffix. For example,
            // "AdminServer(admin)" is split at "(", trimmed and stripped of non-breaking spaces,
            // leaving "AdminServer".
            if ((node.name != null && node.name.endsWith("(管理)")) || node.name.endsWith("(admin)")) {
                node.name = node.name.split("\\(")[0].trim().replaceAll("\u00a0", "");
                adminNode = node;
            } else {
                // A row that is neither admin nor clustered is skipped. When neither cluster
                // header exists, the helper returns "", so every non-admin row is skipped as well.
                if (node.cluster != null && node.cluster.isEmpty()) {
                    logger.debug("非管理节点，也非集群节点，放弃：{}", node.name);
                    continue;
                }
            }
            node.type = getElementTextByIndex(tds, fieldIndexMap.get("类型"), fieldIndexMap.get("Type"));
            node.status = getElementTextByIndex(tds, fieldIndexMap.get("状态"), fieldIndexMap.get("State"));
            node.pc = getElementTextByIndex(tds, fieldIndexMap.get("计算机"), fieldIndexMap.get("Machine"));
            node.port = getElementTextByIndex(tds, fieldIndexMap.get("监听端口"), fieldIndexMap.get("Listen Port"));
            node.addr = getElementTextByIndex(tds, fieldIndexMap.get("监听地址"), fieldIndexMap.get("Listen Address"));
            serverList.add(node);
        }
        // The admin server is removed only when other servers were kept. For example, admin plus
        // two cluster members gives 3 entries and then 2, while a lone admin server stays in the
        // list.
        if (serverList.size() > 1) {
            serverList.remove(adminNode);
        }
        return serverList;
    }

    /**
     * Uses the first index when present and falls back to the second. When neither header was
     * found it returns "". An index past the row's cell count throws, and that reaches the catch
     * in getWebLogicInfo.
     */
    private String getElementTextByIndex(Elements tds, Integer index, Integer inedex2) {
        if (index == null && inedex2 == null) {
            return "";
        } else {
            return index != null ? tds.get(index).text().trim() : tds.get(inedex2).text().trim();
        }
    }

    /**
     * Keys are trimmed header texts with non-breaking spaces removed. Blank headers are skipped
     * but still use up an index, so positions stay aligned with the td cells of data rows. For
     * duplicate labels the later column wins.
     */
    private Map<String, Integer> getFieldIndexMap(Element headerTr) {
        Map<String, Integer> result = new HashMap<>();
        Elements ths = headerTr.getElementsByTag("th");
        int count = ths.size();
        for (int i = 0; i < count; i++) {
            Element th = ths.get(i);
            String content = th.text();
            if (content == null || "".equals(content.trim())) {
                continue;
            }
            content = content.trim().replaceAll("\u00a0", "");
            result.put(content, i);
        }
        return result;
    }

    /**
     * Login is assumed to have succeeded unless the fetched console page shows a rejection message
     * or still contains the login form.
     */
    public boolean isLogon(String sessionId) {
        boolean isLogon = true;
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(50000).setConnectTimeout(50000).build();

        String testPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal";
        HttpGet httpGet = new HttpGet(testPageUrl);
        httpGet.setConfig(requestConfig);
        httpGet.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String testPageHtml = HttpUtil.getHttpResponse(httpGet);
        Document doc = Jsoup.parse(testPageHtml);
        Element loginForm = null;
        try {
            // The lookup is guarded so that a lookup failure leaves loginForm null and the
            // decision rests on the text checks below.
            loginForm = doc.getElementById("loginData");
        } catch (Exception ignore) {
        }
        String html = doc.html();
        logger.debug("是否登录验证：{}", html);
        // Any one of the two rejection phrases or the loginData form marks the session as not
        // logged in.
        if (html.contains("已拒绝此口令") || html.contains("验证被拒绝") || loginForm != null) {
            isLogon = false;
        }
        // The domain name is taken only when the title splits on " - " into exactly three parts,
        // keeping the middle one. Any other title leaves the earlier value, first "base_domain".
        String[] titleParts = doc.title().split(" - ");
        if (isLogon && titleParts.length == 3) {
            domainName = titleParts[1];
        }
        return isLogon;
    }

    /**
     * Scrapes four configuration tabs of one server. The server name goes into a percent-encoded
     * handle, which decodes to ("com.bea:Name=<server>,Type=Server").
     */
    public Map<String, String> getBaseInfo(String sessionId, String serverName) {
        Map<String, String> baseMap = new HashMap<>();
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(50000).setConnectTimeout(50000).build();
        //basic
        String normalPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerConfigGeneralTabPage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        HttpGet httpGet_normal = new HttpGet(normalPageUrl);
        httpGet_normal.setConfig(requestConfig);
        httpGet_normal.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String normalPageHtml = HttpUtil.getHttpResponse(httpGet_normal);
        Document normalDoc = Jsoup.parse(normalPageHtml);
        String selectedCluster = "";
        String sslPort = "";
        String listenPort = "";
        String listenAddress = "";
        // All three fields are read before any put. If one element id is missing, getElementById
        // gives null, the attr call throws, and none of the five keys, not even serverName, are
        // added.
        try {
            listenPort = normalDoc.getElementById("CoreServerServerConfigGeneralPortletserverConfigGeneral.listenPort").attr("value");
            listenAddress = normalDoc.getElementById("CoreServerServerConfigGeneralPortletserverConfigGeneral.listenAddress").attr("value");
            sslPort = normalDoc.getElementById("CoreServerServerConfigGeneralPortletserverConfigGeneral.sslListenPort").attr("value");
            baseMap.put("serverName", serverName);
            baseMap.put("selectedCluster", selectedCluster);
            baseMap.put("sslPort", sslPort);
            baseMap.put("listenAddress", listenAddress);
            baseMap.put("listenPort", listenPort);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }

        // optimization
        String optimizationPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerConfigTabtuningTabPage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        HttpGet httpGet_optimization = new HttpGet(optimizationPageUrl);
        httpGet_optimization.setConfig(requestConfig);
        httpGet_optimization.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String optimizationPageHtml = HttpUtil.getHttpResponse(httpGet_optimization);
        Document optimizationDoc = Jsoup.parse(optimizationPageHtml);
        String[] optimization_attrNames = {"maxOpenSockCount_input", "stuckThreadMaxTime_input", "stuckThreadTimerInterval_input", "acceptBacklog_input", "loginTimeoutMillis_input", "sslLoginTimeoutMillis_input"};
        if (optimizationDoc != null) {
            // The tuning fields are editable inputs, so their keys come back without the "_input"
            // suffix, for example "acceptBacklog".
            Map<String, String> optimizationMap = analyzeDoc4Attr(optimizationDoc, optimization_attrNames, "CoreServerServerConfigTuningPortletserverConfigTuning");
            baseMap.putAll(optimizationMap);
        }

        // server overload
        String overloadPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerConfigOverloadPage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        HttpGet httpGet_overload = new HttpGet(overloadPageUrl);
        httpGet_overload.setConfig(requestConfig);
        httpGet_overload.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String overloadPageHtml = HttpUtil.getHttpResponse(httpGet_overload);
        Document overloadDoc = Jsoup.parse(overloadPageHtml);
        String[] overload_attrNames = {"sharedCapacityForWorkManagers_input", "freeMemoryPercentHighThreshold_input", "freeMemoryPercentLowThreshold_input", "maxStuckThreadTime_input", "stuckThreadCount_input"};
        if (overloadDoc != null) {
            // The overload fields take the same editable-input path, with this page's own row-id
            // prefix.
            Map<String, String> overloadMap = analyzeDoc4Attr(overloadDoc, overload_attrNames, "ServerConfigOverloadPortletserverConfigOverload");
            baseMap.putAll(overloadMap);
        }

        // concurrency
        String concurrencyPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerConfigConcurrencyPage&handle=com.bea.console.handles.JMXHandle%28com.bea%3AName%3D" + serverName + "%2CType%3DServer%29";
        HttpGet httpGet_concurrency = new HttpGet(concurrencyPageUrl);
        httpGet_concurrency.setConfig(requestConfig);
        httpGet_concurrency.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String concurrencyPageHtml = HttpUtil.getHttpResponse(httpGet_concurrency);

        Document concurrencyDoc = Jsoup.parse(concurrencyPageHtml);
        String[] concurrency_attrNames = {"maxConcurrentNewThreads_input", "maxConcurrentLongRunningRequests_input"};
        if (concurrencyDoc != null) {
            // The concurrency fields are added in the same way. Key names from the four tabs
            // differ, so none overwrites another in baseMap.
            Map<String, String> concurrencyMap = analyzeDoc4Attr(concurrencyDoc, concurrency_attrNames, "ServerConfigConcurrencyPortletserverConfigConcurrency");
            baseMap.putAll(concurrencyMap);
        }
        return baseMap;
    }

    /**
     * Reads logging settings from one domain page and two server pages. The domain page uses
     * domainName as set by isLogon, not serverName.
     */
    public Map<String, String> getLogInfo(String sessionId, String serverName) {
        Map<String, String> logMap = new HashMap<>();
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(50000).setConnectTimeout(50000).build();
        //baseLog
        String baseDomainLogPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=DomainConfigLoggingPage&handle=com.bea.console.handles.JMXHandle%28com.bea%3AName%3D" + domainName + "%2CType%3DDomain%29";
        HttpGet httpGet_baseDomainLog = new HttpGet(baseDomainLogPageUrl);
        httpGet_baseDomainLog.setConfig(requestConfig);
        httpGet_baseDomainLog.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String baseDomainLogPageHtml = HttpUtil.getHttpResponse(httpGet_baseDomainLog);
        Document baseDomainLogDoc = Jsoup.parse(baseDomainLogPageHtml);
        String[] baseDomain_attrNames = {"fileName_input", "rotationType_input", "fileMinSize_input", "fileCount_input", "rotationTime_input", "fileTimeSpan_input"};
        if (baseDomainLogDoc != null) {
            Map<String, String> baseDomainLogMap = analyzeDoc4Attr(baseDomainLogDoc, baseDomain_attrNames, "DomainConfigLoggingPortletdomainConfigLogging");
            // The entries are copied first, so the map can be changed while the loop walks the
            // copy. Each key gets a page suffix, for example "fileName" becomes
            // "fileName_baseDomainLog", because the three pages share attribute names that would
            // otherwise collide in logMap.
            List<Map.Entry<String, String>> mapEntries = new LinkedList<>(baseDomainLogMap.entrySet());
            mapEntries.stream().forEach(entry -> {
                String key = entry.getKey();
                String val = entry.getValue();
                baseDomainLogMap.remove(key);
                baseDomainLogMap.put(key + "_baseDomainLog", val);
            });
            logMap.putAll(baseDomainLogMap);
        }

        //normalLog
        String normalLogPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerLoggingTabgeneralTabPage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        HttpGet httpGet_normalLog = new HttpGet(normalLogPageUrl);
        httpGet_normalLog.setConfig(requestConfig);
        httpGet_normalLog.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String normalLogPageHtml = HttpUtil.getHttpResponse(httpGet_normalLog);
        Document normalLogDoc = Jsoup.parse(normalLogPageHtml);
        String[] normalLog_attrNames = {"fileName_input", "rotationType_input", "fileMinSize_input", "fileCount_input"};
        if (normalLogDoc != null) {
            // Same extraction with the server logging prefix, renamed with the "_normalLog"
            // suffix.
            Map<String, String> normalLogMap = analyzeDoc4Attr(normalLogDoc, normalLog_attrNames, "CoreServerServerLoggingGeneralPortletserverLoggingGeneral");
            List<Map.Entry<String, String>> mapEntries = new LinkedList<>(normalLogMap.entrySet());
            mapEntries.stream().forEach(entry -> {
                String key = entry.getKey();
                String val = entry.getValue();
                normalLogMap.remove(key);
                normalLogMap.put(key + "_normalLog", val);
            });
            logMap.putAll(normalLogMap);
        }

        //httpLog
        String httpLogPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerLoggingTabhttpTabPage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        HttpGet httpGet_httpLog = new HttpGet(httpLogPageUrl);
        httpGet_httpLog.setConfig(requestConfig);
        httpGet_httpLog.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String httpLogPageHtml = HttpUtil.getHttpResponse(httpGet_httpLog);
        Document httpLogDoc = Jsoup.parse(httpLogPageHtml);
        String[] httpLog_attrNames = {"fileName_input", "rotationType_input", "fileMinSize_input", "fileCount_input"};
        if (httpLogDoc != null) {
            // Same extraction with the HTTP logging prefix, renamed with the "_httpLog" suffix.
            Map<String, String> httpLogMap = analyzeDoc4Attr(httpLogDoc, httpLog_attrNames, "CoreServerServerLoggingHttpPortletserverLoggingHttp");
            List<Map.Entry<String, String>> mapEntries = new LinkedList<>(httpLogMap.entrySet());
            mapEntries.stream().forEach(entry -> {
                String key = entry.getKey();
                String val = entry.getValue();
                httpLogMap.remove(key);
                httpLogMap.put(key + "_httpLog", val);
            });
            logMap.putAll(httpLogMap);
        }
        return logMap;
    }

    /**
     * Reads the monitoring tab. The names have no "_input" suffix, so analyzeDoc4Attr returns the
     * inner HTML of the read-only fields; discoveryNode then normalises activationTime from this
     * map.
     */
    public Map<String, String> getExtendInfo(String sessionId, String serverName) {
        // get info from monitoringTabPage
        String pageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerMonitoringTabmonitoringTabPage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(50000).setConnectTimeout(50000).build();
        HttpGet httpGet = new HttpGet(pageUrl);
        httpGet.setConfig(requestConfig);
        httpGet.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String pageHtml = HttpUtil.getHttpResponse(httpGet);
        Document doc = Jsoup.parse(pageHtml);
        String[] attrNames = {"state", "activationTime", "weblogicVersion", "weblogicHome", "middlewareHome", "javaVendor", "javaVersion", "osName", "osVersion", "jaccEnabled"};
        if (doc != null) {
            return analyzeDoc4Attr(doc, attrNames, "CoreServerServerMonitoringGeneralPortletserverMonitoringGeneral");
        }
        return null;
    }

    /**
     * Reads the performance tab's heap, CPU, memory and swap figures as read-only text, so values
     * stay as the console displays them.
     */
    public Map<String, String> getJvmInfo(String sessionId, String serverName) {
        //jvm
        String jvmPageUrl = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/console/console.portal?_nfpb=true&_pageLabel=ServerMonitoringPerformancePage&handle=com.bea.console.handles.JMXHandle%28%22com.bea%3AName%3D" + serverName + "%2CType%3DServer%22%29";
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(50000).setConnectTimeout(50000).build();
        HttpGet httpGet_jvm = new HttpGet(jvmPageUrl);
        httpGet_jvm.setConfig(requestConfig);
        httpGet_jvm.addHeader("Cookie", "ADMINCONSOLESESSION=" + sessionId);
        String jvmPageHtml = HttpUtil.getHttpResponse(httpGet_jvm);
        Document jvmDoc = Jsoup.parse(jvmPageHtml);
        String[] attrNames_jvmInfo = {"heapSizeCurrent", "heapFreeCurrent", "heapFreePercent", "heapSizeMax", "processCpuLoad", "systemCpuLoad", "totalPhysicalMemorySize", "freePhysicalMemorySize", "committedVirtualMemorySize", "totalSwapSpaceSize"};
        if (jvmDoc != null) {
            return analyzeDoc4Attr(jvmDoc, attrNames_jvmInfo, "CoreServerServerMonitoringPerformancePortletserverMonitoringPerformance");
        }
        return null;
    }

    /**
     * Each name selects the row with id prefix + "." + name + "_row". For example,
     * "maxConcurrentNewThreads_input" becomes "maxConcurrentNewThreads", and the row id ends in
     * ".maxConcurrentNewThreads_row". Names with "_input" read the value attribute of the first
     * input inside an inputField cell; other names read the inner HTML of the first div inside an
     * inputFieldRO cell.
     */
    public Map<String, String> analyzeDoc4Attr(Document doc, String[] attrNames, String prefix) {
        Map<String, String> attrMap = new HashMap<>();
        for (String attrName : attrNames) {
            String val = "";
            if (attrName.contains("_input")) {
                // text
                attrName = attrName.replaceAll("_input", "");
                try {
                    // A missing row gives null, and the next call throws into the empty catch; the
                    // name is then still put, with "".
                    Element tr = doc.getElementById(prefix + "." + attrName + "_row");
                    Elements inputField = tr.getElementsByClass("inputField");
                    if (inputField == null || inputField.size() == 0) {
                        // Unlike a missing row, a row without the expected cell, div or input
                        // skips the name entirely, leaving no key at all.
                        continue;
                    }
                    Elements divs = inputField.first().getElementsByTag("div");
                    if (divs == null || divs.size() == 0) {
                        continue;
                    }
                    Elements inputs = divs.first().getElementsByTag("input");
                    if (inputs == null || inputs.size() == 0) {
                        continue;
                    }
                    val = inputs.first().attr("value");
                } catch (Exception e) {
                }
            } else {
                // uneditable text
                try {
                    Element tr = doc.getElementById(prefix + "." + attrName + "_row");
                    Elements inputFieldRO = tr.getElementsByClass("inputFieldRO");
                    if (inputFieldRO == null || inputFieldRO.size() == 0) {
                        continue;
                    }
                    Elements divs = inputFieldRO.first().getElementsByTag("div");
                    if (divs == null || divs.size() == 0) {
                        continue;
                    }
                    val = divs.first().html();
                } catch (Exception e) {
                }
            }
            // Reached after a successful read or a caught exception, so the value is the scraped
            // text or "".
            attrMap.put(attrName, val);
        }
        return attrMap;
    }

    /**
     * Returns true when a GET of /console, sent without any session cookie, returns a non-null,
     * non-empty body.
     */
    public boolean isExist() {
        String response = HttpUtil.getHttpResponse("http://" + getParams().getIp() + ":" + getParams().getPort() + "/console");
        return response != null && !"".equals(response);
    }

    /**
     * No connection is held between calls; each scrape opens its own request and authenticates
     * only through the cookie header.
     */
    @Override
    protected void doConnect() {

    }

    @Override
    protected void doDisconnect() {

    }
}
