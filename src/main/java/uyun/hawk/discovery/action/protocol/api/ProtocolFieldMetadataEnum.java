/*
 * A choice field whose value is meant to be one of options. It is always built as non-optional,
 * and the options array is stored and returned without copying.
 */
package uyun.hawk.discovery.action.protocol.api;

/**
 * 枚举字段，取值为options之一.
 */
public class ProtocolFieldMetadataEnum extends ProtocolFieldMetadata {

    private static final long serialVersionUID = 1L;

    private final String[] options;

    public ProtocolFieldMetadataEnum(String code, String name, String defaultValue, String[] options) {
        super(code, name, false, defaultValue);
        this.options = options;
    }

    public String[] getOptions() {
        return options;
    }
}
