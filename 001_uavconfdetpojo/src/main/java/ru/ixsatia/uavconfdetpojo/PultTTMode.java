/*
 * Lists four states, OFF, two scan variants and ON, whose ordinals follow this order.
 */
package ru.ixsatia.uavconfdetpojo;

public enum PultTTMode {
    OFF,
    SCAN,
    SCAN_EW,
    ON
}
