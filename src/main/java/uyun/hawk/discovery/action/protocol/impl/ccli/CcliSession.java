/*
 * Opens one remote shell session described by a CcliProtocol, runs commands on it, and discovers
 * network connections on that host. doConnect picks SSH or Telnet from the settings and stores the
 * resulting CLI in the cli field, which execute and doDisconnect share. SSH authenticates inside
 * connect, while Telnet logs in by answering the login and password prompts. execute sends a
 * command, waits for the prompt, and cuts the echoed command and the trailing prompt line from the
 * captured text. discoveryPortRelation picks a connection-listing command from the uname output
 * and passes the text to RelationHelper, which fills the two maps returned in NetstatScanResult.
 */
package uyun.hawk.discovery.action.protocol.impl.ccli;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.api.NetstatScanResult;
import uyun.hawk.discovery.action.protocol.common.RelationDiscoveryable;
import uyun.hawk.discovery.action.protocol.common.RelationHelper;
import uyun.hawk.discovery.action.protocol.impl.cli.CLI;
import uyun.hawk.discovery.action.protocol.impl.cli.entity.WaitforResult;
import uyun.hawk.discovery.action.protocol.impl.cli.error.CLIException;
import uyun.hawk.discovery.action.protocol.impl.cli.remote.SshCLI;
import uyun.hawk.discovery.action.protocol.impl.cli.remote.SshParam;
import uyun.hawk.discovery.action.protocol.impl.cli.remote.TelnetCLI;
import uyun.hawk.discovery.action.protocol.impl.cli.remote.TelnetParam;
import uyun.hawk.discovery.action.protocol.spi.AbstractSession;
import uyun.hawk.discovery.common.util.ErrorUtil;

public class CcliSession extends AbstractSession<CcliProtocol> implements RelationDiscoveryable{
    private static final Logger logger = LoggerFactory.getLogger(CcliSession.class);

    /**
     * Set by connectSsh or connectTelnet and cleared by doDisconnect; execute uses it only after
     * checkConnect, with no null check of its own.
     */
    private CLI cli;

    public CcliSession(CcliProtocol protocol) {
        super(protocol);
    }

    private void connectSsh() throws CLIException {
        SshParam param = new SshParam(this.getParams().getIp());
        // getPort already supplies the type's port when no port is set; this branch also maps an
        // explicit 0 to it.
        if (this.getParams().getPort() == 0)
            param.setTargetPort(this.getParams().getProtocol().getPort());
        else
            param.setTargetPort(this.getParams().getPort());
        param.setUsername(this.getParams().getUser());
        param.setPassword(this.getParams().getPassword());
        param.setConnectTimeout(this.getParams().getConnTimeout());
        param.setPrompt(this.getParams().getCommandPrompt());
        param.setWaitforTimeout(this.getParams().getWaitTimeout());
        param.setCharset(this.getParams().getCharset());

        cli = new SshCLI();
        cli.connect(param);
        // This wait must succeed right after connect, otherwise IllegalArgumentException aborts
        // the login and doConnect closes the connection.
        WaitforResult result =  cli.waitfor();
        if(!result.isOk())
            throw new IllegalArgumentException("登录后没有出现命令行提示符");
        cli.setLogined(true);
    }

    private void connectTelnet() throws CLIException {
        // TelnetParam carries no credentials, so the login below is scripted by waiting for each
        // prompt and typing the answer.
        TelnetParam param = new TelnetParam(this.getParams().getIp());
        if (this.getParams().getPort() == 0)
            param.setTargetPort(this.getParams().getProtocol().getPort());
        else
            param.setTargetPort(this.getParams().getPort());
        param.setConnectTimeout(this.getParams().getConnTimeout());
        param.setPrompt(this.getParams().getCommandPrompt());
        param.setWaitforTimeout(this.getParams().getWaitTimeout());
        param.setCharset(this.getParams().getCharset());

        cli = new TelnetCLI();
        cli.connect(param);

        WaitforResult result = cli.waitfor(this.getParams().getLoginPrompt(), param.getWaitforTimeout());
        if (!result.isOk())
            throw new IllegalArgumentException("等待登录用户名提示符超时");
        // "\r" ends the typed line, as Enter does on a terminal.
        cli.send(this.getParams().getUser()+"\r");

        result = cli.waitfor(this.getParams().getPasswordPrompt(), param.getWaitforTimeout());
        if (!result.isOk())
            throw new IllegalArgumentException("等待登录密码提示符超时");
        cli.send(this.getParams().getPassword()+"\r");

        // An extra Enter makes the shell print a fresh prompt; this wait uses the connect timeout,
        // not the wait timeout.
        cli.send("\r");
        result = cli.waitfor(this.getParams().getCommandPrompt(), param.getConnectTimeout());
        // The second wait runs only when the prompt did not appear, and it accepts the text
        // "uname" instead.
        if (!result.isOk() && !(result = cli.waitfor("uname", param.getConnectTimeout())).isOk())
            throw new IllegalArgumentException("输入用户名密码后没有出现命令行提示符");
        cli.setLogined(true);
    }

