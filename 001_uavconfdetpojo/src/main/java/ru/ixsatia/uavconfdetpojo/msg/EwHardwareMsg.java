/*
 * EW_HARDWARE message listing the EW outputs present on the device.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.EwOutput;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Состав оборудования РЭБ")
public class EwHardwareMsg extends Msg {
    @UavDoc("Список выходов РЭБ")
    @UavPlus("ru.ixsatia.uavconfdetpojo.EwOutput")
    List<EwOutput> outs = new ArrayList<>();

    /**
     * The field's empty-list initializer is replaced by the argument, so passing null leaves outs
     * null.
     */
    public EwHardwareMsg(List<EwOutput> outs) {
        super(MsgType.EW_HARDWARE);
        this.outs = outs;
    }

    public List<EwOutput> getOuts() {
        return outs;
    }

    public void setOuts(List<EwOutput> outs) {
        this.outs = outs;
    }
}
