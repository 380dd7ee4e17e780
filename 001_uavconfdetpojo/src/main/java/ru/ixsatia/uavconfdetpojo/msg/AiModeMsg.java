/*
 * AI_MODE message that switches AI data collection on or off, with a frequency window in MHz given
 * by freqMin and freqMax.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Включение/выключение сбора данных для ИИ")
public class AiModeMsg extends Msg {
    @UavDoc("Включить сбор данных")
    boolean on;
    @UavDoc(value = "Минимальная частота", unit = "МГц")
    float freqMin;
    @UavDoc(value = "Максимальная частота", unit = "МГц")
    float freqMax;

    public AiModeMsg(boolean on, float freqMin, float freqMax) {
        super(MsgType.AI_MODE);
        this.on = on;
        this.freqMin = freqMin;
        this.freqMax = freqMax;
    }

    /**
     * сообщение выключения сбора данных
     */
    public static AiModeMsg offMsg() {
        // Builds on=false with both bounds at 0 MHz, so callers stopping collection need not pick
        // a window.
        return new AiModeMsg(false, 0, 0);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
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
