/*
 * Carries attenuation values in dB per frequency range, keyed by MasterFreqMode, as a
 * FREQ_RANGE_ATTEN message; both constructors set the type through the no-argument one.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.Map;

import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка ослаблений частотных диапазонов")
public class FreqRangeAttenMsg extends Msg {
    @UavDoc(value = "Ослабление по диапазонам", unit = "дБ")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode")
    Map<MasterFreqMode, Integer> attens;

    /**
     * The map field has no initializer, so after this constructor attens stays null until
     * setAttens is called.
     */
    public FreqRangeAttenMsg() {
        super(MsgType.FREQ_RANGE_ATTEN);
    }

    public FreqRangeAttenMsg(Map<MasterFreqMode, Integer> attens) {
        this();
        this.attens = attens;
    }

    public Map<MasterFreqMode, Integer> getAttens() {
        return attens;
    }

    public void setAttens(Map<MasterFreqMode, Integer> attens) {
        this.attens = attens;
    }
}
