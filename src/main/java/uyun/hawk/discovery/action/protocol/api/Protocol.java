/*
 * Carries a protocol code and a map of field values keyed by field code, with typed readers that
 * convert on read. getField readers return null or a default when a field is missing, and check
 * readers throw IllegalArgumentException instead. Integer readers accept a Number or text that
 * parses as an int.
 */
package uyun.hawk.discovery.action.protocol.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议参数：协议编码与按字段编码保存的字段值.
 */
public class Protocol implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private final Map<String, Object> fields = new HashMap<>();

    public Protocol() {
    }

    /**
     * Copies the code and the map entries into this object's own map, so setField on the copy
     * leaves the source untouched, though the values themselves are shared.
     */
    public Protocol(Protocol copy) {
        this.code = copy.code;
        this.fields.putAll(copy.fields);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setField(String code, Object value) {
        fields.put(code, value);
    }

    /**
     * Any stored object comes back through toString, so a field set to the Integer 22 reads as
     * "22".
     */
    public String getFieldString(String code) {
        Object value = fields.get(code);
        return value == null ? null : value.toString();
    }

    public String getFieldString(String code, String defaultValue) {
        String value = getFieldString(code);
        return value == null ? defaultValue : value;
    }

    public String checkFieldString(String code) {
        String value = getFieldString(code);
        if (value == null) {
            throw new IllegalArgumentException("协议字段未设置：" + code);
        }
        return value;
    }

    /**
     * A Number is cut to an int with intValue, so 3.9 yields 3. Blank text counts as unset, and
     * text like "abc" becomes an IllegalArgumentException that names the field and its value.
     */
    private Integer getFieldInteger(String code) {
        Object value = fields.get(code);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("协议字段不是整数：" + code + "=" + text, e);
        }
    }

    public int getFieldInteger(String code, int defaultValue) {
        Integer value = getFieldInteger(code);
        return value == null ? defaultValue : value;
    }

    public int checkFieldInteger(String code) {
        Integer value = getFieldInteger(code);
        if (value == null) {
            throw new IllegalArgumentException("协议字段未设置：" + code);
        }
        return value;
    }

    @Override
    public String toString() {
        // Masks a copy, so hiding the password for display never alters the stored value.
        Map<String, Object> shown = new HashMap<>(fields);
        if (shown.containsKey("password")) {
            shown.put("password", "******");
        }
        return code + shown;
    }
}
