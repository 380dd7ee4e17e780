/*
 * ADD_BLOCK_FREQS message carrying one frequency range in MHz to add to the blocked set; the
 * UavDoc annotations give each field's meaning and unit.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Добавление диапазона заблокированных частот")
public class AddBlockFreqsMsg extends Msg {
    @UavDoc(value = "Минимальная частота", unit = "МГц")
    float freqMin;
    @UavDoc(value = "Максимальная частота", unit = "МГц")
    float freqMax;

    /**
     * Bounds are stored as given, with no check that freqMin is below freqMax or that either is
     * positive.
     */
    public AddBlockFreqsMsg(float freqMin, float freqMax) {
        super(MsgType.ADD_BLOCK_FREQS);
        this.freqMin = freqMin;
        this.freqMax = freqMax;
    }

    public float getFreqMin() {
        return freqMin;
    }

    public void setFreqMin(float freqMin) {
        this.freqMin = freqMin;
    }

    public float getFreqMax() {
        return freqMax;
    }

    public void setFreqMax(float freqMax) {
        this.freqMax = freqMax;
    }
}
