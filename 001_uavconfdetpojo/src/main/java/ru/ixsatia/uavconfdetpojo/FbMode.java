package ru.ixsatia.uavconfdetpojo;

/**
 * Режим обратной связи
 */
public enum FbMode {
    /**
     * The spelling ALLWAYS is the constant's name(). valueOf needs this exact text, so renaming it
     * breaks parsing of stored names.
     */
    ALLWAYS, // автоматически в эфир
    SCAN, //в ответ на скан
    OFF;// выключить
}
