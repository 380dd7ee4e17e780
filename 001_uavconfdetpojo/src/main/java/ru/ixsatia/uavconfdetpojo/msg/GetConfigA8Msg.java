/*
 * Parameterless request for the A8 configuration, typed GET_CONFIG_A8.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос конфигурации A8")
public class GetConfigA8Msg extends Msg {
	public GetConfigA8Msg() {
		super(MsgType.GET_CONFIG_A8);
	}
}
