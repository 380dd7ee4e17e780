/*
 * Maps a detection to the time buckets it touches: its start and end epochs are formatted with one
 * shared SimpleDateFormat, and each text becomes an EpochFormattedStatRange. Its type matches the
 * range sorter that StatTable accepts, letting the table add rows as new buckets appear.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public class EpochStatRangeSorter implements Function<DroneDetection, Set<? extends StatRange>> {

    private SimpleDateFormat simpleDateFormat;

    public EpochStatRangeSorter(String dateTimeFormat) throws IllegalArgumentException {
        this(dateTimeFormat, TimeZone.getDefault());
    }

    /**
     * SimpleDateFormat rejects an invalid pattern here with IllegalArgumentException.
     */
    public EpochStatRangeSorter(String dateTimeFormat, TimeZone timeZone) {
        simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
        simpleDateFormat.setTimeZone(timeZone);
    }

    private EpochFormattedStatRange processEpoch(long epoch) {
        // Seconds to milliseconds; format accepts the long as a Number of milliseconds.
        String timeString = simpleDateFormat.format(epoch * 1000);
        return new EpochFormattedStatRange(timeString, simpleDateFormat);
    }


    @Override
    public Set<EpochFormattedStatRange> apply(DroneDetection detection) {
        EpochFormattedStatRange startEpochRange = processEpoch(detection.getStartEpoch());
        EpochFormattedStatRange endEpochRange = processEpoch(detection.getEndEpoch());

        // Set.of throws on duplicate elements, so a detection whose start and end fall in the same
        // bucket must yield a one-element set.
        return startEpochRange.equals(endEpochRange) ? Set.of(startEpochRange) : Set.of(startEpochRange, endEpochRange);
    }
}
