/*
 * Opens a flashing sequence: a START_FLASHING message carrying the firmware checksum string, which
 * its annotation labels as the firmware checksum. The string is stored as given, with no check of
 * its format.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

@UavDoc("Начало прошивки устройства")
public class StartFlashing extends Msg{
    @UavDoc("Контрольная сумма прошивки")
    String md5File;
    public StartFlashing(String md5File) {
        super(MsgType.START_FLASHING);
        this.md5File = md5File;
    }

    public String getMd5File() {
        return md5File;
    }
}
