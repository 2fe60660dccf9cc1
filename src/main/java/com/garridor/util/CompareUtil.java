package com.garridor.util;

import java.math.BigInteger;
import java.util.Comparator;

public class CompareUtil {

	/**
	 * Orders strings with their runs of digits compared by value, so "File_3" comes before
	 * "File_11". Strings that differ only in leading zeros, such as "a01" and "a1", fall back to
	 * String order, so two different strings never compare equal.
	 */
	public static class AlphaNumericStringComparator<T> implements Comparator<T> {

		public int compare(T o1, T o2) {
			String s1 = o1.toString();
			String s2 = o2.toString();
			int i = 0, j = 0;
			while (i < s1.length() && j < s2.length()) {
				char c1 = s1.charAt(i);
				char c2 = s2.charAt(j);
				if (isDigit(c1) && isDigit(c2)) {
					int end1 = digitsEnd(s1, i);
					int end2 = digitsEnd(s2, j);
					int cmp = new BigInteger(s1.substring(i, end1)).compareTo(new BigInteger(s2.substring(j, end2)));
					if (cmp != 0)
						return cmp;
					i = end1;
					j = end2;
				} else {
					if (c1 != c2)
						return c1 - c2;
					i++;
					j++;
				}
			}
			if (i < s1.length())
				return 1;
			if (j < s2.length())
				return -1;
			return s1.compareTo(s2);
		}

		private static boolean isDigit(char ch) {
			return ch >= '0' && ch <= '9';
		}

		private static int digitsEnd(String s, int start) {
			while (start < s.length() && isDigit(s.charAt(start)))
				start++;
			return start;
		}
	}
}
