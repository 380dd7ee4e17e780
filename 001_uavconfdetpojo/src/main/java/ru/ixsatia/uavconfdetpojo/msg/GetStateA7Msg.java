/*
 * Request with no fields of its own, typed GET_STATE_A7 through the Msg constructor.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос расширенного состояния устройства")
public class GetStateA7Msg extends Msg {
	public GetStateA7Msg() {
		super(MsgType.GET_STATE_A7);
	}
}
