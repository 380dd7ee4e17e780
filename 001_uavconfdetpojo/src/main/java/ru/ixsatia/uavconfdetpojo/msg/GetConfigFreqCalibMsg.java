/*
 * Parameterless request for the frequency calibration, typed GET_CONFIG_FREQ_CALIB, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос частотной калибровки")
public class GetConfigFreqCalibMsg extends Msg {
	public GetConfigFreqCalibMsg() {
		super(MsgType.GET_CONFIG_FREQ_CALIB);
	}
}
