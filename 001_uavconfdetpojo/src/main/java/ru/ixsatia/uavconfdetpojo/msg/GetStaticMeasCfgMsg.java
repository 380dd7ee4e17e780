/*
 * Empty request message carrying only the GET_STATIC_MEAS_CFG type and the base Msg fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос количественных параметров измерений")
public class GetStaticMeasCfgMsg extends Msg {
	public GetStaticMeasCfgMsg() {
		super(MsgType.GET_STATIC_MEAS_CFG);
	}
}
