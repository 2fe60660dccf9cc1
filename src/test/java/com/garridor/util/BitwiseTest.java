/*
 * Checks a bit buffer whose bit 0 is the most significant bit of byte 0. It reads and writes
 * fields of a given width, sets and gets single bits, takes sub-ranges, and refuses sizes that are
 * not whole bytes.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class BitwiseTest {

    @Test
    public void readsAndWritesBitFieldsMostSignificantFirst() {
        // 0xA0 is 1010 0000, so the three bits from position 0 are 101, which is 5.
        assertEquals(5, new Bitwise(new byte[] {(byte) 0xA0}).getValue(0, 3));

        Bitwise bits = new Bitwise(16);
        bits.setValue(6, 5, 0x16);
        assertEquals(0x16, bits.getValue(6, 5));
        // 0x16 is the five bits 10110; placed at bits 6 to 10 of two zero bytes, it sets bit 6 of
        // byte 0 (0x02) and the top two bits of byte 1 (0xC0).
        assertArrayEquals(new byte[] {(byte) 0x02, (byte) 0xC0}, bits.getBytes());
        // only the low bits fit
        bits.setValue(0, 2, 0x7);
        assertEquals(3, bits.getValue(0, 2));
        bits.setBit(15, (byte) 1);
        assertEquals(1, bits.getBit(15));

        // The bytes are now 0xC2 and 0xC1. From bit 8 on that is 0xC1. The eight bits starting at
        // bit 3 are 00010 followed by 110, which is 0x16.
        assertArrayEquals(new byte[] {(byte) 0xC1}, bits.subsequence(8).getBytes());
        assertArrayEquals(new byte[] {(byte) 0x16}, bits.subsequence(3, 8).getBytes());
    }

    @Test(expected = IllegalArgumentException.class)
    public void sizeMustBeWholeBytes() {
        new Bitwise(12);
    }
}
