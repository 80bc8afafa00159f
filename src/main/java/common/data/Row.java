/*
 * Row of column labels to values, with text and flag readers.
 */
package common.data;

import java.util.HashMap;

/**
 * 一行数据，列名对应值
 */
public class Row extends HashMap<String, Object> {
    public String getString(String col) {
        Object value = get(col);
        return value == null ? null : value.toString();
    }

    /**
     * SMALLINT 1/0 读作 true/false
     */
    public boolean getBoolean(String col) {
        String value = getString(col);
        // Anything else, null and "0" included, reads as false.
        return "1".equals(value) || "true".equals(value);
    }
}
