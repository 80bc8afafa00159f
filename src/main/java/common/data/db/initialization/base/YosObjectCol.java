/*
 * Column of a table definition that renders its own SQL clause.
 */
package common.data.db.initialization.base;

/**
 * 表字段，给出其MySQL字段定义
 */
public class YosObjectCol {
    private final String name;
    private final String type;
    private final Object defaultvalue;
    private final String comment;

    public YosObjectCol(String name, String type, Object defaultvalue, String comment) {
        this.name = name;
        this.type = type;
        this.defaultvalue = defaultvalue;
        this.comment = comment;
    }

    public String getDefinition() {
        // E.g. SmallIntCol("isdataarchive", "是否归档库", 0) gives `isdataarchive` SMALLINT DEFAULT 0
        // COMMENT '是否归档库'; a null default drops DEFAULT.
        return "`" + name + "` " + type + (defaultvalue == null ? "" : " DEFAULT " + defaultvalue) + " COMMENT '" + comment + "'";
    }
}
