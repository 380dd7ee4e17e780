/*
 * Parameterless command to switch the device off, typed SHUTDOWN.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Выключение устройства")
public class ShutdownMsg extends Msg {
	public ShutdownMsg() {
		super(MsgType.SHUTDOWN);
	}
}
