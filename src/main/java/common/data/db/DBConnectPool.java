/*
 * Keeps, for each datakey, a list of idle JDBC connections and a list of the keys of connections
 * handed out, and shares both through static maps. getConnect takes an idle connection or calls
 * buildConnect, which loads settings through getDataSource and caches them in propertiesMap. close
 * either closes a connection, when isneedclose says so, or returns it to the idle list, and in
 * both cases drops its key from the in-use list. Callers must hand every connection from
 * getConnect back to close, because isneedclose compares idle plus in-use counts against the
 * licensed maximum.
 */
package common.data.db;

import common.BaseClass;
import common.YosException;
import common.YosLogger;
import common.data.Rows;
import common.parameter.License;
import common.parameter.properties;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

/**
 * 数据库连接池
 * 1、维护数据库连接生命周期
 * 2、合理分配活跃连接，维持系统性能和稳定性
 * 3、每个连接都必须有严格的唯一key以辨识
 */
public class DBConnectPool implements YosLogger {
    /**
     * 各数据源的连接配置参数
     */
    public static HashMap<String, Properties> propertiesMap = new HashMap<>();

    /**
     * 缓存池，存放所有空闲数据库连接
     */
    public static HashMap<String, LinkedList<YosConnection>> POOLS_MAP = new HashMap<>();
    /**
     * Per datakey, the conkey of each connection currently handed out; created together with its
     * POOLS_MAP entry in getConnect and emptied by value in close.
     */
    public static HashMap<String, LinkedList<String>> useingConnectionkeyMap = new HashMap<>();

    /**
     * 获取一个可用的连接
     *
     * @return
     */
    public static YosConnection getConnect(String datakey) throws YosException {
        // The lock is reentrant, so the nested synchronized in buildConnect does not block.
        // Building a connection, including any service restart and its 2-second pause, runs inside
        // this lock, so callers for every datakey wait meanwhile.
        synchronized (DBConnectPool.class) {
            YosConnection yosconnection = null;
            if (POOLS_MAP.containsKey(datakey) && POOLS_MAP.get(datakey).size() > 0) {//池不为空获取连接
                // close appends at the end and this takes from the front, so idle connections are
                // reused oldest first.
                yosconnection = POOLS_MAP.get(datakey).remove(0);
            } else if (!POOLS_MAP.containsKey(datakey)) {//池为空但未初始化，需要初始化
                POOLS_MAP.put(datakey, new LinkedList<YosConnection>());
                useingConnectionkeyMap.put(datakey, new LinkedList<String>());
            }
            try {
                // Also replaces a pooled wrapper whose JDBC connection was closed while it sat
                // idle.
                if (yosconnection == null || yosconnection.getConnection() == null || yosconnection.getConnection().isClosed()) {
                    yosconnection = buildConnect(datakey);
                }
            } catch (Exception e) {
                // If building fails the caller gets the error; nothing is counted as in use.
                e.printStackTrace();
                throw new YosException(e.getMessage());
            }
            // Registered only after a connection exists, so a failed build leaves the in-use count
            // unchanged.
            useingConnectionkeyMap.get(datakey).add(yosconnection.getConkey());
            return yosconnection;
        }
    }

