/*
 * Turns netstat-style command output into two caller-owned maps: local port to the remote
 * endpoints seen on it, and pid to the set of local ports it holds. Each parser cuts everything up
 * to a header marker, collapses runs of spaces, splits on \r\n and reads fixed column positions,
 * so it depends on the exact layout of its command's output. The Aix and HPUnix parsers also run
 * one command per row on the given CcliSession to find the owning process. Entries accumulate
 * across calls into whatever maps are passed. A file helper reads a file, deletes it and writes
 * the text back as UTF-8.
 */
package uyun.hawk.discovery.action.protocol.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.impl.ccli.CcliSession;

public class RelationHelper {

    private static final Logger logger = LoggerFactory.getLogger(RelationHelper.class);

    public static boolean isIPCorrect(String ipPort) {
        if (!ipPort.contains("0.0.0.0") && !ipPort.contains("*:*") && !ipPort.contains("[::]")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是IP+端口的方式
     *
     * @param ipPort
     * @return
     */
    public static boolean isIPPort(String ipPort) {
        // ip:port, or the dotted AIX and HP-UX form such as 10.0.0.1.22, *.22 or *.*.
        if (ipPort.contains(":") || ipPort.matches("(\\*|\\d+(\\.\\d+){3})\\.(\\*|\\d+)")) {
            return true;
        }
        return false;
    }

    /**
     * 处理命令执行完返回的结果集，本机的一个端口，与远程服务器的一个或多个端口的监听关，这个关联如果是UDP协议的，则
     * 用  pid/端口   进行表示，如果是UDP协议只用端口号表示
     *
     * @param resultString
     * @param sourceTargetMap
     * @param pidPortMap
     * @param ip
     */
    public static void hanldeResultStringWmi(String resultString, Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap, String ip) {
        //去掉头部信息，只留链接信息
        String[] allRow = resultString.substring(resultString.indexOf("PID") + "PID".length()).replaceAll(" +", " ").split("\r\n");
        //遍历所有链接信息，生成map，key为本机端口，value为目标ip端口的链表
        for (String row : allRow) {
            // After the space collapse a blank line is "" or " "; the remainder of the header line
            // after "PID" normally lands here too and is dropped.
            if (" ".equals(row) || "".equals(row)) {
                continue;
            }
            // Reads protocol at index 1 and endpoints at 2 and 3, expecting each row to begin with
            // one space so that cell 0 is empty; rows whose endpoints fail isIPPort are skipped.
            String[] rowData = row.split(" ");
            String type = rowData[1];
            String source = rowData[2];
            String target = rowData[3];
            if (!isIPPort(source) || !isIPPort(target)) {
                continue;
            }
            //取出PID，连接监听本地的pid
            String pid = "TCP".equals(type) ? rowData[5] : rowData[4];
            //取出本机端口
            source = source.substring(source.lastIndexOf(":") + 1);

            if (null != pid && !pid.equals("0")) {
                if (pidPortMap.containsKey(pid)) {
                    pidPortMap.get(pid).add(source);
                } else {
                    Set<String> portSet = new HashSet<>();
                    portSet.add(source);
                    pidPortMap.put(pid, portSet);
                }

                target = target.replace("127.0.0.1", ip).replace("[::1]", ip);
                if (sourceTargetMap.containsKey(source)) {
                    sourceTargetMap.get(source).add(target);
                } else {
                    List<String> targetList = new ArrayList<>();
                    targetList.add(pid + "#" + target);
                    sourceTargetMap.put(source, targetList);
                }
            }
        }
    }

    /**
     * liunx命令执行完返回的结果集，本机的一个端口，与远程服务器的一个或多个端口的监听关，这个关联如果是UDP协议的，则
     * 用  pid/端口   进行表示，如果是UDP协议只用端口号表示
     *
     * @param resultString
     * @param sourceTargetMap
     * @param ip
     */
    public static void hanldeResultStringCcli(String resultString, Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap, String ip) {
        String[] allRow = null;
        //表头可能是PID/Program name，也可能在其后带一个空格
        //去掉头部信息，只留链接信息
        if (resultString.indexOf("PID/Program name ") > 0) {
            allRow = resultString.substring(resultString.indexOf("PID/Program name ") + "PID/Program name ".length()).replaceAll(" +", " ").split("\r\n");
        } else {
            allRow = resultString.substring(resultString.indexOf("PID/Program name") + "PID/Program name".length()).replaceAll(" +", " ").split("\r\n");
        }
        //遍历所有链接信息，生成map，key为本机端口，value为目标ip端口的链表
        for (String row : allRow) {
            if (row.trim().equals("")) {
                continue;
            }
            // Blank rows and section titles containing "Active" are skipped without ending the
            // loop, unlike the Aix and HPUnix parsers.
            if (row.contains("Active")) {
                continue;
            }
            String[] rowData = row.split(" ");
            String type = rowData[0];
            String source = rowData[3];
            String target = rowData[4];
            if (!isIPPort(source) || !isIPPort(target)) {
                continue;
            }
            source = source.substring(source.lastIndexOf(":") + 1);
            //取出PID，连接监听本地的pid
            //udp行没有状态列，pid所在列比tcp行靠前一列
            String pid = null == type || !type.contains("udp") ? rowData[6] : rowData[5];
            if ("-".equals(pid)) {
                continue;
            }

            if (pidPortMap.containsKey(pid)) {
                pidPortMap.get(pid).add(source);
            } else {
                Set<String> portList = new HashSet<>();
                portList.add(source);
                pidPortMap.put(pid, portList);
            }

            target = target.replace("127.0.0.1", ip).replace("[::1]", ip).replace("::ffff:", "");
            if (sourceTargetMap.containsKey(source)) {
                sourceTargetMap.get(source).add(target);
            } else {
                List<String> targetList = new ArrayList<>();
                targetList.add(pid + "#" + target);
                sourceTargetMap.put(source, targetList);
            }
        }
    }

    /**
     * aix的命令执行完返回的结果集，本机的一个端口，与远程服务器的一个或多个端口的监听关，这个关联如果是UDP协议的，则
     * 用  pid/端口   进行表示，如果是UDP协议只用端口号表示
     *
     * @param resultString
     * @param sourceTargetMap
     * @param pidPortMap
     * @param ccliSession
     * @param ip
     */
    public static void hanldeResultStringAix(String resultString, Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap, CcliSession ccliSession, String ip) {
        //去掉头部信息，只留链接信息
        String[] allRow = resultString.substring(resultString.indexOf("(state)") + "(state)".length()).replaceAll(" +", " ").split("\r\n");
        //遍历所有链接信息，生成map，key为本机端口，value为目标ip端口的链表
        for (String row : allRow) {
            if (row.trim().equals("")) {
                continue;
            }
            // The first row containing "Active" ends parsing, so only the section right after the
            // "(state)" header is read.
            if (row.contains("Active")) {
                break;
            }
            // Reads PCB address at 0, protocol at 1, local at 4, foreign at 5, with no isIPPort
            // check; endpoints are dotted, so "10.0.0.5.22" gives source "22".
            String[] rowData = row.split(" ");
            String pcb = rowData[0];
            String type = rowData[1];
            String source = rowData[4];
            //过滤掉不监听任何端口的链接
            if ("*.*".equals(source)) {
                continue;
            }
            String target = rowData[5];

            source = source.substring(source.lastIndexOf(".") + 1);
            // Runs one rmsock command on the session for each row that gets this far.
            String pid = getAixPidByPCB(ccliSession, pcb, type);

            if ("-".equals(pid)) {
                continue;
            }

            // The port is recorded before the target check, so a socket with foreign "*.*" lands
            // in pidPortMap but not in sourceTargetMap; the HPUnix parser does the same.
            if (pidPortMap.containsKey(pid)) {
                pidPortMap.get(pid).add(source);
            } else {
                Set<String> portList = new HashSet<>();
                portList.add(source);
                pidPortMap.put(pid, portList);
            }

            //链接未和任何远程源建立链接，则不记录
            if (target.equals("*.*")) {
                continue;
            }
            // A wildcard host such as "*.22" becomes ip + ":22"; numeric dotted targets like
            // "10.0.0.9.51000" keep their dotted form.
            target = target.replace("127.0.0.1", ip).replace("*.", ip + ":");
            if (sourceTargetMap.containsKey(source)) {
                sourceTargetMap.get(source).add(target);
            } else {
                List<String> targetList = new ArrayList<>();
                targetList.add(pid + "#" + target);
                sourceTargetMap.put(source, targetList);
            }
        }
    }

    /**
     * 通过链接的pcb获取占用当前链接的进程的pid信息
     *
     * @param ccliSession
     * @param pcb
     * @return
     */
    private static String getAixPidByPCB(CcliSession ccliSession, String pcb, String type) {
        // Keeps the text after the "proccess " marker minus its final character, then turns " ("
        // into "/" and drops ")": a tail "proccess 1234 (sshd)." gives "1234/sshd".
        String resultString;
        // UDP sockets (udp4, udp6) are looked up by their inpcb and everything else by its tcpcb.
        if (type.startsWith("udp")) {
            resultString = ccliSession.execute("rmsock " + pcb + " inpcb");
        } else {
            resultString = ccliSession.execute("rmsock " + pcb + " tcpcb");
        }
        resultString = resultString.substring(resultString.indexOf("proccess ") + "proccess ".length(), resultString.length() - 1);
        return resultString.replace(" (", "/").replace(")", "");
    }

    /**
     * hpunix的命令执行完返回的结果集，本机的一个端口，与远程服务器的一个或多个端口的监听关，这个关联如果是UDP协议的，则
     * 用  pid/端口   进行表示，如果是UDP协议只用端口号表示
     *
     * @param resultString
     * @param sourceTargetMap
     * @param pidPortMap
     * @param ccliSession
     * @param ip
     */
    public static void hanldeResultStringHPUnix(String resultString, Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap, CcliSession ccliSession, String ip) {
        //去掉头部信息，只留链接信息
        String[] allRow = resultString.substring(resultString.indexOf("(state)") + "(state)".length()).replaceAll(" +", " ").split("\r\n");
        //遍历所有链接信息，生成map，key为本机端口，value为目标ip端口的链表
        for (String row : allRow) {
            if (row.trim().equals("")) {
                continue;
            }
            if (row.contains("Active")) {
                break;
            }
            String[] rowData = row.split(" ");
            String source = rowData[3];

            //过滤掉不监听任何端口的链接
            if ("*.*".equals(source)) {
                continue;
            }

            String target = rowData[4];

            // Both endpoints must pass isIPPort; source keeps the text after the last '.', so
            // "*.22" gives "22".
            if (!isIPPort(source) || !isIPPort(target)) {
                continue;
            }
            source = source.substring(source.lastIndexOf(".") + 1);

            // One lsof command per row on the session; rows whose local port has no LISTEN line
            // come back as "-" and are dropped.
            String pid = getPIDByPort(ccliSession, source);
            if ("-".equals(pid)) {
                continue;
            }

            if (pidPortMap.containsKey(pid)) {
                pidPortMap.get(pid).add(source);
            } else {
                Set<String> portList = new HashSet<>();
                portList.add(source);
                pidPortMap.put(pid, portList);
            }

            //链接未和任何远程源建立链接，则不记录
            if (target.equals("*.*")) {
                continue;
            }
            target = target.replace("127.0.0.1", ip).replace("*.", ip + ":");
            if (sourceTargetMap.containsKey(source)) {
                sourceTargetMap.get(source).add(target);
            } else {
                List<String> targetList = new ArrayList<>();
                targetList.add(pid + "#" + target);
                sourceTargetMap.put(source, targetList);
            }
        }
    }

    /**
     * 通过端口查找占用端口的进程的pid
     *
     * @param ccliSession
     * @param source
     * @return
     */
    private static String getPIDByPort(CcliSession ccliSession, String source) {
        // Output through the "NAME" header is cut and the first "(LISTEN)" row wins, giving cells
        // 1 and 0 as "PID/COMMAND", e.g. "sshd 1234 root 3u IPv4 ... TCP *:22 (LISTEN)" gives
        // "1234/sshd".
        String portInfo = ccliSession.execute("lsof -i :" + source);
        String[] allRow = portInfo.substring(portInfo.indexOf("NAME") + "NAME".length()).replaceAll(" +", " ").split("\r\n");
        String result = "-";
        for (String row : allRow) {
            if (row.contains("(LISTEN)")) {
                //("COMMAND","PID","USER","FD","TYPE","DEVICE","SIZE","NODE","NAME")  返回格式
                result = row.split(" ")[1] + "/" + row.split(" ")[0];
                break;
            }
        }
        return result;
    }

    public static void checkResultStringWmi(String resultString) {
        // Null output passes; "execute failed" is checked before "param count error".
        if (resultString != null && resultString.contains("execute failed")) {
            throw new UnsupportedOperationException("远程命令执行失败");
        }
        if (resultString != null && resultString.contains("param count error")) {
            throw new UnsupportedOperationException("参数数量不正确");
        }
    }

    /**
     * 把vbs文件重新保存下
     *
     * @param path
     */
    public static void reloadVBScript(File path) {
        // Order matters: readTxt deletes the file after reading and writerTxt appends, so the
        // result holds one copy of the text in UTF-8 with \r\n line endings; a failed read still
        // deletes and recreates the file with what was read.
        String content = readTxt(path);
        writerTxt(path, content);
    }

    /**
     * UTF-8格式写入数据,写入前自动创建文件
     *
     * @param path
     * @param content
     */
    private static void writerTxt(File path, String content) {
        BufferedWriter fw = null;
        try {
            if (!path.exists()) {
                path.createNewFile();
            }
            // Append mode; any exception is logged and swallowed.
            fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"));
            fw.append(content);
            fw.flush();
        } catch (Exception e) {
            logger.error("写文件错误", e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String readTxt(File path) {
        BufferedReader reader = null;
        StringBuffer res = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String str = null;
            while ((str = reader.readLine()) != null) {
                // Every line, the last included, gets \r\n whatever ending the file used.
                res.append(str).append("\r\n");
            }
        } catch (FileNotFoundException e) {
            logger.error("未找到文件", e);
        } catch (IOException e) {
            logger.error("IO错误", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path, after a read error too, and the text read so far is returned.
        path.delete();
        return res.toString();
    }

}
