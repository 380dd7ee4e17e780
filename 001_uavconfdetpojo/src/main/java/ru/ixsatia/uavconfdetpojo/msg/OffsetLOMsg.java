/*
 * Message of type OFFSET_LO, the reply that GET_OFFSET_LO requests, carrying one mutable float:
 * the current heterodyne offset in MHz.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Смещения гетеродина")
public class OffsetLOMsg extends Msg {
    
    @UavDoc("Значение текущего смещения гетеродина")
    float freqMHz;

    public OffsetLOMsg(float freqMHz) {
        super(MsgType.OFFSET_LO);
        this.freqMHz = freqMHz;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public void setFreqMHz(float freqMHz) {
        this.freqMHz = freqMHz;
    }

}