    /**
     * 配置连接池参数创建connect
     *
     * @return
     * @throws YosException
     */
    private static YosConnection buildConnect(String datakey) throws YosException {
        synchronized (DBConnectPool.class) {
            // Settings are cached per datakey only when found; an unknown datakey is looked up
            // again on every call and then fails with an error naming it.
            if (!propertiesMap.containsKey(datakey)) {
                Properties prop = getDataSource(datakey);
                if (prop != null && !prop.isEmpty())
                    propertiesMap.put(datakey, prop);
            }
            Properties p = propertiesMap.get(datakey);
            if (p == null)
                throw new YosException("数据源" + datakey + "不存在！");
            try {
                Class.forName(p.getProperty("system.db.driver"));
               Connection conn = DriverManager.getConnection(p.getProperty("system.db.url"), p.getProperty("system.db.username"), p.getProperty("system.db.password"));
                // Auto-commit is off, so work done on these connections is only kept if callers
                // commit it.
                conn.setAutoCommit(false);
                conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);//读提交
                return new YosConnection(datakey, conn);
            } catch (SQLException e) {
                e.printStackTrace();
                // The error is still thrown after any restart attempt, so the caller has to
                // request a connection again.
                restartMySqlService(datakey, e);
                throw new YosException("创建" + datakey + "数据库连接失败！");
            } catch (ClassNotFoundException e) {
                // A missing driver class gets no restart attempt, only the error naming the
                // configured driver.
                throw new YosException("创建" + datakey + "数据库连接失败！找不到驱动" + p.getProperty("system.db.driver"));
            }

        }
    }

    /**
     * Set while restartMySqlService runs a start attempt and cleared when the attempt ends,
     * including when the start throws IOException or InterruptedException.
     */
    public static Boolean isstarting = false;

    public static void restartMySqlService(String datakey, SQLException e) {
        synchronized (DBConnectPool.class) {
            // Acts only for the "default" datakey and only for SQLState "08S01", which the code's
            // comment treats as a broken link.
            if (!isstarting && datakey.equals("default") && e.getSQLState().equals("08S01"))//默认数据源连接通讯中断时进行重启
            {
                isstarting = true;
                try {
                    OperatingSystemMXBean system = ManagementFactory.getOperatingSystemMXBean();
                    // On any other operating system nothing is started and the caller just
                    // receives the connect error.
                    if (system.getName().contains("Windows")) //仅支持window环境时
                    {
                        // Service name comes from system.db.servicename in the application
                        // properties, falling back to "mysql80".
                        ProcessBuilder processBuilder = new ProcessBuilder("net", "start", properties.getYosProperties().getProperty("system.db.servicename", "mysql80"));
                        processBuilder.redirectErrorStream(true);
                        Process process = processBuilder.start();
                        // Waits for "net start" to exit without reading its exit code, so the log
                        // line below is written whatever the outcome.
                        process.waitFor();
                        logger.info("MySQL service restarted.");
                        Thread.sleep(2000);
                    }
                } catch (IOException | InterruptedException e2) {
                    e2.printStackTrace();
                }
                isstarting = false;

            }
        }

    }

    /**
     * 回收连接，放入池中
     *
     * @param yosConnection
     */
    public static void close(YosConnection yosConnection) {
        synchronized (DBConnectPool.class) {
            try {
                // The connection is still counted as in use here, since its key is removed only in
                // finally; with a limit of 10, 9 idle plus 2 in use gives 11 > 10, so it is
                // closed.
                if (yosConnection.isneedclose()) {
                    yosConnection.close();
                } else if (!yosConnection.isClosed()) {
                    // Appended at the end, where getConnect reads last.
                    POOLS_MAP.get(yosConnection.datakey).add(yosConnection);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                System.err.println(yosConnection.datakey + "连接关闭失败" + BaseClass.getDateTime_Str() + e.getMessage());
            } finally {
                // Runs even when closing throws, so a failed close still frees the slot in the
                // in-use count.
                useingConnectionkeyMap.get(yosConnection.datakey).remove(yosConnection.getConkey());

            }
        }

    }

    /**
     * MySQL CONNECTION_ID values of wrapped connections, added when each wrapper is built and
     * removed when it is closed.
     */
    public static ArrayList<Long> connectionIDList = new ArrayList<>();

    public static class YosConnection {
        private Connection connection;
        /**
         * Creation time in milliseconds, the start point for the one-hour age limit in
         * isneedclose.
         */
        private Long createtime = Calendar.getInstance().getTimeInMillis();
        private String datakey;
        private String conkey;
        private Long conid;

        private YosConnection(String datakey, Connection connection) {
            this.datakey = datakey;
            this.connection = connection;
            // Unique key such as "default-<millis>-<result of utility.tools.Math.random(5)>", used
            // to find this connection in the in-use list.
            this.conkey = this.datakey + "-" + this.createtime + "-" + utility.tools.Math.random(5);
            try {
                // Only MySQL connections record a server connection id; for others conid stays
                // null.
                if (this.connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("mysql")) {
                    PreparedStatement statement = this.connection.prepareStatement("SELECT CONNECTION_ID() as conid;");
                    ResultSet resultSet = statement.executeQuery();
                    while (resultSet.next()) {
                        this.conid = resultSet.getLong("conid");
                        connectionIDList.add(this.conid);
                    }
                    statement.executeUpdate("set GLOBAL innodb_lock_wait_timeout=15");//全局锁等待超时设为15秒
                    resultSet.close();
                    statement.close();
                }
            } catch (Exception e) {
                // Any failure while reading the id is printed and ignored, and the wrapper is
                // still returned.
                e.printStackTrace();
            }
        }

        public Connection getConnection() {
            return connection;
        }

        public String getDatakey() {
            return datakey;
        }

        public String getConkey() {
            return conkey;
        }

        /**
         * 连接存活超过1小时、连接总数超过最大允许连接数或连接已失效时需要关闭
         *
         * @return
         */
        public boolean isneedclose() {
            // Age is checked first: a connection created 61 minutes ago gives 3,660,000 >
            // 3,600,000 ms and needs closing without probing. The count includes this connection
            // itself.
            if ((Calendar.getInstance().getTimeInMillis() - this.createtime) > (60 * 60 * 1000) || (POOLS_MAP.get(this.datakey).size() + useingConnectionkeyMap.get(this.datakey).size()) > License.get().getMaxDBConCount())
                return true;
            else {
                try {
                    // Validity probe waits up to 1 second, as isValid takes its timeout in seconds.
                    if (this.getConnection().isValid(1))
                        return false;
                    else
                        return true;
                } catch (Exception e) {
                    // Any failure while probing also counts as needing close.
                    return true;
                }
            }
        }

        private void close() throws SQLException {
            if (!isClosed()) {
                this.connection.close();
            }
            // conid is a Long, so this removes by value, not by index; a null conid removes
            // nothing.
            connectionIDList.remove(this.conid);
        }

        public boolean isClosed() throws SQLException {
            // Propagates SQLException, which close reports instead of pooling.
            return this.connection.isClosed();
        }

    }

    /**
     * 获取数据源配置参数
     *
     * @return
     * @throws YosException
     */
    private static Properties getDataSource(String datakey) throws YosException {
        // Filled only for datakeys other than "default".
        Properties prop = new Properties();
        switch (datakey) {
            case "default":
                // The application's own properties object is returned and then cached as is by
                // buildConnect.
                return properties.getYosProperties();
            default:
                DBConnect dbConnect = new DBConnect();
                // Backslashes and single quotes are doubled before the key is placed inside the
                // quoted literal.
                String safeDatakey = datakey.replace("\\", "\\\\").replace("'", "''");
                String sql = "select driver,username,password,url,isdataarchive,dbname from sys_datasource where datakey='" + safeDatakey + "'";
                Rows rows = dbConnect.runSqlQuery(sql);
                // No matching row yields null, which buildConnect reports as a missing data
                // source.
                if (!rows.isEmpty()) {
                    // Only the first matching row is read.
                    if (rows.get(0).getBoolean("isdataarchive")) {
                        Properties sysp = properties.getYosProperties();
                        prop.setProperty("system.db.driver", sysp.getProperty("system.db.driver"));
                        prop.setProperty("system.db.username", sysp.getProperty("system.db.username"));
                        prop.setProperty("system.db.password", sysp.getProperty("system.db.password"));
                        String url = sysp.getProperty("system.db.url");
                        // Archive sources reuse default credentials and swap the database name
                        // after the last "/" before any "?" of the URL for dbname, e.g. ".../erp?a=b"
                        // with dbname "erp_2020" becomes ".../erp_2020?a=b".
                        int end = url.contains("?") ? url.indexOf("?") : url.length();
                        // If the URL has no "/" before end, lastIndexOf gives -1, so everything
                        // before "?" is replaced by dbname.
                        url = url.substring(0, url.lastIndexOf("/", end) + 1) + rows.get(0).getString("dbname") + url.substring(end);
                        prop.setProperty("system.db.url", url);
                        // Marks whether the settings came from the archive branch ("1") or from
                        // the row itself ("0").
                        prop.setProperty("system.db.isdataarchive", "1");
                    } else {
                        prop.setProperty("system.db.driver", rows.get(0).getString("driver"));
                        prop.setProperty("system.db.username", rows.get(0).getString("username"));
                        prop.setProperty("system.db.password", rows.get(0).getString("password"));
                        prop.setProperty("system.db.url", rows.get(0).getString("url"));
                        prop.setProperty("system.db.isdataarchive", "0");
                    }
                    return prop;
                } else {
                    return null;
                }

        }

    }
}
