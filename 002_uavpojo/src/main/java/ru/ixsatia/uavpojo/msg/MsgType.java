package ru.ixsatia.uavpojo.msg;

/**
 * MsgType
 * <p>
 * Типы сообщений с данными
 */
public enum MsgType {
    OSD,
    DroneID,
    RawDroneID
}
