/*
 * FB_STATE message reporting the feedback state: mode, signal type, frequency in MHz, whether EW
 * is powered, a detection count and the signal level in dBm. It is a plain mutable holder; each
 * field has a getter and setter, and the constructor stores all six values as passed.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.FbMode;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Состояние обратной связи")
public class FbStateMsg extends Msg {
    @UavDoc("Режим обратной связи")
    FbMode mode;
    @UavDoc("Тип сигнала")
    SigType sigType;
    @UavDoc(value = "Частота", unit = "МГц")
    float freqMHz;
    @UavDoc("Состояние РЭБ")
    boolean ewPower;
    @UavDoc("Кол-во обнаружений")
    int count;
    /**
     * Level in dBm as a float, so signals weaker than one milliwatt appear as negative values.
     */
    @UavDoc(value = "Уровень сигнала", unit = "дБм")
    float rssi;

    /**
     * Argument order matters: freqMHz and rssi are both floats, so swapping them compiles without
     * error.
     */
    public FbStateMsg(FbMode mode, SigType sigType, float freqMHz, boolean ewPower, int count, float rssi) {
        super(MsgType.FB_STATE);
        this.mode = mode;
        this.sigType = sigType;
        this.freqMHz = freqMHz;
        this.ewPower = ewPower;
        this.count = count;
        this.rssi = rssi;
    }

    public FbMode getMode() {
        return mode;
    }

    public void setMode(FbMode mode) {
        this.mode = mode;
    }

    public SigType getSigType() {
        return sigType;
    }

    public void setSigType(SigType sigType) {
        this.sigType = sigType;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public void setFreqMHz(float freqMHz) {
        this.freqMHz = freqMHz;
    }

    public boolean isEwPower() {
        return ewPower;
    }

    public void setEwPower(boolean ewPower) {
        this.ewPower = ewPower;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }
}
