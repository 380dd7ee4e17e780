/*
 * Parameterless request for the fine scanning mode, typed GET_FINE_MODE, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос режима точного сканирования")
public class GetFineModeMsg extends Msg {
	public GetFineModeMsg() {
		super(MsgType.GET_FINE_MODE);
	}
}
