/*
 * Runtime-kept mark that YosServer requires on a method before calling it; it also carries a title
 * and a version class.
 */
package common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可对外提供的接口方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface API {
    String title();

    Class<?> apiversion();
}
