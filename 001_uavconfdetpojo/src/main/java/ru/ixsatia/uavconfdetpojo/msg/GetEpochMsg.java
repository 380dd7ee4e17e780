/*
 * Parameterless request for the device time, typed GET_EPOCH.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос времени устройства")
public class GetEpochMsg extends Msg {
	public GetEpochMsg() {
		super(MsgType.GET_EPOCH);
	}
}
