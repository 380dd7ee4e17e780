/*
 * APPLY_EXT_MEM command with no payload; the message type alone asks the device to apply the
 * written external memory.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Применение записанной внешней памяти")
public class ApplyExtMemoryMsg extends Msg {
	public ApplyExtMemoryMsg() {
		super(MsgType.APPLY_EXT_MEM);
	}
}
