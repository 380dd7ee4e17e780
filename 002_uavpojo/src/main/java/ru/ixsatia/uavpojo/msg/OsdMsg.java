package ru.ixsatia.uavpojo.msg;

import ru.ixsatia.uavpojo.data.OsdRecord;

/**
 * OsdMsg
 * <p>
 * Класс описывает сообщений с экранными данные
 * (OSD - on screen display)
 */
public class OsdMsg extends Msg<OsdRecord>{

    OsdRecord data;

    /**
     * getData returns null until setData is called; the type is OSD either way.
     */
    public OsdMsg() {
        super(MsgType.OSD);
    }

    public OsdMsg(OsdRecord data) {
        super(MsgType.OSD);
        this.data = data;
    }

    @Override
    public OsdRecord getData() {
        return data;
    }

    public void setData(OsdRecord data) {
        this.data = data;
    }
}
