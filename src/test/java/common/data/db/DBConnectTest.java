/*
 * Expects runSqlQuery to key rows by column label, and a bad query to raise a YosException naming
 * the table while leaving no default connection in use.
 */
package common.data.db;

import common.YosException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DBConnectTest {
    @Test
    void failedQueryEndsInYosExceptionAndHandsConnectionBack() throws Exception {
        assertEquals("1", new DBConnect().runSqlQuery("SELECT 1 AS one").get(0).getString("one"));
        YosException e = assertThrows(YosException.class, () -> new DBConnect().runSqlQuery("SELECT * FROM no_such_table"));
        assertTrue(e.getMessage().contains("no_such_table"));
        assertTrue(DBConnectPool.useingConnectionkeyMap.get("default").isEmpty());
    }
}
