/*
 * Fixed-size bit array over a byte array, with bit 0 as the most significant bit of byte 0.
 * Multi-bit values are read and written most significant bit first.
 */
package com.garridor.util;

public class Bitwise
{
	public Bitwise(int bitCount)
	{
		int bytes = bitCount/8;
		if (bitCount % 8 != 0)
		    throw new IllegalArgumentException("Multiple of 8 required");
		data = new byte[bytes];
	}
	public Bitwise(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Example: over byte 0xA0 (1010 0000), getValue(0, 3) reads 1, 0, 1 and returns 5.
	 */
	public int getValue(int bitIndex, int bitLength)
	{
		int ret = 0;
		for (int i = 0; i < bitLength; i++)
		{
			ret <<= 1;
			ret += getBit(bitIndex + i);
		}
		return ret;
	}

	public void setValue(int bitIndex, int bitLength, int value)
	{
		// Writes from the last position backward, taking the low bit of value each step, so bits
		// of value above bitLength are dropped.
		for (int i = bitIndex + bitLength - 1; i >= bitIndex; i--)
		{
			setBit(i, (byte)(value & 1));
			value >>= 1;
		}
	}

	public byte getBit(int bitIndex)
	{
		int byteIndex = bitIndex/8;
		int byteOffset = 7 - (bitIndex % 8);
		return (byte)((data[byteIndex] >> byteOffset) & 1);
	}

	public void setBit(int bitIndex, byte bit)
	{
		int byteIndex = bitIndex / 8;
		int byteOffset = 7 - (bitIndex % 8);
		int mask = 1 << byteOffset;

		if (bit == 0) data[byteIndex] &= ~mask;
		else data[byteIndex] |= mask;
	}

	public Bitwise subsequence(int startIndex, int length)
	{
		// length must be a multiple of 8 or the constructor throws.
		Bitwise ret = new Bitwise(length);
		for (int i = 0; i < length; i++)
			ret.setBit(i, this.getBit(startIndex + i));
		return ret;
	}

	public Bitwise subsequence(int startIndex)
	{
		int length = this.data.length * 8 - startIndex;
		Bitwise ret = new Bitwise(length);
		for (int i = 0; i < length; i++)
			ret.setBit(i, this.getBit(startIndex + i));
		return ret;
	}

	public byte[] getBytes()
	{
		return data;
	}

	private byte[] data;
}
