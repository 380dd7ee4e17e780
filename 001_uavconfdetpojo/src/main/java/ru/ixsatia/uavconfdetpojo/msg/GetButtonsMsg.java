/*
 * Parameterless request for the button list, typed GET_BUTTONS, without fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос списка кнопок")
public class GetButtonsMsg extends Msg {
	public GetButtonsMsg() {
		super(MsgType.GET_BUTTONS);
	}
}
