/*
 * Parameterless request for the A7 configuration, typed GET_CONFIG_A7.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос конфигурации A7")
public class GetConfigA7Msg extends Msg {
	public GetConfigA7Msg() {
		super(MsgType.GET_CONFIG_A7);
	}
}
