/*
 * Holds one integer reference level, with a getter and a setter and no check on its range.
 */
package ru.ixsatia.uavconfdetpojo;

/**
 * Общие настройки подавления
 */
public class FreqModeSetting {

    int refLvl;

    public FreqModeSetting(int refLvl) {
        this.refLvl = refLvl;
    }

    public int getRefLvl() {
        return refLvl;
    }

    public void setRefLvl(int refLvl) {
        this.refLvl = refLvl;
    }

}
