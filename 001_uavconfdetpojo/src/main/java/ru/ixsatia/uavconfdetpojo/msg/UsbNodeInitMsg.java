/*
 * Carries one flag reporting whether USB initialisation succeeded, tagged with
 * MsgType.USB_NODE_INIT.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Инициализация usb
 *
 * UsbNodeInitMsg <br>
 */
@UavDoc(value = "Результат инициализации USB")
public class UsbNodeInitMsg extends Msg {
    @UavDoc(value = "USB инициализирован")
    boolean init;

    public UsbNodeInitMsg(boolean init) {
        super(MsgType.USB_NODE_INIT);
        this.init = init;
    }

    public boolean isInit() {
        return init;
    }
}
