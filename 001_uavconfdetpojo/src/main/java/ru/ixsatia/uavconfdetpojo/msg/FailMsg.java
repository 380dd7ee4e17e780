/*
 * FAIL reply naming the request type that failed and a text description of the error.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Ошибка выполнения запроса")
public class FailMsg extends Msg {

    @UavDoc("Тип невыполненного запроса")
    MsgType respOn;

    @UavDoc("Описание ошибки")
    String failMsg;

    /**
     * No setters exist, so both values come only from this constructor.
     */
    public FailMsg(MsgType respOn, String failMsg) {
        super(MsgType.FAIL);
        this.respOn = respOn;
        this.failMsg = failMsg;
    }

    public MsgType getRespOn() {
        return respOn;
    }

    public String getFailMsg() {
        return failMsg;
    }

}
