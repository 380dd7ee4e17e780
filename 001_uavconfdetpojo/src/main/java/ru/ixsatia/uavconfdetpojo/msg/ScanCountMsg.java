/*
 * Message tagged SCAN_COUNT that carries a scan count and an unlimited-scans flag; the constructor
 * sets both, setters can change them later, and the base Msg receives only the type tag.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Настройка кол-ва сканирований, после выполнения которого обнаружитель выключает RF_POWER")
public class ScanCountMsg extends Msg {
    @UavDoc("Кол-во сканирований после SCAN true")
    int size;
    /**
     * Its UavDoc text says size is to be ignored when this flag is true, but this class does not
     * enforce that.
     */
    @UavDoc("Признак работы сканирований до ручного отключения (поле size игнорировать)")
    boolean infinitySize;

    public ScanCountMsg(int size,boolean infinitySize) {
        super(MsgType.SCAN_COUNT);
        this.size = size;
        this.infinitySize = infinitySize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isInfinitySize() {
        return infinitySize;
    }

    public void setInfinitySize(boolean infinitySize) {
        this.infinitySize = infinitySize;
    }
}
