/*
 * Runtime annotation on command method parameters that gives each one a name and description, plus
 * a flag marking a final parameter.
 */
package xyz.torlevik.cli.mincli;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface TermArg {
    String name() default "";
    String desc() default "";

    // for last arguments, need for get N args
    boolean lastMultiplyArgs() default false;
}
