/*
 * Message tagged SCREEN_SELECT that identifies one screen by its integer id; the constructor sets
 * the id and the setter can replace it.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Активный экран на устройстве")
public class ScreenSelectMsg extends Msg {
    @UavDoc("Id экрана")
    int screenId;

    public ScreenSelectMsg(int screenId) {
        super(MsgType.SCREEN_SELECT);
        this.screenId = screenId;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }
}
