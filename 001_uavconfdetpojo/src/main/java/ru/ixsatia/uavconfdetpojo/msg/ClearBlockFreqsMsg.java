/*
 * CLEAR_BLOCK_FREQS command with no payload beyond its message type.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Очистка заблокированных частот")
public class ClearBlockFreqsMsg extends Msg {
	public ClearBlockFreqsMsg() {
		super(MsgType.CLEAR_BLOCK_FREQS);
	}
}
