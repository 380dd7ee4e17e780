/*
 * Carries the device state, tagged with MsgType.STATE: battery level and voltage, a bootloader
 * flag, a map of frequency ranges, temperature and three optional flags. Its constructors form a
 * chain in which each longer form delegates to a shorter one, so the tag is set once and missing
 * values keep their defaults. Boxed Float fields stay null when not supplied, and the flags stay
 * false.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.HashMap;
import java.util.Map;

import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.StateRange;
import ru.ixsatia.uavconfdetpojo.cplus.UavOptional;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Состояние устройства
 *
 * StateMsg <br>
 */
@UavDoc(value = "Состояние устройства")
public class StateMsg extends Msg {

    @UavDoc(value = "Заряд аккумулятора", unit = "%")
    int battLvl;

    /**
     * Boxed Float, so it stays null when built through the two-argument constructor and can be
     * sent as absent.
     */
    @UavDoc(value = "Напряжение аккумулятора", unit = "В")
    Float battVoltage;

    @UavDoc(value = "Признак загрузчика")
    @UavOptional
    boolean bootload;

    @UavDoc(value = "Состояние частотных диапазонов")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode,ru.ixsatia.uavconfdetpojo.StateRange")
    Map<MasterFreqMode, StateRange> stateRanges = new HashMap<>();

    @UavDoc(value = "Температура", unit = "°C")
    Float temperature;

    @UavDoc(value = "Наличие маски")
    @UavOptional
    boolean mask;

    @UavDoc(value = "Наличие перегруза приемника")
    @UavOptional
    boolean overflow;

    @UavDoc(value = "Наличие РЭБ")
    @UavOptional
    boolean rew;

    /**
     * Leaves battVoltage and temperature null, stateRanges empty, and mask, overflow and rew
     * false.
     */
    public StateMsg(int battLvl, boolean bootload) {
        super(MsgType.STATE);
        this.battLvl = battLvl;
        this.bootload = bootload;
    }

    public StateMsg(int battLvl, Float battVoltage, boolean bootload, Map<MasterFreqMode, StateRange> stateRanges) {
        super(MsgType.STATE);
        this.battLvl = battLvl;
        this.battVoltage = battVoltage;
        this.bootload = bootload;
        // Copies the caller's map, so later changes to it do not reach this message; a null map
        // throws NullPointerException from the HashMap copy constructor.
        this.stateRanges = new HashMap<>(stateRanges);
    }

    public StateMsg(int battLvl, Float battVoltage, boolean bootload, Map<MasterFreqMode, StateRange> stateRanges, float temperature) {
        this(battLvl, battVoltage, bootload, stateRanges);
        // The primitive float is autoboxed into a Float here, so this path never leaves
        // temperature null.
        setTemperature(temperature);
    }

    public StateMsg(int battLvl, Float battVoltage, boolean bootload, Map<MasterFreqMode, StateRange> stateRanges, float temperature, boolean mask, boolean overflow, boolean rew) {
        // Reuses the five-argument chain, so the map is copied and the temperature is boxed before
        // the three flags are set.
        this(battLvl, battVoltage, bootload, stateRanges, temperature);
        this.mask = mask;
        this.overflow = overflow;
        this.rew = rew;
    }

    public int getBattLvl() {
        return battLvl;
    }

    public boolean isBootload() {
        return bootload;
    }

    public Float getBattVoltage() {
        return battVoltage;
    }

    public void setBattVoltage(Float battVoltage) {
        this.battVoltage = battVoltage;
    }

    /**
     * Returns the stored map itself, so changes made by the caller change this message.
     */
    public Map<MasterFreqMode, StateRange> getStateRanges() {
        return stateRanges;
    }

    public void setStateRanges(Map<MasterFreqMode, StateRange> stateRanges) {
        // Stores the given map without copying it, unlike the constructor, so the caller and this
        // message share it.
        this.stateRanges = stateRanges;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public boolean isMask() {
        return mask;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public boolean isOverflow() {
        return overflow;
    }

    public void setOverflow(boolean overflow) {
        this.overflow = overflow;
    }

    public boolean isRew() {
        return rew;
    }

    public void setRew(boolean rew) {
        this.rew = rew;
    }
}
