package uyun.hawk.discovery.action.protocol.impl.jdbc.entity;

import java.util.Map;
import java.util.TreeMap;

/**
 * 查询结果的一行：按列名取值.
 */
public class Row {
    // Column names are matched ignoring case: databases differ in the case they report.
    private final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object getValue(String column) {
        return values.get(column);
    }
}
