/*
 * Holds an inclusive range of BigDecimal bounds. The String and long constructors delegate to the
 * BigDecimal one, which rejects a min above max, and parse builds a range from text such as "5-8".
 */
package com.garridor.util.range;

import com.garridor.util.Argument;

import java.math.BigDecimal;

public class DecimalRange implements IRange {
	private static String separator = "-";

	private BigDecimal min = null;
	private BigDecimal max = null;

	public DecimalRange(BigDecimal min, BigDecimal max) {
		Argument.vNotNull(min, max);
		// Equal bounds pass, giving a one-value range.
		if ( min.compareTo(max)  > 0 ) throw new IllegalArgumentException("Illegal ragne: min > max.");

		this.min = min;
		this.max = max;
	}

	public DecimalRange(String min, String max) {
		this( new BigDecimal(min), new BigDecimal(max) );
	}

	public DecimalRange(long min, long max) {
		this(new BigDecimal(min), new BigDecimal(max));
	}

	/**
	 * test for valid input
	 */
	public boolean inRange(BigDecimal value) {
		Argument.vNotNull(value);
		// compareTo ignores scale, so 2.00 lies inside a range from 2 to 2.
		return min.compareTo(value) <= 0 && max.compareTo(value) >= 0;
	}

	/**
	 * parses a number range, i.e. "5-8"
	 * 
	 * @return parsed range object
	 */
	public static DecimalRange parse(String range) {
		Argument.vNotNull(range);
		// Parts after the second are ignored: "5-8-9" gives 5 to 8.
		String[] s = range.split(separator);
		if (s.length < 2) throw new IllegalArgumentException("expected min-max");
		return new DecimalRange(s[0], s[1]);
	}

	@Override
	public BigDecimal max() {
		return max;
	}

	@Override
	public BigDecimal min() {
		return min;
	}
}
