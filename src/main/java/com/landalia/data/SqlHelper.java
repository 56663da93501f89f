/*
 * Builds SQL table statements by plain string concatenation: a CREATE TABLE IF NOT EXISTS from a
 * column-name-to-type map, and a DROP TABLE IF EXISTS for a table name.
 */
package com.landalia.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 拼接建表/删表语句
 */
public class SqlHelper {

    /**
     * columns: 列名 -> 类型
     */
    public static String formCreateTableSqlString(String tableName, HashMap<String, String> columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        boolean first = true;
        // Columns come out in the HashMap's iteration order, not insertion order; an empty map
        // yields "CREATE TABLE IF NOT EXISTS t ()".
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(column.getKey()).append(" ").append(column.getValue());
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    public static String formDeleteTableSqlString(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
