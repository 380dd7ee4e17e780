/*
 * Holds masked frequency ranges in one of two forms: a FreqDiapBool list, or a base64 binary
 * string. getDiaps prefers the list and falls back to decoding b64 through
 * FreqDiapBool.fromBinary, then caches the decoded list in diaps. The setters change each form on
 * its own, so the list and the string are not kept in step.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Диапазоны маскированных частот")
public class MaskFreqsMsg extends Msg {
    @UavDoc("Маскированные/демаскированные диапазоны")
    @UavPlus("ru.ixsatia.uavconfdetpojo.FreqDiapBool")
    List<FreqDiapBool> diaps;


    @UavDoc("Бинарное представление в base64")
    String b64;

    /**
     * Leaves b64 null, so getDiaps returns the given list unchanged, even when it is null or
     * empty.
     */
    public MaskFreqsMsg(List<FreqDiapBool> diaps) {
        super(MsgType.MASK_FREQS);
        this.diaps = diaps;
    }
    public MaskFreqsMsg(List<FreqDiapBool> diaps, String b64) {
        super(MsgType.MASK_FREQS);
        this.diaps = diaps;
        this.b64 = b64;
    }

    public List<FreqDiapBool> getDiaps() {
        // Если не была явно заполнена поля diaps
        // То, пытаемся разобрать из бинарного представления
        if ((this.diaps == null || this.diaps.isEmpty()) && b64 != null && !b64.isEmpty()) {
            // The decoded list replaces the field. As long as it is non-empty, later calls return
            // it without decoding, even if setB64 has changed the string since.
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
