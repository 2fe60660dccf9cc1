/*
 * Same inclusive range as DecimalRange but on long bounds. The int overloads widen to long, and
 * the String constructor parses each bound with Long.parseLong.
 */
package com.garridor.util.range;

import com.garridor.util.Argument;

public class NumericRange implements IRange {
	private static String separator = "-";

	private long min = Long.MIN_VALUE;
	private long max = Long.MAX_VALUE;

	public NumericRange(long min, long max) {
		Argument.vNotNull(min, max);
		if ( min > max ) throw new IllegalArgumentException("Illegal ragne: min > max.");

		this.min = min;
		this.max = max;
	}

	public NumericRange(String min, String max) {
		// Throws NumberFormatException for text that is not a whole number within long range, such
		// as "5.5".
		this( Long.parseLong(min), Long.parseLong(max) );
	}

	public NumericRange(int min, int max) {
		this((long) min, (long) max);
	}

	/**
	 * test for valid input
	 */
	public boolean inRange(long value) {
		Argument.vNotNull(value);
		return value >= min && value <= max;
	}

	public boolean inRange(int value) {
		return inRange((long) value);
	}

	/**
	 * parses a number range, i.e. "5-8"
	 * 
	 * @return parsed range object
	 */
	public static NumericRange parse(String range) {
		Argument.vNotNull(range);
		// "3-7" yields 3 and 7, and any third part is dropped.
		String[] s = range.split(separator);
		if (s.length < 2) throw new IllegalArgumentException("expected min-max");
		return new NumericRange(s[0], s[1]);
	}

	@Override
	public Long max() {
		// Autoboxed to Long, narrowing IRange's Object return type.
		return max;
	}

	@Override
	public Long min() {
		return min;
	}
}
