/*
 * Carries two measurement counts, samples per measurement and number of averages, tagged with
 * MsgType.STATIC_MEAS_CFG. The values are stored exactly as given.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Конфигурация статических измерений
 *
 * StaticMeasCfgMsg <br>
 */
@UavDoc(value = "Установка количественных параметров измерений")
public class StaticMeasCfgMsg extends Msg{

    @UavDoc(value = "Кол-во сэмплов в измерении")
    int countSamp;

    @UavDoc(value = "Кол-во усреднений")
    int countAvg;

    /**
     * Neither count is checked, so zero or negative values are stored as they are.
     */
    public StaticMeasCfgMsg(int countSamp, int countAvg) {
        super(MsgType.STATIC_MEAS_CFG);
        this.countSamp = countSamp;
        this.countAvg = countAvg;
    }

    public int getCountSamp() {
        return countSamp;
    }

    public void setCountSamp(int countSamp) {
        this.countSamp = countSamp;
    }

    public int getCountAvg() {
        return countAvg;
    }

    public void setCountAvg(int countAvg) {
        this.countAvg = countAvg;
    }
}
