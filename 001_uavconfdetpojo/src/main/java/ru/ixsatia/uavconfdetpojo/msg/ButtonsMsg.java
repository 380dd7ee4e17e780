/*
 * BUTTONS message listing the device's buttons as an array of ids and an array of names.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Кнопки на устройстве")
public class ButtonsMsg extends Msg {
    @UavDoc("Массив Id кнопок")
    int[] buttonIds;
    @UavDoc("Массив имен кнопок")
    String[] buttonNames;
    /**
     * Both arrays are kept by reference, and nothing checks that they have the same length.
     */
    public ButtonsMsg(int[] buttonIds, String[] buttonNames) {
        super(MsgType.BUTTONS);
        this.buttonIds = buttonIds;
        this.buttonNames = buttonNames;
    }

    public int[] getButtonIds() {
        return buttonIds;
    }

    public void setButtonIds(int[] buttonIds) {
        this.buttonIds = buttonIds;
    }

    public String[] getButtonNames() {
        return buttonNames;
    }

    public void setButtonNames(String[] buttonNames) {
        this.buttonNames = buttonNames;
    }
}