    @Override
    public String execute(String command) {
        // A timeout of 0 selects the default wait in the two-argument form.
        return execute(command, 0);
    }

    public String execute(String command, int timeout) {
        checkConnect();
        WaitforResult ret;
        try {

            /*
            等待刷新指令，防止影响串指令
             */
            cli.send("clear");
            // Waiting for the prompt after clear consumes its output, so the next wait starts at
            // the command's own output.
            cli.waitfor();

            cli.send(command);
            // A positive timeout waits for the command text itself, bounded by that timeout;
            // otherwise the default wait is used.
            if (timeout > 0)
                ret = cli.waitfor(command, timeout);
            else
                ret = cli.waitfor();
        } catch (CLIException e) {
            // CLI failures reach callers as UnsupportedOperationException with the command in the
            // message.
            throw ErrorUtil.createError(UnsupportedOperationException.class,
                    "执行命令失败：" + command, e);
        }
        if (ret.isTimeout()) {
            // The session is rebuilt before throwing, so a later call starts on a new shell, not
            // one still busy with the timed-out command.
            disconnect();
            connect();
            throw new UnsupportedOperationException("执行命令：" + command + "超时,当前已获取内容:" + ret.getOutput());
        }

        // first is the index in the raw output where the command's result begins, after the echo
        // and its line break; last below is where the final prompt line begins.
        int first = 0;
        if (cli instanceof SshCLI) {
            // Example: output "ls\r\nfile1\r\n$ " with command "ls" gives first 2, then 3 after
            // "\r", then 4 after "\n", pointing at "file1".
            if (ret.getOutput().startsWith(command)){
                first = command.length();
                if (ret.getOutput().charAt(first) == '\r')
                    first++;
                if (ret.getOutput().charAt(first) == '\n')
                    first++;
            } else if(ret.getOutput().contains(command)){
                // When other text comes before the echo, such as leftover prompt text, everything
                // up to the end of the command's first occurrence is skipped.
                first = ret.getOutput().indexOf(command) + command.length();
                if (ret.getOutput().charAt(first) == '\r')
                    first++;
                if (ret.getOutput().charAt(first) == '\n')
                    first++;
            } else {
                // Example: "netst \rat -anp\r\n..." is rewritten to "netstat -anp\r\n..." so the
                // check below matches command "netstat -anp".
                String result = ret.getOutput();
                // Where the echo wraps, the line editor writes " \r", or the character again after a bare
                // "\r". Each "\r" before the first "\r\n" is dropped with that extra character.
                while (result.indexOf('\r') < result.indexOf("\r\n")) {
                    // 去除多余的空格
                    result = result.replaceFirst(" \r|(.)\r\\1|\r", "$1");
                }
                // The echo is the first line: the output starts after the first "\r\n".
                if(result.startsWith(command)){
                    // first is taken from the raw output, not the rewritten copy; unlike the
                    // Telnet branch, an echo that still does not match yields an empty result.
                    first = ret.getOutput().indexOf("\r\n") + 2;
                }else
                    return "";
            }
        } else {
            if (ret.getOutput().startsWith(command)){
                first = command.length();
                if (ret.getOutput().charAt(first) == '\r')
                    first++;
                if (ret.getOutput().charAt(first) == '\n')
                    first++;
            }else if(ret.getOutput().contains(command)){
                first = ret.getOutput().indexOf(command) + command.length();
                if (ret.getOutput().charAt(first) == '\r')
                    first++;
                if (ret.getOutput().charAt(first) == '\n')
                    first++;
            }else {
                // Same cleanup as the SSH branch, but when the echo still does not match, first
                // stays 0 and the whole output up to the prompt line is returned.
                String result = ret.getOutput();
                while (result.indexOf('\r') < result.indexOf("\r\n")){
                    // 去除多余的空格
                    result = result.replaceFirst(" \r|(.)\r\\1|\r", "$1");
                }
                // The echo is the first line: the output starts after the first "\r\n".
                if(result.startsWith(command)){
                    first = ret.getOutput().indexOf("\r\n") + 2;
                }
            }
        }
        // Continuing "ls\r\nfile1\r\n$ ": the last "\n" is at 10, stepping back over "\r" gives 9,
        // and substring(4, 9) is "file1".
        int last = ret.getOutput().lastIndexOf('\n');
        if (last > 0 && ret.getOutput().charAt(last - 1) == '\r')
            last--;
        // With no output, as in "ls\r\n$ ", last ends at 2 while first is 4, so an empty string is
        // returned.
        if (last <= first)
            return "";
        return ret.getOutput().substring(first, last);
    }

