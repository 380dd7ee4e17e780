/*
 * Checks the message protocol: parsing JSON into the class that matches its type field, round
 * trips of every generator sample, ordering of frequency ranges and matching of frequency modes,
 * which settings Defaults gives per protocol, and the since/before protocol ranges that decide
 * message support.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.App;
import ru.ixsatia.uavconfdetpojo.DetMode;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqMode;

class ProtocolTest {

    @Test
    void parseMsgBuildsTheClassOfTheType() {
        // Every CONFIG field but fwVers is given, so the test sees both the parsed values and the
        // default for a missing string.
        Msg msg = Msg.parseMsg("""
                {"type":"CONFIG","deviceId":3,"indLed":true,"indSnd":false,"indVibro":true,"indLedLvl":75,
                 "indSndLvl":40,"mode":"AUTO","wifiDet":false,"uavDet":true,"atten":6,
                 "ranges":["EXT_2400","STD_4900"],"proto":"A8","md5Serial":"abc"}""");

        ConfigMsg cfg = assertInstanceOf(ConfigMsg.class, msg);
        assertEquals(3, cfg.getDeviceId());
        assertTrue(cfg.isIndLed() && !cfg.isIndSnd() && cfg.isIndVibro() && !cfg.isWifiDet() && cfg.isUavDet());
        assertEquals(List.of(75, 40, 6), List.of(cfg.getIndLedLvl(), cfg.getIndSndLvl(), cfg.getAtten()));
        assertEquals(DetMode.AUTO, cfg.getMode());
        assertEquals(List.of(FreqMode.EXT_2400, FreqMode.STD_4900), cfg.getRanges());
        assertEquals(Proto.A8, cfg.getProto());
        assertEquals("abc", cfg.getMd5Serial());
        assertEquals("", cfg.getFwVers()); // absent in the JSON: never null
        assertTrue(cfg.isSupport(MsgType.CONFIG_A8));
        assertFalse(cfg.isSupport(MsgType.LINEAR_FREQ_CALIB));

        // every sample of the generator survives its own wire format
        for (Msg sample : App.getMsgs()) {
            Msg back = Msg.parseMsg(sample.toJson());
            assertSame(sample.getClass(), back.getClass());
            // Comparing the JSON of the sample and its copy, rather than the objects, shows that
            // no field is lost between write and parse.
            assertEquals(sample.toJson(), back.toJson());
        }
    }

    @Test
    void freqRangesSortAndModesMatchByFrequencies() {
        FreqDiap low = new FreqDiap(2400, 2500), lowHalf = new FreqDiap(2400.5f, 2500), wide = new FreqDiap(2400, 2600);
        // The TreeSet orders by start, then end: 2400-2500 before 2400-2600, and the range
        // starting at 2400.5 after both.
        assertEquals(List.of(low, wide, lowHalf), new TreeSet<>(List.of(lowHalf, wide, low)).stream().toList());

        assertEquals(List.of(FreqMode.STD_2400), FreqMode.getByFreqs(FreqMode.STD_2400.getFreqList()));
        // A frequency list that matches no standard mode yields CUSTOM alone.
        assertEquals(List.of(FreqMode.CUSTOM), FreqMode.getByFreqs(List.of(2401f)));
    }

    @Test
    void defaultsHoldOnlySupportedSettings() {
        // These are the calibration and range-level types; any of them among the defaults fails
        // the test for that protocol.
        Set<MsgType> calibration = Set.of(MsgType.CONFIG_RANGES, MsgType.CONFIG_FREQ_CALIB,
                MsgType.LINEAR_FREQ_CALIB, MsgType.LINEAR_FREQ_ATTEN);
        for (Proto p : Proto.values()) {
            Msg[] defs = Defaults.getDefaultsMsg(p);
            // The first default must be the CONFIG message built for the same protocol.
            assertEquals(p, assertInstanceOf(ConfigMsg.class, defs[0]).getProto());
            for (Msg m : defs) {
                assertTrue(p.supported(m.getType()), p + " " + m.getType());
                assertFalse(calibration.contains(m.getType()), p + " " + m.getType());
            }
            for (Msg m : Defaults.getInitRequests(p))
                assertTrue(p.supported(m.getType()), p + " init " + m.getType());
        }
    }

    @Test
    void supportRangesOfMessageTypes() {
        // CONFIG's support runs from A1 to ASPRE, and the next line shows both ends count as
        // supported.
        assertEquals(Map.of(Proto.A1, Proto.ASPRE), MsgType.CONFIG.getSinceBeforeProto());
        assertTrue(Proto.ASPRE.supported(MsgType.CONFIG) && Proto.A1.supported(MsgType.CONFIG));
        assertFalse(Proto.A9PRE.supported(MsgType.CONFIG_RANGES));            // before AVNEESU only
        assertEquals(Map.of(Proto.A7, Proto.A9PRE), MsgType.CONFIG_A7.getSinceBeforeProto()); // ASPRE cut off
        assertFalse(Proto.A6.supported(MsgType.CONFIG_A7));
        assertTrue(Proto.A8DEEFREES.supported(MsgType.BLUETOOTH_MAC) && Proto.A9PRE.supported(MsgType.BLUETOOTH_MAC));
        assertFalse(Proto.A8DEEFREE.supported(MsgType.BLUETOOTH_MAC) || Proto.ASPRE.supported(MsgType.BLUETOOTH_MAC));
        assertFalse(Proto.A1.supported(MsgType.DRONE_DETECTION));             // desktop-only message

        // an unsupported proto splits a range into the parts around it
        assertEquals(Map.of(Proto.A1, Proto.A6, Proto.A7EW, Proto.A8),
                split(Map.entry(Proto.A1, Proto.A8), Proto.A7));
        assertEquals(Map.of(Proto.A6, Proto.A8), split(Map.entry(Proto.A1, Proto.A8), Proto.A1));

        // A null config and a config without a proto both fall back to A1, while a default config
        // yields its own proto.
        assertEquals(Proto.A1, Proto.byConfig(null));
        assertEquals(Proto.A1, Proto.byConfig(new ConfigMsg()));             // old firmware: no proto
        assertEquals(Proto.AMK, Proto.byConfig(ConfigMsg.getDefault(Proto.AMK)));
    }

    /**
     * Collects the ranges splitDiap streams into a map keyed by start protocol, so the test
     * compares them regardless of order.
     */
    private static Map<Proto, Proto> split(Map.Entry<Proto, Proto> diap, Proto unsupported) {
        return MsgType.splitDiap(diap, unsupported).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
