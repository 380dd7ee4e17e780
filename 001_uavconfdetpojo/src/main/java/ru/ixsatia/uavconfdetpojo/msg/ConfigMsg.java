/*
 * CONFIG message carrying the main device configuration: indication switches and levels, detection
 * mode and flags, attenuation, scan ranges, and optional protocol and identity fields. getDefault
 * builds factory settings from a Proto by taking the first mode of each master mode, and isSupport
 * asks the Proto derived from this configuration whether a message type applies. The ranges list
 * is copied on construction and in setRanges, so the caller's list is not shared, while getRanges
 * hands out the internal list itself.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.DetMode;
import ru.ixsatia.uavconfdetpojo.FreqMode;
import ru.ixsatia.uavconfdetpojo.cplus.UavOptional;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Конфигурация устройства
 *
 * ConfigMsg <br>
 */
@UavDoc(value = "Конфигурация устройства")
public class ConfigMsg extends Msg {

    @UavDoc(value = "Световая индикация")
    boolean indLed;

    @UavDoc(value = "Звуковая индикация")
    boolean indSnd;

    @UavDoc(value = "Вибро индикация")
    boolean indVibro;

    @UavDoc(value = "Яркость световой индикации", unit = "%")
    int indLedLvl;

    @UavDoc(value = "Громкость звуковой индикации", unit = "%")
    int indSndLvl;

    @UavDoc(value = "Режим обнаружения")
    DetMode mode;

    @UavDoc(value = "Обнаружение WiFi")
    boolean wifiDet;

    @UavDoc(value = "Обнаружение БПЛА")
    boolean uavDet;

    @UavDoc(value = "Ослабление", unit = "дБ")
    int atten;

    @UavDoc(value = "Частотные диапазоны сканирования")
    @UavPlus("ru.ixsatia.uavconfdetpojo.FreqMode")
    List<FreqMode> ranges = new ArrayList<>();

    @UavDoc(value = "Протокол устройства")
    @UavOptional
    Proto proto;

    @UavDoc(value = "MD5 серийного номера")
    @UavOptional
    String md5Serial = "";

    @UavDoc(value = "Версия аппаратной части")
    @UavOptional
    String hwVers = "";

    @UavDoc(value = "Версия загрузчика")
    @UavOptional
    String bootVers = "";

    @UavDoc(value = "Версия прошивки")
    @UavOptional
    String fwVers = "";

    public ConfigMsg() {
        super(MsgType.CONFIG);
    }

    public ConfigMsg(boolean indLed, boolean indSnd, boolean indVibro, int indLedLvl, int indSndLvl, DetMode mode,
            boolean wifiDet, boolean uavDet, int atten, List<FreqMode> ranges) {
        this();
        this.indLed = indLed;
        this.indSnd = indSnd;
        this.indVibro = indVibro;
        this.indLedLvl = indLedLvl;
        this.indSndLvl = indSndLvl;
        this.mode = mode;
        this.wifiDet = wifiDet;
        this.uavDet = uavDet;
        this.atten = atten;
        // Copying into a new ArrayList makes the fixed-size Arrays.asList view from the varargs
        // constructor growable and independent; a null list throws NullPointerException here.
        this.ranges = new ArrayList<>(ranges);
    }

    public ConfigMsg(boolean indLed, boolean indSnd, boolean indVibro, int indLedLvl, int indSndLvl, DetMode mode,
            boolean wifiDet, boolean uavDet, int atten, FreqMode... ranges) {
        // The varargs form wraps the ranges with Arrays.asList and reuses the list constructor,
        // which copies them.
        this(indLed, indSnd, indVibro, indLedLvl, indSndLvl, mode, wifiDet, uavDet, atten, Arrays.asList(ranges));
    }

    /**
     * конфигурация по умолчанию для протокола: стандартный поддиапазон каждого диапазона
     */
    public static ConfigMsg getDefault(Proto proto) {
        // LED on at level 75, sound level 100, sound and vibro on only when the protocol reports
        // support, BASE detection, WiFi and UAV detection on, attenuation 0. Each master mode
        // contributes its getModes()[0], so a Proto with three master modes yields three ranges;
        // an empty modes array would throw ArrayIndexOutOfBoundsException.
        ConfigMsg cfg = new ConfigMsg(true, proto.isSoundAndVibro(), proto.isSoundAndVibro(), 75, 100, DetMode.BASE,
                true, true, 0,
                Arrays.stream(proto.getMasterModes()).map(mm -> mm.getModes()[0]).toList());
        // proto is set afterwards because no constructor takes it.
        cfg.setProto(proto);
        return cfg;
    }

    /**
     * поддерживает ли устройство с этой конфигурацией тип сообщения
     */
    public boolean isSupport(MsgType t) {
        // The Proto is resolved from this configuration through Proto.byConfig rather than read
        // from the proto field.
        return Proto.byConfig(this).supported(t);
    }

    public boolean isIndLed() {
        return indLed;
    }

    public void setIndLed(boolean indLed) {
        this.indLed = indLed;
    }

    public boolean isIndSnd() {
        return indSnd;
    }

    public void setIndSnd(boolean indSnd) {
        this.indSnd = indSnd;
    }

    public boolean isIndVibro() {
        return indVibro;
    }

    public void setIndVibro(boolean indVibro) {
        this.indVibro = indVibro;
    }

    public int getIndLedLvl() {
        return indLedLvl;
    }

    public void setIndLedLvl(int indLedLvl) {
        this.indLedLvl = indLedLvl;
    }

    public int getIndSndLvl() {
        return indSndLvl;
    }

    public void setIndSndLvl(int indSndLvl) {
        this.indSndLvl = indSndLvl;
    }

    public DetMode getMode() {
        return mode;
    }

    public void setMode(DetMode mode) {
        this.mode = mode;
    }

    public boolean isWifiDet() {
        return wifiDet;
    }

    public void setWifiDet(boolean wifiDet) {
        this.wifiDet = wifiDet;
    }

    public boolean isUavDet() {
        return uavDet;
    }

    public void setUavDet(boolean uavDet) {
        this.uavDet = uavDet;
    }

    public int getAtten() {
        return atten;
    }

    public void setAtten(int atten) {
        this.atten = atten;
    }

    /**
     * Returns the internal list, so changes made through it alter this message.
     */
    public List<FreqMode> getRanges() {
        return ranges;
    }

    /**
     * Copies the given list, so the caller keeps its own; passing null throws
     * NullPointerException.
     */
    public void setRanges(List<FreqMode> ranges) {
        this.ranges = new ArrayList<>(ranges);
    }

    public Proto getProto() {
        return proto;
    }

    public void setProto(Proto proto) {
        this.proto = proto;
    }

    public String getMd5Serial() {
        return md5Serial;
    }

    public void setMd5Serial(String md5Serial) {
        this.md5Serial = md5Serial;
    }

    public String getHwVers() {
        return hwVers;
    }

    public void setHwVers(String hwVers) {
        this.hwVers = hwVers;
    }

    public String getBootVers() {
        return bootVers;
    }

    public void setBootVers(String bootVers) {
        this.bootVers = bootVers;
    }

    public String getFwVers() {
        return fwVers;
    }

    public void setFwVers(String fwVers) {
        this.fwVers = fwVers;
    }
}