    @Override
    public void doConnect() {
        try {
            // The inner catch wraps every failure, including the prompt timeouts thrown as
            // IllegalArgumentException, into one message naming protocol, ip and port; the outer
            // catch closes a half-open connection before rethrowing.
            try {
                switch (this.getParams().getProtocol()) {
                    case telnet:
                        connectTelnet();
                        break;
                    case ssh:
                        connectSsh();
                        break;
                    default:
                        throw new IllegalArgumentException("不支持的协议类型：" + this.getParams().getProtocol());
                }
            } catch (Throwable e) {
                throw ErrorUtil.createError(UnsupportedOperationException.class,
                        String.format("无法建立%s %s/%s连接", this.getParams().getProtocol(), this.getParams().getIp(), this.getParams()
                                .getPort()), e);
            }
        } catch (RuntimeException e) {
            // cli is still null when the failure comes before any CLI is created, for example from
            // an unknown protocol name.
            if (cli != null && cli.isConnected())
                disconnect();
            throw e;
        }
    }

    @Override
    public void doDisconnect() {
        if (cli != null) {
            try {
                cli.disconnect();
            } catch (CLIException e) {
                ErrorUtil.logWarn(logger, "断开Telnet/SSH会话失败", e);
            }
            // The field is cleared even when disconnect fails, so the next connect always creates
            // a new CLI.
            cli = null;
        }
    }

    @Override
    public NetstatScanResult discoveryPortRelation() {
        Map<String, List<String>> sourceTargetMap = new HashMap<>();
        Map<String, Set<String>> pidPortMap = new HashMap<>();
        // The uname output selects the command set; it is matched case-insensitively against ESXI,
        // AIX and HP-UX.
        String system = execute("uname -a");
        String resultString = "";

        // 适配 esxi
        if(system.toUpperCase().contains("ESXI")){
            resultString = execute("esxcli network ip connection list");
        }else {
            resultString = execute("netstat -anp");
        }
        // These messages mean the host rejected netstat -anp; AIX and HP-UX get their own
        // commands, while any other system only logs and still parses the rejected output below.
        if (resultString.contains("option requires an argument") || resultString.contains("illegal option -- t")) {
            if(system.toUpperCase().contains("AIX")){
                return getAixNetstat(sourceTargetMap, pidPortMap);
            }else if(system.toUpperCase().contains("HP-UX")){
                return getHPUnixNestat(sourceTargetMap, pidPortMap);
            }else {
                logger.error("未知环境无法执行命令");
            }
        }
        try {
            // Parse errors are only logged, so the result may hold partly filled maps; failures
            // from execute itself are not caught here and reach the caller.
            RelationHelper.hanldeResultStringCcli(resultString, sourceTargetMap, pidPortMap, this.getParams().getIp());
        } catch (Throwable e) {
            logger.error("执行netstat命令出错",e);
        }
        return new NetstatScanResult(sourceTargetMap, pidPortMap);
    }

    /**
     * Fills the caller's maps from netstat -Aan output, passing this session to RelationHelper
     * along with the text.
     */
    private NetstatScanResult getAixNetstat(Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap) {
        String resultString = execute("netstat -Aan");
        try{
            RelationHelper.hanldeResultStringAix(resultString, sourceTargetMap, pidPortMap, this, this.getParams().getIp());
        }catch (Throwable e) {
            logger.error("执行netstat命令出错",e);
        }
        return new NetstatScanResult(sourceTargetMap, pidPortMap);
    }

    /**
     * Same as getAixNetstat, but runs netstat -an for HP-UX.
     */
    private NetstatScanResult getHPUnixNestat(Map<String, List<String>> sourceTargetMap, Map<String, Set<String>> pidPortMap) {
        String resultString = execute("netstat -an");
        try{
            RelationHelper.hanldeResultStringHPUnix(resultString, sourceTargetMap, pidPortMap, this, this.getParams().getIp());
        }catch (Throwable e) {
            logger.error("扫描关系报错，是否未安装lsof？",e);
        }
        return new NetstatScanResult(sourceTargetMap, pidPortMap);
    }
}
