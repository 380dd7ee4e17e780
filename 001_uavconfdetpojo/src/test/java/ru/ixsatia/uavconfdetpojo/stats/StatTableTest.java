/*
 * Checks statistics tables over drone detections. A StatTable pairs a collector, count or average,
 * with a range sorter that puts each detection into frequency or time ranges; a StatTableFormatter
 * chooses row order and columns; CsvStatExporter writes the bound table. Cases cover dynamic 100
 * MHz bins, fixed bins, daily bins in UTC and per-cell averages.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.DroneDetection;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.stats.StatTableFormatter.StatColumn;

class StatTableTest {

    private static DroneDetection det(SigType t, float freq, long start, long end) {
        // All three frequency arguments get the same value, so each detection sits at a single
        // frequency.
        return new DroneDetection(t, start, end, List.of(), freq, freq, freq);
    }

    /**
     * The FPV pair at 5820 and 5860 share the 5800-5900 bin, DIG 2450 and WIFI 2440 share
     * 2400-2500, and the WIFI one runs from 86390 to 86410 seconds, across the first UTC midnight
     * at 86400.
     */
    private static final List<DroneDetection> DETS = List.of(
            det(SigType.FPV, 5820, 0, 60), det(SigType.FPV, 5860, 0, 60),
            det(SigType.DIG, 2450, 0, 60), det(SigType.WIFI, 2440, 86390, 86410));

    @Test
    void tablesByFreqAndEpochExportToCsv() throws Exception {
        StatTable<Long> byFreq = new StatTable<>(StatCollector.count(), new FreqStatRangeSorter(100));
        DETS.forEach(byFreq);
        StatTableFormatter<Long> fmt = StatTableFormatter.<Long>builder()
                .rangeFormatter(new DefaultStatRange.Formatter(Locale.ROOT, "%.0f-%.0f"))
                .rangeOrder(t -> t.ranges().stream().sorted().toList())
                .columns(List.of(
                        StatColumn.ofSigType(SigType.FPV, "FPV", v -> v == null ? "0" : v.toString()),
                        StatColumn.ofSigType(SigType.DIG, "DIG", v -> v == null ? "0" : v.toString()),
                        StatColumn.aggregate("Всего", (t, r) -> String.valueOf(t.totalFor(r)))))
                .build();
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        new CsvStatExporter(";").export(fmt.bind(byFreq), csv);

        // Only FPV and DIG have columns, yet the 2400-2500 total is 2 because totalFor also counts
        // the WIFI detection; empty cells print 0 through each column's null branch.
        assertEquals(";FPV;DIG;Всего\n2400-2500;0;1;2\n5800-5900;2;0;2", csv.toString(StandardCharsets.UTF_8));
        assertEquals(2L, byFreq.totalFor(SigType.FPV));

        // a label holding the delimiter stays one field
        StatTableFormatter<Long> commas = StatTableFormatter.<Long>builder()
                .rangeFormatter(new DefaultStatRange.Formatter(Locale.GERMANY, "%.1f-%.1f"))
                .rangeOrder(t -> t.ranges().stream().sorted().toList())
                .columns(List.of(StatColumn.ofSigType(SigType.FPV, "FPV", v -> v == null ? "0" : v.toString())))
                .build();
        csv.reset();
        new CsvStatExporter().export(commas.bind(byFreq), csv);
        // In the German locale the decimal separator is a comma, the same as the default
        // delimiter, so these labels are quoted.
        assertEquals(",FPV\n\"2400,0-2500,0\",0\n\"5800,0-5900,0\",2", csv.toString(StandardCharsets.UTF_8));

        // fixed ranges: a detection outside them still counts for its type
        StatTable<Long> fixed = new StatTable<>(StatCollector.count(), StatRanges.frequencies(2400, 50, 2));
        DETS.forEach(fixed);
        assertEquals(List.of(new FreqStatRange(2400, 2450), new FreqStatRange(2450, 2500)), List.copyOf(fixed.ranges()));
        assertEquals(2L, fixed.totalFor(new FreqStatRange(2400, 2450))); // 2450 is on both bounds
        assertEquals(1L, fixed.totalFor(new FreqStatRange(2450, 2500)));
        assertEquals(2L, fixed.totalFor(SigType.FPV));

        // by day: a detection over midnight counts on both days
        StatTable<Long> byDay = new StatTable<>(StatCollector.count(),
                new EpochStatRangeSorter("yyyy-MM-dd", TimeZone.getTimeZone("UTC")));
        DETS.forEach(byDay);
        List<StatRange> days = byDay.ranges().stream().sorted().toList();
        assertEquals("[[1970-01-01], [1970-01-02]]", days.toString());
        // All four detections start on the first day; the WIFI one also lands on the second, where
        // it is alone.
        assertEquals(4L, byDay.totalFor(days.get(0)));
        assertEquals(1L, byDay.get(days.get(1), SigType.WIFI));
    }

    @Test
    void averageIsTheMeanOfEachCellsOwnDetections() {
        StatTable<Double> durations = new StatTable<>(
                StatCollector.average(d -> (double) (d.getEndEpoch() - d.getStartEpoch())), new FreqStatRangeSorter(100));
        List.of(det(SigType.FPV, 5820, 0, 60), det(SigType.FPV, 5860, 0, 120),
                det(SigType.FPV, 2450, 0, 30), det(SigType.DIG, 2440, 0, 10)).forEach(durations);

        // FPV in 5800-5900 averages (60 + 120) / 2 = 90; the 2400-2500 row averages FPV 30 and DIG
        // 10 to 20; the FPV column averages (60 + 120 + 30) / 3 = 70, a mean over detections
        // rather than over cells.
        assertEquals(90d, durations.get(new FreqStatRange(5800, 5900), SigType.FPV), 1e-9);
        assertEquals(20d, durations.totalFor(new FreqStatRange(2400, 2500)), 1e-9);
        assertEquals(70d, durations.totalFor(SigType.FPV), 1e-9);
    }
}
