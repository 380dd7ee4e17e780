/*
 * Message tagged SDR_MODE that carries a frequency in MHz and a required sample count. Both
 * constructors set the same type tag, and the no-argument form leaves freqMHz and count at 0 until
 * the setters run.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Включение режима SDR")
public class SdrModeMsg extends Msg {
    @UavDoc(value = "Частота", unit = "МГц")
    float freqMHz;
    @UavDoc("Требуемое количество отсчетов для сбора")
    int count;

    public SdrModeMsg() {
        super(MsgType.SDR_MODE);
    }

    public SdrModeMsg(float freqMHz, int count) {
        super(MsgType.SDR_MODE);
        this.freqMHz = freqMHz;
        this.count = count;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public void setFreqMHz(float freqMHz) {
        this.freqMHz = freqMHz;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
