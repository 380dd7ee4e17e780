/*
 * Request with no payload, carrying only the GET_OFFSET_LO type and the base Msg fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос смещения гетеродина")
public class GetOffsetLOMsg extends Msg {
	public GetOffsetLOMsg() {
		super(MsgType.GET_OFFSET_LO);
	}
}
