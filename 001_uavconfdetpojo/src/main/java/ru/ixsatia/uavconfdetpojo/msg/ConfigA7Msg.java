/*
 * CONFIG_A7 message holding display, headphone and voice alert settings. The field initializers
 * hold the factory values, which the no-arg constructor keeps as they are. The full constructor
 * first runs the no-arg one to set the message type, then overwrites every field.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.HeadMode;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка A7 конфигурации устройства")
public class ConfigA7Msg extends Msg {
    @UavDoc("Включение дисплея")
    boolean dispEn = true;
    @UavDoc(value = "Яркость дисплея", unit = "%")
    int dispLvl = 60;
    @UavDoc(value = "Таймаут подсветки дисплея", unit = "с")
    int dispTimeout = 20;
    @UavDoc(value = "Громкость в наушниках", unit = "%")
    int indHeadLvl = 75;
    @UavDoc("Режим выхода на наушники")
    HeadMode indHeadMode = HeadMode.SOUND;
    @UavDoc("Голосовое оповещение")
    boolean voiceEn = true;
    @UavDoc(value = "Громкость голосового оповещения", unit = "дБ")
    int voiceLvl = -8;
    @UavDoc(value = "Порог голосового оповещения", unit = "дБм")
    int voiceDbLvl = -97;

    public ConfigA7Msg() {
        super(MsgType.CONFIG_A7);
    }

    /**
     * No value is clamped or checked; for example dispLvl 150 or a null indHeadMode is stored as
     * is.
     */
    public ConfigA7Msg(boolean dispEn, int dispLvl, int dispTimeout, int indHeadLvl, HeadMode indHeadMode,
            boolean voiceEn, int voiceLvl, int voiceDbLvl) {
        // this() must come first so super(MsgType.CONFIG_A7) runs and the field initializers are
        // applied before these assignments replace them.
        this();
        this.dispEn = dispEn;
        this.dispLvl = dispLvl;
        this.dispTimeout = dispTimeout;
        this.indHeadLvl = indHeadLvl;
        this.indHeadMode = indHeadMode;
        this.voiceEn = voiceEn;
        this.voiceLvl = voiceLvl;
        this.voiceDbLvl = voiceDbLvl;
    }

    public boolean isDispEn() {
        return dispEn;
    }

    public void setDispEn(boolean dispEn) {
        this.dispEn = dispEn;
    }

    public int getDispLvl() {
        return dispLvl;
    }

    public void setDispLvl(int dispLvl) {
        this.dispLvl = dispLvl;
    }

    public int getDispTimeout() {
        return dispTimeout;
    }

    public void setDispTimeout(int dispTimeout) {
        this.dispTimeout = dispTimeout;
    }

    public int getIndHeadLvl() {
        return indHeadLvl;
    }

    public void setIndHeadLvl(int indHeadLvl) {
        this.indHeadLvl = indHeadLvl;
    }

    public HeadMode getIndHeadMode() {
        return indHeadMode;
    }

    public void setIndHeadMode(HeadMode indHeadMode) {
        this.indHeadMode = indHeadMode;
    }

    public boolean isVoiceEn() {
        return voiceEn;
    }

    public void setVoiceEn(boolean voiceEn) {
        this.voiceEn = voiceEn;
    }

    public int getVoiceLvl() {
        return voiceLvl;
    }

    public void setVoiceLvl(int voiceLvl) {
        this.voiceLvl = voiceLvl;
    }

    public int getVoiceDbLvl() {
        return voiceDbLvl;
    }

    public void setVoiceDbLvl(int voiceDbLvl) {
        this.voiceDbLvl = voiceDbLvl;
    }
}
