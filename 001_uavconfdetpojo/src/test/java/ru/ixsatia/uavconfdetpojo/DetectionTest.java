/*
 * Exercises detection and helper logic: DroneDetector turning a run of scan messages into IN and
 * OUT events, ScanConfigurer filtering a scan through a caller-supplied jq processor,
 * FirmwareParser reading a packed firmware image, and the Util hash, hex and xor helpers.
 */
package ru.ixsatia.uavconfdetpojo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.DetStatisticsRequest.JqProcessorFactory;
import ru.ixsatia.uavconfdetpojo.DetStatisticsRequest.ScanConfigurer;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

class DetectionTest {

    @Test
    void droneDetectorTurnsScansIntoInAndOutEvents() {
        List<String> events = new ArrayList<>();
        // Both callbacks append strings to one list, so the order and content of all events can be
        // checked with a single comparison.
        DroneDetector det = new DroneDetector(
                d -> events.add("IN " + d.getSigType() + " " + d.getFreqMHz() + " " + d.getStartFreqMHz() + "-"
                        + d.getEndFreqMHz() + " @" + d.getStartEpoch() + "-" + d.getEndEpoch()),
                d -> events.add("OUT " + d.getSigType() + " " + d.getFreqMHz() + " @" + d.getEndEpoch()));
        // scans 1-3: FPV at 5790..5810 and DIG at 1200, scans 4-5: a WIFI blip, then the FPV is gone
        for (int epoch = 1; epoch <= 6; epoch++) {
            List<FreqScanResult> f = new ArrayList<>();
            f.add(new FreqScanResult(1200, -80, true, SigType.DIG));
            // The 2450 MHz bin is WIFI only in scans 4 and 5; the expected list holds no WIFI
            // entry, so two sightings must produce no event.
            f.add(new FreqScanResult(2450, -80, true, epoch == 4 || epoch == 5 ? SigType.WIFI : SigType.NONE));
            for (int fr = 5780; fr <= 5820; fr += 10) {
                // Bins 5790, 5800 and 5810 carry FPV while the edge bins 5780 and 5820 stay NONE,
                // giving the span 5790-5810; 5800 is both its centre and its -70 dBm peak.
                boolean fpv = epoch <= 3 && fr != 5780 && fr != 5820;
                f.add(new FreqScanResult(fr, fr == 5800 ? -70 : -75, true, fpv ? SigType.FPV : SigType.NONE));
            }
            det.accept(new ScanResultMsg(f, false, null, epoch));
            if (epoch == 5)
                assertEquals(2, events.size(), "a drone stays until MAX_TTL scans are missed");
        }
        // Both IN events carry @1-3, the epochs seen when they fire; DIG never disappears, so only
        // endOfMessages emits its OUT, with end epoch 6.
        det.endOfMessages();

        assertEquals(List.of(
                "IN DIG 1200.0 1200.0-1200.0 @1-3",
                "IN FPV 5800.0 5790.0-5810.0 @1-3",
                "OUT FPV 5800.0 @3",
                "OUT DIG 1200.0 @6"), events);
    }

    @Test
    void statisticsRequestFiltersScansThroughCallersJq() throws Exception {
        // the caller's jq: script is a signal type, answer is whether the scan JSON holds it
        List<String> seen = new ArrayList<>();
        // The fake processor answers null for an empty script, a padded true on a match and 0
        // otherwise, so the filter has to accept true with surrounding whitespace and reject 0.
        JqProcessorFactory jq = script -> json -> {
            seen.add(json);
            return script.isEmpty() ? "null" : json.contains("\"type\":\"" + script + "\"") ? " true\n" : "0";
        };
        List<FreqScanResult> scan = List.of(new FreqScanResult(5800, -70, true, SigType.FPV));
        // Since the scan holds only FPV, the results show the FPV script is the one used for AI
        // data and the WIFI script the one for SDR.
        ScanConfigurer cfg = new ScanConfigurer(10, 2, 1, "FPV", "WIFI");

        assertTrue(cfg.filterScanResultsForAiData(scan, jq));
        assertFalse(cfg.filterScanResultsForSdr(scan, jq));
        // The processor receives the scan bins serialised as JSON, with the frequency written as a
        // float.
        assertTrue(seen.get(0).contains("\"freqMHz\":5800.0"));
        ScanConfigurer noScript = new ScanConfigurer(10, 2, 1);
        assertThrows(Exception.class, () -> noScript.filterScanResultsForAiData(scan, jq));
    }

    @Test
    void firmwareParserReadsVersionsBlocksAndMd5() {
        ByteArrayOutputStream fw = new ByteArrayOutputStream();
        // Layout: three big-endian longs (firmware, minimum and maximum hardware version), blocks
        // each prefixed by a one-byte length with a zero length ending them, then the 16 MD5
        // bytes.
        fw.writeBytes(ByteBuffer.allocate(24).putLong(0x0402L).putLong(3).putLong(7).array());
        fw.writeBytes(new byte[] {3, 'a', 'b', 'c', 2, 'd', 'e', 0});
        byte[] md5 = Util.md5("blob");
        fw.writeBytes(md5);
        FirmwareParser p = new FirmwareParser(fw.toByteArray());

        assertEquals(List.of(0x0402L, 3L, 7L), List.of(p.getFwVersion(), p.getHwMinVersion(), p.getHwMaxVersion()));
        assertArrayEquals(md5, p.getMd5());
        List<String> blocks = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        p.doForEachBlock(b -> blocks.add(new String(b)), progress::add);
        assertEquals(List.of("abc", "de"), blocks);
        // Two blocks produce three progress values, the last of them 100.
        assertEquals(3, progress.size());
        assertEquals(100f, progress.get(2));

        blocks.clear();
        progress.clear();
        // The writer returns false after recording, which must stop iteration after the first
        // block with no progress reported.
        p.doForEachBlock(b -> !blocks.add(new String(b)), progress::add); // the writer fails: stop
        assertEquals(List.of("abc"), blocks);
        assertEquals(List.of(), progress);
    }

    @Test
    void utilHashHexAndXor() {
        assertEquals("202cb962ac59075b964b07152d234b70", Util.toHex(Util.md5("123")));
        assertEquals("00ff0a", Util.toHex(new byte[] {0, (byte) 0xff, 0x0a}));
        byte[] data = {1, 2, 3, 4, 5};
        // The key 1,2 repeats over the data: 1^1=0, 2^2=0, 3^1=2, 4^2=6, 5^1=4; the input stays
        // unchanged and a second xor restores it.
        byte[] x = Util.xor(data, new byte[] {1, 2});
        assertArrayEquals(new byte[] {0, 0, 2, 6, 4}, x);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, data);
        assertTrue(Arrays.equals(data, Util.xor(x, new byte[] {1, 2})));
    }
}
