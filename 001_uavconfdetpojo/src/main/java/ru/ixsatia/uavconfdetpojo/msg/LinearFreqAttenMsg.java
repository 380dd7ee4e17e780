/*
 * Carries calibration frequencies in MHz and attenuator values as two lists, turned into JSON and
 * back by the Msg base class.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Аттенюаторы с линейной интерполяцией")
public class LinearFreqAttenMsg extends Msg {
	@UavDoc(value = "Список частот точек калибровки", unit = "МГц")
	List<Float> freqs;

	@UavDoc("Список значений аттенюаторов")
	List<Integer> values;


	/**
	 * Both list references are stored as given, with no copy and no length check, so later changes
	 * to the caller's lists show through the getters.
	 */
	public LinearFreqAttenMsg(List<Float> freqs, List<Integer> values) {
		super(MsgType.LINEAR_FREQ_ATTEN);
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
