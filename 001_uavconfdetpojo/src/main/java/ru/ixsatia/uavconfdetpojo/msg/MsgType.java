/*
 * Catalogues the message kinds, pairing each constant with its Msg subclass and with the Proto
 * ranges in which that kind is supported. Ranges are held as a map from a first proto to a last
 * proto. The constructors build that map from a start proto, from explicit start and end pairs, or
 * from both, and then cut out single unsupported protos, which splits any range that contains them
 * in two. checkSupportedProto tests a proto against those ranges, getByClass maps a message class
 * back to its constant, and getRequestMsg finds the query message that asks for a given reply
 * type.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.msg.firm.EndFlashingMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.GetVersMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.SetFactoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.StartFlashing;
import ru.ixsatia.uavconfdetpojo.msg.firm.ToBootloadMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.VersMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.WriteFlashMsg;

public enum MsgType {

    /**
     * With one Proto argument the type is supported from that proto to whichever Proto constant is
     * declared last.
     */
    CONFIG(ConfigMsg.class, Proto.A1),
    GET_CONFIG(GetConfigMsg.class, Proto.A1),
    OK(OkMsg.class, Proto.A1),
    FAIL(FailMsg.class, Proto.A1),
    SCAN_RESULT(ScanResultMsg.class, Proto.A1),
    /**
     * An empty range map gives no range at all, so checkSupportedProto returns false for every
     * proto here; FREQS, SET_MASK_RANGES, USB_NODE_INIT, DRONE_DETECTION and SECTOR_RESULT are
     * built this way.
     */
    FREQS(FreqsMsg.class, Map.of()),
    STATE(StateMsg.class, Proto.A1),
    GET_STATE(GetStateMsg.class, Proto.A1),
    /**
     * The second Proto closes the range, so support runs from A1 to AVNEESU instead of to the last
     * Proto.
     */
    CONFIG_RANGES(ConfigRangesMsg.class, Proto.A1, Proto.AVNEESU),
    GET_CONFIG_RANGES(GetConfigRangesMsg.class, Proto.A1, Proto.AVNEESU),
    SET_MASK(SetMaskMsg.class, Proto.A1),
    SET_MASK_RANGES(SetMaskRangesMsg.class, Map.of()),
    MASK_RESULT(MaskResultMsg.class, Proto.A1),
    SCAN(ScanMsg.class, Proto.A1),
    TO_BOOTLOAD(ToBootloadMsg.class, Proto.A1),
    START_FLASHING(StartFlashing.class, Proto.A1),
    WRITE_FLASH(WriteFlashMsg.class, Proto.A1),
    END_FLASHING(EndFlashingMsg.class, Proto.A1),
    SET_FACTORY(SetFactoryMsg.class, Proto.A1),
    GET_VERS(GetVersMsg.class, Proto.A1),
    VERS(VersMsg.class, Proto.A1),
    SHUTDOWN(ShutdownMsg.class, Proto.A1),
    TEST_OUTS(TestOutsMsg.class, Proto.A1),
    SDR_MODE(SdrModeMsg.class, Proto.A6),
    SDR_DATA(SdrDataMsg.class, Proto.A6),
    GET_AI_PRIOR(GetAiPriorMsg.class, Proto.A6),
    AI_PRIOR(AiPriorMsg.class, Proto.A6),
    /**
     * Each proto in the list is cut out of the open range that starts at A7: if Proto.inDiap finds
     * ASPRE inside it, the range becomes one piece ending just before ASPRE and one starting just
     * after it.
     */
    WRITE_EXT_MEM(WriteExtMemoryMsg.class, Proto.A7, List.of(Proto.ASPRE)),
    GET_CONFIG_FREQ_CALIB(GetConfigFreqCalibMsg.class, Proto.A7, Proto.A7TT),
    CONFIG_FREQ_CALIB(ConfigFreqCalibMsg.class, Proto.A7, Proto.A7TT),
    GET_CONFIG_A7(GetConfigA7Msg.class, Proto.A7, List.of(Proto.ASPRE)),
    CONFIG_A7(ConfigA7Msg.class, Proto.A7, List.of(Proto.ASPRE)),
    GET_STATE_A7(GetStateA7Msg.class, Proto.A7, List.of(Proto.ASPRE)),
    STATE_A7(StateA7Msg.class, Proto.A7, List.of(Proto.ASPRE)),
    TO_APP(ToAppMsg.class, Proto.A7),
    GET_EW_HARDWARE(GetEwHardwareMsg.class, Proto.A7EW),
    EW_HARDWARE(EwHardwareMsg.class, Proto.A7EW),
    GET_CONFIG_EW(GetConfigEwMsg.class, Proto.A7EW),
    CONFIG_EW(ConfigEwMsg.class, Proto.A7EW),
    SWITCH_EW_OUTPUT(SwitchEwOutputMsg.class, Proto.A7EW),
    GET_EW_OUTPUT_STATES(GetEwOutputStatesMsg.class, Proto.A7EW),
    EW_OUTPUT_STATES(EwOutputStatesMsg.class, Proto.A7EW),
    GET_FREQ_RANGE_ATTEN(GetFreqRangeAttenMsg.class, Proto.A7EW, Proto.AVNEESU),
    FREQ_RANGE_ATTEN(FreqRangeAttenMsg.class, Proto.A7EW, Proto.AVNEESU),
    AI_MODE(AiModeMsg.class, Proto.A7EW),
    AI_DATA(AiDataMsg.class, Proto.A7EW),
    /**
     * Combines an open range from A9PRE with two one-proto entries, then removes ASPRE from
     * whichever of these ranges contains it.
     */
    GET_BLUETOOTH_MAC(GetBluetoothMacMsg.class, Proto.A9PRE,
            Map.of(Proto.A8DEEFREES, Proto.A8DEEFREES, Proto.A8DEEFREESB, Proto.A8DEEFREESB), List.of(Proto.ASPRE)),
    BLUETOOTH_MAC(BluetoothMacMsg.class, Proto.A9PRE,
            Map.of(Proto.A8DEEFREES, Proto.A8DEEFREES, Proto.A8DEEFREESB, Proto.A8DEEFREESB), List.of(Proto.ASPRE)),
    APPLY_EXT_MEM(ApplyExtMemoryMsg.class, Proto.A7EW, List.of(Proto.ASPRE)),
    GET_LOG_RECORD(GetLogRecordMsg.class, Proto.A7EWL, List.of(Proto.ASPRE)),
    LOG_RECORD(LogRecordMsg.class, Proto.A7EWL, List.of(Proto.ASPRE)),
    USB_NODE_INIT(UsbNodeInitMsg.class, Map.of()),
    GET_LOG_SIZE(GetLogSizeMsg.class, Proto.A7EWL, List.of(Proto.ASPRE)),
    LOG_SIZE(LogSizeMsg.class, Proto.A7EWL, List.of(Proto.ASPRE)),
    CLEAR_LOG(ClearLogMsg.class, Proto.A7EWL, List.of(Proto.ASPRE)),
    BT_SLEEP(BtSleepMsg.class, Proto.A7EWL, List.of(Proto.ASPRE)),
    /**
     * Each entry maps a proto to itself, giving six ranges that start and end at the same proto,
     * with no open-ended range added.
     */
    GET_PULT_STATE(GetPultStateMsg.class, Map.of(Proto.A7TT, Proto.A7TT, Proto.A8TT, Proto.A8TT, Proto.AMK, Proto.AMK, Proto.AMKR, Proto.AMKR, Proto.AMKREES, Proto.AMKREES , Proto.AMKNIIPP, Proto.AMKNIIPP)),
    PULT_STATE(PultStateMsg.class, Map.of(Proto.A7TT, Proto.A7TT, Proto.A8TT, Proto.A8TT, Proto.AMK, Proto.AMK, Proto.AMKR, Proto.AMKR, Proto.AMKREES, Proto.AMKREES, Proto.AMKNIIPP, Proto.AMKNIIPP)),
    CONFIG_TT(ConfigTTMsg.class, Map.of(Proto.A7TT, Proto.A7TT, Proto.A8TT, Proto.A8TT, Proto.AMK, Proto.AMK, Proto.AMKR, Proto.AMKR, Proto.AMKREES, Proto.AMKREES,Proto.AMKNIIPP, Proto.AMKNIIPP)),
    GET_CONFIG_A8(GetConfigA8Msg.class, Proto.A8, List.of(Proto.ASPRE)),
    CONFIG_A8(ConfigA8Msg.class, Proto.A8, List.of(Proto.ASPRE)),
    GET_EPOCH(GetEpochMsg.class, Proto.A8),
    EPOCH(EpochMsg.class, Proto.A8),
    ADD_BLOCK_FREQS(AddBlockFreqsMsg.class, Proto.A8E),
    CLEAR_BLOCK_FREQS(ClearBlockFreqsMsg.class, Proto.A8E),
    FINE_MODE(FineModeMsg.class, Proto.A8EEF),
    GET_FINE_MODE(GetFineModeMsg.class, Proto.A8EEF),
    FINE_RESULT(FineResultMsg.class, Proto.A8EEF),
    GET_FB_STATE(GetFbStateMsg.class, Map.of(Proto.A8TTSPB, Proto.A8TTSPB)),
    FB_STATE(FbStateMsg.class, Map.of(Proto.A8TTSPB, Proto.A8TTSPB)),
    FB_MODE(FbModeMsg.class, Map.of(Proto.A8TTSPB, Proto.A8TTSPB)),
    GET_RF_POWER(GetRfPowerMsg.class, Proto.A8DEEFR),
    RF_POWER(RfPowerMsg.class, Proto.A8DEEFR),
    DRONE_DETECTION(DroneDetectionMsg.class, Map.of()),
    GET_SIG_TYPES(GetSigTypesMsg.class, Proto.ASK ,
            Map.of(Proto.A8EFS, Proto.A8EFS, Proto.A8EEFS, Proto.A8EEFS, Proto.A8DEEFRS, Proto.A8DEEFRS, Proto.A8DEEFREES, Proto.A8DEEFREES, Proto.AMKRS, Proto.AMKRS, Proto.AVNS, Proto.AVNS)),
    SIG_TYPES(SigTypesMsg.class, Proto.ASK ,
            Map.of(Proto.A8EFS, Proto.A8EFS, Proto.A8EEFS, Proto.A8EEFS, Proto.A8DEEFRS, Proto.A8DEEFRS, Proto.A8DEEFREES, Proto.A8DEEFREES, Proto.AMKRS, Proto.AMKRS, Proto.AVNS, Proto.AVNS)),
    SECTOR_RESULT(SectorResultMsg.class, Map.of()),
    GET_SCAN_RESULT(GetScanResultMsg.class,  Proto.A9PRE, Map.of(Proto.ASK, Proto.ASK)),
    GET_DET_SIGNALS(GetDetSignalsMsg.class,  Map.of(Proto.A8DEEFREESB, Proto.A8DEEFREESB)),
    DET_SIGNALS(DetSignalsMsg.class, Map.of(Proto.A8DEEFREESB, Proto.A8DEEFREESB)),
    DET_SIG_RESULT(DetSignalsResultMsg.class, Map.of(Proto.A8DEEFREESB, Proto.A8DEEFREESB)),
    GET_MEAS_FREQS(GetMeasFreqsMsg.class,  Proto.A9PRE),
    MEAS_FREQS(MeasFreqsMsg.class, Proto.A9PRE),
    GET_LINEAR_FREQ_CALIB(GetLinearFreqCalibMsg.class,  Proto.A9PRE),
    LINEAR_FREQ_CALIB(LinearFreqCalibMsg.class, Proto.A9PRE),
    GET_LINEAR_FREQ_ATTEN(GetLinearFreqAttenMsg.class,  Proto.A9PRE),
    LINEAR_FREQ_ATTEN(LinearFreqAttenMsg.class, Proto.A9PRE),
    GET_BUTTONS(GetButtonsMsg.class,  Proto.A9PRE, List.of(Proto.ASPRE)),
    BUTTONS(ButtonsMsg.class, Proto.A9PRE, List.of(Proto.ASPRE)),
    PRESS_BUTTON(PressButtonMsg.class, Proto.A9PRE, List.of(Proto.ASPRE)),
    GET_SCREENS(GetScreensMsg.class,  Proto.A9PRE, List.of(Proto.ASPRE) ),
    SCREENS(ScreensMsg.class, Proto.A9PRE, List.of(Proto.ASPRE)),
    GET_SCREEN_SELECT(GetScreenSelectMsg.class,  Proto.A9PRE, List.of(Proto.ASPRE)),
    SCREEN_SELECT(ScreenSelectMsg.class, Proto.A9PRE, List.of(Proto.ASPRE)),
    GET_FILTER_MODE(GetFilterModeMsg.class,  Proto.A9PRE),
    FILTER_MODE(FilterModeMsg.class, Proto.A9PRE),
    GET_TEST_FREQ(GetTestFreqMsg.class,  Proto.A9PRE),
    TEST_FREQ(TestFreqMsg.class, Proto.A9PRE),
    GET_OFFSET_LO(GetOffsetLOMsg.class,  Proto.A9PRE),
    OFFSET_LO(OffsetLOMsg.class, Proto.A9PRE),
    GET_BLOCK_FREQS(GetBlockFreqsMsg.class,  Proto.A9PRE),
    BLOCK_FREQS(BlockFreqsMsg.class, Proto.A9PRE),
    GET_MASK_FREQS(GetMaskFreqsMsg.class,  Proto.A9PRE),
    MASK_FREQS(MaskFreqsMsg.class, Proto.A9PRE),
    GET_DIAP_BOUNDS(GetDiapBoundsMsg.class,  Proto.A9PRE),
    DIAP_BOUNDS(DiapBoundsMsg.class, Proto.A9PRE),
    GET_STATIC_MEAS_CFG(GetStaticMeasCfgMsg.class,  Proto.A9PRE),
    STATIC_MEAS_CFG(StaticMeasCfgMsg.class, Proto.A9PRE),
    GET_SCAN_COUNT(GetScanCountMsg.class,  Proto.A9PRE),
    SCAN_COUNT(ScanCountMsg.class, Proto.A9PRE),
    ;

    /**
     * Message class for this constant, set only by the constructors and compared by getByClass for
     * the reverse lookup.
     */
    private Class<? extends Msg> clazz;
    /**
     * Supported ranges keyed by first proto, with the last proto as value; since keys are unique,
     * at most one range can start at a given proto. It must stay a mutable HashMap because
     * addUnsupportedProto removes and inserts entries.
     */
    @UavPlus("ru.ixsatia.uavconfdetpojo.msg.Proto,ru.ixsatia.uavconfdetpojo.msg.Proto")
    private Map<Proto, Proto> sinceBeforeProto = new HashMap<>();

    /**
     * Maps a reply type to the query message that requests it, for example CONFIG to a
     * GetConfigMsg. As a static field of the enum it is initialised after all constants exist, so
     * they can serve as keys here. Each value is one shared instance that getRequestMsg hands out
     * on every call.
     */
    private static final Map<MsgType, Msg> resultResponceMap = new HashMap<>() {
        {
            put(CONFIG, new GetConfigMsg());
            put(STATE, new GetStateMsg());
            put(CONFIG_RANGES, new GetConfigRangesMsg());
            put(VERS, new GetVersMsg());
            put(AI_PRIOR, new GetAiPriorMsg());
            put(CONFIG_FREQ_CALIB, new GetConfigFreqCalibMsg());
            put(CONFIG_A7, new GetConfigA7Msg());
            put(STATE_A7, new GetStateA7Msg());
            put(EW_HARDWARE, new GetEwHardwareMsg());
            put(CONFIG_EW, new GetConfigEwMsg());
            put(EW_OUTPUT_STATES, new GetEwOutputStatesMsg());
            put(BLUETOOTH_MAC, new GetBluetoothMacMsg());
            put(LOG_SIZE, new GetLogSizeMsg());

            put(PULT_STATE, new GetPultStateMsg());
            put(CONFIG_A8, new GetConfigA8Msg());
            put(EPOCH, new GetEpochMsg());
            put(FREQ_RANGE_ATTEN, new GetFreqRangeAttenMsg());
            put(PULT_STATE, new GetPultStateMsg());

            put(CONFIG_A8, new GetConfigA8Msg());
            put(EPOCH, new GetEpochMsg());
            put(FINE_MODE, new GetFineModeMsg());
            put(FB_STATE, new GetFbStateMsg());
            put(RF_POWER, new GetRfPowerMsg());
            put(SIG_TYPES, new GetSigTypesMsg());
            put(DET_SIGNALS, new GetDetSignalsMsg());
            put(MEAS_FREQS, new GetMeasFreqsMsg());

            put(LINEAR_FREQ_CALIB, new GetLinearFreqCalibMsg());
            put(LINEAR_FREQ_ATTEN, new GetLinearFreqAttenMsg());
            put(BUTTONS, new GetButtonsMsg());
            put(SCREENS, new GetScreensMsg());
            put(SCREEN_SELECT, new GetScreenSelectMsg());
            put(FILTER_MODE, new GetFilterModeMsg());
            put(TEST_FREQ, new GetTestFreqMsg());
            put(OFFSET_LO, new GetOffsetLOMsg());
            put(BLOCK_FREQS, new GetBlockFreqsMsg());
            put(MASK_FREQS, new GetMaskFreqsMsg());
            put(DIAP_BOUNDS, new GetDiapBoundsMsg());
            put(STATIC_MEAS_CFG, new GetStaticMeasCfgMsg());
            put(SCAN_COUNT, new GetScanCountMsg());
        }
    };

    /**
     * Open-ended range that starts at sinceProto and ends at the Proto constant declared last,
     * found through Proto.values().
     */
    MsgType(Class<? extends Msg> clazz, Proto sinceProto) {
        this.clazz = clazz;
        final var protos = Proto.values();
        final var beforeProto = protos[protos.length - 1];
        // Map.of is immutable, so it is copied into a HashMap that addUnsupportedProto can later
        // change.
        this.sinceBeforeProto = new HashMap<>(Map.of(sinceProto, beforeProto));
    }

    /**
     * The base range is built first; each listed proto is then cut out in list order, possibly
     * splitting ranges.
     */
    MsgType(Class<? extends Msg> clazz, Proto sinceProto, List<Proto> unsupported) {
        this(clazz, sinceProto);
        unsupported.forEach(this::addUnsupportedProto);
    }

    /**
     * Closed range from sinceProto to beforeProto, passed on to the map constructor as a one-entry
     * map.
     */
    MsgType(Class<? extends Msg> clazz, Proto sinceProto, Proto beforeProto) {
        this(clazz, Map.of(sinceProto, beforeProto));
    }

    MsgType(Class<? extends Msg> clazz, Map<Proto, Proto> sinceBeforeProto) {
        this.clazz = clazz;
        // Copying leaves the caller's map, an immutable Map.of in every use above, untouched and
        // gives this constant its own mutable map.
        this.sinceBeforeProto = new HashMap<>(sinceBeforeProto);
    }

    MsgType(Class<? extends Msg> clazz, Map<Proto, Proto> sinceBeforeProto, List<Proto> unsupported) {
        this(clazz, sinceBeforeProto);
        unsupported.forEach(this::addUnsupportedProto);
    }

    /**
     * Adds an open range from sinceProto on top of the given ranges; if the map already has
     * sinceProto as a key, that entry is replaced by the open range.
     */
    MsgType(Class<? extends Msg> clazz, Proto sinceProto, Map<Proto, Proto> sinceBeforeProto) {
        this.clazz = clazz;
        this.sinceBeforeProto = new HashMap<>(sinceBeforeProto); 
        final var protos = Proto.values();
        final var beforeProto = protos[protos.length - 1];
        this.sinceBeforeProto.put(sinceProto, beforeProto);
    }

    /**
     * Unsupported protos are cut out only after both the explicit and the open ranges are in
     * place, so they are removed from all of them.
     */
    MsgType(Class<? extends Msg> clazz, Proto sinceProto, Map<Proto, Proto> sinceBeforeProto, List<Proto> unsupported) {
        this(clazz, sinceProto, sinceBeforeProto);
        unsupported.forEach(this::addUnsupportedProto);
    }

    public Class<? extends Msg> getClazz() {
        return clazz;
    }

    /**
     * Returns the internal map itself, not a copy, so a caller's change alters support checks for
     * this constant everywhere.
     */
    @UavPlus("ru.ixsatia.uavconfdetpojo.msg.Proto,ru.ixsatia.uavconfdetpojo.msg.Proto")
    public Map<Proto, Proto> getSinceBeforeProto() {
        return sinceBeforeProto;
    }

    /**
     * Returns the shared query instance for a reply type, or null for types without an entry, such
     * as OK or the query types themselves.
     */
    public Msg getRequestMsg() {
        return resultResponceMap.get(this);
    }

    /**
     * Scans all constants in declaration order and returns the first whose class equals msgClass
     * exactly, so a subclass does not match; returns null when none does.
     */
    public static MsgType getByClass(Class<? extends Msg> msgClass) {
        for (MsgType t : MsgType.values()) {
            if (t.getClazz().equals(msgClass)) return t;
        }
        return null;
    }

    /**
     * True when at least one stored range contains proto according to Proto.inDiap; an empty range
     * map yields false.
     */
    public boolean checkSupportedProto(Proto proto) {
        return sinceBeforeProto.entrySet().stream().anyMatch(e -> proto.inDiap(e));
    }

    /**
     * Removes one proto from each range that contains it, putting the pieces before and after it
     * in place of that range.
     */
    protected void addUnsupportedProto(Proto unsupported) {
        // Matching entries are collected into a list first, because removing from or putting into
        // the HashMap while streaming its entrySet would throw ConcurrentModificationException.
        final var sinceBeforeDiapForSplits = sinceBeforeProto.entrySet().stream().filter(e -> unsupported.inDiap(e)).collect(Collectors.toList());
        // Old ranges are removed before the pieces are added, because the lower piece keeps the
        // original start key and would otherwise be deleted again.
        sinceBeforeDiapForSplits.forEach(d -> sinceBeforeProto.remove(d.getKey()));
        sinceBeforeDiapForSplits.stream().flatMap(diap -> splitDiap(diap, unsupported)).forEach(diap -> sinceBeforeProto.put(diap.getKey(), diap.getValue()));
    }

    /**
     * Splits a range at unsupported by ordinal. Example: a range from ordinal 3 to 10 with
     * unsupported at 6 gives end 5 and start 7, producing 3 to 5 and 7 to 10. If unsupported is
     * the range's own start 3, only 4 to 10 remains; if the range holds just that one proto, the
     * stream is empty and the range disappears.
     */
    protected static Stream<Entry<Proto, Proto>> splitDiap(final Entry<Proto, Proto> diap, final Proto unsupported) {
        final Proto[] protoVals = Proto.values();
        final int unsupOrd = unsupported.ordinal();
        final int end = unsupOrd - 1;
        final int start = unsupOrd + 1;
        final int diapStart = diap.getKey().ordinal();
        final int diapEnd = diap.getValue().ordinal();
        final var result = Stream.<Entry<Proto, Proto>>builder();
        // The lower piece exists only if unsupported is not the first Proto and the range begins
        // before it.
        if (end >= 0 && diapStart <= end) {
            result.add(Map.entry(diap.getKey(), protoVals[end]));
        }
        // The upper piece exists only if unsupported is not the last Proto and the range reaches
        // past it.
        if (start < protoVals.length && start <= diapEnd) {
            result.add(Map.entry(protoVals[start], diap.getValue()));
        }
        return result.build();
    }

}
