/*
 * Message of type CONFIG_FREQ_CALIB carrying one calibration per MasterFreqMode key. Its UavDoc
 * annotations let the generator document the class and its map field, which toJsonType reports as
 * "object".
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.Map;

import ru.ixsatia.uavconfdetpojo.FreqCalib;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Установка частотной калибровки
 */
@UavDoc( "Установка частотной калибровка приемника" )
public class ConfigFreqCalibMsg extends Msg {
    /**
     * Частотная калибровка для каждого частотного диапазона
     */
    @UavDoc( "Частотная калибровка по диапазонам" )
    @UavPlus( "ru.ixsatia.uavconfdetpojo.MasterFreqMode,ru.ixsatia.uavconfdetpojo.FreqCalib" )
    Map<MasterFreqMode, FreqCalib> freqModesCalib;

    public ConfigFreqCalibMsg(Map<MasterFreqMode, FreqCalib> freqModesCalib) {
        super( MsgType.CONFIG_FREQ_CALIB );
        // The map is stored by reference, unlike ConfigEwMsg's list, so the caller and the message
        // share it and later changes on either side are visible to both.
        this.freqModesCalib = freqModesCalib;
    }

    public Map<MasterFreqMode, FreqCalib> getFreqModesCalib() {
        return freqModesCalib;
    }

    public void setFreqModesCalib(Map<MasterFreqMode, FreqCalib> freqModesCalib) {
        this.freqModesCalib = freqModesCalib;
    }
}
