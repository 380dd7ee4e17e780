/*
 * Parameterless request for the EW hardware set, typed GET_EW_HARDWARE, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос состава оборудования РЭБ")
public class GetEwHardwareMsg extends Msg {
	public GetEwHardwareMsg() {
		super(MsgType.GET_EW_HARDWARE);
	}
}
