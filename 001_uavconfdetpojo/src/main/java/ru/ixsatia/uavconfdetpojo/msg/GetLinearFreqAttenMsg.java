/*
 * Parameterless request for the linear frequency attenuation, typed GET_LINEAR_FREQ_ATTEN, no
 * fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос линейного частотного ослабления")
public class GetLinearFreqAttenMsg extends Msg {
	public GetLinearFreqAttenMsg() {
		super(MsgType.GET_LINEAR_FREQ_ATTEN);
	}
}
