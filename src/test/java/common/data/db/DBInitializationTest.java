/*
 * Drops sys_site_parameter, runs createTables twice with an insert between, and expects the row to
 * survive, so the second run leaves the existing table alone. It then reads the yos database's
 * column metadata to check the count, defaults, a comment in the options form, and that
 * sys_datasource exists.
 */
package common.data.db;

import common.data.db.initialization.DBInitialization;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

class DBInitializationTest {
    @Test
    void createsRegisteredTablesWithDefaultsAndCommentsAndKeepsExistingOnes() throws Exception {
        DBConnectPoolTest.update("DROP TABLE IF EXISTS sys_site_parameter");
        DBInitialization.createTables();
        DBConnectPoolTest.update("INSERT INTO sys_site_parameter (accountprefix) VALUES (?)", "kept");
        DBInitialization.createTables();
        assertEquals(1, new DBConnect().runSqlQuery("SELECT accountprefix FROM sys_site_parameter").size());

        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect("default");
        try {
            Connection connection = yosConnection.getConnection();
            HashMap<String, String[]> cols = new HashMap<>();
            try (ResultSet resultSet = connection.getMetaData().getColumns("yos", null, "sys_site_parameter", null)) {
                while (resultSet.next()) {
                    cols.put(resultSet.getString("COLUMN_NAME"), new String[]{resultSet.getString("COLUMN_DEF"), resultSet.getString("REMARKS")});
                }
            }
            // Fourteen is the key column plus the thirteen defined ones.
            assertEquals(14, cols.size());
            // COLUMN_DEF comes back as text, so a default of 1 reads as "1".
            assertEquals("1", cols.get("sys_payincidence")[0]);
            assertEquals("1", cols.get("logistics_packingmsg")[0]);
            assertEquals("1", cols.get("orderautoclosepoint")[0]);
            // The expected comment has the full-width colon form that SmallIntCol's options
            // constructor produces.
            assertEquals("订单自动关闭节点：1:发货单、2:出库单、3:物流单", cols.get("orderautoclosepoint")[1]);
            assertTrue(connection.getMetaData().getTables("yos", null, "sys_datasource", null).next());
        } finally {
            DBConnectPool.close(yosConnection);
        }
    }
}
