/*
 * CONFIG_TT message setting the remote control's mode and whether its sound indication is on; both
 * values are stored as passed.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.PultTTMode;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка конфигурации пульта")
public class ConfigTTMsg extends Msg {
    @UavDoc("Режим пульта")
    PultTTMode mode;
    @UavDoc("Звуковая индикация пульта")
    boolean snd;

    public ConfigTTMsg(PultTTMode mode, boolean snd) {
        super(MsgType.CONFIG_TT);
        this.mode = mode;
        this.snd = snd;
    }

    public PultTTMode getMode() {
        return mode;
    }

    public void setMode(PultTTMode mode) {
        this.mode = mode;
    }

    public boolean isSnd() {
        return snd;
    }

    public void setSnd(boolean snd) {
        this.snd = snd;
    }
}
