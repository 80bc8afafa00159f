/*
 * Reads yos.properties once, as UTF-8, when the class is first used; a missing or unreadable file
 * makes class initialisation fail. Every caller gets the same Properties object, so a setProperty
 * is seen by later readers.
 */
package common.parameter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 系统参数，启动时从classpath的yos.properties读取一次
 */
public class properties {
    private static final Properties yosproperties = new Properties();

    static {
        try (Reader reader = new InputStreamReader(properties.class.getResourceAsStream("/yos.properties"), StandardCharsets.UTF_8)) {
            yosproperties.load(reader);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Properties getYosProperties() {
        return yosproperties;
    }
}
