/*
 * Parameterless request for the Bluetooth MAC address, typed GET_BLUETOOTH_MAC.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос MAC-адреса Bluetooth")
public class GetBluetoothMacMsg extends Msg {
	public GetBluetoothMacMsg() {
		super(MsgType.GET_BLUETOOTH_MAC);
	}
}
