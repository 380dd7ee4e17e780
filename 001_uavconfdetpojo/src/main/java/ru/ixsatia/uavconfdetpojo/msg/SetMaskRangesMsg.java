/*
 * Message tagged SET_MASK_RANGES that carries a list of MasterFreqMode entries; the list given to
 * the constructor or the setter is kept by reference and is not copied.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка маскирования по частотным диапазонам")
public class SetMaskRangesMsg extends Msg {
    /**
     * The UavPlus string repeats the element class of this generic list.
     */
    @UavDoc("Список маскируемых диапазонов")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode")
    List<MasterFreqMode> maskedModes;

    public SetMaskRangesMsg(List<MasterFreqMode> maskedModes) {
        super(MsgType.SET_MASK_RANGES);
        this.maskedModes = maskedModes;
    }

    public List<MasterFreqMode> getMaskedModes() {
        return maskedModes;
    }

    public void setMaskedModes(List<MasterFreqMode> maskedModes) {
        this.maskedModes = maskedModes;
    }
}
