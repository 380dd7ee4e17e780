/*
 * Parameterless request for the IF filter mode, typed GET_FILTER_MODE, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос режима фильтра ПЧ")
public class GetFilterModeMsg extends Msg {
	public GetFilterModeMsg() {
		super(MsgType.GET_FILTER_MODE);
	}
}
