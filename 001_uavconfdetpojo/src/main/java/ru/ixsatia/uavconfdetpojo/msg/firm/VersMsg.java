/*
 * Message of type VERS holding three version strings, each fixed at construction and exposed by a
 * getter: the device version, the firmware version and the bootloader version, as the field
 * annotations name them.
 */
package ru.ixsatia.uavconfdetpojo.msg.firm;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

@UavDoc("Контроль версионности")
public class VersMsg extends Msg{
    @UavDoc("Версия устройства")
    String hwVers;

    @UavDoc("Версия прошивки")
    String fwVers;

    @UavDoc("Версия загрузчика")
    String bootVers;

    /**
     * Argument order is device, firmware, bootloader; all three are strings, so swapped arguments
     * still compile.
     */
    public VersMsg(String hwVers, String fwVers, String bootVers){
        super(MsgType.VERS);
        this.hwVers = hwVers;
        this.fwVers = fwVers;
        this.bootVers = bootVers;
    }

    public String getHwVers() {
        return hwVers;
    }

    public String getFwVers() {
        return fwVers;
    }

    public String getBootVers() {
        return bootVers;
    }
}
