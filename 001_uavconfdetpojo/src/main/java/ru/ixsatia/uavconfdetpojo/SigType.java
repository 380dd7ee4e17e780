/*
 * Enumerates signal classes and gives each a colour value, a display label, a service or detect
 * classification and a priority. The codes used for exchange are the ordinals, so reordering or
 * inserting constants changes every code. Unknown codes read back as UNKNOWN.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.HashSet;
import java.util.Set;

public enum SigType {
    NONE,
    WIFI,
    DIG,
    FPV,
    BLOCK,
    ALL,
    WIFINS,
    UNKNOWN,
    EW;

    /**
     * Shared fallback colour for NONE, ALL and any constant not listed in the switch.
     */
    private static final int defaultColor = 0xFF93CDDD;

    /**
     * A null argument throws NullPointerException from the switch; the instance form below cannot
     * hit that case.
     */
    public static int getColor(SigType sigType) {
        switch (sigType) {
            case NONE: return defaultColor;
            case WIFI: return 0xFF00B050;
            case DIG: return 0xFFFFC000;
            case FPV: return 0xFFFF0000;
            case BLOCK: return 0xFFCCCCCC;
            case ALL: return defaultColor;
            case WIFINS: return 0xFFFF00FF;
            case UNKNOWN: return 0xFF000000;
            case EW: return 0xFF0000FF;
            default: return defaultColor;
        }
    }

    public int getColor() {
        return getColor(this);
    }

    public static String getViewName(SigType sigType) {
        switch (sigType) {
            case NONE:
                return "Не детектировать";
            case WIFI:
                return "Wi-Fi STD";
            case DIG:
                return "Цифра";
            case FPV:
                return "FPV";
            case BLOCK:
                return "Блок";
            case ALL:
                return "Любой";
            case WIFINS:
                return "Wi-Fi MOD";
            case UNKNOWN:
                return "Неизвестный";
            case EW:
                return "РЭБ";
            default:
                return "Неизвестный";
        }
    }

    public String getViewName() {
        return getViewName(this);
    }

    /**
     * Service and detect are complements for every constant except NONE, which is neither service
     * nor detect.
     */
    public boolean isService() {
        switch (this) {
            case NONE:
            case WIFI:
            case DIG:
            case FPV:
            case WIFINS:
            case EW:
                return false;
            case BLOCK:
            case ALL:
            case UNKNOWN:
                return true;
            default:
                return true;
        }
    }

    public boolean isDetect() {
        switch (this) {
            case NONE:
            case BLOCK:
            case ALL:
            case UNKNOWN:
                return false;
            case WIFI:
            case DIG:
            case FPV:
            case WIFINS:
            case EW:
                return true;
            default:
                return false;
        }
    }

    /**
     * Higher means more important, from FPV at 6 down to BLOCK at 1, while NONE, ALL and UNKNOWN
     * share 0, so comparisons cannot tell those three apart.
     */
    public int getPriority() {
        switch (this) {
            case NONE:
            case ALL:
            case UNKNOWN:
                return 0;
            case BLOCK:
                return 1;
            case EW:
                return 2;
            case WIFI:
                return 3;
            case WIFINS:
                return 4;
            case DIG:
                return 5;
            case FPV:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Builds a new set on each call, here WIFI, DIG, FPV, WIFINS and EW, so callers may modify it.
     */
    public static Set<SigType> detectTypes() {
        HashSet<SigType> result = new HashSet<>();
        for (SigType v : SigType.values()) {
            if (v.isDetect()) {
                result.add(v);
            }
        }
        return result;
    }

    /**
     * The code is the declaration index, for example WIFI is 1 and EW is 8.
     */
    public int getCode() {
        return ordinal();
    }

    /**
     * Out-of-range codes, negative or 9 and above, map to UNKNOWN instead of throwing, so
     * getByCode(9) returns UNKNOWN.
     */
    public static SigType getByCode(int code) {
        SigType[] vals = SigType.values();
        if (code >= 0 && code < vals.length) {
            return vals[code];
        } else {
            return UNKNOWN;
        }
    }
}
