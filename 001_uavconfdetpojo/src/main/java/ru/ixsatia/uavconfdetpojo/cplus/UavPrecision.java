package ru.ixsatia.uavconfdetpojo.cplus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  Поле с указанием точности чисел с плавающей запятой
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface UavPrecision {
	// Read at runtime; it can be placed only on fields and constructors.
	public int value() ;
}
