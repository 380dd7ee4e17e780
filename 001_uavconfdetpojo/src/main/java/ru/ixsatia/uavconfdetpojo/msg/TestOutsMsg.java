/*
 * Carries three on or off test flags for the light, vibration and sound outputs, tagged with
 * MsgType.TEST_OUTS.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Тест бинарных устройств
 *
 * TestOutsMsg <br>
 */
@UavDoc(value = "Тест бинарных устройств")
public class TestOutsMsg extends Msg {

    @UavDoc(value = "Тест световой индикации")
    boolean led;

    @UavDoc(value = "Тест вибро индикации")
    boolean vibro;

    @UavDoc(value = "Тест звуковой индикации")
    boolean snd;

    /**
     * The flags are set only here, since this class has getters for them but no setters.
     */
    public TestOutsMsg(boolean led, boolean vibro, boolean snd) {
        super(MsgType.TEST_OUTS);
        this.led = led;
        this.vibro = vibro;
        this.snd = snd;
    }

    public boolean isLed() {
        return led;
    }

    public boolean isVibro() {
        return vibro;
    }

    public boolean isSnd() {
        return snd;
    }
}
