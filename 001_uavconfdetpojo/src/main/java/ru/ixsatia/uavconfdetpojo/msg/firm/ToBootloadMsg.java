/*
 * Payload-free message of type TO_BOOTLOAD, annotated as the command to switch into the
 * bootloader.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

@UavDoc("Переход в загрузчик")
public class ToBootloadMsg extends Msg{
    public ToBootloadMsg() {
        super(MsgType.TO_BOOTLOAD);
    }
}
