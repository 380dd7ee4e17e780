package ru.ixsatia.uavconfdetpojo.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

class ScanResultImageGenetatorTest {

    @Test
    void waterfallImageShowsSignalsInTheirColours() {
        System.setProperty("java.awt.headless", "true");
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
        assertTrue(maxX - minX < 40, "FPV is one column of 20: " + minX + ".." + maxX);
        assertTrue(none > 10 * fpv, "NONE pixels: " + none);
    }
}
