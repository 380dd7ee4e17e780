/*
 * Message tagged SDR_DATA that holds a frequency in MHz and an array of integer samples. The
 * no-argument constructor leaves freqMHz at 0 and data null until the setters fill them.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Результат сбора данных в режиме SDR")
public class SdrDataMsg extends Msg {
    @UavDoc(value = "Частота", unit = "МГц")
    float freqMHz;
    @UavDoc("Отсчеты")
    int[] data;

    public SdrDataMsg() {
        super(MsgType.SDR_DATA);
    }

    public SdrDataMsg(float freqMHz, int[] data) {
        super(MsgType.SDR_DATA);
        this.freqMHz = freqMHz;
        this.data = data;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public void setFreqMHz(float freqMHz) {
        this.freqMHz = freqMHz;
    }

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }
}
