/*
 * Scrapes a Tomcat manager web UI over HTTP with basic auth to gather server facts for discovery.
 * getTomcatBaseInfo fetches /manager/status, reads the version, JVM and OS cells, detects the
 * major version through transTomcatVersion, and merges memory and thread figures from
 * getMonitorInfo and extractMonitorData. The detected version is kept in a field that
 * getWebAppInfo later uses to choose the column layout of the /manager/html applications table, so
 * these calls share state on one session instance. isExist only probes the server root, and the
 * connect and disconnect hooks are empty.
 */
package uyun.hawk.discovery.action.protocol.impl.tomcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.common.HttpUtil;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class TomcatSession extends AbstractSession<TomcatProtocol> {

    private static final Logger logger = LoggerFactory.getLogger(TomcatSession.class);

    /**
     * Set only by transTomcatVersion and read by getWebAppInfo, so getTomcatBaseInfo or
     * transTomcatVersion must run on this instance before getWebAppInfo. Until then the field is
     * null, and getWebAppInfo returns null once it reaches a data row.
     */
    private TomcatVersion version;

    /**
     * transTomcatVersion only ever yields five to nine, or null.
     */
    public enum TomcatVersion {
        five,
        six,
        seven,
        eight,
        nine,
        unknown;
    }

    public TomcatSession(TomcatProtocol protocol) {
        super(protocol);
    }

    public Map<String, String> getTomcatBaseInfo() {
        // Fetches the manager status page using basic auth with the protocol's username and
        // password.
        String url = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/manager/status";

        Document doc;
        Map<String, String> dataMap = new HashMap<String, String>();
        TomcatVersion tomcatVersion;
        String JVMVersion;
        String OSName;
        try {
            String response = HttpUtil.getDataUseBasicAuth(url, getParams().getUsername(), getParams().getPassword());
            doc = Jsoup.parse(response);
            // Goes from the first .header-center element two levels up to its table, then reads
            // the cells of that table's last row from each cell's first child: cell 0 gives the
            // server version string, 1 the JVM version and 3 the OS name.
            Elements tds = doc.select(".header-center").first().parent().parent().getElementsByTag("tr").last()
                    .getElementsByTag("td");
            String tomcatVersion_str = tds.get(0).child(0).html();
            dataMap.put("edition", tomcatVersion_str);
            tomcatVersion = transTomcatVersion(tomcatVersion_str);

            JVMVersion = tds.get(1).child(0).html();
            OSName = tds.get(3).child(0).html();
        } catch (Exception e) {
            logger.error("获取tomcat页面信息失败," + e.getMessage());
            return null;
        }

        // An unrecognised version leaves out the memory and thread keys, while edition, jdkVersion
        // and osName are still returned. getMonitorInfo runs outside the try, so its exceptions
        // reach the caller.
        if (tomcatVersion != null) {
            dataMap.putAll(getMonitorInfo(doc, tomcatVersion));
        }

        dataMap.put("jdkVersion", JVMVersion);
        dataMap.put("osName", OSName);

        return dataMap;
    }

    public List<Map<String, String>> getWebAppInfo() {
        // Neither this request nor the parsing below is inside a try, so exceptions propagate to
        // the caller.
        String url = "http://" + getParams().getIp() + ":" + getParams().getPort() + "/manager/html";

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        String response = HttpUtil.getDataUseBasicAuth(url, getParams().getUsername(), getParams().getPassword());
        Document doc = Jsoup.parse(response);

        Elements tables = doc.getElementsByTag("table");
        Element webAppTab = null;
        // Scans every table and keeps the last one with a title element whose trimmed text equals
        // Applications, ignoring case. If none matches, an empty list is returned.
        for (Element table : tables) {
            Elements titles = table.getElementsByClass("title");
            for (Element title : titles) {
                String text = title.text();
                if (text != null) {
                    if ("Applications".equalsIgnoreCase(text.trim())) {
                        webAppTab = table;
                    }
                }
            }
        }

        if (webAppTab != null) {
            Elements trs = webAppTab.getElementsByTag("tr");
            for (int k = 0; k < trs.size(); k++) {
                // Only rows 2, 4, 6 and so on are read, skipping the first two rows and every odd
                // row; for example, with 7 rows, rows 2, 4 and 6 become entries.
                if (k > 1 && k % 2 == 0) {
                    Element tr = trs.get(k);
                    Elements tds = tr.getElementsByTag("td");

                    String path, name, state, sessions;
                    Map<String, String> map = new HashMap<String, String>();

                    // Versions 5 and 6 take path, name, state and sessions from columns 0 to 3;
                    // versions 7 to 9 skip column 1 and read columns 0, 2, 3 and 4.
                    if (TomcatVersion.five == version || TomcatVersion.six == version) {
                        path = tds.get(0).text();
                        name = tds.get(1).text();
                        state = tds.get(2).text();
                        sessions = tds.get(3).text();
                    } else if (TomcatVersion.seven == version || TomcatVersion.eight == version || TomcatVersion.nine == version) {
                        path = tds.get(0).text();
                        name = tds.get(2).text();
                        state = tds.get(3).text();
                        sessions = tds.get(4).text();
                    } else {
                        // Any other version, including the null left before transTomcatVersion
                        // runs, abandons the whole list and returns null.
                        return null;
                    }

                    map.put("name", name);
                    // Only a state cell whose trimmed text is exactly true maps to 开启; anything
                    // else, including false, maps to 关闭.
                    if (state != null && "true".equals(state.trim())) {
                        map.put("state", "开启");
                    } else {
                        map.put("state", "关闭");
                    }
                    map.put("path", path);
                    map.put("activeSessions", sessions);

                    list.add(map);
                }
            }
        }

        return list;

    }

    /**
     * Picks the JVM memory paragraph and the thread paragraph by their position among the page's p
     * elements, then passes their split text to extractMonitorData. An index out of range throws.
     */
    public Map<String, String> getMonitorInfo(Document doc, TomcatVersion tomcatVersion) {
        if (tomcatVersion == null) {
            return null;
        } else {
            String[] jvmMemoryArr;
            String[] threadInfoAttr;
            // Version 5 reads memory from p[0] and thread data from p[3].
            if (tomcatVersion == TomcatVersion.five) {
                Element JVMMemory = doc.getElementsByTag("p").get(0);
                jvmMemoryArr = JVMMemory.html().split("MB");

                Element threadInfo = doc.getElementsByTag("p").get(3);
                threadInfoAttr = threadInfo.html().split(":");
            } else {
                int index = 0;
                Element test = doc.getElementsByTag("p").get(index);
                // When the first paragraph contains hysical it is skipped, so memory comes from
                // p[1] and threads from p[2]; otherwise they come from p[0] and p[1].
                if (test.html().contains("hysical")) {
                    index++;
                }

                Element JVMMemory = doc.getElementsByTag("p").get(index);
                index++;
                jvmMemoryArr = JVMMemory.html().split("MB");

                Element threadInfo = doc.getElementsByTag("p").get(index);
                threadInfoAttr = threadInfo.html().split(":");
            }

            return extractMonitorData(jvmMemoryArr, threadInfoAttr);
        }
    }

    /**
     * Each memory value is the text after the first colon in one of the first three MB-separated
     * pieces, kept with its spaces. For example, Free memory: 100.5 MB Total memory: 200 MB Max
     * memory: 500 MB gives " 100.5 ", " 200 " and " 500 ". Any of those pieces without a colon
     * throws.
     */
    public Map<String, String> extractMonitorData(String[] jvmMemoryArr, String[] threadInfoAttr) {
        String jvmFreeMemory = "";
        String jvmTotalMemory = "";
        String jvmMaxMemory = "";
        if (jvmMemoryArr.length > 0) {
            for (int i = 0; i < jvmMemoryArr.length; i++) {
                if (i == 0) {
                    jvmFreeMemory = jvmMemoryArr[i].split(":")[1];
                } else if (i == 1) {
                    jvmTotalMemory = jvmMemoryArr[i].split(":")[1];
                } else if (i == 2) {
                    jvmMaxMemory = jvmMemoryArr[i].split(":")[1];
                } else {
                    break;
                }
            }
        }

        String MaxThreads = "";
        String CurrentThread = "";
        String CurrentBusyThread = "";
        String aliveSockets = "";

        // Piece 0, the text before the first colon, is ignored, and pieces 1 to 4 keep only their
        // digits. For example, Max threads: 200 Current thread count: 10 Current threads busy: 1
        // Keep alive sockets count: 1 yields 200, 10, 1 and 1.
        if (threadInfoAttr.length > 0) {
            for (int i = 0; i < threadInfoAttr.length; i++) {
                if (i == 1) {
                    MaxThreads = threadInfoAttr[i].replaceAll("[^0-9]", "");
                } else if (i == 2) {
                    CurrentThread = threadInfoAttr[i].replaceAll("[^0-9]", "");
                } else if (i == 3) {
                    CurrentBusyThread = threadInfoAttr[i].replaceAll("[^0-9]", "");
                } else if (i == 4) {
                    aliveSockets = threadInfoAttr[i].replaceAll("[^0-9]", "");
                }
            }
        }

        // Values missing from the page stay as empty strings, so all seven keys are always present
        // in the result.
        Map<String, String> reMap = new HashMap<>();
        reMap.put("jvmFreeMemory", jvmFreeMemory);
        reMap.put("jvmTotalMemory", jvmTotalMemory);
        reMap.put("jvmMaxMemory", jvmMaxMemory);
        reMap.put("MaxThreads", MaxThreads);
        reMap.put("currentThread", CurrentThread);
        reMap.put("currentBusyThread", CurrentBusyThread);
        reMap.put("aliveSockets", aliveSockets);
        return reMap;
    }

    /**
     * Matches by substring, checking 5 to 9 in order, and records the result in the version field
     * as a side effect; for example, Tomcat/7.0.52 yields seven. Null, blank or unmatched input
     * sets the field to null.
     */
    public TomcatVersion transTomcatVersion(String version) {
        if (null == version || "".equals(version.trim())) {
            return null;
        }
        if (version.contains("/5.")) {
            this.version = TomcatVersion.five;
            return TomcatVersion.five;
        } else if (version.contains("/6.")) {
            this.version = TomcatVersion.six;
            return TomcatVersion.six;
        } else if (version.contains("/7.")) {
            this.version = TomcatVersion.seven;
            return TomcatVersion.seven;
        } else if (version.contains("/8.")) {
            this.version = TomcatVersion.eight;
            return TomcatVersion.eight;
        } else if (version.contains("/9.")) {
            this.version = TomcatVersion.nine;
            return TomcatVersion.nine;
        }
        this.version = null;
        return null;
    }

    public boolean isExist() {
        // Requests the server root without credentials. Any non-empty body counts as present; a
        // null or empty one counts as absent.
        String response = HttpUtil.getHttpResponse("http://" + getParams().getIp() + ":" + getParams().getPort());
        return response != null && !"".equals(response);
    }

    @Override
    protected void doConnect() {
    }

    @Override
    protected void doDisconnect() {
    }
}
