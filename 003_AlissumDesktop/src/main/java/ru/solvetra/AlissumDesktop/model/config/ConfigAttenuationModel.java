/*
 * Keeps the selectable attenuation steps and the step chosen for the detector, and edits the
 * shared ConfigMsg in place. updateByConfigMsg has to run first, because it stores the message and
 * picks the device's current value. setSelectedAtten then writes the new choice into that same
 * message and hands it to the change action.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;

public class ConfigAttenuationModel extends ConfigModel<ConfigMsg> {

    /**
     * Equality and hash code use the integer value, so a wrapper built from an incoming message
     * matches the preset entry that has the same number.
     */
    public static class AttenuationWrapper {
        int atten;

        public AttenuationWrapper(int atten) {
            this.atten = atten;
        }

        public int getAtten() {
            return atten;
        }

        @Override
        public String toString() {
            return String.valueOf(atten) + " дБ";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttenuationWrapper that = (AttenuationWrapper) o;
            return atten == that.atten;
        }

        @Override
        public int hashCode() {
            return Objects.hash(atten);
        }
    }

    ConfigMsg config;

    /**
     * The presets run from 0 to 15 in steps of 3.
     */
    private List<AttenuationWrapper> attenuations =
            new ArrayList<>(List.of(
                    new AttenuationWrapper(0),
                    new AttenuationWrapper(3),
                    new AttenuationWrapper(6),
                    new AttenuationWrapper(9),
                    new AttenuationWrapper(12),
                    new AttenuationWrapper(15)));
    private AttenuationWrapper selectedAtten;

    public ConfigAttenuationModel() {
    }

    public AttenuationWrapper getSelectedAtten() {
        return selectedAtten;
    }

    public List<AttenuationWrapper> getAttenuations() {
        return attenuations;
    }

    public void setSelectedAtten(AttenuationWrapper selectedAtten) {
        this.selectedAtten = selectedAtten;
        applyConfigChanges();
    }

    @Override
    public void updateByConfigMsg(ConfigMsg msg) {
        config = msg;
        selectedAtten = new AttenuationWrapper(config.getAtten());
        // A device value outside the presets, such as 5, is appended once so the list can still
        // show it. A later 5 is then found by contains and is not added again.
        if(!attenuations.contains(selectedAtten)){
            attenuations.add(selectedAtten);
        }
    }

    @Override
    protected void applyConfigChanges() {
        config.setAtten(selectedAtten.getAtten());
        onChangeAction.accept(config);
    }
}
