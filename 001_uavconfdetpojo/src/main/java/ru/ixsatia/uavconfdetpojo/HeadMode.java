package ru.ixsatia.uavconfdetpojo;

/**
 * Режим головки
 */
public enum HeadMode {
    /**
     * name() and valueOf use these exact constant names.
     */
    OFF, // выкл
    SOUND, // звуковая сигнализация
    EW_CONTROL;// индикация на плату защиты

}
