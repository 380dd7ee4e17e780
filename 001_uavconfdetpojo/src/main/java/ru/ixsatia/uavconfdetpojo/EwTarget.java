package ru.ixsatia.uavconfdetpojo;

import java.util.Map;

/**
 * Plain holder for one EW target. Every value is stored as passed and nothing is range-checked.
 * ewOutConf is kept by reference, so later changes to the caller's map show through getEwOutConf.
 */
public class EwTarget {

    float freqMin;// Минимальная частота для следования антенны.
    float freqMax;// Максимальная частота для следования антенны. Если 0, то следование происходит на частоте FreqMin.
    SigType sigType;// Тип сигнала для следования
    int timeSecOfDetect;//Отсчеты, при достижении которых происходит включение РЭБ
    int lvlOver;//Уровень сигнала, выше которого происходит регистрация
    int prior;//приоритет. Более высокий приоритет означает включение РЭБ вместо менее приоритетной цели
    EwActivate actType;//Режим включения РЭБ: постоянно, только для ДПРМ, по контрольным полям
    /**
     * Boxed, unlike the other fields, so it can be null as well as 0. Code reading it must tell
     * the two apart.
     */
    Integer timeout;//Таймаут - время, на которое включается РЭБ после обнаружения цели. Если 0, то до отключения по типу.
    int ewOutId;//Тип выхода РЭБ для подключения: 0 - "всенаправленная РЭБ"; 1-8 - "канал УВЧ#" (например, ew_outM2V17);
    // 9 - "положение сектора"; -1 - невозможно (параметр не используется; например, ew_out M2V17)
    Map<String, Object> ewOutConf;//"json", определяющий пин и тип выхода для включения РЭБ
    // <"key", value> Например: <"pwm", 51632> для синего канала ЕТ, <"uav-out", 3> для любого устройства на связи.

    public EwTarget(float freqMin, float freqMax, SigType sigType, int timeSecOfDetect, int lvlOver, int prior, EwActivate actType, Integer timeout, int ewOutId, Map<String, Object> ewOutConf) {
        this.freqMin = freqMin;
        this.freqMax = freqMax;
        this.sigType = sigType;
        this.timeSecOfDetect = timeSecOfDetect;
        this.lvlOver = lvlOver;
        this.prior = prior;
        this.actType = actType;
        this.timeout = timeout;
        this.ewOutId = ewOutId;
        this.ewOutConf = ewOutConf;
    }

    public float getFreqMin() {
        return freqMin;
    }

    public void setFreqMin(float freqMin) {
        this.freqMin = freqMin;
    }

    public float getFreqMax() {
        return freqMax;
    }

    public void setFreqMax(float freqMax) {
        this.freqMax = freqMax;
    }

    public SigType getSigType() {
        return sigType;
    }

    public void setSigType(SigType sigType) {
        this.sigType = sigType;
    }

    public int getTimeSecOfDetect() {
        return timeSecOfDetect;
    }

    public void setTimeSecOfDetect(int timeOfDetect) {
        this.timeSecOfDetect = timeOfDetect;
    }

    public int getLvlOver() {
        return lvlOver;
    }

    public void setLvlOver(int lvlOver) {
        this.lvlOver = lvlOver;
    }

    public int getPrior() {
        return prior;
    }

    public void setPrior(int prior) {
        this.prior = prior;
    }

    public EwActivate getActType() {
        return actType;
    }

    public void setActType(EwActivate actType) {
        this.actType = actType;
    }

    public Integer getTimeout() {
        return timeout;
    }

    /**
     * Null is accepted here and returned as is by getTimeout.
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public int getEwOutId() {
        return ewOutId;
    }

    public void setEwOutId(int ewOutId) {
        this.ewOutId = ewOutId;
    }

    public Map<String, Object> getEwOutConf() {
        return ewOutConf;
    }

    public void setEwOutConf(Map<String, Object> ewOutConf) {
        this.ewOutConf = ewOutConf;
    }
    
}
