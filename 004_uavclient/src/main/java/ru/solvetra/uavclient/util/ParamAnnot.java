/*
 * Marks parameters with an optional name and description, both empty strings when omitted.
 */
package ru.solvetra.uavclient.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Being retained at runtime, its values can be read reflectively from method parameter
 * annotations.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamAnnot {
    String name() default "";
    String desc() default "";
}
