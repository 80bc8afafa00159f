/*
 * Gives the current local time as text, building a new formatter on every call.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseClass {
    /**
     * 当前日期时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime_Str() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
