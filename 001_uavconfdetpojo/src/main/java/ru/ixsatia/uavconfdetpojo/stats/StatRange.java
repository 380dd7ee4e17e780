/*
 * A range both tests whether a detection belongs to it and orders itself among other ranges.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.function.Predicate;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public interface StatRange extends Predicate<DroneDetection>, Comparable<StatRange> {
}
