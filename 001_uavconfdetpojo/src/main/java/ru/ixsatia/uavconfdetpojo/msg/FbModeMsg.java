/*
 * FB_MODE message setting the feedback mode to a single FbMode value, stored without checks.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.FbMode;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка режима обратной связи")
public class FbModeMsg extends Msg {
    @UavDoc("Режим обратной связи")
    FbMode mode;

    public FbModeMsg(FbMode mode) {
        super(MsgType.FB_MODE);
        this.mode = mode;
    }

    public FbMode getMode() {
        return mode;
    }

    public void setMode(FbMode mode) {
        this.mode = mode;
    }
}
