/*
 * Parameterless request for the device configuration, typed GET_CONFIG.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос конфигурации устройства")
public class GetConfigMsg extends Msg {
	public GetConfigMsg() {
		super(MsgType.GET_CONFIG);
	}
}
