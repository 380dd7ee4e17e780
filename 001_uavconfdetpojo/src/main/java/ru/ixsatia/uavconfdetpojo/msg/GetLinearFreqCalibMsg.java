/*
 * Parameterless request for the linear frequency calibration, typed GET_LINEAR_FREQ_CALIB, no
 * fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос линейной частотной калибровки")
public class GetLinearFreqCalibMsg extends Msg {
	public GetLinearFreqCalibMsg() {
		super(MsgType.GET_LINEAR_FREQ_CALIB);
	}
}
