/*
 * Enumerates the detector protocol generations and maps each one to its capabilities: master
 * frequency ranges, the base frequency modes flattened from them, AI priorities, signal types,
 * overall frequency span, frequency step and several feature flags. Each capability is an
 * exhaustive switch expression over the constants with no default branch, so a new constant
 * compiles only once it has been placed in every switch. getFreqModes and getFreqDiap both derive
 * their results from getMasterModes, so editing a master-mode list shifts both of them.
 * Declaration order is significant because inDiap compares ordinals, and byConfig falls back to
 * the first generation when a config carries none.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import ru.ixsatia.uavconfdetpojo.AiPrior;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqMode;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.SigType;

public enum Proto {
    A1("Alissum v1-5 (2.4 4.9 5.8)"),
    A6("Alissum v6 (2.4 4.9 5.8) + AI_priors + SDR_MODE"),
    A7("Alissum v7-... (1.2 2.4 4.9 5.8) + AI_priors + SDR_MODE + ..."),
    A7EW("Alissum v7-... (1.2 2.4 4.9 5.8) + AI_priors + SDR_MODE + EW + ..."),
    A7EWL("Alissum v7-... (1.2 2.4 4.9 5.8) + AI_priors + SDR_MODE + EW + LOG ..."),
    A7TT("Alissum v7-... (1.2 2.4 4.9 5.8) + turtle version"),
    A8("Alissum v8"),
    A8TT("Alissum v8 + turtle version"),
    A8E("Alissum v8 -  400-6900"),
    A8BGA("Alissum v8 Bort Gloria Air version"),
    A8EE("Alissum v8 + Extends Ranges"),
    A8BEE("Alissum v8 Bort Gloria Air + Extends Ranges version"),
    A8EEF("Alissum v8 + Extends Ranges + Fine freqs"),
    A8EEFS("Alissum v8 + Extends Ranges + Fine freqs + SIG_TYPES"),
    A8EF("Alissum v8 -  400-6900 + Fine freqs"),
    A8EFS("Alissum v8 -  400-6900 + Fine freqs + SIG_TYPES"),
    A8TTSPB("Alissum v8 + turtle version + Piter EW"),
    AMK("Alissum MK"),
    A8DEEF("Alissum v8 + Down diap + Extends Ranges + Fine freqs"),
    A8DEEFR("Alissum v8 + Down diap + Extends Ranges + Fine freqs + switch radio receiver"),
    A8DEEFRS("Alissum v8 + Down diap + Extends Ranges + Fine freqs + switch radio receiver + SIG_TYPES"),
    A8G12("Alissum v8 + Down diap + Extends Ranges + Fine freqs + switch radio receiver + up to 12G"),
    AMKR("Alissum MK + switch radio receiver"),
    AMKRS("Alissum MK + switch radio receiver + SIG_TYPES"),
    A8DEEFREE("Alissum v8 + Down diap + Extends Ranges + Fine freqs + switch radio receiver + Extends Ranges x2"),
    A8DEEFREES("Alissum v8 + Down diap + Extends Ranges + Fine freqs + switch radio receiver + Extends Ranges x2 + SIG_TYPES"),
    AVN("Alissum VN"),
    AVNS("Alissum VN + SIG_TYPES"),
    ASK("Alissum SK"),
    A8DEEFREESB("Alissum v8 + Down diap + Extends Ranges + Fine freqs + switch radio receiver + Extends Ranges x2 + SIG_TYPES + BLE"),
    AMKNIIPP("Alissum MK (NIIPP) + switch radio receiver + Extends Ranges x2 + SIG_TYPES"),
    AMKREES("Alissum MK + switch radio receiver + Extends Ranges x2 + SIG_TYPES"),
    AVNEES("Alissum VN + Extends Ranges x2 + SIG_TYPES"),
    AVNEESU("Alissum VN + Extends Ranges x2 + SIG_TYPES + BGU"),
    A9PRE("Alissum 9 - prerelease"),
    ASPRE("Alissum S - prerelease");

    /**
     * Human-readable label passed in by each constant; it is only read back through getDesc and
     * plays no part in the capability switches.
     */
    String desc;

    Proto(String desc) {
        this.desc = desc;
    }

    /**
     * Builds a new array on every call, so a caller that modifies the result does not affect
     * others. Order inside each array matters: getFreqDiap takes its lower bound from the first
     * element and its upper bound from the last.
     */
    public MasterFreqMode[] getMasterModes() {
        return switch (this) {
            case A1, A6 -> new MasterFreqMode[]{MasterFreqMode.R_2400, MasterFreqMode.R_4900, MasterFreqMode.R_5800};
            case A7, A7EW, A7EWL, A7TT ->
                    new MasterFreqMode[]{MasterFreqMode.R_1200, MasterFreqMode.R_2400, MasterFreqMode.R_4900, MasterFreqMode.R_5800};
            case A8 ->
                    new MasterFreqMode[]{MasterFreqMode.R8_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8_5800};
            case A8TT ->
                    new MasterFreqMode[]{MasterFreqMode.R8TT_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8_5800};
            case A8E, A8EF, A8EFS ->
                    new MasterFreqMode[]{MasterFreqMode.R8E_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8E_5800};
            case A8BGA ->
                    new MasterFreqMode[]{MasterFreqMode.R8BGA_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8_5800};
            case A8EE, A8EEF, A8EEFS ->
                    new MasterFreqMode[]{MasterFreqMode.R8E_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8_7200};
            case A8BEE ->
                    new MasterFreqMode[]{MasterFreqMode.R8BGA_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8_7200};
            case AMK, AMKR, A8DEEF, A8TTSPB, A8DEEFR, AMKRS, A8DEEFRS, AVN, AVNS, ASK ->
                    new MasterFreqMode[]{MasterFreqMode.R8D_500, MasterFreqMode.R8D_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8_7200};
            case A8G12 ->
                    new MasterFreqMode[]{MasterFreqMode.R8D_500, MasterFreqMode.R8D_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8G12_7200};
            case AMKNIIPP ->
                    new MasterFreqMode[]{MasterFreqMode.R8D_500, MasterFreqMode.R8D_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8D12_7200};
            case A8DEEFREE, A8DEEFREES, A8DEEFREESB, AMKREES, AVNEES ->
                    new MasterFreqMode[]{MasterFreqMode.R8D_500, MasterFreqMode.R8D_1200, MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8D12_7200, MasterFreqMode.R8_9000, MasterFreqMode.R8_11000};
            case AVNEESU ->
                    new MasterFreqMode[]{MasterFreqMode.R8BGA_1200,  MasterFreqMode.R8_2400, MasterFreqMode.R8_3300, MasterFreqMode.R8_4500, MasterFreqMode.R8_4900, MasterFreqMode.R8EE_5800, MasterFreqMode.R8D12_7200, MasterFreqMode.R8_9000, MasterFreqMode.R8_11000};
            // An empty array here means getFreqModes yields nothing for these two generations, and
            // getFreqDiap has to use a fixed span for them instead of indexing this array.
            case A9PRE, ASPRE ->
                    new MasterFreqMode[]{};
        };
    }

    /**
     * получение всех базовых частот
     */
    public FreqMode[] getFreqModes() {
        // Concatenates the modes of each non-null master mode in array order; for A1 the result is
        // the modes of R_2400, then those of R_4900, then those of R_5800. Null entries are
        // skipped rather than causing a failure.
        return Arrays.stream(getMasterModes()).filter(mm -> mm != null).flatMap(mm -> Arrays.stream(mm.getModes())).toArray(FreqMode[]::new);
    }

    /**
     * получение приоритета
     */
    public AiPrior[] getAiPriors() {
        return switch (this) {
            // A1 is the only generation without priorities; callers get an empty array rather than
            // null.
            case A1 -> new AiPrior[0];
            case A6, A7, A7EW, A7EWL, A7TT ->
                    new AiPrior[]{AiPrior.DEFAULT, AiPrior.FIELD, AiPrior.CITY};
            case A8, A8TT, A8E, A8EF, A8EFS, A8BGA, A8EE, A8EEF, A8EEFS, A8BEE, AMK, AMKR, A8DEEF, A8TTSPB, A8DEEFR, AMKRS, A8DEEFRS, AVN, AVNS, ASK, A8G12, AMKNIIPP, A8DEEFREE, A8DEEFREES, A8DEEFREESB, AMKREES, AVNEES, AVNEESU, A9PRE, ASPRE ->
                    new AiPrior[]{AiPrior.DEFAULT, AiPrior.FIELD, AiPrior.CITY};
        };
    }

    public boolean isMultiblockDevice() {
        return switch (this) {
            case A1, A6 -> false;
            case A7, A7EW, A7EWL -> false;
            // Exactly these seven generations report a multiblock device; every other constant
            // returns false.
            case A7TT, A8TT, AMK, AMKR, AMKRS, AMKNIIPP, AMKREES -> true;
            case A8, A8E, A8EF, A8EFS, A8BGA, A8EE, A8EEF, A8EEFS, A8BEE, A8DEEF, A8TTSPB, A8DEEFR, A8DEEFRS, AVN, AVNS,
                    ASK, A8G12, A8DEEFREE, A8DEEFREES, A8DEEFREESB, AVNEES, AVNEESU, A9PRE, ASPRE -> false;
        };
    }

    /**
     * Поддерживает ли звуковую и вибрационную индикацию разведки
     */
    public boolean isSoundAndVibro() {
        return switch (this) {
            case A1, A6 -> true;
            case A7, A7EW, A7EWL -> true;
            case A7TT, A8TT, A8BGA, A8BEE, AMK, AMKR, A8TTSPB, AMKRS, AVN, AVNS, AMKNIIPP, AMKREES, AVNEES, AVNEESU, ASPRE ->
                    false;
            case A8, A8E, A8EF, A8EFS, A8EE, A8EEF, A8EEFS, A8DEEF, A8DEEFR, A8DEEFRS, ASK, A8G12, A8DEEFREE,
                    A8DEEFREES, A8DEEFREESB, A9PRE -> true;
        };
    }

    /**
     * Поддерживает ли контроллер разведки выход для звуковой и вибрационной индикации через разъем EW
     */
    public boolean isHeadphoneEwOut() {
        // ASK differs from isSoundAndVibro here: it supports sound and vibration indication but
        // not output through the EW connector, while A7, A7EW and A7EWL return true in both.
        return switch (this) {
            case A1, A6 -> false;
            case A7, A7EW, A7EWL -> true;
            case A7TT, A8TT, A8BGA, A8BEE, AMK, AMKR, A8TTSPB, AMKRS, AVN, AVNS, ASK, AMKNIIPP, AMKREES, AVNEES,
                    AVNEESU, ASPRE -> false;
            case A8, A8E, A8EF, A8EFS, A8EE, A8EEF, A8EEFS, A8DEEF, A8DEEFR, A8DEEFRS, A8G12, A8DEEFREE, A8DEEFREES,
                    A8DEEFREESB, A9PRE -> true;
        };
    }

    /**
     * может ли выдавать частоты для подавления в задаче, или подавляет заданным по всем диапазонам
     */
    public boolean ewTargetsByFreqRange() {
        return switch (this) {
            case A1, A6, A7, A7EW, A7EWL, A7TT ->
                    true;
            case A8, A8TT, A8E, A8EF, A8EFS, A8BGA, A8EE, A8EEF, A8EEFS, A8BEE ->
                    true;
            case AMK, AMKR, A8DEEF, A8DEEFR, AMKRS, A8DEEFRS, AVN, AVNS, ASK, A8G12, AMKNIIPP, A8DEEFREE, A8DEEFREES, A8DEEFREESB, AMKREES, AVNEES, AVNEESU, A9PRE, ASPRE ->
                    false;
            // A8TTSPB is listed on its own but returns true, which places it with the older
            // generations rather than with the later ones that return false.
            case A8TTSPB ->
                    true;
        };
    }

    /**
     * тип детектируемого сигнала
     */
    public Set<SigType> getSigTypes() {
        // Returns immutable sets from Set.of, so callers cannot add to them. WIFINS appears only
        // for the generations in the second, fourth and last groups, and EW only for A9PRE and
        // ASPRE.
        return switch (this) {
            case A1, A6, A7, A7EW, A7EWL, A7TT, A8, A8TT, A8E, A8EF, A8BGA, A8EE, A8EEF, A8BEE, AMK, AMKR ->
                    Set.of(SigType.FPV, SigType.DIG, SigType.WIFI);
            case A8EFS, A8EEFS, AMKRS ->
                    Set.of(SigType.FPV, SigType.DIG, SigType.WIFI, SigType.WIFINS);
            case A8DEEF, A8TTSPB, A8DEEFR, AVN, A8G12, A8DEEFREE ->
                    Set.of(SigType.FPV, SigType.DIG, SigType.WIFI);
            case A8DEEFRS, AVNS, ASK, AMKNIIPP, A8DEEFREES, A8DEEFREESB, AMKREES, AVNEES, AVNEESU ->
                    Set.of(SigType.FPV, SigType.DIG, SigType.WIFI, SigType.WIFINS);
            case A9PRE, ASPRE ->
                    Set.of(SigType.FPV, SigType.DIG, SigType.WIFI, SigType.WIFINS, SigType.EW);
        };
    }

    public FreqDiap getFreqDiap() {
        // Computed for every constant, although the two prerelease branches below do not use it.
        var mmodes = getMasterModes();
        return switch (this) {
            case A1, A6, A7, A7EW, A7EWL, A7TT, A8, A8TT, A8E, A8EF, A8EFS, A8BGA, A8EE, A8EEF, A8EEFS, A8BEE, AMK, AMKR,
                    A8DEEF, A8TTSPB, A8DEEFR, AMKRS, A8DEEFRS, AVN, AVNS, ASK, A8G12, AMKNIIPP, A8DEEFREE,
                    A8DEEFREES, A8DEEFREESB, AMKREES, AVNEES, AVNEESU ->
                    new FreqDiap(mmodes[0].getMaxRangeFreqMode().getMinFreq(), mmodes[mmodes.length - 1].getMaxRangeFreqMode().getMaxFreq());
            // A fixed 250 to 12000 span is used because the master-mode arrays of these two
            // generations are empty and cannot be indexed.
            case A9PRE, ASPRE ->
                    new FreqDiap(250.0F, 12000.0F);
        };
    }

    /**
     * общий дискрет в МГц
     */
    public float getDeltaFreqMHz() {
        // Every constant currently yields 10 MHz. The switch stays exhaustive, so any new constant
        // must state its own step.
        return switch (this) {
            case A1, A6, A7, A7EW, A7EWL, A7TT, A8, A8TT, A8E, A8EF, A8EFS, A8BGA, A8EE, A8EEF, A8EEFS, A8BEE, AMK, AMKR,
                    A8DEEF, A8TTSPB, A8DEEFR, AMKRS, A8DEEFRS, AVN, AVNS, ASK, A8G12, AMKNIIPP, A8DEEFREE,
                    A8DEEFREES, A8DEEFREESB, AMKREES, AVNEES, AVNEESU, A9PRE, ASPRE->
                    10;
        };
    }

    public String getDesc() {
        return desc;
    }

    /**
     * отправка сообщения поддержана типом устройства?
     */
    public boolean supported(MsgType type) {
        // The decision belongs to the message type; this method only passes the current generation
        // to it.
        return type.checkSupportedProto(this);
    }

    /**
     * получение инстанса из конфига, с дефолтом
     */
    public static Proto byConfig(ConfigMsg cfg) {
        // A missing config and a config without a generation both resolve to A1, so this method
        // never returns null.
        return cfg == null || cfg.getProto() == null ? A1 : cfg.getProto();
    }

    /**
     * входит ли протокол в диапазон поколений (включительно)
     */
    public boolean inDiap(Map.Entry<Proto, Proto> diap) {
        // This is an inclusive test on declaration order. With key A8 and value A8EE, the
        // constants A8, A8TT, A8E, A8BGA and A8EE match, while A7TT does not. Inserting or
        // reordering constants changes which generations fall inside a given range. A range whose
        // key is declared after its value matches nothing.
        return diap.getKey().ordinal() <= ordinal() && diap.getValue().ordinal() >= ordinal();
    }
}
