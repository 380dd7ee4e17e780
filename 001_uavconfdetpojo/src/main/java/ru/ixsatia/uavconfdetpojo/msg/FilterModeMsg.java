/*
 * FILTER_MODE message setting only the IF filter mode, without the IF band bounds that ConfigA8Msg
 * also carries.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.IFFilterMode;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка режима ПЧ-фильтра")
public class FilterModeMsg extends Msg {
    @UavDoc("Режим ПЧ-фильтра")
    IFFilterMode filterMode;

    public FilterModeMsg(IFFilterMode filterMode) {
        super(MsgType.FILTER_MODE);
        this.filterMode = filterMode;
    }

    public IFFilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(IFFilterMode filterMode) {
        this.filterMode = filterMode;
    }
}
