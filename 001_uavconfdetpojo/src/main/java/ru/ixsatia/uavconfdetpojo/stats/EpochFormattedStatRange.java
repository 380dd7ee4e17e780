/*
 * Stands for one formatted time bucket, such as an hour or a day depending on the date pattern. A
 * detection matches when its start or end epoch, converted from seconds and formatted with the
 * same formatter, equals the stored text. Ordering parses the stored texts back into dates, while
 * equality and hashing use only the text and the pattern.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public final class EpochFormattedStatRange implements StatRange {
    private final String formattedEpoch;
    /**
     * Can be one instance shared by many ranges, since EpochStatRangeSorter passes its own
     * formatter to each range it builds; its time zone decides what text an epoch produces.
     */
    private final SimpleDateFormat dateFormat;

    public EpochFormattedStatRange(String formattedEpoch, SimpleDateFormat dateFormat) {
        this.formattedEpoch = Objects.requireNonNull(formattedEpoch, "formattedEpoch must not be null");
        this.dateFormat = Objects.requireNonNull(dateFormat, "dateFormat must not be null");
    }

    public EpochFormattedStatRange(String formattedEpoch, String pattern) {
        // This path builds a fresh formatter in the JVM default time zone.
        this(formattedEpoch, new SimpleDateFormat(Objects.requireNonNull(pattern, "pattern must not be null")));
    }

    public String getFormattedEpoch() {
        return formattedEpoch;
    }

    private String format(long epochSeconds) {
        // Epochs are in seconds; Date takes milliseconds.
        return dateFormat.format(new Date(epochSeconds * 1000));
    }

    @Override
    public boolean test(DroneDetection detection) {
        // Only the two ends are checked: with hour buckets, a detection from 10:50 to 12:10
        // matches the 10 and 12 buckets but not 11.
        return format(detection.getStartEpoch()).equals(formattedEpoch) || format(detection.getEndEpoch()).equals(formattedEpoch);
    }

    @Override
    public int compareTo(StatRange other) {
        Objects.requireNonNull(other, "other");

        if (other instanceof EpochFormattedStatRange that) {
            try {
                // Fields the pattern leaves out take the defaults of the parser, so the order
                // reflects only the fields the pattern keeps.
                Date thisDate = dateFormat.parse(this.formattedEpoch);
                Date otherDate = that.dateFormat.parse(that.formattedEpoch);

                return thisDate.compareTo(otherDate);
            } catch (ParseException ex) {
                // A parse failure surfaces as an unchecked IllegalStateException naming both
                // texts.
                throw new IllegalStateException("Cannot parse formattedEpoch for comparison: '" + formattedEpoch + "' or '" + that.formattedEpoch + "'", ex);
            }
        } else {
            throw new ClassCastException("Cannot compare EpochFormattedStatRange with " + other.getClass().getSimpleName());
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof EpochFormattedStatRange that) {
            // Time zone is not part of equality, so ranges with the same text and pattern in
            // different zones are equal.
            return Objects.equals(formattedEpoch, that.formattedEpoch) && Objects.equals(dateFormat.toPattern(), that.dateFormat.toPattern());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(formattedEpoch, dateFormat.toPattern());
    }

    @Override
    public String toString() {
        return "[" + formattedEpoch + "]";
    }
}
