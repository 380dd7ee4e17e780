/*
 * Requests one log record by its number as a GET_LOG_RECORD message; the constructor requires the
 * number, and no range check is made here.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос записи из лога")
public class GetLogRecordMsg extends Msg {
    @UavDoc("Номер запрашиваемой записи")
    int recNum;

    public GetLogRecordMsg(int recNum) {
        super(MsgType.GET_LOG_RECORD);
        this.recNum = recNum;
    }

    public int getRecNum() {
        return recNum;
    }

    public void setRecNum(int recNum) {
        this.recNum = recNum;
    }
}
