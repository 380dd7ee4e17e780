/*
 * Holds voice alert and indicator head settings from a ConfigA7Msg as an editable VoiceCfg.
 * updateByConfigMsg stores the message and builds a fresh VoiceCfg from it. setVoice swaps in an
 * edited VoiceCfg, and applyConfigChanges copies its four values back into the stored message
 * before handing that message to onChangeAction. updateByConfigMsg must run first, since
 * applyConfigChanges writes into the stored message. The nested wrappers pair raw values with
 * Russian display text.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.HeadMode;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA7Msg;

public class ConfigVoiceModel extends ConfigModel<ConfigA7Msg> {
    public static class VoiceCfg {
        public static class VoiceDbLvlWrapper {
            private final String name;
            private final  int lvl;

            /**
             * Preset thresholds from -99 to -88 with display names; only lvl takes part in
             * equality, so a preset and any wrapper with the same number count as equal.
             */
            private static final List<VoiceDbLvlWrapper> voiceDbLvls = List.of(new VoiceDbLvlWrapper("Ранний", -99),
                    new VoiceDbLvlWrapper("Стандарт", -97),
                    new VoiceDbLvlWrapper("Средний", -94),
                    new VoiceDbLvlWrapper("Поздний", -88));

            VoiceDbLvlWrapper(String name, int lvl) {
                this.name = name;
                this.lvl = lvl;
            }

            /**
             * Linear search over the presets; a number matching none, for example -90, yields a
             * new wrapper named Заданный that shows as "Заданный (-90)".
             */
            public static VoiceDbLvlWrapper getBylvl(int lvl) {
                for (var wrapper: voiceDbLvls) {
                    if(wrapper.lvl == lvl) return wrapper;
                }
                return new VoiceDbLvlWrapper("Заданный", lvl);
            }

            public static List<VoiceDbLvlWrapper> getVoiceDbLvls() {
                return voiceDbLvls;
            }

            public int getLvl() {
                return lvl;
            }

            @Override
            public String toString() {
                return  name + " (" + lvl +")";
            }

            @Override
            public boolean equals(Object o) {
                // Equality ignores name and compares only lvl, which the contains check in the
                // VoiceCfg constructor relies on.
                if (o == null || getClass() != o.getClass()) return false;
                VoiceDbLvlWrapper that = (VoiceDbLvlWrapper) o;
                return lvl == that.lvl;
            }
        }

        public static class HeadModeWrapper {
            HeadMode indHeadMode;

            public HeadModeWrapper(HeadMode indHeadMode) {
                this.indHeadMode = indHeadMode;
            }

            @Override
            public String toString() {
                // A switch expression over the enum with no default, so adding a HeadMode constant
                // requires a new case here.
                return switch (indHeadMode) {
                    case OFF -> "Выкл.";
                    case SOUND -> "Звук";
                    case EW_CONTROL -> "Управление РЭБ";
                };
            }

            public HeadMode getIndHeadMode() {
                return indHeadMode;
            }
        }

        boolean voiceEn;
        List<VoiceDbLvlWrapper> suppVoiceDbLvl;
        VoiceDbLvlWrapper selectedVoiceDbLvl;

        int indHeadLvl;
        HeadModeWrapper indHeadMode;

        public VoiceCfg(boolean voiceEn, VoiceDbLvlWrapper voiceDbLvl, HeadModeWrapper indHeadMode, int indHeadLvl) {
            this.voiceEn = voiceEn;
            this.selectedVoiceDbLvl = voiceDbLvl;
            this.indHeadLvl = indHeadLvl;
            this.indHeadMode = indHeadMode;

            // copy, the shared preset list is immutable
            this.suppVoiceDbLvl = new ArrayList<>(VoiceDbLvlWrapper.getVoiceDbLvls());

            // A custom level absent from the presets is appended so the current value is among the
            // choices: -90 gives five entries, while -97 matches Стандарт and leaves four.
            if(!suppVoiceDbLvl.contains(selectedVoiceDbLvl)) suppVoiceDbLvl.add(selectedVoiceDbLvl);
        }

        public VoiceCfg(ConfigA7Msg msg) {
            // Raw message values are wrapped here: the level is matched to a preset or a custom
            // wrapper, and the head mode gets its display wrapper.
            this(msg.isVoiceEn(), VoiceDbLvlWrapper.getBylvl(msg.getVoiceDbLvl()),
                    new HeadModeWrapper(msg.getIndHeadMode()),
                    msg.getIndHeadLvl());
        }

        public boolean isVoiceEn() {
            return voiceEn;
        }

        public VoiceDbLvlWrapper getSelectedVoiceDbLvl() {
            return selectedVoiceDbLvl;
        }

        public List<VoiceDbLvlWrapper> getSupportedVoiceDbLvl() {
            return suppVoiceDbLvl;
        }

        public int getIndHeadLvl() {
            return indHeadLvl;
        }

        public HeadModeWrapper getIndHeadMode() {
            return indHeadMode;
        }
    }
    
    private VoiceCfg voiceCfg;
    private ConfigA7Msg configA7;

    @Override
    public void updateByConfigMsg(ConfigA7Msg msg) {
        this.configA7 = msg;
        this.voiceCfg = new VoiceCfg(configA7);
    }

    @Override
    public void applyConfigChanges() {
        // Each value is unwrapped back to its raw form before the same message object is sent on.
        configA7.setVoiceEn(voiceCfg.isVoiceEn());
        configA7.setVoiceDbLvl(voiceCfg.getSelectedVoiceDbLvl().getLvl());
        configA7.setIndHeadMode(voiceCfg.getIndHeadMode().getIndHeadMode());
        configA7.setIndHeadLvl(voiceCfg.getIndHeadLvl());

        onChangeAction.accept(configA7);
    }

    public void setVoice(VoiceCfg voiceCfg) {
        this.voiceCfg = voiceCfg;
        applyConfigChanges();
    }

    public VoiceCfg getVoiceCfg() {
        return voiceCfg;
    }
}
