/*
 * Describes one field a protocol accepts: its code, display name, whether it may be left out, and
 * a default value. Subclasses add the constraints for choice, number and text fields, and all
 * values are fixed at construction.
 */
package uyun.hawk.discovery.action.protocol.api;

import java.io.Serializable;

/**
 * 协议字段元数据：字段编码、名称、是否可选与默认值.
 */
public abstract class ProtocolFieldMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String name;

    private final boolean optional;

    private final Object defaultValue;

    protected ProtocolFieldMetadata(String code, String name, boolean optional, Object defaultValue) {
        this.code = code;
        this.name = name;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        // Prints as code=default, for example port=22, or port=null when there is no default.
        return code + "=" + defaultValue;
    }
}
