/*
 * Message tagged SCREENS that holds two arrays, one of screen ids and one of screen names. The
 * constructor and setters keep the caller's arrays by reference, so later edits to those arrays
 * show through the getters.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Экраны на устройстве")
public class ScreensMsg extends Msg {
    @UavDoc("Массив Id экранов")
    int[] screenIds;
    @UavDoc("Массив имен экранов")
    String[] screenNames;
    public ScreensMsg(int[] screenIds, String[] screenNames) {
        super(MsgType.SCREENS);
        this.screenIds = screenIds;
        this.screenNames = screenNames;
    }

    public int[] getScreenIds() {
        return screenIds;
    }

    public void setScreenIds(int[] screenIds) {
        this.screenIds = screenIds;
    }

    public String[] getScreenNames() {
        return screenNames;
    }

    public void setScreenNames(String[] screenNames) {
        this.screenNames = screenNames;
    }
}
