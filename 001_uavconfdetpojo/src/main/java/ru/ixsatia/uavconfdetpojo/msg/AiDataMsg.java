/*
 * AI_DATA message carrying one numbered block of integer samples taken at a given frequency in MHz
 * for a given signal type.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Данные для обучения ИИ")
public class AiDataMsg extends Msg {
    @UavDoc(value = "Частота", unit = "МГц")
    float freqMHz;
    @UavDoc("Тип сигнала")
    SigType sigType;
    @UavDoc("Номер блока данных")
    int blockNum;
    @UavDoc("Отсчеты")
    int[] data;

    /**
     * The sample array is kept by reference, not copied, so later changes to the caller's array
     * show through getData.
     */
    public AiDataMsg(float freqMHz, SigType sigType, int blockNum, int[] data) {
        super(MsgType.AI_DATA);
        this.freqMHz = freqMHz;
        this.sigType = sigType;
        this.blockNum = blockNum;
        this.data = data;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public void setFreqMHz(float freqMHz) {
        this.freqMHz = freqMHz;
    }

    public SigType getSigType() {
        return sigType;
    }

    public void setSigType(SigType sigType) {
        this.sigType = sigType;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    /**
     * Returns the same array object held by the message, so writes to it change the message's
     * samples.
     */
    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }
}
