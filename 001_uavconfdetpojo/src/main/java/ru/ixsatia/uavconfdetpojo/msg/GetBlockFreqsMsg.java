/*
 * Parameterless request for the blocked frequencies, typed GET_BLOCK_FREQS, with no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос заблокированных частот")
public class GetBlockFreqsMsg extends Msg {
	public GetBlockFreqsMsg() {
		super(MsgType.GET_BLOCK_FREQS);
	}
}
