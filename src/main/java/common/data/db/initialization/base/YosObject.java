/*
 * Contract that DBInitialization reads to create a table: a comment, an auto-increment key column,
 * the other columns in creation order, and a hook that fills the new table once. The nested
 * classes fix the SQL type, e.g. new VarcharCol("url", "连接地址", 500) defines url as VARCHAR(500)
 * with that comment.
 */
package common.data.db.initialization.base;

import common.YosException;

import java.util.ArrayList;

/**
 * 表定义，类名即表名
 */
public interface YosObject {
    String table_comment();

    UniqueCol uniquecolumn();

    ArrayList<YosObjectCol> table_cols();

    /**
     * 建表后写入初始数据
     */
    void DataInit() throws YosException;

    /**
     * 自增主键
     */
    class UniqueCol extends YosObjectCol {
        public UniqueCol(String name, String comment) {
            super(name, "BIGINT AUTO_INCREMENT PRIMARY KEY", null, comment);
        }
    }

    class SmallIntCol extends YosObjectCol {
        public SmallIntCol(String name, String comment, int defaultvalue) {
            super(name, "SMALLINT", defaultvalue, comment);
        }

        /**
         * options为可选值说明，并入字段注释
         */
        public SmallIntCol(String name, String comment, String options, int defaultvalue) {
            // E.g. comment "A" with options "1:x、2:y" yields "A：1:x、2:y", joined by a full-width
            // colon.
            super(name, "SMALLINT", defaultvalue, comment + "：" + options);
        }
    }

    class IntCol extends YosObjectCol {
        public IntCol(String name, String comment, Long defaultvalue) {
            super(name, "INT", defaultvalue, comment);
        }
    }

    class VarcharCol extends YosObjectCol {
        public VarcharCol(String name, String comment, int length) {
            super(name, "VARCHAR(" + length + ")", null, comment);
        }
    }
}
