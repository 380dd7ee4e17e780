/*
 * Reports the number of records in the log as a LOG_SIZE message; the count is set in the
 * constructor and can be replaced.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Размер лога")
public class LogSizeMsg extends Msg {
    @UavDoc("Кол-во записей в логе")
    int size;

    public LogSizeMsg(int size) {
        super(MsgType.LOG_SIZE);
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
