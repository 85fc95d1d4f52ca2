/*
 * Runs a bundled ipmitool binary as a local process to reach a remote IPMI host. doConnect
 * prepares the binary, then probes the host with a lanplus "lan print". executeIpmiCommand puts
 * -H, -U and -P from the protocol fields before the caller's arguments, while execute runs any
 * command line. Both paths end in the private execute, which captures output with a one-minute
 * limit and returns null when the run fails.
 */
package uyun.hawk.discovery.action.protocol.impl.ipmi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

import uyun.hawk.discovery.action.protocol.spi.AbstractSession;

public class IPMISession extends AbstractSession<IPMIProtocol> {

    public IPMISession(IPMIProtocol params) {
        super(params);
    }

    @Override
    protected void doConnect() {
        //非Windows系统下赋予ipmitool执行权限
        if (!(System.getProperty("os.name").toLowerCase().contains("win"))) {
            // On non-Windows hosts the bundled binary is made executable, for its owner only, before
            // the first ipmitool call.
            execute("chmod 700 " + getPath());
        }
        // 测试连接使用lan协议是否能连接上
        String result = executeIpmiCommand("-I lanplus lan print");
        // 包含这两者之一则代表连接有问题（较新的ipmitool在认证失败时只输出后者）
        if (result == null || result.contains("Get Channel Info command failed")
                || result.contains("Unable to establish IPMI")) {
            // A failed probe run returns null, so a non-zero exit also counts as a failed
            // connection.
            throw new UnsupportedOperationException("connect fail");
        }
    }

    @Override
    protected void doDisconnect() {
    }

    /**
     * @Title: executeIpmiCommand
     * @Description: 执行远程IPMI命令,参数为ipmitool命令行参数
     */
    public String executeIpmiCommand(String command) {
        return execute(getExecCommand(command));
    }

    /**
     * @Title: execute
     * @Description: 执行本地管理命令
     */
    public String execute(String command) {
        return execute(CommandLine.parse(command));
    }

    /**
     * The single-stream PumpStreamHandler sends both stdout and stderr into one buffer, so
     * ipmitool's error text, such as the markers doConnect checks, appears in the returned string.
     */
    private String execute(CommandLine commandline) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DefaultExecutor exec = new DefaultExecutor();
        PumpStreamHandler streamHandler = new PumpStreamHandler(out);
        exec.setStreamHandler(streamHandler);
        // 60000 ms, so a hung command is killed after one minute.
        ExecuteWatchdog watchdog = new ExecuteWatchdog(60000);
        exec.setWatchdog(watchdog);
        try {
            // A non-zero exit, including a watchdog kill, or a program that cannot be run surfaces
            // as an IOException; it is printed and null is returned.
            exec.execute(commandline);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.toString();
    }

    /**
     * @Title: getExecCommand
     * @Description: 获取执行的命令
     */
    private CommandLine getExecCommand(String command) {
        CommandLine ipmitoolCommand = new CommandLine(getPath());
        ipmitoolCommand.addArgument("-H");
        // Quoting is off for the three credential values, so each is passed as one argument
        // exactly as stored.
        ipmitoolCommand.addArgument(getParams().getIp(), false);
        ipmitoolCommand.addArgument("-U");
        ipmitoolCommand.addArgument(getParams().getUsername(), false);
        ipmitoolCommand.addArgument("-P");
        ipmitoolCommand.addArgument(getParams().getPassword(), false);
        // The caller's string is split into separate arguments after the credentials; for example,
        // "-I lanplus lan print" becomes four arguments.
        ipmitoolCommand.addArguments(command);
        return ipmitoolCommand;
    }

    /**
     * @Title: getPath
     * @Description: 根据操作系统获取ipmitool路径
     */
    private String getPath() {
        // The path is resolved against the JVM's working directory, so the ipmitool folder must
        // sit under that directory.
        String path = System.getProperty("user.dir");
        String ipmitoolPath;
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            ipmitoolPath = path + "/ipmitool/windows/ipmitool.exe";
        } else {
            ipmitoolPath = path + "/ipmitool/linux/ipmitool";
        }
        return ipmitoolPath;
    }

}
