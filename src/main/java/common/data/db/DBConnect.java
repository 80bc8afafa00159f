/*
 * Borrows a default-source connection from DBConnectPool, copies each result row into a Row keyed
 * by column label, and hands the connection back in finally on success or failure; SQL errors
 * surface as YosException with the driver's message.
 */
package common.data.db;

import common.YosException;
import common.data.Row;
import common.data.Rows;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 在默认数据源上执行SQL
 */
public class DBConnect {
    public Rows runSqlQuery(String sql) throws YosException {
        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect("default");
        try (Statement statement = yosConnection.getConnection().createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            Rows rows = new Rows();
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                Row row = new Row();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Labels, not names, are keys: "SELECT 1 AS one" gives key one, and a repeated
                    // label keeps the later column.
                    row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
            yosConnection.getConnection().commit();
            return rows;
        } catch (SQLException e) {
            throw new YosException(e.getMessage());
        } finally {
            DBConnectPool.close(yosConnection);
        }
    }
}
