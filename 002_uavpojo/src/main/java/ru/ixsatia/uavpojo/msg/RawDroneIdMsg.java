package ru.ixsatia.uavpojo.msg;

import ru.ixsatia.uavpojo.data.RawDroneId;

/**
 * RawDroneIdMsg
 * <p>
 * Класс описывает сообщение с сырыми идентификационными данными,
 * транслируемыми беспилотным летательным аппаратом
 */
public class RawDroneIdMsg extends Msg<RawDroneId> {
    RawDroneId data;

    /**
     * Data stays null until setData is called; the type is RawDroneID either way, not DroneID.
     */
    public RawDroneIdMsg() {
        super(MsgType.RawDroneID);
    }

    public RawDroneIdMsg(RawDroneId data) {
        super(MsgType.RawDroneID);
        this.data = data;
    }

    @Override
    public RawDroneId getData() {
        return data;
    }

    public void setData(RawDroneId data) {
        this.data = data;
    }
}
