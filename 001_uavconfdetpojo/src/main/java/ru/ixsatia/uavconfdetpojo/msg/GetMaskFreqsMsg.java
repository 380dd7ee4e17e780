/*
 * Empty request message whose only content is the GET_MASK_FREQS type given to Msg.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос диапазоны маскированных частот")
public class GetMaskFreqsMsg extends Msg {
	public GetMaskFreqsMsg() {
		super(MsgType.GET_MASK_FREQS);
	}
}
