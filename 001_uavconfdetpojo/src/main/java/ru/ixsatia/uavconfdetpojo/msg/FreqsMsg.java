/*
 * Carries a FreqList of scan frequencies in MHz as a FREQS message; the only constructor takes the
 * list, so every instance is built with one.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.FreqList;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Список частот сканирования")
public class FreqsMsg extends Msg {
    @UavDoc(value = "Частоты", unit = "МГц")
    FreqList freqs;

    public FreqsMsg(FreqList freqs) {
        super(MsgType.FREQS);
        this.freqs = freqs;
    }

    public FreqList getFreqs() {
        return freqs;
    }

    public void setFreqs(FreqList freqs) {
        this.freqs = freqs;
    }
}
