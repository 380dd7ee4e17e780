/*
 * Request with no fields of its own, tagged GET_MEAS_FREQS by its constructor.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос активных частот")
public class GetMeasFreqsMsg extends Msg {
	public GetMeasFreqsMsg() {
		super(MsgType.GET_MEAS_FREQS);
	}
}
