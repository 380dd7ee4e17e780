package ru.ixsatia.uavconfdetpojo.stats;

import java.util.function.BiFunction;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public interface StatCollector<T> extends BiFunction<T, DroneDetection, T> {
    static StatCollector<Long> count() {
        return (old, unused) -> old == null ? 1L : old + 1L;
    }

    static StatCollector<Double> average(Function<DroneDetection, Double> mapper) {
        return new StatCollector<>() {
            private double sum = 0d;
            private int count = 0;

            @Override
            public Double apply(Double old, DroneDetection detection) {
                return (sum += mapper.apply(detection)) / ++count;
            }
        };
    }
}
