/*
 * Message with no fields; its only content is the SET_MASK type tag.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка маскирования")
public class SetMaskMsg extends Msg {

    public SetMaskMsg() {
        super(MsgType.SET_MASK);
    }


}
