/*
 * Parameterless request for the frequency range attenuations, typed GET_FREQ_RANGE_ATTEN, no
 * fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос ослаблений частотных диапазонов")
public class GetFreqRangeAttenMsg extends Msg {
	public GetFreqRangeAttenMsg() {
		super(MsgType.GET_FREQ_RANGE_ATTEN);
	}
}
