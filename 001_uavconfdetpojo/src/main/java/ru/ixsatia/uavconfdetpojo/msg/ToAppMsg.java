package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Вызов рабочей прошивки из загрузчика
 *
 * ToAppMsg <br>
 */
@UavDoc(value = "Вызов рабочей прошивки из загрузчика")
public class ToAppMsg extends Msg {
    /**
     * Carries no fields; the message type alone is the whole content.
     */
    public ToAppMsg() {
        super(MsgType.TO_APP);
    }
}
