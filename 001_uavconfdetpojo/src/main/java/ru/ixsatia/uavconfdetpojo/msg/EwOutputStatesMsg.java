/*
 * EW_OUTPUT_STATES message carrying a list of EwOutputState entries, each an output id with its
 * state and optional error text.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.EwOutputState;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Состояния выходов РЭБ")
public class EwOutputStatesMsg extends Msg {
    @UavDoc("Состояния выходов РЭБ")
    @UavPlus("ru.ixsatia.uavconfdetpojo.EwOutputState")
    List<EwOutputState> states;

    /**
     * There is no default list, so states is exactly what is passed, null included, and is not
     * copied.
     */
    public EwOutputStatesMsg(List<EwOutputState> states) {
        super(MsgType.EW_OUTPUT_STATES);
        this.states = states;
    }

    public List<EwOutputState> getStates() {
        return states;
    }

    public void setStates(List<EwOutputState> states) {
        this.states = states;
    }
}
