/*
 * Request with no payload, whose constructor tags it GET_SCAN_RESULT so parseMsg can map it back.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос последнего сканирования")
public class GetScanResultMsg extends Msg {
    public GetScanResultMsg() {
        super(MsgType.GET_SCAN_RESULT);
    }
}
