/*
 * Runtime annotation marking a method as a command, with an optional name, description and integer
 * priority.
 */
package xyz.torlevik.cli.mincli;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TermCmd {
    String name() default "";
    String desc() default "";
    int priority() default 0;
}
