/*
 * Static lookup table that pairs frequencies in MHz with short channel labels, along with a query
 * that returns every label whose frequency lies within a fixed tolerance of a given value. The
 * table holds eight rows of fourteen entries, each row taking one label per letter with the same
 * trailing digit. Several labels share a frequency or lie only a few MHz apart, so one query can
 * return more than one label.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FpvChannels {

    /**
     * The tolerance is strict: a frequency exactly 5 MHz away from a table entry does not match
     * it.
     */
    private static final float F_DELTA = 5f;

    /**
     * Results come out in table order, not sorted by closeness, and a frequency near nothing gives
     * an empty list. For example, 5733 matches B1 (5733), C3 (5732) and H3 (5733) and returns [B1,
     * C3, H3], while 5880 returns only [C7, F8] because E5 at 5885 is exactly 5 away.
     */
    public static List<String> getChannelLabels(float freqMHz) {

        // Scans all 112 entries on every call; the table is small enough that no index is kept.
        return channels.stream()
                .filter(e -> Math.abs(freqMHz - e.getKey()) < F_DELTA)
                .map(e -> e.getValue())
                .collect(Collectors.toList());
    }

    /**
     * A list of entries is used instead of a map because frequencies repeat: 5733 appears for both
     * B1 and H3, and 6080 for both Z4 and K7. A map keyed by frequency would keep only one of
     * each. The list is immutable, and its order sets the order of the returned labels.
     */
    private static final List<Map.Entry<Float, String>> channels = List.of(
            Map.entry(5865f, "A1"),
            Map.entry(5733f, "B1"),
            Map.entry(5705f, "E1"),
            Map.entry(5740f, "F1"),
            Map.entry(5658f, "C1"),
            Map.entry(5362f, "D1"),
            Map.entry(5325f, "U1"),
            Map.entry(5474f, "O1"),
            Map.entry(5333f, "L1"),
            Map.entry(5653f, "H1"),
            Map.entry(4990f, "X1"),
            Map.entry(4867f, "J1"),
            Map.entry(5960f, "K1"),
            Map.entry(6002f, "Z1"),

            Map.entry(5845f, "A2"),
            Map.entry(5752f, "B2"),
            Map.entry(5685f, "E2"),
            Map.entry(5760f, "F2"),
            Map.entry(5695f, "C2"),
            Map.entry(5399f, "D2"),
            Map.entry(5348f, "U2"),
            Map.entry(5492f, "O2"),
            Map.entry(5373f, "L2"),
            Map.entry(5693f, "H2"),
            Map.entry(5020f, "X2"),
            Map.entry(4884f, "J2"),
            Map.entry(5980f, "K2"),
            Map.entry(6028f, "Z2"),

            Map.entry(5825f, "A3"),
            Map.entry(5771f, "B3"),
            Map.entry(5665f, "E3"),
            Map.entry(5780f, "F3"),
            Map.entry(5732f, "C3"),
            Map.entry(5436f, "D3"),
            Map.entry(5366f, "U3"),
            Map.entry(5510f, "O3"),
            Map.entry(5413f, "L3"),
            Map.entry(5733f, "H3"),
            Map.entry(5050f, "X3"),
            Map.entry(4921f, "J3"),
            Map.entry(6000f, "K3"),
            Map.entry(6054f, "Z3"),

            Map.entry(5805f, "A4"),
            Map.entry(5790f, "B4"),
            Map.entry(5645f, "E4"),
            Map.entry(5800f, "F4"),
            Map.entry(5769f, "C4"),
            Map.entry(5473f, "D4"),
            Map.entry(5384f, "U4"),
            Map.entry(5528f, "O4"),
            Map.entry(5453f, "L4"),
            Map.entry(5773f, "H4"),
            Map.entry(5080f, "X4"),
            Map.entry(4958f, "J4"),
            Map.entry(6020f, "K4"),
            Map.entry(6080f, "Z4"),

            Map.entry(5785f, "A5"),
            Map.entry(5809f, "B5"),
            Map.entry(5885f, "E5"),
            Map.entry(5820f, "F5"),
            Map.entry(5806f, "C5"),
            Map.entry(5510f, "D5"),
            Map.entry(5402f, "U5"),
            Map.entry(5546f, "O5"),
            Map.entry(5493f, "L5"),
            Map.entry(5813f, "H5"),
            Map.entry(5110f, "X5"),
            Map.entry(4995f, "J5"),
            Map.entry(6040f, "K5"),
            Map.entry(6106f, "Z5"),

            Map.entry(5765f, "A6"),
            Map.entry(5828f, "B6"),
            Map.entry(5905f, "E6"),
            Map.entry(5840f, "F6"),
            Map.entry(5843f, "C6"),
            Map.entry(5547f, "D6"),
            Map.entry(5420f, "U6"),
            Map.entry(5564f, "O6"),
            Map.entry(5533f, "L6"),
            Map.entry(5853f, "H6"),
            Map.entry(5140f, "X6"),
            Map.entry(5032f, "J6"),
            Map.entry(6060f, "K6"),
            Map.entry(6132f, "Z6"),

            Map.entry(5745f, "A7"),
            Map.entry(5847f, "B7"),
            Map.entry(5925f, "E7"),
            Map.entry(5860f, "F7"),
            Map.entry(5880f, "C7"),
            Map.entry(5584f, "D7"),
            Map.entry(5438f, "U7"),
            Map.entry(5582f, "O7"),
            Map.entry(5573f, "L7"),
            Map.entry(5893f, "H7"),
            Map.entry(5170f, "X7"),
            Map.entry(5069f, "J7"),
            Map.entry(6080f, "K7"),
            Map.entry(6158f, "Z7"),

            Map.entry(5725f, "A8"),
            Map.entry(5866f, "B8"),
            Map.entry(5945f, "E8"),
            Map.entry(5880f, "F8"),
            Map.entry(5917f, "C8"),
            Map.entry(5621f, "D8"),
            Map.entry(5456f, "U8"),
            Map.entry(5600f, "O8"),
            Map.entry(5613f, "L8"),
            Map.entry(5933f, "H8"),
            Map.entry(5200f, "X8"),
            Map.entry(5099f, "J8"),
            Map.entry(6100f, "K8"),
            Map.entry(6184f, "Z8")
    );



}
