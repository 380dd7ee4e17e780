/*
 * Carries a list of detected signal types, tagged with MsgType.SIG_TYPES through the Msg
 * constructor. The list is kept by reference rather than copied, so the caller and this message
 * share one list.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Типизация сигналов
 *
 * SigTypesMsg <br>
 */

@UavDoc(value = "Список детектируемых типов сигналов")
public class SigTypesMsg extends Msg {
    @UavDoc(value = "Детектируемые типы сигналов")
    @UavPlus("ru.ixsatia.uavconfdetpojo.SigType")
    List<SigType> types = new ArrayList<>();

    public SigTypesMsg() {
        super(MsgType.SIG_TYPES);
    }

    public SigTypesMsg(List<SigType> types) {
        // Calls this() first so the SIG_TYPES tag is set, then replaces the default list with the
        // caller's list itself; passing null leaves types null.
        this();
        this.types = types;
    }

    public List<SigType> getTypes() {
        return types;
    }

    public void setTypes(List<SigType> types) {
        this.types = types;
    }
}
