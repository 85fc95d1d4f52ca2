/*
 * Wraps the rows a query returned, in order, keeping the list as given. getRow throws for an index
 * outside 0 to getRowCount()-1.
 */
package uyun.hawk.discovery.action.protocol.impl.jdbc.entity;

import java.util.List;

/**
 * 查询结果：按顺序排列的行.
 */
public class Table {
    private final List<Row> rows;

    public Table(List<Row> rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Row getRow(int index) {
        return rows.get(index);
    }
}
