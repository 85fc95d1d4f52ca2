/*
 * Defines the settings for reaching a computer's command line over SSH or Telnet. A static table
 * describes each field, and typed getters read the stored values. The static block gathers the
 * fields into PROTOCOL, which the session factory reports as its metadata. Sessions read the ip,
 * credentials, prompts, timeouts, port and charset through the getters. Getters for optional
 * fields pass fallbacks, so settings built with only the four-argument constructor are enough to
 * connect.
 */
package uyun.hawk.discovery.action.protocol.impl.ccli;

import java.util.ArrayList;
import java.util.List;

import uyun.hawk.discovery.action.protocol.api.Protocol;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadata;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataEnum;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataNumber;
import uyun.hawk.discovery.action.protocol.api.ProtocolFieldMetadataText;
import uyun.hawk.discovery.action.protocol.api.ProtocolMetadata;
import uyun.hawk.discovery.action.protocol.spi.Const;

public class CcliProtocol extends Protocol {

    private static final long serialVersionUID = 1L;

    public static final ProtocolMetadata PROTOCOL;
    public static final ProtocolFieldMetadata FIELD_IP = Const.FIELD_IP;
    /**
     * getProtocol falls back to this field's default value and parses it with
     * CcliProtocolType.checkByCode, so the default and every listed choice must be enum names.
     */
    public static final ProtocolFieldMetadata FIELD_PROTOCOL = new ProtocolFieldMetadataEnum("protocol", "连接协议", CcliProtocolType.ssh.name(), new String[] {
        CcliProtocolType.ssh.name(),
        CcliProtocolType.telnet.name()
    });
    public static final ProtocolFieldMetadata FIELD_USER = Const.FIELD_USER;
    public static final ProtocolFieldMetadata FIELD_PASSWORD = Const.FIELD_PASSWORD;
    public static final ProtocolFieldMetadata FIELD_COMMAND_PROMPT = new ProtocolFieldMetadataText("commandPrompt", "命令提示符", false, "$;#", 128, false);
    public static final ProtocolFieldMetadata FIELD_LOGIN_PROMPT = new ProtocolFieldMetadataText("loginPrompt", "登录提示符", true, "", 128, false);
    public static final ProtocolFieldMetadata FIELD_PASSWORD_PROMPT = new ProtocolFieldMetadataText("passwordPrompt", "密码提示符", true, "", 128, false);
    /**
     * getConnTimeout and getWaitTimeout cast these fields' default values to Number, so the
     * defaults given here must stay numeric.
     */
    public static final ProtocolFieldMetadata FIELD_CONN_TIMEOUT = new ProtocolFieldMetadataNumber("connTimeout", "连接超时(ms)", false, 1000, 50, 15000);
    public static final ProtocolFieldMetadata FIELD_WAIT_TIMEOUT = new ProtocolFieldMetadataNumber("waitTimeout", "等待超时(ms)", false, 10000, 50, 60000);
    /**
     * This field has no default; getPort instead falls back to the selected protocol type's port,
     * 22 for ssh or 23 for telnet.
     */
    public static final ProtocolFieldMetadata FIELD_PORT = new ProtocolFieldMetadataNumber("port", "端口", true, null, 1, 65000);
    public static final ProtocolFieldMetadata FIELD_CHARSET = new ProtocolFieldMetadataText("charset", "字符集", true, null, 128, false);
    public static final ProtocolFieldMetadata FIELD_FILE = new ProtocolFieldMetadataText("file", "配置文件路径", true, null, 128, false);

    static {
        // Static initializers run in textual order, so every FIELD_ constant above is already set
        // when it is added, and this list order is the order of the fields in PROTOCOL.
        List<ProtocolFieldMetadata> fields = new ArrayList<ProtocolFieldMetadata>();
        fields.add(FIELD_IP);
        fields.add(FIELD_PROTOCOL);
        fields.add(FIELD_USER);
        fields.add(FIELD_PASSWORD);
        fields.add(FIELD_COMMAND_PROMPT);
        fields.add(FIELD_LOGIN_PROMPT);
        fields.add(FIELD_PASSWORD_PROMPT);
        fields.add(FIELD_CONN_TIMEOUT);
        fields.add(FIELD_WAIT_TIMEOUT);
        fields.add(FIELD_PORT);
        fields.add(FIELD_CHARSET);
        fields.add(FIELD_FILE);

        PROTOCOL = new ProtocolMetadata("ccli", "计算机Telnet&SSH", fields);
    }

    /**
     * Wraps the settings of any Protocol; the session factory uses this to adapt settings that
     * were not built as a CcliProtocol.
     */
    public CcliProtocol(Protocol copy) {
        super(copy);
    }

    /**
     * The port, timeouts and prompts stay unset, so their getters return fallbacks.
     */
    public CcliProtocol(String ip, CcliProtocolType protocolType, String user, String password) {
        // Tags the settings with the ccli code; protocolType must be non-null, because its name is
        // read below.
        this.setCode(PROTOCOL.getCode());
        this.setField(FIELD_IP.getCode(), ip);
        this.setField(FIELD_PROTOCOL.getCode(), protocolType.name());
        this.setField(FIELD_USER.getCode(), user);
        this.setField(FIELD_PASSWORD.getCode(), password);
    }

    public CcliProtocolType getProtocol() {
        // An unknown stored name makes checkByCode throw IllegalArgumentException, so every getter
        // or connect path that reads the type fails the same way.
        return CcliProtocolType.checkByCode(this.getFieldString(FIELD_PROTOCOL.getCode(), FIELD_PROTOCOL.getDefaultValue().toString()));
    }

    public String getIp() {
        return this.checkFieldString(FIELD_IP.getCode());
    }

    public int getPort() {
        // Because this depends on getProtocol, an invalid protocol name also breaks getPort.
        return this.getFieldInteger(FIELD_PORT.getCode(), this.getProtocol().getPort());
    }

    public int getConnTimeout() {
        return this.getFieldInteger(FIELD_CONN_TIMEOUT.getCode(), ((Number) FIELD_CONN_TIMEOUT.getDefaultValue()).intValue());
    }

    public int getWaitTimeout() {
        return this.getFieldInteger(FIELD_WAIT_TIMEOUT.getCode(), ((Number) FIELD_WAIT_TIMEOUT.getDefaultValue()).intValue());
    }

    public String getUser() {
        return this.checkFieldString(FIELD_USER.getCode());
    }

    public String getPassword() {
        return this.checkFieldString(FIELD_PASSWORD.getCode());
    }

    public String getCommandPrompt() {
        return this.getFieldString(FIELD_COMMAND_PROMPT.getCode(), FIELD_COMMAND_PROMPT.getDefaultValue().toString());
    }

    public String getLoginPrompt() {
        // The fallback leaves off the first letter, so the text is contained in both "Login:" and
        // "login:"; the same holds for "assword:" below.
        return this.getFieldString(FIELD_LOGIN_PROMPT.getCode(), "ogin:");
    }

    public String getPasswordPrompt() {
        return this.getFieldString(FIELD_PASSWORD_PROMPT.getCode(), "assword:");
    }

    public String getCharset() {
        // Charset and file get no fallback here.
        return this.getFieldString(FIELD_CHARSET.getCode());
    }

    public String getFile() {
        return this.getFieldString(FIELD_FILE.getCode());
    }

}
