/*
 * Carries a Bluetooth connection flag and a MAC address string, tagged with MsgType.STATE_A7
 * through the Msg constructor; both values are plain fields with getters and setters.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Расширенное состояние устройства
 *
 * StateA7Msg <br>
 */
@UavDoc(value = "Расширенное состояние устройства")
public class StateA7Msg extends Msg {

    @UavDoc(value = "Состояние модуля Bluetooth")
    boolean btConnect;

    @UavDoc(value = "MAC адрес модуля Bluetooth")
    String btMac;

    public StateA7Msg() {
        super(MsgType.STATE_A7);
    }

    public StateA7Msg(boolean btConnect, String btMac) {
        // Delegating to this() gives the two-argument form the same STATE_A7 tag before the fields
        // are filled.
        this();
        this.btConnect = btConnect;
        this.btMac = btMac;
    }

    public boolean isBtConnect() {
        return btConnect;
    }

    public void setBtConnect(boolean btConnect) {
        this.btConnect = btConnect;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }
}
