/*
 * Parameterless request for the EW output states, typed GET_EW_OUTPUT_STATES, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос состояний выходов РЭБ")
public class GetEwOutputStatesMsg extends Msg {
	public GetEwOutputStatesMsg() {
		super(MsgType.GET_EW_OUTPUT_STATES);
	}
}
