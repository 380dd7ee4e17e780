/*
 * Message tagged SECTOR_RESULT that wraps a list of SectorScanResult entries; the list is kept by
 * reference, and the no-argument constructor leaves it null.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.SectorScanResult;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Результат направленного сканирования")
public class SectorResultMsg extends Msg {
    /**
     * The UavPlus string repeats the element class of this generic list.
     */
    @UavDoc("Направленные сигналы")
    @UavPlus("ru.ixsatia.uavconfdetpojo.SectorScanResult")
    List<SectorScanResult> sects;

    public SectorResultMsg() {
        super(MsgType.SECTOR_RESULT);
    }

    public SectorResultMsg(List<SectorScanResult> sects) {
        // Chaining to this() keeps the SECTOR_RESULT tag in one place.
        this();
        this.sects = sects;
    }

    public List<SectorScanResult> getSects() {
        return sects;
    }

    public void setSects(List<SectorScanResult> sects) {
        this.sects = sects;
    }
}
