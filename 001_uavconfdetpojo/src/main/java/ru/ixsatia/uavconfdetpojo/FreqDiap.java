/*
 * Represents an inclusive frequency range in MHz, with point and containment tests, a short label
 * in thousands of MHz, and parsing from a comma-separated text list. Instances sort by lower bound
 * and then upper bound, and freqDiapBool turns one into a FreqDiapBool carrying a flag.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;

public class FreqDiap implements Comparable<FreqDiap> {

    float min;
    float max;

    /**
     *
     * @param min in MHz
     * @param max in MHz
     */
    @UavPlus("min,max")
    public FreqDiap(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public boolean inDiap(float f) {
        return f >= min && f <= max;
    }

    public FreqDiapBool freqDiapBool(boolean value) {
        return new FreqDiapBool(min, max, value);
    }

    public String name() {
        return name(min, max);
    }

    /**
     * Divides both bounds by 1000 and rounds to one decimal with a fixed locale, so 2400 and 2484
     * give "2.4-2.5".
     */
    public static String name(float min, float max) {
        return String.format(Locale.ROOT, "%.1f-%.1f", min / 1000f, max / 1000f);
    }

    /**
     * Parses text like "2400-2484,5725-5850" into two ranges. Null or blank input gives an empty
     * immutable list. Entries that do not split into exactly two parts on the dash, or that hold
     * unparsable numbers, are skipped silently.
     */
    public static List<FreqDiap> listByString(String freqDiapLine) {
        if (freqDiapLine == null || freqDiapLine.isBlank()) {
            return List.of();
        }
        ArrayList<FreqDiap> result = new ArrayList<>();
        String[] ents = freqDiapLine.split(",");
        for (String ent : ents) {
            String[] borders = ent.split("-");
            if (borders.length == 2) {
                try {
                    float min = Float.parseFloat(borders[0]);
                    float max = Float.parseFloat(borders[1]);
                    result.add(new FreqDiap(min, max));
                } catch (NumberFormatException ex) {
                }
            }
        }
        return result;
    }

    /**
     * True when at least one given range fully contains this one, bounds included; an empty list
     * gives false.
     */
    public boolean inDiaps(List<FreqDiap> diaps) {
        return diaps.stream().anyMatch(fd -> fd.min <= min && fd.max >= max);
    }

    public static boolean inAnyDiap(float f, List<FreqDiap> diaps) {
        for (FreqDiap d : diaps) {
            if (d.inDiap(f)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FreqDiap)) {
            return false;
        }
        FreqDiap other = (FreqDiap) obj;
        if (this.min != other.min) {
            return false;
        }
        return this.max == other.max;
    }

    @Override
    public int hashCode() {
        int prime = 79;
        int hash = 11;
        hash = prime * hash + Float.floatToIntBits(this.min);
        hash = prime * hash + Float.floatToIntBits(this.max);
        return hash;
    }

    @Override
    public String toString() {
        return "FreqDiap [min=" + min + ", max=" + max + "]";
    }

    /**
     * Orders by min first and uses max only to break ties, so 1000-2000 sorts before 1000-3000 and
     * after 900-5000.
     */
    @Override
    public int compareTo(FreqDiap o) {
        int byMin = Float.compare(min, o.min);
        return byMin != 0 ? byMin : Float.compare(max, o.max);
    }

}
