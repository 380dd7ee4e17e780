/*
 * Empty request message tagged GET_SIG_TYPES, with nothing but the base Msg fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос списка детектируемых типов сигналов")
public class GetSigTypesMsg extends Msg {
	public GetSigTypesMsg() {
		super(MsgType.GET_SIG_TYPES);
	}
}
