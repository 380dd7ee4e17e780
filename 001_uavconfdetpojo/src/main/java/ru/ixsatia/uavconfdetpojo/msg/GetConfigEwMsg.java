/*
 * Parameterless request for the EW target settings, typed GET_CONFIG_EW.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос настроек целей РЭБ")
public class GetConfigEwMsg extends Msg {
	public GetConfigEwMsg() {
		super(MsgType.GET_CONFIG_EW);
	}
}
