/*
 * BT_SLEEP message setting the Bluetooth sleep cycle as two durations in seconds: how long to
 * sleep and how long to stay awake.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Настройка спящего режима Bluetooth")
public class BtSleepMsg extends Msg {
    @UavDoc(value = "Время сна", unit = "с")
    int sleepTime;
    @UavDoc(value = "Время бодрствования", unit = "с")
    int wakeTime;

    /**
     * Neither value is range-checked; zero or negative seconds pass through unchanged.
     */
    public BtSleepMsg(int sleepTime, int wakeTime) {
        super(MsgType.BT_SLEEP);
        this.sleepTime = sleepTime;
        this.wakeTime = wakeTime;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(int wakeTime) {
        this.wakeTime = wakeTime;
    }
}
