/*
 * Static factory for contiguous frequency ranges, returned in ascending order.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.LinkedHashSet;
import java.util.Set;

public class StatRanges {

    private StatRanges() {
    }

    public static Set<StatRange> frequencies(float lower, float delta, int count) {
        Set<StatRange> ranges = new LinkedHashSet<>(count);

        for (int i = 0; i < count; i++) {
            // Each bound is computed from lower rather than by adding delta repeatedly; example
            // 400, 10, 3 gives [400, 410], [410, 420], [420, 430], and neighbours share a bound.
            float l = lower + i * delta;
            float u = lower + (i + 1) * delta;
            ranges.add(new FreqStatRange(l, u));
        }

        return ranges;
    }
}
