/*
 * Frequency range over a detection's getFreqMHz value, ordered with Float.compare; built from a
 * single frequency or from inclusive lower and upper bounds.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public final class FreqStatRange extends DefaultStatRange<Float> {
    public FreqStatRange(float singleValue) {
        super(DroneDetection::getFreqMHz, Float::compare, singleValue);
    }

    public FreqStatRange(float lowerBound, float upperBound) {
        super(DroneDetection::getFreqMHz, Float::compare, lowerBound, upperBound);
    }
}
