/*
 * Request with no payload that its constructor tags with GET_SCREENS.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос экранов на устройстве")
public class GetScreensMsg extends Msg {
	public GetScreensMsg() {
		super(MsgType.GET_SCREENS);
	}
}
