/*
 * Request with no fields of its own, tagged GET_SCAN_COUNT by its constructor.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос настройки длины блока сканирований")
public class GetScanCountMsg extends Msg {
	public GetScanCountMsg() {
		super(MsgType.GET_SCAN_COUNT);
	}
}
