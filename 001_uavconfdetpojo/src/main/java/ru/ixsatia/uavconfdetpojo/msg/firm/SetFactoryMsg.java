/*
 * Message of type SET_FACTORY holding one serial string, fixed at construction and read back
 * through getSerial.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

public class SetFactoryMsg extends Msg{

    String serial;
    public SetFactoryMsg(String serial) {
        super(MsgType.SET_FACTORY);
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }
}
