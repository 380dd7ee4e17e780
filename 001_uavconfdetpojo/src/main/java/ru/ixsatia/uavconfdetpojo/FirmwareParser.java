/*
 * Splits a firmware image into three parts: a header of three big-endian longs in bytes 0 to 23, a
 * run of length-prefixed blocks ended by a zero length byte, and a trailing 16-byte checksum that
 * getMd5 copies out.
 */
package ru.ixsatia.uavconfdetpojo;

import java.nio.ByteBuffer;
import java.util.function.Consumer;
import java.util.function.Function;

public class FirmwareParser {

    private static final int MD5_LEN = 16;

    byte[] firm;

    public FirmwareParser(byte[] firm) {
        this.firm = firm;
    }

    public byte[] getMd5() {
        byte[] md5 = new byte[MD5_LEN];
        System.arraycopy(firm, firm.length - MD5_LEN, md5, 0, MD5_LEN);
        return md5;
    }

    public long getFwVersion() {
        return ByteBuffer.wrap(firm, 0, 8).getLong();
    }

    public long getHwMinVersion() {
        return ByteBuffer.wrap(firm, 8, 8).getLong();
    }

    public long getHwMaxVersion() {
        return ByteBuffer.wrap(firm, 16, 8).getLong();
    }

    /**
     * Each block is one unsigned length byte (1 to 255) followed by its data, and the walk starts
     * at byte 24. If action returns false, the walk stops and no final 100 is reported. Progress
     * is the block's data offset divided by the image size: for a 1000-byte image, a first block
     * whose data starts at 25 reports 2.5.
     */
    public void doForEachBlock(Function<byte[], Boolean> action, Consumer<Float> percentes) {

        int i = 24;

        int blkLen = Byte.toUnsignedInt(firm[i]);
        while (blkLen != 0) {

            i++;
            byte[] blk = new byte[blkLen];
            System.arraycopy(firm, i, blk, 0, blkLen);
            Boolean result = action.apply(blk);
            if (result == false) {
                return;
            } else {
                if (percentes != null) {
                    percentes.accept(((float) i) * 100f / ((float) firm.length));
                }
                i += blkLen;
            }

            blkLen = Byte.toUnsignedInt(firm[i]);
        }

        if (percentes != null) {
            percentes.accept(100f);
        }

    }

}
