/*
 * Accumulates a statistic for each pair of range and signal type, fed one detection at a time
 * through accept, plus totals per range and per type. Ranges are either fixed at construction or
 * discovered by a range sorter that maps each detection to its ranges. Either way every known
 * range then tests the detection before its cells change. One collector instance serves every
 * cell, so it must tell cells apart by the value passed in, as StatCollector.average does.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.DroneDetection;
import ru.ixsatia.uavconfdetpojo.SigType;

public class StatTable<T> implements Consumer<DroneDetection> {
    private final StatCollector<T> collector;
    private final Set<StatRange> ranges;
    private final Function<DroneDetection, Set<? extends StatRange>> rangeSorter;
    /**
     * Range to a map of type to value; every known range has an inner map, possibly empty, so
     * accept can call get without a null check.
     */
    private final Map<StatRange, Map<SigType, T>> values = new HashMap<>();
    private final Map<SigType, T> allValuesByType = new HashMap<>();
    private final Map<StatRange, T> allValuesByRange = new HashMap<>();

    public StatTable(StatCollector<T> collector, Set<StatRange> ranges) {
        Objects.requireNonNull(collector, "collector must not be null");

        this.collector = collector;
        // The set is copied, keeping the caller's iteration order; rangeSorter stays null, which
        // makes accept use only these ranges.
        this.ranges = new LinkedHashSet<>(Objects.requireNonNull(ranges, "ranges must not be null"));
        ranges.forEach(sr -> values.put(sr, new HashMap<>()));
        this.rangeSorter = null;
    }

    public StatTable(StatCollector<T> collector, Function<DroneDetection, Set<? extends StatRange>> rangeSorter) {
        this.collector = Objects.requireNonNull(collector, "collector must not be null");
        this.rangeSorter = Objects.requireNonNull(rangeSorter, "rangeSorter must not be null");
        ranges = new LinkedHashSet<>();
    }


    @Override
    public void accept(DroneDetection t) {
        if (Objects.nonNull(rangeSorter)) {
            for (StatRange newRange : rangeSorter.apply(t)) {
                // add returns false for a range already known, so a repeated bucket keeps its
                // accumulated cells.
                if (ranges.add(newRange)) {
                    values.put(newRange, new HashMap<>());
                }
            }
        }

        // Every range is tested, not only those the sorter just returned, so a detection can count
        // in several ranges, including older ones it falls into.
        for (StatRange range : ranges) {
            if (range.test(t)) {
                allValuesByRange.compute(range, (k, old) -> collector.apply(old, t));
                values.get(range).compute(t.getSigType(), (k, old) -> collector.apply(old, t));
            }
        }

        // The type total is updated even when no range matched, so it counts detections outside
        // every range too.
        allValuesByType.compute(t.getSigType(), (k, old) -> collector.apply(old, t));
    }

    public Set<StatRange> ranges() {
        return Collections.unmodifiableSet(ranges);
    }

    public Set<SigType> types() {
        // Live view of the types seen so far, not a copy.
        return allValuesByType.keySet();
    }

    /**
     * Null means either an unknown range or no detection of that type in it.
     */
    public T get(StatRange range, SigType type) {
        Map<SigType, T> byType = values.get(range);
        return byType == null ? null : byType.get(type);
    }

    public T totalFor(StatRange range) {
        return allValuesByRange.get(range);
    }

    public T totalFor(SigType type) {
        return allValuesByType.get(type);
    }

    /**
     * Ranges, including those a sorter discovered, survive a reset with empty cells; state held
     * inside the collector is not touched here.
     */
    public void reset() {
        allValuesByRange.clear();
        allValuesByType.clear();
        values.clear();
        ranges.forEach(sr -> values.put(sr, new HashMap<>()));
    }
}
