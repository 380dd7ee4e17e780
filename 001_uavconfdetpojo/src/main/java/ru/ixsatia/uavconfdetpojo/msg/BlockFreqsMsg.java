/*
 * BLOCK_FREQS message holding blocked and unblocked frequency ranges either as a list or as a
 * base64 binary form. getDiaps parses the binary form on demand when the list is null or empty,
 * and stores the parsed result in diaps for later calls.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Диапазоны заблокированных частот")
public class BlockFreqsMsg extends Msg {
    @UavDoc("Заблокированные/разблокированные диапазоны")
    @UavPlus("ru.ixsatia.uavconfdetpojo.FreqDiapBool")
    List<FreqDiapBool> diaps;


    @UavDoc("Бинарное представление в base64")
    String b64;

    /**
     * With this constructor b64 stays null, so getDiaps returns the list exactly as given.
     */
    public BlockFreqsMsg(List<FreqDiapBool> diaps) {
        super(MsgType.BLOCK_FREQS);
        this.diaps = diaps;
    }
    public BlockFreqsMsg(List<FreqDiapBool> diaps, String b64) {
        super(MsgType.BLOCK_FREQS);
        this.diaps = diaps;
        this.b64 = b64;
    }

    public List<FreqDiapBool> getDiaps() {
        // Если не была явно заполнена поля diaps
        // То, пытаемся разобрать из бинарного представления
        if ((this.diaps == null || this.diaps.isEmpty()) && b64 != null && !b64.isEmpty()) {
            // The parsed list replaces diaps, so later calls skip parsing; if parsing yields an
            // empty list, the condition holds again and the next call parses once more.
            this.diaps = FreqDiapBool.fromBinary(b64);
        }
        return diaps;
    }

    public void setDiaps(List<FreqDiapBool> diaps) {
        this.diaps = diaps;
    }

    public String getB64() {
        return b64;
    }

    public void setB64(String b64) {
        this.b64 = b64;
    }
}
