/*
 * A text field with a maximum length and a flag for values that must not be displayed.
 */
package uyun.hawk.discovery.action.protocol.api;

/**
 * 文本字段；secret为true时是口令等不可显示的值.
 */
public class ProtocolFieldMetadataText extends ProtocolFieldMetadata {

    private static final long serialVersionUID = 1L;

    private final int maxLength;

    private final boolean secret;

    /**
     * The short form means no length limit (Integer.MAX_VALUE) and a value that is not secret.
     */
    public ProtocolFieldMetadataText(String code, String name, boolean optional, String defaultValue) {
        this(code, name, optional, defaultValue, Integer.MAX_VALUE, false);
    }

    public ProtocolFieldMetadataText(String code, String name, boolean optional, String defaultValue,
            int maxLength, boolean secret) {
        super(code, name, optional, defaultValue);
        this.maxLength = maxLength;
        this.secret = secret;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isSecret() {
        return secret;
    }
}
