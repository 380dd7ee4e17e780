/*
 * Empty request whose only content is the GET_SCREEN_SELECT type given to Msg.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос активного экрана на устройстве")
public class GetScreenSelectMsg extends Msg {
	public GetScreenSelectMsg() {
		super(MsgType.GET_SCREEN_SELECT);
	}
}
