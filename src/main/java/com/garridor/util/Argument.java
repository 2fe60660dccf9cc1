/*
 * Static argument checks that throw IllegalArgumentException when a value breaks a rule, plus
 * IRange bounds for the range checks. vBetween wraps its bounds with range() and hands them to
 * vInRange, which converts both range ends to long before comparing each value.
 */
package com.garridor.util;

import com.garridor.util.range.IRange;

import java.math.BigDecimal;

public class Argument
{
	/**
	 * A null array throws, as does any null element; the message counts arguments from 1, so a
	 * null in the second slot reports arg #2.
	 */
	public static void vNotNull(Object... vals)
	{
		// Verify there is at least one value
		if (vals == null)
		{
			throw new IllegalArgumentException("Argument Expected");
		}

		// Verify all values have non-null values
		for (int i = 0; i < vals.length; i++)
		{
			if (vals[i] == null)
			{
				throw new IllegalArgumentException("Null not allowed at arg #"
						+ (i + 1));
			}

		}
	}

	public static void vNotEmpty(String... vals)
	{
		// Verify all values have non-empty values
		for (int i = 0; i < vals.length; i++)
		{
			// A null element counts as empty; a whitespace-only string passes.
			if ( vals[i] == null || vals[i].length() == 0)
			{
				throw new IllegalArgumentException("Empty string not allowed at arg #"
						+ (i + 1));
			}

		}
	}

	public static void vPositive(long... vals) throws IllegalArgumentException
	{
		for (int i = 0; i < vals.length; i++)
		{
			// Zero passes, since only values below zero throw; unlike vNotNull, the message counts
			// positions from 0.
			if (vals[i] < 0)
			{
				throw new IllegalArgumentException("Expected positive value @("
						+ i + "):" + vals[i]);
			}
		}
	}
	public static void vNegative(long... vals) throws IllegalArgumentException
	{
		for (int i = 0; i < vals.length; i++)
		{
			// Zero passes here too, since only values above zero throw.
			if (vals[i] > 0)
			{
				throw new IllegalArgumentException("Expected negative value @("
						+ i + "):" + vals[i]);
			}
		}
	}
	public static void vInRange(IRange range, long... vals) throws IllegalArgumentException
	{
		long min,max;
		
		// The type of max() picks the conversion for both ends, so min() must have the same type;
		// any other type is cast to Long.
		if ( range.max() instanceof BigDecimal )
		{
			min = ((BigDecimal)range.min()).longValue();
			max = ((BigDecimal) range.max()).longValue();
		}
		else if ( range.max() instanceof Integer )
		{
			min = new Long(((Integer)range.min()).intValue());
			max = new Long(((Integer)range.max()).intValue());
		}
		else if ( range.max() instanceof Character )
		{
			min = new Long(((Character)range.min()).charValue());
			max = new Long(((Character)range.max()).charValue());
		}
		else
		{
			min = (Long) range.min();
			max = (Long) range.max();
		}
		for (int i = 0; i < vals.length; i++)
		{
			// Both ends are inclusive: with range(1, 10), the values 1 and 10 pass and 11 throws.
			if (vals[i] < min || vals[i] > max )
			{
				throw new IllegalArgumentException("Value @("
						+ i + "):" + vals[i] + " not within ["+range.min()+"-"+range.max()+"]");
			}
		}
	}
	public static void vBetween(int min, int max, long... vals) 
	{
		vInRange( range(min, max), vals);
	}
	public static void vBetween(long min, long max, long... vals) 
	{
		vInRange( range(min, max), vals);
	}


	
	public static IRange range(final long min, final long max)
	{
		return new IRange()
		{
			public Long min()
			{
				return min;
			}
			public Long max()
			{
				return max;
			}
		};
	}
	
	/**
	 * Both bounds are Long, so vInRange takes its final Long branch; this range spans -128 to 127.
	 */
	public static final IRange ByteRange = new IRange()
	{
		private final Long MIN = new Long(Byte.MIN_VALUE);
		private final Long MAX = new Long(Byte.MAX_VALUE);
		public Long max() { return MAX; }
		public Long min() { return MIN; }
	};
	
	public static final IRange PositiveByteRange = new IRange()
	{
		public Long max() { return 127l; }
		public Long min() { return 0l; }
	};

	public static final IRange IntRange = new IRange()
	{
		private final long MIN = new Long(Integer.MIN_VALUE);
		private final Long MAX = new Long(Integer.MAX_VALUE);
		public Long max() { return MAX; }
		public Long min() { return MIN; }
	};

	public static final IRange PositiveIntRange = new IRange()
	{
		private final Long MAX = new Long(Integer.MAX_VALUE);
		public Long max() { return MAX; }
		public Long min() { return 0l; }
	};
	
	
	
	public static void vTypeCheck(Object o, Class cls )
	{
		// Passes when the runtime class of o is cls or a subtype of it; a null o throws
		// NullPointerException from getClass().
		if(!cls.isAssignableFrom(o.getClass()) )
		{
		    throw new IllegalArgumentException(o.getClass().getSimpleName() + " is not an instance of " + cls.getSimpleName());
		}
	}
}
