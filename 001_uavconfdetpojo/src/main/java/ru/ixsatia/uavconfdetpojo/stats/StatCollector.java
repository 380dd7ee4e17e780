/*
 * A statistic is a BiFunction taking the previous value of a cell, null the first time, and the
 * new detection, and returning the updated value. count adds one per detection; average keeps a
 * running mean.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public interface StatCollector<T> extends BiFunction<T, DroneDetection, T> {
    static StatCollector<Long> count() {
        return (old, unused) -> old == null ? 1L : old + 1L;
    }

    static StatCollector<Double> average(Function<DroneDetection, Double> mapper) {
        return new StatCollector<>() {
            private final Map<Double, Integer> counts = new IdentityHashMap<>(); // each mean handed out -> its count

            @Override
            public Double apply(Double old, DroneDetection detection) {
                // The count is found by the identity of the Double handed back, so cells with
                // equal means stay apart, and the caller must pass back the exact object it
                // received, as StatTable's compute calls do.
                int count = old == null ? 0 : counts.remove(old);
                // Example: values 10 then 20 give (0 + 10) / 1 = 10 with count 1, then (10 * 1 +
                // 20) / 2 = 15 with count 2.
                Double mean = ((old == null ? 0d : old * count) + mapper.apply(detection)) / (count + 1);
                counts.put(mean, count + 1);
                return mean;
            }
        };
    }
}
