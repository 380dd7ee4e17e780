/*
 * Request with no payload, whose constructor fixes its type to GET_STATE.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос состояния устройства")
public class GetStateMsg extends Msg {
	public GetStateMsg() {
		super(MsgType.GET_STATE);
	}
}
