/*
 * DET_SIGNALS message that turns reporting of detected signals on or off through a single flag.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка режима детектирования сигналов")
public class DetSignalsMsg extends Msg {
    @UavDoc("Включить выдачу обнаруженных сигналов")
    boolean on;

    public DetSignalsMsg(boolean on) {
        super(MsgType.DET_SIGNALS);
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
