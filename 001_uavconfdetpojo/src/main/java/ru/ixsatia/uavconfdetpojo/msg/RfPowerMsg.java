/*
 * Reports, as an RF_POWER message, whether the receive path is powered; the only constructor
 * requires this flag, so no instance exists without it.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Текущее состояние питания приемного тракта")
public class RfPowerMsg extends Msg {
    @UavDoc("Питание приемного тракта")
    boolean active;

    public RfPowerMsg(boolean active) {
        super(MsgType.RF_POWER);
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
