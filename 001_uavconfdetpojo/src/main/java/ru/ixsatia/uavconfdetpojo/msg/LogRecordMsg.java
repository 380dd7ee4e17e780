/*
 * Holds one log record: its record number and its data as a base64 string, which this class stores
 * but never decodes or checks.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запись из лога")
public class LogRecordMsg extends Msg {
    @UavDoc("Номер запрашиваемой записи")
    int recNum;

    @UavDoc("Данные записи из лога в base64")
    String b64Record;

    /**
     * Null or empty record text is accepted and kept as is, and recNum may be any int, including
     * negative.
     */
    public LogRecordMsg(int recNum, String b64Record) {
        super(MsgType.LOG_RECORD);
        this.recNum = recNum;
        this.b64Record = b64Record;
    }

    public int getRecNum() {
        return recNum;
    }

    public void setRecNum(int recNum) {
        this.recNum = recNum;
    }

    public String getB64Record() {
        return b64Record;
    }

    public void setB64Record(String b64Record) {
        this.b64Record = b64Record;
    }
}
