/*
 * Holds a frequency range with a boolean flag, and decodes such ranges from a Base64 bitmask
 * message whose first byte selects the format. fromBinary checks the format code and hands
 * protocol 0 to fromBinProto, which turns each run of set mask bits into one range flagged true.
 */
package ru.ixsatia.uavconfdetpojo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;

public class FreqDiapBool {

    float min;
    float max;
    boolean val;

    private static final Base64.Decoder decoder = Base64.getDecoder();

    @UavPlus("0")
    private static final int FDIAP_BIN_PROTO = 0;

    public FreqDiapBool(float min, float max, boolean val) {
        this.min = min;
        this.max = max;
        this.val = val;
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

    public boolean isVal() {
        return val;
    }

    public void setVal(boolean val) {
        this.val = val;
    }

    /**
     * The Base64 decoder throws IllegalArgumentException on malformed text. An empty payload or an
     * unknown format code yields an empty immutable list.
     */
    public static List<FreqDiapBool> fromBinary(String b64) {

        byte[] bin = decoder.decode(b64);
        if (bin.length == 0) {
            return List.of();
        }

        int protoCode = Byte.toUnsignedInt(bin[0]);

        return switch (protoCode) {
            case FDIAP_BIN_PROTO ->
                fromBinProto(bin);
            default ->
                List.of();
        };
    }

    protected static List<FreqDiapBool> fromBinProto(byte[] bin) {

        // The header is one format byte, a two-byte start frequency, a one-byte step and a
        // two-byte count; the mask bits begin right after it.
        int maskOffset = 2 + 2 + 1 + 1;

        if (bin.length < maskOffset) {
            return List.of();
        }

        ByteBuffer bb = ByteBuffer.wrap(bin);
        //пропускаем код протокола
        bb.get();

        int startFreq = Short.toUnsignedInt(bb.getShort());

        int stepFreq = Byte.toUnsignedInt(bb.get());

        // The declared count is capped at the number of bits the mask bytes can hold, so the loop
        // reads only bytes present in the message. A message of exactly six bytes decodes to
        // nothing.
        int countFreq = Math.min(Short.toUnsignedInt(bb.getShort()), (bin.length - maskOffset) * 8);

        boolean inDiap = false;

        float minFreq = 0f;
        float maxFreq = 0f;

        ArrayList<FreqDiapBool> result = new ArrayList<>();

        for (int i = 0; i < countFreq; i++) {

            float freq = startFreq + i * stepFreq;

            // Bits are read most significant first: frequency i uses bit 7 - i % 8 of mask byte i
            // / 8.
            boolean val = ((bin[maskOffset + (i / 8)] & (1 << (7 - i % 8))) != 0);

            // Each run of set bits becomes one range from its first to its last set frequency.
            // With start 2400, step 10 and mask byte 0b01100001, this gives 2410-2420, and then
            // 2470-2470, which is closed after the loop.
            if (inDiap) {
                if (val) {
                    maxFreq = freq;
                } else {
                    result.add(new FreqDiapBool(minFreq, maxFreq, true));
                    inDiap = false;
                }
            } else {
                if (val) {
                    minFreq = freq;
                    maxFreq = freq;
                    inDiap = true;
                }
            }
        }

        if (inDiap) {
            result.add(new FreqDiapBool(minFreq, maxFreq, true));
        }

        return result;
    }

    public FreqDiap freqDiap() {
        return new FreqDiap(min, max);
    }

    public String name() {
        return FreqDiap.name(min, max);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Float.floatToIntBits(this.min);
        hash = 89 * hash + Float.floatToIntBits(this.max);
        hash = 89 * hash + (this.val ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FreqDiapBool other = (FreqDiapBool) obj;
        if (Float.floatToIntBits(this.min) != Float.floatToIntBits(other.min)) {
            return false;
        }
        if (Float.floatToIntBits(this.max) != Float.floatToIntBits(other.max)) {
            return false;
        }
        return this.val == other.val;
    }

}
