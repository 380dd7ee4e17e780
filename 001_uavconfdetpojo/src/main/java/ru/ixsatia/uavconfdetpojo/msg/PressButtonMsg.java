/*
 * PRESS_BUTTON request that emulates pressing the buttons whose ids are listed, with a flag for a
 * long press; both fields have getters and setters.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Эмуляция нажания кнопок")
public class PressButtonMsg extends Msg {
    
    @UavDoc("Массив Id кнопок")
    int[] buttonIds;

    @UavDoc("Эмулировать длительное нажатие")
    boolean longPress;

    /**
     * The array is stored as passed, so later changes to the caller's array show up in this
     * message.
     */
    public PressButtonMsg(int[] buttonIds, boolean longPress) {
        super(MsgType.PRESS_BUTTON);
        this.buttonIds = buttonIds;
        this.longPress = longPress;
    }

    public int[] getButtonIds() {
        return buttonIds;
    }

    public void setButtonIds(int[] buttonIds) {
        this.buttonIds = buttonIds;
    }

    public boolean isLongPress() {
        return longPress;
    }

    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }

}
