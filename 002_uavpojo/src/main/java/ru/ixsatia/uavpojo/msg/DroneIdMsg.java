package ru.ixsatia.uavpojo.msg;

import ru.ixsatia.uavpojo.data.DroneId;

/**
 * DroneIdMsg
 * <p>
 * Класс описывает сообщение с идентификационными данными,
 * транслируемыми беспилотным летательным аппаратом
 */
public class DroneIdMsg extends Msg<DroneId> {
    DroneId data;

    /**
     * Data stays null until setData is called, yet the type is already DroneID.
     */
    public DroneIdMsg() {
        super(MsgType.DroneID);
    }

    public DroneIdMsg(DroneId data) {
        super(MsgType.DroneID);
        this.data = data;
    }

    @Override
    public DroneId getData() {
        return data;
    }

    public void setData(DroneId data) {
        this.data = data;
    }
}
