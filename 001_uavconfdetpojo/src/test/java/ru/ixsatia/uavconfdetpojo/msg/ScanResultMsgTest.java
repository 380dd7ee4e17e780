/*
 * Checks scan results: each binary format round trips alone and within a concatenated stream, a
 * base64 payload inside JSON decodes, softEquals tolerates level drift but not a missing bin, and
 * ScanDataCollection feeds Experiment, whose confusion matrix and accuracy, precision, recall and
 * F1 metrics are checked against hand-computed values.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ScanDataCollection.Experiment;
import ru.ixsatia.uavconfdetpojo.msg.ScanDataCollection.Experiment.ConfusionMatrix;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg.BinFormat;

class ScanResultMsgTest {

    @Test
    void everyBinFormatRoundTrips() throws Exception {
        // two adjacent frequency blocks (step 10, then 6), levels on the 2 dB grid the packed formats keep,
        // and one strong signal that they clip to -75 dBm
        List<FreqScanResult> freqs = new ArrayList<>();
        SigType[] types = {SigType.NONE, SigType.NONE, SigType.WIFI, SigType.WIFI, SigType.DIG, SigType.FPV, SigType.FPV};
        float[] rssi = {-105, -99, -91, -81, -77, -103, -101};
        // The first block covers 2400..2460 in steps of 10; the second continues at 2466 in steps
        // of 6, its last bin at -60 dBm, above the -75 clip.
        for (int i = 0; i < types.length; i++)
            freqs.add(new FreqScanResult(2400 + 10 * i, rssi[i], true, types[i]));
        for (int i = 0; i < 4; i++)
            freqs.add(new FreqScanResult(2466 + 6 * i, i < 3 ? -101 : -60, true, SigType.FPV));
        // Expected result for the clipping formats: every level capped at -75, which changes only
        // the -60 bin.
        List<FreqScanResult> clipped = freqs.stream()
                .map(f -> new FreqScanResult(f.getFreqMHz(), Math.min(f.getRssi(), -75), true, f.getType())).toList();
        ScanResultMsg srm = new ScanResultMsg(freqs, false, null, 1_700_000_000L);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (BinFormat f : BinFormat.values()) {
            // A timeout bounds each encoding, so a format that never finishes on this input fails
            // instead of stalling the run.
            byte[] bin = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> srm.toBinaryFormat(f), f.name());
            stream.write(bin);
            ScanResultMsg back = ScanResultMsg.fromBinaryFormat(bin);
            assertEquals(f == BinFormat.LOG_PACK ? freqs : clipped, back.getFreqs(), f.name());
            // BIN_PACK is left out of the epoch check, so its decoded epoch is not compared.
            if (f != BinFormat.BIN_PACK)
                assertEquals(1_700_000_000L, back.getEpoch(), f.name());
        }
        // Scans written back to back in enum order are read back in that order from one stream;
        // each next() returns an Optional that must hold a scan.
        var it = ScanResultMsg.parseInputStream(new ByteArrayInputStream(stream.toByteArray()));
        for (BinFormat f : BinFormat.values())
            assertEquals(f == BinFormat.LOG_PACK ? freqs : clipped, it.next().orElseThrow().getFreqs(), "stream " + f);

        // a device message carrying the scan as base64 decodes lazily
        String b64 = Base64.getEncoder().encodeToString(srm.toBinaryFormat(BinFormat.LOG_PACK));
        // The message is built with no frequency list, only the base64 text; getFreqs on the
        // parsed copy must give the original bins.
        Msg parsed = Msg.parseMsg(new ScanResultMsg(null, b64, true, null, 5).toJson());
        assertEquals(freqs, ((ScanResultMsg) parsed).getFreqs());
    }

    @Test
    void logPackKeepsGapsWiderThanOneStepByte() {
        // 2450 to 5800 is a gap of 3350 MHz, more than a single byte can count, followed by a
        // normal 10 MHz step.
        List<FreqScanResult> freqs = List.of(new FreqScanResult(2450, -80, true, SigType.WIFI),
                new FreqScanResult(5800, -70, true, SigType.FPV), new FreqScanResult(5810, -90, true, SigType.NONE));
        ScanResultMsg srm = new ScanResultMsg(freqs, false, null, 5);
        assertEquals(freqs, ScanResultMsg.fromBinaryFormat(srm.toBinaryFormat(BinFormat.LOG_PACK)).getFreqs());
    }

    @Test
    void softEqualsAllowsRssiDeltaButNotAMissingFrequency() {
        // b copies a, then only its 5805 bin changes, from -70 to -71 dBm.
        ScanResultMsg a = scan(1, SigType.FPV, SigType.WIFI), b = new ScanResultMsg(a);
        b.getFreqs().set(2, new FreqScanResult(5805, -71, true, SigType.FPV));
        assertTrue(a.softEquals(b));
        // slice(2400, 5800) drops the 5805 bin, so the two bin sets differ.
        assertFalse(a.softEquals(a.slice(2400, 5800)));
    }

    @Test
    void confusionMatrixAndMetrics() {
        ScanDataCollection sdc = new ScanDataCollection();
        // With a limit of 3 the four scans keep the newest three, 110, 120 and 300.
        sdc.setMaxCount(3);
        sdc.accept(scan(150, SigType.DIG, SigType.DIG));  // pushed out by the limit
        sdc.accept(new OkMsg(MsgType.CONFIG));             // not a scan: ignored
        sdc.accept(scan(110, SigType.FPV, SigType.WIFI));
        sdc.accept(scan(120, SigType.DIG, SigType.WIFI));  // FPV band shows DIG
        sdc.accept(scan(300, SigType.NONE, SigType.NONE)); // outside the time window
        assertEquals(3, sdc.getData().size());

        List<Experiment.TestUnit> units = List.of(
                new Experiment.TestUnit(Map.entry(5790.0, 5815.0), SigType.FPV),
                new Experiment.TestUnit(Map.entry(2440.0, 2460.0), SigType.WIFI));
        // The 100..200 window keeps scans 110 and 120; in each unit's band the strongest signal is
        // the prediction, so FPV gets FPV then DIG and WIFI gets WIFI twice, four samples in all.
        ConfusionMatrix m = new Experiment(sdc, units).setTime(100, 200)
                .getConfusionMatrix(List.of(SigType.FPV, SigType.DIG, SigType.WIFI));

        assertEquals(1, m.get(SigType.FPV, SigType.FPV));
        assertEquals(1, m.get(SigType.FPV, SigType.DIG));
        assertEquals(2, m.get(SigType.WIFI, SigType.WIFI));
        assertEquals(0, m.get(SigType.DIG, SigType.DIG));
        // Accuracy is 3 of 4 on the diagonal; FPV recall is 1 of 2; macro precision averages FPV
        // 1/1, DIG 0/1 and WIFI 2/2 to 2/3; micro precision pools counts to 3/4.
        assertEquals(0.75, Experiment.getAcc(m), 1e-9);
        assertEquals(0.5, Experiment.MacroMetrics.getRecall(m, SigType.FPV), 1e-9);
        assertEquals(2 / 3.0, Experiment.getMacroAvgMetric(m, Experiment.MacroMetrics::getPrec), 1e-9);
        assertEquals(0.75, Experiment.getMicroAvgMetric(m, Experiment.MicroMetrics::getPrec), 1e-9);
        // F1 weighted by class frequency: FPV 2/3 * 2/4 + DIG 0 * 1/4 + WIFI 1 * 2/4
        assertEquals(5 / 6.0, Experiment.getWeightMetric(m, Experiment.MacroMetrics::getF1,
                Experiment.WeightFunctions::ClassFrequency), 1e-9);
        // add sums cell by cell, doubling the FPV-as-DIG count from 1 to 2.
        assertEquals(2, m.add(m).get(SigType.FPV, SigType.DIG));

        // the strongest signal has a type the matrix lacks: the strongest of the matrix's types counts
        ScanDataCollection other = new ScanDataCollection();
        other.accept(scan(150, SigType.UNKNOWN, SigType.EW));
        // With no type list the matrix has NONE and EW columns, and with no time set the scan at
        // 150 counts.
        ConfusionMatrix all = new Experiment(other, units).getConfusionMatrix();
        assertEquals(1, all.get(SigType.FPV, SigType.NONE)); // UNKNOWN is a service type
        assertEquals(1, all.get(SigType.WIFI, SigType.EW));
        ConfusionMatrix two = new Experiment(other, units).getConfusionMatrix(List.of(SigType.FPV, SigType.WIFI));
        // Restricted to FPV and WIFI, no bin of this scan carries either type, so nothing is
        // counted and every cell stays zero.
        assertArrayEquals(new int[2][2], two.mtx);
    }

    /** a scan with a weak NONE and a stronger {@code at5805} signal in the 5.8 band, {@code at2450} at 2450 MHz */
    private static ScanResultMsg scan(long epoch, SigType at5805, SigType at2450) {
        return new ScanResultMsg(List.of(
                new FreqScanResult(2450, -80, true, at2450),
                new FreqScanResult(5800, -95, true, SigType.NONE),
                new FreqScanResult(5805, -70, true, at5805)), false, null, epoch);
    }
}
