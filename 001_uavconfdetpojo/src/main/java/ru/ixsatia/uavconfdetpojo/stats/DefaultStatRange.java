/*
 * Base for closed ranges over one value taken from a detection: a mapper extracts the value, a
 * comparator orders it, and a detection passes when its value lies between the inclusive bounds.
 * Ranges sort by lower bound, then upper bound, but only against ranges of exactly the same class.
 * Equality and hashing use the class and both bounds, not the comparator or mapper. The nested
 * Formatter renders a range by handing both bounds to a format string.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.DroneDetection;

public abstract class DefaultStatRange<T> implements StatRange {
    private final T lowerBound;
    private final T upperBound;
    private final Comparator<T> comparator;
    private final Function<DroneDetection, T> detMapper;

    /**
     * A single value builds the range [v, v], which passes only detections whose mapped value
     * compares equal to v.
     */
    protected DefaultStatRange(Function<DroneDetection, T> detMapper, Comparator<T> comparator, T singleValue) {
        this(detMapper, comparator, singleValue, singleValue);
    }

    protected DefaultStatRange(Function<DroneDetection, T> detMapper, Comparator<T> comparator, T lowerBound, T upperBound) {
        this.detMapper = Objects.requireNonNull(detMapper, "detMapper must not be null");
        this.comparator = Objects.requireNonNull(comparator, "comparator must not be null");
        this.lowerBound = Objects.requireNonNull(lowerBound, "lowerBound must not be null");
        this.upperBound = Objects.requireNonNull(upperBound, "upperBound must not be null");
    }

    public T getLowerBound() {
        return lowerBound;
    }

    public T getUpperBound() {
        return upperBound;
    }

    @Override
    public boolean test(DroneDetection detection) {
        T value = detMapper.apply(detection);
        // Both ends are inclusive, so with adjacent ranges [0, 100] and [100, 200] a value of 100
        // passes both.
        return comparator.compare(value, lowerBound) >= 0 && comparator.compare(value, upperBound) <= 0;
    }

    @Override
    public int compareTo(StatRange other) {
        Objects.requireNonNull(other, "other");

        // Exact class match rather than instanceof, so two different subclasses never compare even
        // when their bound types agree; this is what keeps the unchecked cast below valid.
        if (other.getClass() != getClass()) {
            throw new ClassCastException("Cannot compare " + getClass().getSimpleName() + " with " + other.getClass().getSimpleName());
        }

        DefaultStatRange<T> that = (DefaultStatRange<T>) other;
        int byLower = comparator.compare(lowerBound, that.lowerBound);

        // Example: [100, 200] sorts before [100, 300] because the lower bounds tie, and after [50,
        // 400] because 100 is greater than 50.
        return byLower != 0 ? byLower : comparator.compare(upperBound, that.upperBound);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && object.getClass() == getClass()) {
            DefaultStatRange<?> that = (DefaultStatRange<?>) object;
            return Objects.equals(lowerBound, that.lowerBound) && Objects.equals(upperBound, that.upperBound);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Including the class keeps hash codes in step with equals, which also requires the same
        // class.
        return Objects.hash(getClass(), lowerBound, upperBound);
    }

    @Override
    public String toString() {
        return "[" + lowerBound + ", " + upperBound + "]";
    }

    /**
     * Renders any StatRange as text; the format string receives the lower bound as its first
     * argument and the upper bound as its second.
     */
    public static final class Formatter implements Function<StatRange, String> {
        private final Locale locale;
        private final String format;

        public Formatter(String format) {
            // The default locale is read once here, not on each call.
            this(Locale.getDefault(), format);
        }

        public Formatter(Locale locale, String format) {
            this.locale = Objects.requireNonNull(locale, "locale must not be null");
            this.format = Objects.requireNonNull(format, "format must not be null");
        }

        @Override
        public String apply(StatRange range) {
            if (range == null) {
                return null;
            } else if (range instanceof DefaultStatRange<?> defaultStatRange) {
                // Example: format "%.0f-%.0f MHz" on FreqStatRange [400, 450] gives 400-450 MHz;
                // the locale decides decimal separators.
                return String.format(locale, format, defaultStatRange.lowerBound, defaultStatRange.upperBound);
            } else {
                // Other range types fall back to their own toString, such as the bracketed text of
                // EpochFormattedStatRange.
                return range.toString();
            }
        }
    }
}
