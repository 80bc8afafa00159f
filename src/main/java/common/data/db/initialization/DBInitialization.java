/*
 * Creates any table defined in the objectregister package that the default database lacks.
 * createTables lists the package's top-level class files, and each non-interface YosObject found
 * is instantiated and passed, with its simple class name as table name, to createTable. That
 * method asks JDBC metadata whether the table exists and, only if not, runs a CREATE TABLE of the
 * key column, the other columns and the table comment, commits, and then calls DataInit.
 */
package common.data.db.initialization;

import common.YosException;
import common.YosLogger;
import common.data.db.DBConnectPool;
import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 数据库初始化：为objectregister包中的表定义创建尚不存在的表
 */
public class DBInitialization implements YosLogger {
    public static void createTables() throws Exception {
        // Needs objectregister as a plain directory; from a jar the URI is not a file URI and the
        // File constructor throws.
        File dir = new File(DBInitialization.class.getClassLoader().getResource("objectregister").toURI());
        // Skips nested and anonymous classes, whose file names hold $.
        for (String filename : dir.list((d, name) -> name.endsWith(".class") && !name.contains("$"))) {
            Class<?> cls = Class.forName("objectregister." + filename.replace(".class", ""));
            if (YosObject.class.isAssignableFrom(cls) && !cls.isInterface()) {
                createTable(cls.getSimpleName(), (YosObject) cls.getConstructor().newInstance());
            }
        }
    }

    /**
     * 表不存在时建表并写入初始数据，已存在的表不变
     */
    private static void createTable(String tablename, YosObject yosObject) throws Exception {
        DBConnectPool.YosConnection yosConnection = DBConnectPool.getConnect("default");
        boolean exists;
        try {
            Connection connection = yosConnection.getConnection();
            try (ResultSet resultSet = connection.getMetaData().getTables(connection.getCatalog(), null, tablename, null)) {
                exists = resultSet.next();
            }
            if (!exists) {
                StringBuilder sql = new StringBuilder("CREATE TABLE `" + tablename + "` (" + yosObject.uniquecolumn().getDefinition());
                for (YosObjectCol col : yosObject.table_cols()) {
                    sql.append(", ").append(col.getDefinition());
                }
                sql.append(") COMMENT '").append(yosObject.table_comment()).append("'");
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate(sql.toString());
                }
                connection.commit();
            }
        } finally {
            DBConnectPool.close(yosConnection);
        }
        // DataInit runs after the connection is handed back, so it may borrow its own.
        if (!exists) {
            yosObject.DataInit();
            logger.info("建表 " + tablename);
        }
    }
}
