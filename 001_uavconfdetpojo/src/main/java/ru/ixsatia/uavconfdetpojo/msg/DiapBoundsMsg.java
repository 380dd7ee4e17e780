/*
 * DIAP_BOUNDS message carrying a list of range boundary frequencies in MHz, kept by reference
 * exactly as given.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Границы диапазонов")
public class DiapBoundsMsg extends Msg {
    @UavDoc(value = "Список частот границ диапазонов", unit = "МГц")
    List<Float> bounds;

    public DiapBoundsMsg(List<Float> bounds) {
        super(MsgType.DIAP_BOUNDS);
        this.bounds = bounds;
    }

    public List<Float> getBounds() {
        return bounds;
    }

    public void setBounds(List<Float> bounds) {
        this.bounds = bounds;
    }
}
