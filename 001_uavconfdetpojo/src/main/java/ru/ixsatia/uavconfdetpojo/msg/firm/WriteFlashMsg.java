/*
 * WRITE_FLASH message carrying one block of firmware as a string, annotated as a firmware block;
 * the text is kept exactly as passed in.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

@UavDoc("Запись блока прошивки")
public class WriteFlashMsg extends Msg{
    @UavDoc("Блок прошивки")
    String b64Buffer;
    public WriteFlashMsg(String b64Buffer) {
        super(MsgType.WRITE_FLASH);
        this.b64Buffer = b64Buffer;
    }
}
