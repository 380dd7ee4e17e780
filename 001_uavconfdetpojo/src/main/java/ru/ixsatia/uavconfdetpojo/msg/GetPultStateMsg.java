/*
 * Empty request message; its constructor passes GET_PULT_STATE to the Msg base class.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос конфигурации пульта РЭБ Черепаха")
public class GetPultStateMsg extends Msg {
	public GetPultStateMsg() {
		super(MsgType.GET_PULT_STATE);
	}
}
