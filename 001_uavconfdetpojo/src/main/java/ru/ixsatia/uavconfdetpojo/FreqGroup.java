/*
 * Pairs the standard and extended mode of one band. getGroupByMode finds the group listing a mode
 * and returns null for modes in no group, such as STD_1200 or any A8-prefixed mode.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.List;

/**
 * Группы режимов частот
 */
public enum FreqGroup {
    G_2_4(List.of(FreqMode.STD_2400, FreqMode.EXT_2400)),
    G_4_9(List.of(FreqMode.STD_4900, FreqMode.EXT_4900)),
    G_5_8(List.of(FreqMode.STD_5800, FreqMode.EXT_5800));

    List<FreqMode> modesInGroup;

    private FreqGroup(List<FreqMode> modesInGroup) {
        this.modesInGroup = modesInGroup;
    }

    public List<FreqMode> getModesInGroup() {
        return modesInGroup;
    }

    public static FreqGroup getGroupByMode(FreqMode mode) {
        for (FreqGroup g : values()) {
            if (g.modesInGroup.contains(mode)) {
                return g;
            }
        }
        return null;
    }

}
