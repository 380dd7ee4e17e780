package ru.ixsatia.uavconfdetpojo.doc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Документация к сообщению или к полю сообщения
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.FIELD, ElementType.TYPE } )
public @interface UavDoc {
    /**
     * Описание поля/класса
     */
    String value();

    /**
     * Единица измерения поля
     */
    String unit() default "";
}
