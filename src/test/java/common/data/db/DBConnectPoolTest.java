/*
 * Tests DBConnectPool through its package-visible maps of in-use connection keys, idle connections
 * and per-source settings; update and database hand their connection back in finally. The tests
 * expect that with License.maxdbconcount at 0 a handed-back connection is closed rather than kept.
 * They also expect sources other than default to come from sys_datasource rows, with archive rows
 * taking the default settings and their own database. With a positive limit, handed-back
 * connections should be reused oldest first.
 */
package common.data.db;

import common.YosException;
import common.data.db.initialization.DBInitialization;
import common.parameter.License;
import common.parameter.properties;
import org.junit.jupiter.api.Test;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.*;

class DBConnectPoolTest {
    static void update(String sql, Object... params) throws Exception {
        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect("default");
        try (PreparedStatement statement = yosConnection.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
            yosConnection.getConnection().commit();
        } finally {
            DBConnectPool.close(yosConnection);
        }
    }

    /**
     * SELECT DATABASE() on a connection of the data source, handed back after
     */
    static String database(String datakey) throws Exception {
        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect(datakey);
        try (ResultSet resultSet = yosConnection.getConnection().createStatement().executeQuery("SELECT DATABASE()")) {
            resultSet.next();
            return resultSet.getString(1);
        } finally {
            DBConnectPool.close(yosConnection);
        }
    }

    @Test
    void defaultConnectionIsClosedWhenHandedBackWithoutLicence() throws Exception {
        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect("default");
        assertFalse(yosConnection.isClosed());
        // A borrowed connection's key is expected in the in-use set of default until close.
        assertTrue(DBConnectPool.useingConnectionkeyMap.get("default").contains(yosConnection.getConkey()));
        DBConnectPool.close(yosConnection);
        assertTrue(yosConnection.isClosed());
        assertFalse(DBConnectPool.useingConnectionkeyMap.get("default").contains(yosConnection.getConkey()));
        assertTrue(DBConnectPool.POOLS_MAP.get("default").isEmpty());
        // The empty pool must not stop a new connection, which should point at the yos database.
        assertEquals("yos", database("default"));
    }

    @Test
    void dataSourcesComeFromSysDatasource() throws Exception {
        DBInitialization.createTables();
        update("CREATE DATABASE IF NOT EXISTS yos_ds");
        update("CREATE DATABASE IF NOT EXISTS yos_archive");
        // Removing the three keys first lets the test run again on a database that kept them.
        update("DELETE FROM sys_datasource WHERE datakey IN (?, ?, ?)", "ds", "archive", "badlogin");
        update("INSERT INTO sys_datasource (datakey, driver, username, password, url) VALUES (?, ?, ?, ?, ?)",
                "ds", "com.mysql.cj.jdbc.Driver", "yos", "yos", "jdbc:mysql://localhost:3306/yos_ds");
        // The archive row gives no driver, login or url, yet database must still reach
        // yos_archive.
        update("INSERT INTO sys_datasource (datakey, isdataarchive, dbname) VALUES (?, ?, ?)", "archive", 1, "yos_archive");
        update("INSERT INTO sys_datasource (datakey, driver, username, password, url) VALUES (?, ?, ?, ?, ?)",
                "badlogin", "com.mysql.cj.jdbc.Driver", "yos", "wrong", "jdbc:mysql://localhost:3306/yos_ds");
        assertEquals("yos_ds", database("ds"));
        String url = properties.getYosProperties().getProperty("system.db.url");
        // The timeout is appended before archive is first used; the check after finally expects
        // the archive url to keep that query string with yos_archive as database, so it was copied
        // from the default settings then and kept.
        properties.getYosProperties().setProperty("system.db.url", url + "?connectTimeout=5000");
        try {
            assertEquals("yos_archive", database("archive"));
        } finally {
            properties.getYosProperties().setProperty("system.db.url", url);
        }
        assertEquals("jdbc:mysql://localhost:3306/yos_archive?connectTimeout=5000",
                DBConnectPool.propertiesMap.get("archive").getProperty("system.db.url"));
        assertThrows(YosException.class, () -> DBConnectPool.getConnect("unknown"));
        // A wrong password must fail with YosException and leave nothing marked in use for
        // badlogin.
        assertThrows(YosException.class, () -> DBConnectPool.getConnect("badlogin"));
        assertTrue(DBConnectPool.useingConnectionkeyMap.get("badlogin").isEmpty());
    }

    @Test
    void licensedLimitKeepsHandedBackConnectionsOldestFirst() throws Exception {
        DBConnectPool.YosConnection first = DBConnectPool.getConnect("default");
        DBConnectPool.YosConnection second = DBConnectPool.getConnect("default");
        // Raising the limit only after both are borrowed makes close keep them open and idle.
        License.get().maxdbconcount = 10;
        try {
            DBConnectPool.close(first);
            DBConnectPool.close(second);
            assertFalse(first.isClosed());
            assertSame(first, DBConnectPool.getConnect("default"));
            assertSame(second, DBConnectPool.getConnect("default"));
        } finally {
            // The limit goes back to 0 before the final closes, so these connections are closed
            // and later tests see the unlicensed pool.
            License.get().maxdbconcount = 0;
            DBConnectPool.close(first);
            DBConnectPool.close(second);
        }
        assertTrue(first.isClosed() && second.isClosed());
    }
}
