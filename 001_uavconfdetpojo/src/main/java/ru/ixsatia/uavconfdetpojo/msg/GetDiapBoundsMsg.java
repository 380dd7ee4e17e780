/*
 * Parameterless request for the range bounds, typed GET_DIAP_BOUNDS, with no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос границ диапазонов")
public class GetDiapBoundsMsg extends Msg {
	public GetDiapBoundsMsg() {
		super(MsgType.GET_DIAP_BOUNDS);
	}
}
