/*
 * Describes a protocol by code and display name together with the metadata of its fields in list
 * order. The field list is kept as passed in, without a copy.
 */
package uyun.hawk.discovery.action.protocol.api;

import java.io.Serializable;
import java.util.List;

/**
 * 协议元数据：协议编码、名称与字段定义.
 */
public class ProtocolMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String name;

    private final List<ProtocolFieldMetadata> fields;

    public ProtocolMetadata(String code, String name, List<ProtocolFieldMetadata> fields) {
        this.code = code;
        this.name = name;
        this.fields = fields;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<ProtocolFieldMetadata> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        // Prints as code(name) followed by the list, where each field shows as code=default.
        return code + "(" + name + ")" + fields;
    }
}
