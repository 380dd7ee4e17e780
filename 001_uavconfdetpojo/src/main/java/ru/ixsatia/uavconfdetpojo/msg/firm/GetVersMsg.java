/*
 * Payload-free request carrying only MsgType.GET_VERS; its annotation describes asking for the
 * firmware, bootloader and device versions, the same three strings VersMsg holds.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

@UavDoc("Получить версии прошивки, загрузчика и устройства")
public class GetVersMsg extends Msg{
    public GetVersMsg() {
        super(MsgType.GET_VERS);
    }
}
