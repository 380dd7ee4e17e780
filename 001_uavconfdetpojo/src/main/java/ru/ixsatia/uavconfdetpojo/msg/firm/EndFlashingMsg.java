/*
 * Payload-free message that only passes MsgType.END_FLASHING to the Msg constructor; its
 * annotation marks the end of firmware flashing.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

@UavDoc("Конец прошивки")
public class EndFlashingMsg extends Msg{
    public EndFlashingMsg (){
        super(MsgType.END_FLASHING);
    }
}
