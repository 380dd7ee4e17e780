/*
 * Parameterless request for the signal detection mode, typed GET_DET_SIGNALS, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос режима детектирования сигналов")
public class GetDetSignalsMsg extends Msg {
	public GetDetSignalsMsg() {
		super(MsgType.GET_DET_SIGNALS);
	}
}
