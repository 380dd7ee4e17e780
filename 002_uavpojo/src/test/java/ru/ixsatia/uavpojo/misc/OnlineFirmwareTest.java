/*
 * Checks that BlobVersion turns dotted versions into numbers whose order follows version order and
 * back into the same text, and that OnlineFirmware reports compatibility only for hardware
 * versions inside its inclusive range.
 */
package ru.ixsatia.uavpojo.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OnlineFirmwareTest {

    @Test
    void versionNumbersKeepOrderAndRoundTrip() {
        // Parts are compared as numbers, each in its own 16-bit slot: "2.2" gives 2<<48 | 2<<32
        // and "2.10" gives 2<<48 | 10<<32, so 2.10 sorts after 2.2, unlike in string order.
        assertTrue(BlobVersion.getHwVersionNum("2.2") < BlobVersion.getHwVersionNum("2.10"));
        assertTrue(BlobVersion.getHwVersionNum("2.10") < BlobVersion.getHwVersionNum("4.0"));
        assertTrue(BlobVersion.getHwVersionNum("4.0") < BlobVersion.getHwVersionNum("4.0.1"));
        assertEquals(BlobVersion.getHwVersionNum("4.0"), BlobVersion.getHwVersionNum("4.0.0"));
        assertEquals(0, BlobVersion.getHwVersionNum("0.0.0"));
        assertEquals(0, BlobVersion.getHwVersionNum(null));
        for (String v : new String[] {"4.0", "2.2", "4.0.1", "1.2.3.4"}) {
            // The reverse conversion keeps at least two parts and drops trailing zeros, so these
            // inputs come back unchanged, while "4.0.0" would come back as "4.0".
            assertEquals(v, BlobVersion.getVersionByNum(BlobVersion.getHwVersionNum(v)));
        }
    }

    @Test
    void compatibleWithinHardwareRange() {
        // The first two arguments give the hardware range 2.2..4.0; both ends pass, and 4.0.1 just
        // above the upper end fails.
        OnlineFirmware fw = new OnlineFirmware("2.2", "4.0", "fw", "4.2", "http://localhost/fw.bin");
        assertTrue(fw.isCompatible("2.2"));
        assertTrue(fw.isCompatible("3.5.1"));
        assertTrue(fw.isCompatible("4.0"));
        assertFalse(fw.isCompatible("2.1"));
        assertFalse(fw.isCompatible("4.0.1"));
    }
}
