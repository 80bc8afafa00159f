package common.data.db;

import org.junit.jupiter.api.Test;

import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.*;

class DBConnectPoolTest {
    /**
     * SELECT DATABASE() on a connection of the data source
     */
    static String database(DBConnectPool.YosConnection yosConnection) throws Exception {
        ResultSet resultSet = yosConnection.getConnection().createStatement().executeQuery("SELECT DATABASE()");
        resultSet.next();
        return resultSet.getString(1);
    }

    @Test
    void defaultConnectionIsClosedWhenHandedBackWithoutLicence() throws Exception {
        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect("default");
        assertEquals("yos", database(yosConnection));
        assertTrue(DBConnectPool.useingConnectionkeyMap.get("default").contains(yosConnection.getConkey()));
        DBConnectPool.close(yosConnection);
        assertTrue(yosConnection.isClosed());
        assertFalse(DBConnectPool.useingConnectionkeyMap.get("default").contains(yosConnection.getConkey()));
        assertTrue(DBConnectPool.POOLS_MAP.get("default").isEmpty());
    }
}
