/*
 * Mutable pair of two independent boolean flags, overflow and rew; the constructor sets both,
 * overriding the false initialisers, and setters change them later.
 */
package ru.ixsatia.uavconfdetpojo;

public class StateRange {

    boolean overflow = false;
    boolean rew = false;

    public StateRange(boolean overflow, boolean rew) {
        this.overflow = overflow;
        this.rew = rew;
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
