/*
 * Acknowledgement of type OK that records which MsgType was executed; respOn is fixed at
 * construction, having no setter.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Успешное выполнение запроса")
public class OkMsg extends Msg {

    @UavDoc("Тип выполненного запроса")
    MsgType respOn;

    public OkMsg(MsgType respOn) {
        super(MsgType.OK);
        this.respOn = respOn;
    }

    public MsgType getRespOn() {
        return respOn;
    }

}
