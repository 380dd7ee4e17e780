/*
 * Carries calibration frequencies in MHz and level values as two lists, turned into JSON and back
 * by the Msg base class.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Калибровка с линейной интерполяцией")
public class LinearFreqCalibMsg extends Msg {
	@UavDoc(value = "Список частот точек калибровки", unit = "МГц")
	List<Float> freqs;

	@UavDoc("Список уровней точек калибровки")
	List<Integer> values;


	/**
	 * Both lists are kept by reference without copying or comparing their lengths, so the caller's
	 * later edits show through getFreqs and getValues.
	 */
	public LinearFreqCalibMsg(List<Float> freqs, List<Integer> values) {
		super(MsgType.LINEAR_FREQ_CALIB);
		this.freqs = freqs;
		this.values = values;
	}

	public List<Float> getFreqs() {
		return freqs;
	}
	public void setFreqs(List<Float> freqs) {
		this.freqs = freqs;
	}
	public List<Integer> getValues() {
		return values;
	}
	public void setValues(List<Integer> values) {
		this.values = values;
	}
}
