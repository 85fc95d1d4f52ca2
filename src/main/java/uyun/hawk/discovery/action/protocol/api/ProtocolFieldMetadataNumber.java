/*
 * An integer field with min and max bounds. The bounds are only stored here and are not checked
 * against the default, so a default outside min..max is accepted.
 */
package uyun.hawk.discovery.action.protocol.api;

/**
 * 整数字段，取值在min与max之间.
 */
public class ProtocolFieldMetadataNumber extends ProtocolFieldMetadata {

    private static final long serialVersionUID = 1L;

    private final int min;

    private final int max;

    public ProtocolFieldMetadataNumber(String code, String name, boolean optional, Integer defaultValue,
            int min, int max) {
        super(code, name, optional, defaultValue);
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
