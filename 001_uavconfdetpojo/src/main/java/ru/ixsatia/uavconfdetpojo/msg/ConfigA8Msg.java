/*
 * CONFIG_A8 message holding the IF filter mode and the IF band bounds in MHz, defaulting to
 * BAND_LOW and a 100 to 500 MHz band.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.IFFilterMode;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка A8 конфигурации устройства")
public class ConfigA8Msg extends Msg {
    @UavDoc("Режим ПЧ-фильтра")
    IFFilterMode filterMode = IFFilterMode.BAND_LOW;
    @UavDoc(value = "Нижняя граница полосы ПЧ", unit = "МГц")
    int ifMinMHz = 100;
    @UavDoc(value = "Верхняя граница полосы ПЧ", unit = "МГц")
    int ifMaxMHz = 500;

    public ConfigA8Msg() {
        super(MsgType.CONFIG_A8);
    }

    /**
     * Delegates to this() for the message type, then replaces all three defaults; nothing checks
     * that ifMinMHz is below ifMaxMHz.
     */
    public ConfigA8Msg(IFFilterMode filterMode, int ifMinMHz, int ifMaxMHz) {
        this();
        this.filterMode = filterMode;
        this.ifMinMHz = ifMinMHz;
        this.ifMaxMHz = ifMaxMHz;
    }

    public IFFilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(IFFilterMode filterMode) {
        this.filterMode = filterMode;
    }

    public int getIfMinMHz() {
        return ifMinMHz;
    }

    public void setIfMinMHz(int ifMinMHz) {
        this.ifMinMHz = ifMinMHz;
    }

    public int getIfMaxMHz() {
        return ifMaxMHz;
    }

    public void setIfMaxMHz(int ifMaxMHz) {
        this.ifMaxMHz = ifMaxMHz;
    }
}
