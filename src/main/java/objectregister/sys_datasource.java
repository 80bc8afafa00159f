/*
 * Defines table sys_datasource: one row per extra data source, named by datakey, with its driver,
 * login and url, or with an archive flag and a database name.
 */
package objectregister;

import common.YosException;
import common.data.db.initialization.base.YosObject;
import common.data.db.initialization.base.YosObjectCol;

import java.util.ArrayList;

/**
 * Data sources other than "default", read by DBConnectPool.getDataSource.
 */
public class sys_datasource implements YosObject {
    public String table_comment() {
        return "数据源";
    }

    public UniqueCol uniquecolumn() {
        return new UniqueCol("sys_datasourceid", "数据ID");
    }

    public ArrayList<YosObjectCol> table_cols() {
        ArrayList<YosObjectCol> arrayList = new ArrayList<>();
        arrayList.add(new VarcharCol("datakey", "数据源标识", 50));
        arrayList.add(new VarcharCol("driver", "驱动类", 100));
        arrayList.add(new VarcharCol("username", "用户名", 50));
        arrayList.add(new VarcharCol("password", "密码", 100));
        arrayList.add(new VarcharCol("url", "连接地址", 500));
        // Archive sources use the default credentials and url with dbname as database.
        arrayList.add(new SmallIntCol("isdataarchive", "是否归档库", 0));
        // The test's archive row fills only datakey, isdataarchive and dbname, leaving the
        // connection columns null.
        arrayList.add(new VarcharCol("dbname", "归档库名", 100));
        return arrayList;
    }

    /**
     * Empty, so a newly created table starts without rows.
     */
    public void DataInit() throws YosException {
    }
}
