/*
 * EPOCH message carrying the device time as UTC seconds since 1970-01-01 plus a time zone offset
 * in whole hours.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Время устройства")
public class EpochMsg extends Msg {
    @UavDoc(value = "Время UTC от 1970-01-01", unit = "с")
    long epoch;
    @UavDoc(value = "Часовой пояс", unit = "ч")
    int timeZone;

    /**
     * The offset is an int number of hours, so half-hour zones can't be expressed; the epoch
     * itself is not adjusted by it.
     */
    public EpochMsg(long epoch, int timeZone) {
        super(MsgType.EPOCH);
        this.epoch = epoch;
        this.timeZone = timeZone;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
