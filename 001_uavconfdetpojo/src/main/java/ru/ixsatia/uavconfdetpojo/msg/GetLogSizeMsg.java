/*
 * Parameterless request for the log size, typed GET_LOG_SIZE, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос размера лога")
public class GetLogSizeMsg extends Msg {
	public GetLogSizeMsg() {
		super(MsgType.GET_LOG_SIZE);
	}
}
