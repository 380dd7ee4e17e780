/*
 * Mirrors the LED, sound and vibration indication settings of the latest ConfigMsg in an
 * Indication value. The UI reads getIndication, builds a replacement and passes it to
 * setIndication. setIndication copies the five flags and levels back into the stored message and
 * forwards that message to the change action.
 */
package ru.solvetra.AlissumDesktop.model.config;

import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;

public class ConfigIndicationModel extends ConfigModel<ConfigMsg> {
    /**
     * Value holder for indication settings. supportSoundAndVibro is set only by the ConfigMsg
     * constructor from the Proto. It stays false with the five-argument constructor and is never
     * written back to the message.
     */
    public static class Indication {
        boolean supportSoundAndVibro;
        boolean indLed;
        boolean indSnd;
        boolean indVibro;
        int indLedLvl;
        int indSndLvl;

        public Indication(boolean indLed, boolean indSnd, boolean indVibro, int indLedLvl, int indSndLvl) {
            this.indLed = indLed;
            this.indSnd = indSnd;
            this.indVibro = indVibro;
            this.indLedLvl = indLedLvl;
            this.indSndLvl = indSndLvl;
        }

        public Indication(ConfigMsg configMsg) {
            supportSoundAndVibro = configMsg.getProto().isSoundAndVibro();
            indLed = configMsg.isIndLed();
            indSnd = configMsg.isIndSnd();
            indVibro = configMsg.isIndVibro();
            indLedLvl = configMsg.getIndLedLvl();
            indSndLvl = configMsg.getIndSndLvl();
        }

        public boolean isSupportSoundAndVibro() {
            return supportSoundAndVibro;
        }

        public boolean isIndLed() {
            return indLed;
        }

        public boolean isIndSnd() {
            return indSnd;
        }

        public boolean isIndVibro() {
            return indVibro;
        }

        public int getIndLedLvl() {
            return indLedLvl;
        }

        public int getIndSndLvl() {
            return indSndLvl;
        }
    }

    ConfigMsg config;
    Indication indication;

    @Override
    public void updateByConfigMsg(ConfigMsg configMsg) {
        config = configMsg;
        indication = new Indication(config);
    }

    public void setIndication(Indication indication) {
        this.indication = indication;
        applyConfigChanges();
    }

    public Indication getIndication() {
        return indication;
    }

    @Override
    public void applyConfigChanges() {
        // The stored ConfigMsg is edited in place, and the coordinator hands that same object to
        // its other models, so they see these values too.
        config.setIndLed(indication.isIndLed());
        config.setIndSnd(indication.isIndSnd());
        config.setIndVibro(indication.isIndVibro());
        config.setIndLedLvl(indication.getIndLedLvl());
        config.setIndSndLvl(indication.getIndSndLvl());
        onChangeAction.accept(config);
    }
}
