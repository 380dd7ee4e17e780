/*
 * Carries one test frequency in MHz, tagged with MsgType.TEST_FREQ; the value is stored as given,
 * with no range check.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Тест тракта на заданной частоте
 *
 * TestFreqMsg <br>
 */
@UavDoc(value = "Тест тракта на заданной частоте")
public class TestFreqMsg extends Msg {

    @UavDoc(value = "Частота тестирования", unit = "МГц")
    float freqMHz;

    public TestFreqMsg(float freqMHz) {
        super(MsgType.TEST_FREQ);
        this.freqMHz = freqMHz;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public void setFreqMHz(float freqMHz) {
        this.freqMHz = freqMHz;
    }
}
