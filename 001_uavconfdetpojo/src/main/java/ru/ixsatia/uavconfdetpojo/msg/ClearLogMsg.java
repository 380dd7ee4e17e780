/*
 * CLEAR_LOG command with no payload beyond its message type.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Очистка лога")
public class ClearLogMsg extends Msg {
	public ClearLogMsg() {
		super(MsgType.CLEAR_LOG);
	}
}
