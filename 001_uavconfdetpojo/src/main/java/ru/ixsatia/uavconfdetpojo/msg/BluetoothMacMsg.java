/*
 * BLUETOOTH_MAC message carrying the Bluetooth module's MAC address as a plain string, stored
 * without any format check.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("MAC-адрес модуля Bluetooth")
public class BluetoothMacMsg extends Msg {
    @UavDoc("MAC адрес модуля Bluetooth")
    String btMac;

    public BluetoothMacMsg(String btMac) {
        super(MsgType.BLUETOOTH_MAC);
        this.btMac = btMac;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }
}
