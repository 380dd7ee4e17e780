/*
 * Parameterless request for the FB state, typed GET_FB_STATE, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос состояния FB")
public class GetFbStateMsg extends Msg {
	public GetFbStateMsg() {
		super(MsgType.GET_FB_STATE);
	}
}
