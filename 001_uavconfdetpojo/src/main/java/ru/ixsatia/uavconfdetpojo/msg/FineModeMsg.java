/*
 * Carries one on/off flag for fine scanning mode, tagged FINE_MODE through the Msg constructor;
 * the flag can be changed after construction.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка режима точного сканирования")
public class FineModeMsg extends Msg {
    @UavDoc("Включить точное сканирование")
    boolean on;

    public FineModeMsg(boolean on) {
        super(MsgType.FINE_MODE);
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
