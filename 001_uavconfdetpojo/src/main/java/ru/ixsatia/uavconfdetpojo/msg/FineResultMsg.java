/*
 * Wraps a list of FreqScanResult entries as a FINE_RESULT message; the no-argument constructor
 * sets the type and an empty list, and the other calls it before replacing the list.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Результат точного сканирования")
public class FineResultMsg extends Msg {
    @UavDoc("Состояние сигналов по точным частотам")
    @UavPlus("ru.ixsatia.uavconfdetpojo.FreqScanResult")
    List<FreqScanResult> freqs = new ArrayList<>();

    public FineResultMsg() {
        super(MsgType.FINE_RESULT);
    }

    public FineResultMsg(List<FreqScanResult> freqs) {
        this();
        // The passed list is stored by reference, so a null argument leaves freqs null rather than
        // empty.
        this.freqs = freqs;
    }

    public List<FreqScanResult> getFreqs() {
        return freqs;
    }

    public void setFreqs(List<FreqScanResult> freqs) {
        this.freqs = freqs;
    }
}
