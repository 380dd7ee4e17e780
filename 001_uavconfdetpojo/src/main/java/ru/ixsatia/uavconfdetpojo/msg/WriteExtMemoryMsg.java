/*
 * Carries an offset and a data string for writing to external storage, tagged with
 * MsgType.WRITE_EXT_MEM. Both values are plain fields with getters and setters.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Прошивка внешнего хранилища данных
 *
 * WriteExtMemoryMsg <br>
 */
@UavDoc(value = "Прошивка внешнего хранилища данных")
public class WriteExtMemoryMsg extends Msg {

    @UavDoc(value = "Смещение")
    long offset;

    @UavDoc(value = "Данные")
    String data;

    /**
     * Stores both values unchecked, so a negative offset or a null data string is kept as given.
     */
    public WriteExtMemoryMsg(long offset, String data) {
        super(MsgType.WRITE_EXT_MEM);
        this.offset = offset;
        this.data = data;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
