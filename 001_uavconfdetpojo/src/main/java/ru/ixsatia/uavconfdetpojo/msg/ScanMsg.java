/*
 * Message tagged SCAN with one scanning-state flag; there is no setter, so the flag is fixed at
 * construction.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Управление сканированием")
public class ScanMsg extends Msg {
    @UavDoc("Состояние сканирования")
    boolean scan;

    public ScanMsg(boolean scan) {
        super(MsgType.SCAN);
        this.scan = scan;
    }

    public boolean isScan() {
        return scan;
    }
}
