/*
 * Switches one EW output, identified by ewOutId, on or off and carries its parameters as a
 * name-to-value map, typed SWITCH_EW_OUTPUT. The full constructor calls the empty one first, so
 * the type is set in one place.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.Map;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Включение/выключение выхода РЭБ")
public class SwitchEwOutputMsg extends Msg {
    @UavDoc("Id выхода РЭБ")
    int ewOutId;
    @UavDoc("Включить выход")
    boolean on;
    @UavDoc("Параметры выхода РЭБ (имя параметра - значение)")
    Map<String, Object> ewOutConf;

    public SwitchEwOutputMsg() {
        super(MsgType.SWITCH_EW_OUTPUT);
    }

    public SwitchEwOutputMsg(int ewOutId, boolean on, Map<String, Object> ewOutConf) {
        this();
        this.ewOutId = ewOutId;
        this.on = on;
        this.ewOutConf = ewOutConf;
    }

    public int getEwOutId() {
        return ewOutId;
    }

    public void setEwOutId(int ewOutId) {
        this.ewOutId = ewOutId;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public Map<String, Object> getEwOutConf() {
        return ewOutConf;
    }

    public void setEwOutConf(Map<String, Object> ewOutConf) {
        this.ewOutConf = ewOutConf;
    }
}
