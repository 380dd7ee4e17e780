/*
 * Carries the state of a control panel as a PULT_STATE message: the link to the detection unit,
 * the panel mode, whether EW is powered, and whether the panel's sound indication is on. Every
 * constructor chains to the no-argument one, so the message type is always set. Sound stays
 * enabled unless the four-argument constructor or setSnd turns it off.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.PultTTMode;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка A8 конфигурации устройства")
public class PultStateMsg extends Msg {
    @UavDoc("Состояние связи с блоком детекции")
    boolean link;
    @UavDoc("Режим пульта")
    PultTTMode mode;
    @UavDoc("Состояние РЭБ")
    boolean ewPower;
    @UavDoc("Звуковая индикация пульта")
    boolean snd = true;

    public PultStateMsg() {
        super(MsgType.PULT_STATE);
    }

    public PultStateMsg(boolean link, PultTTMode mode, boolean ewPower) {
        this();
        this.link = link;
        this.mode = mode;
        this.ewPower = ewPower;
    }

    /**
     * Builds on the three-argument form first, then overrides the sound default with the given
     * value.
     */
    public PultStateMsg(boolean link, PultTTMode mode, boolean ewPower, boolean snd) {
        this(link, mode, ewPower);
        this.snd = snd;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public PultTTMode getMode() {
        return mode;
    }

    public void setMode(PultTTMode mode) {
        this.mode = mode;
    }

    public boolean isEwPower() {
        return ewPower;
    }

    public void setEwPower(boolean ewPower) {
        this.ewPower = ewPower;
    }

    public boolean isSnd() {
        return snd;
    }

    public void setSnd(boolean snd) {
        this.snd = snd;
    }
}
