/*
 * DET_SIG_RESULT message reporting a detection snapshot: per-frequency scan results, the master
 * frequency modes where signals were found, the modes currently masked, and a timestamp. All three
 * lists are stored by reference as passed and the getters return them unchanged, so the sender and
 * any reader share the same list objects.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Обнаруженные сигналы")
public class DetSignalsResultMsg extends Msg {
    @UavDoc("Состояние обнаруженных сигналов по частотам")
    @UavPlus("ru.ixsatia.uavconfdetpojo.FreqScanResult")
    List<FreqScanResult> freqs;

    @UavDoc("Диапазоны с обнаруженными сигналами")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode")
    List<MasterFreqMode> detModes;

    @UavDoc("Состояние маскирования по диапазонам")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode")
    List<MasterFreqMode> maskedModes;

    @UavDoc("Временная метка")
    long epoch;

    /**
     * Nothing checks the arguments, so a null list is stored and later returned as null.
     */
    public DetSignalsResultMsg(List<FreqScanResult> freqs, List<MasterFreqMode> detModes,
            List<MasterFreqMode> maskedModes, long epoch) {
        super(MsgType.DET_SIG_RESULT);
        this.freqs = freqs;
        this.detModes = detModes;
        this.maskedModes = maskedModes;
        this.epoch = epoch;
    }

    public List<FreqScanResult> getFreqs() {
        return freqs;
    }

    public void setFreqs(List<FreqScanResult> freqs) {
        this.freqs = freqs;
    }

    public List<MasterFreqMode> getDetModes() {
        return detModes;
    }

    public void setDetModes(List<MasterFreqMode> detModes) {
        this.detModes = detModes;
    }

    public List<MasterFreqMode> getMaskedModes() {
        return maskedModes;
    }

    public void setMaskedModes(List<MasterFreqMode> maskedModes) {
        this.maskedModes = maskedModes;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }
}
