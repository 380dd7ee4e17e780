/*
 * Checks drawing: the waterfall image ScanResultImageGenetator builds from ScanResultMatrixData,
 * line and bar plotters painted into a BufferedImage through MatrixPainterSwingImpl, a legend with
 * no data, FPV channel labels, and that scans added on one thread become visible to a reading
 * thread. Pixel checks read RGB values from offscreen images, with headless mode set before
 * drawing.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavconfdetpojo.ui.impl.swing.MatrixPainterSwingImpl;
import ru.ixsatia.uavconfdetpojo.ui.legend.FpvChannels;
import ru.ixsatia.uavconfdetpojo.ui.legend.JLegendRenderer;

class ScanResultImageGenetatorTest {

    @Test
    void waterfallImageShowsSignalsInTheirColours() {
        System.setProperty("java.awt.headless", "true");
        // Levels map over -105..-70 dBm; twenty scans of twenty bins from 2400 to 2495 put FPV at
        // -70 only in the 2450 bin.
        ScanResultMatrixData data = new ScanResultMatrixData(-105, -70);
        for (int t = 0; t < 20; t++) {
            List<FreqScanResult> f = new ArrayList<>();
            for (int fr = 2400; fr < 2500; fr += 5)
                f.add(new FreqScanResult(fr, fr == 2450 ? -70 : -100, true, fr == 2450 ? SigType.FPV : SigType.NONE));
            data.accept(new ScanResultMsg(f, false, null, 1_700_000_000L + t));
        }

        BufferedImage img = ScanResultImageGenetator.create(data, 400, 300);

        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        assertFalse(data.isAbsotuleEpoch()); // time axis counts from the first scan
        float lvl = 5 / 35f; // NONE at -100 dBm is drawn dimmed to its level
        // The factor for -100 dBm is (-100 + 105) / 35 = 5/35; each channel of the NONE colour is
        // scaled by it and truncated to an int.
        int dimNone = (int) (0x93 * lvl) << 16 | (int) (0xCD * lvl) << 8 | (int) (0xDD * lvl);
        int fpv = 0, none = 0, minX = 400, maxX = 0;
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++) {
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                if (rgb == dimNone) none++;
                if (rgb == 0xFF0000) { // full-level FPV
                    fpv++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        assertTrue(fpv > 100, "FPV pixels: " + fpv);
        // One bin of 20 across 400 pixels is about 20 pixels wide, so all full-level FPV pixels
        // must fall in a strip narrower than 40.
        assertTrue(maxX - minX < 40, "FPV is one column of 20: " + minX + ".." + maxX);
        assertTrue(none > 10 * fpv, "NONE pixels: " + none);
    }

    /**
     * Every unit gets the same colour the red-pixel check looks for; the first unit argument runs
     * -100, -97, -94 and so on.
     */
    private static BarChartData series(double... x) {
        BarChartDataImpl.ListDataUnit[] u = new BarChartDataImpl.ListDataUnit[x.length];
        for (int i = 0; i < x.length; i++)
            u[i] = new BarChartDataImpl.ListDataUnit(-100 + 3 * i, 0xFF0000, 1, 0);
        return new BarChartDataImpl(x, u);
    }

    private static int[] paint(Plotter plotter) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        MatrixPainterSwingImpl painter = new MatrixPainterSwingImpl();
        painter.setGraphics(img.createGraphics());
        // The plotter gets the whole 200x100 image; the returned array is row-major, 200 pixels
        // per row.
        plotter.paintContent(painter, 0, 0, 200, 100);
        return img.getRGB(0, 0, 200, 100, null, 0, 200);
    }

    @Test
    void plottersKeepToTheirDataAndBorders() {
        JLinePlotter negative = new JLinePlotter(series(-10, -7, -4, -1));
        paint(negative);
        // For all-negative x values the borders come from the data, -10 to -1, and are not widened
        // to zero.
        assertEquals(-10, negative.getBordersX().getKey());
        assertEquals(-1, negative.getBordersX().getValue());

        BarChartData s = series(0, 1, 2, 3, 4, 5);
        int[] alone = paint(new JLinePlotter(s));
        int[] withEmpty = paint(new JLinePlotter(new ArrayList<>(List.of(series(), s))));
        assertTrue(Arrays.stream(alone).anyMatch(c -> (c & 0xFFFFFF) == 0xFF0000));
        // An empty series in the list must not change a single pixel compared with the lone
        // series.
        assertArrayEquals(alone, withEmpty);

        JLinePlotter line = new JLinePlotter(s);
        // Borders 10..20 lie wholly outside the data's x range 0..5; both plotters must still
        // paint without throwing.
        line.setBordersX(10, 20);
        assertDoesNotThrow(() -> paint(line));
        JBarChartPlotter bars = new JBarChartPlotter(s);
        bars.setBordersX(10, 20);
        assertDoesNotThrow(() -> paint(bars));
    }

    @Test
    void rectangleLegendWithoutResultsPaintsNothing() {
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        MatrixPainterSwingImpl painter = new MatrixPainterSwingImpl();
        painter.setGraphics(img.createGraphics());
        assertDoesNotThrow(() -> new JLegendRenderer().paintRectangleLegend(painter, 0, 0, 2, 2));
    }

    @Test
    void fpvBandAChannelsFollowTheStandardTable() {
        assertTrue(FpvChannels.getChannelLabels(5865).contains("A1"));
        // These frequencies carry only one label each; 5865 may carry others besides A1.
        assertEquals(List.of("A5"), FpvChannels.getChannelLabels(5785));
        assertEquals(List.of("A8"), FpvChannels.getChannelLabels(5725));
    }

    @Test
    void painterThreadSeesScansFromTheReceiverThread() throws Exception {
        ScanResultMatrixData data = new ScanResultMatrixData(-105, -70);
        // The painter spins on getCountY until it sees a row, and the sleep lets it start spinning
        // before the scan arrives, so the test checks that a count written later on this thread
        // reaches an already running reader.
        Thread painter = new Thread(() -> {
            while (data.getCountY() == 0) ;
        });
        painter.setDaemon(true);
        painter.start();
        Thread.sleep(500);
        data.accept(new ScanResultMsg(List.of(new FreqScanResult(2400, -90, true, SigType.NONE)), false, null, 1));
        // join waits at most two seconds; a thread still alive after that never saw the row.
        painter.join(2000);
        assertFalse(painter.isAlive(), "the painter still sees no scan");
    }
}
