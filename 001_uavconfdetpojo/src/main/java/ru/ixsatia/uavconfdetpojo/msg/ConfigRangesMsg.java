/*
 * CONFIG_RANGES message mapping each master frequency mode to its setting, documented as reference
 * levels per range. The map starts empty and is replaced, not copied, by the constructor and the
 * setter.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.HashMap;
import java.util.Map;

import ru.ixsatia.uavconfdetpojo.FreqModeSetting;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Настройки частотных диапазонов
 */
@UavDoc("Установка настроек частотных диапазонов")
public class ConfigRangesMsg extends Msg {
    @UavDoc("Опорные уровни по диапазонам")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode,ru.ixsatia.uavconfdetpojo.FreqModeSetting")
    Map<MasterFreqMode, FreqModeSetting> cfgRanges = new HashMap<>();

    public ConfigRangesMsg() {
        super(MsgType.CONFIG_RANGES);
    }

    /**
     * The caller's map is stored by reference, so later changes to it show through this message;
     * passing null replaces the empty default with null.
     */
    public ConfigRangesMsg(Map<MasterFreqMode, FreqModeSetting> cfgRanges) {
        this();
        this.cfgRanges = cfgRanges;
    }

    public Map<MasterFreqMode, FreqModeSetting> getCfgRanges() {
        return cfgRanges;
    }

    public void setCfgRanges(Map<MasterFreqMode, FreqModeSetting> cfgRanges) {
        this.cfgRanges = cfgRanges;
    }
}
