package ru.ixsatia.uavpojo.msg;

/**
 * Msg
 * <p>
 * Базовый класс
 * состоящий из типа сообщения и набора данных
 *
 * @param <T> структура данных (полезная нагрузка)
 */
public abstract class Msg<T> {
    MsgType type;

    public abstract T getData();

    /**
     * The type is set only here; each subclass passes one fixed value.
     */
    public Msg(MsgType type) {
        this.type = type;
    }
}
