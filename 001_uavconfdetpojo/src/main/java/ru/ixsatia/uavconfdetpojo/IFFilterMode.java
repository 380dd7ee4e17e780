package ru.ixsatia.uavconfdetpojo;

/**
 * Режим ПЧ-фильтра
 */
public enum IFFilterMode {
    /**
     * name() and valueOf use these exact constant names.
     */
    BAND_LOW, //полоса в ПЧ
    BAND_HIGH;// вне полосы в ПЧ

}
