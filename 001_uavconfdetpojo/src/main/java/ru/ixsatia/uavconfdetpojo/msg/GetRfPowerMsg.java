/*
 * Request with no payload that carries only the GET_RF_POWER type tag through Msg.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос текущего состояния питания приемного тракта")
public class GetRfPowerMsg extends Msg {
	public GetRfPowerMsg() {
		super(MsgType.GET_RF_POWER);
	}
}
