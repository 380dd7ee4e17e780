/*
 * Puts each detection into one fixed-width frequency bucket derived from its frequency alone,
 * matching the range sorter type that StatTable accepts.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.Set;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public class FreqStatRangeSorter implements Function<DroneDetection, Set<? extends StatRange>> {

    private final int rangeWidth;

    public FreqStatRangeSorter(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    @Override
    public Set<FreqStatRange> apply(DroneDetection detection) {
        // Float division; example width 50 and 433.92 MHz give k of about 8.68, truncated to 8, so
        // lower is 400 and the bucket is [400, 450].
        float k = detection.getFreqMHz() / rangeWidth;

        // Every value below one width, negative ones included, goes to the first bucket [0,
        // width].
        if (k < 1f) {
            return Set.of(new FreqStatRange(0, rangeWidth));
        } else {
            int lower = rangeWidth * (int) k;

            return Set.of(new FreqStatRange(lower, lower + rangeWidth));
        }
    }
}
