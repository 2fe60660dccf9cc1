package com.garridor.util;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtil {

	/**
	 * Appended by the truncating methods, and its 3 characters count toward maxLength.
	 */
	private static final String footer = "...";
	
	/**
	 * Escapes ticks (') in a string for use in MessageFormat.format by doubling every tick.
	 * @param original
	 * @return the escaped string
	 */
	public static final String escapeMessageFormat(String original) {
		// Null, and text without ticks, come back as the same instance. For example, "it's"
		// becomes "it''s".
		if (original!=null && original.indexOf('\'')>=0) {
			final int n = original.length();
			StringBuffer sb = new StringBuffer(n+5);
			for(int i=0; i<n; i++) {
				char ch = original.charAt(i);
				if (ch=='\'') {
					sb.append('\'');
				}
				sb.append(ch);
			}
			return sb.toString();
		} else {
			return original;
		}
	}

      /**
       * Replaces the HTML special characters in the parameter input String with their entities.
       * The characters replaced are <,>,&
       * @param src
       * @return
       */
      public static final String filter(String src) {
              // src must not be null. Quote characters are not replaced.
              StringBuilder sb = new StringBuilder(src.length() + 20);
              for (int i=0; i<src.length(); i++) {
                      char ch = src.charAt(i);
                      switch(ch) {
                      case '<': sb.append("&lt;"); break;
                      case '>': sb.append("&gt;"); break;
                      case '&': sb.append("&amp;"); break;
                      default: sb.append(ch);break;
                      }
              }
              return sb.toString();
      }
      
	/**
	 * Each single tick is doubled so MessageFormat reads it as a literal instead of opening a
	 * quoted section, e.g. "can't {0}" becomes "can''t {0}". Ticks that are already doubled are
	 * not matched.
	 */
	public static final String format(String template, Object... params) {
		StringBuffer buf = new StringBuffer(template.length()+5);
		Matcher m = FORMAT_PATTERN.matcher(template);
		while(m.find()) {
			m.appendReplacement(buf, "''");
		}
		m.appendTail(buf);
		return MessageFormat.format(buf.toString(), params);
	}
	/**
	 * A tick with no tick on either side, so a "''" pair never matches. The lookarounds take no
	 * characters, so a tick one character after another is matched too.
	 */
	private static final Pattern FORMAT_PATTERN = Pattern.compile("(?<!\')\'(?!\')");
	
	/**
	 * Wraps a message in an object whose toString() returns the message, e.g. for passing to a logger.
	 * @param message
	 * @return an object whose string form is the message
	 */
	public static final Object longMessage(final String message) {
		return new Object() {
			public String toString() {
				return message;
			}
		};
	}

	/**
	 * returns a String containing the human readable duration, formatted as "##:##:##"
	 * @param totalSeconds the number of seconds in the duration to format
	 * @return a String containing the human readable duration
	 */
	public static final String formatDuration(int totalSeconds) {
		// Hours are not capped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00". An hour
		// count of 1000 or more gets no grouping separator.
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds - hours*3600) / 60;
		int seconds = totalSeconds - hours*3600 - minutes*60;
		NumberFormat minWidthFormat = NumberFormat.getIntegerInstance();
		minWidthFormat.setMinimumIntegerDigits(2);
		minWidthFormat.setGroupingUsed(false);
		return minWidthFormat.format(hours)+":"+minWidthFormat.format(minutes)+":"+minWidthFormat.format(seconds);
	}
	
	/**
	 * returns a verbose, long String containing the human readable duration, formatted as "### days, ## hours, ## minutes and ## seconds"
	 * @param totalSeconds the number of seconds in the duration to format
	 * @return a verbose String containing the human readable duration
	 */
	public static final String formatDurationLong(int totalSeconds) {
		// Zero or negative input gives "0 minutes" instead of an empty string.
		if (totalSeconds<=0) return "0 minutes";
		// For example, 90061 gives "1 day, 1 hour, 1 minute and 1 second", while 3660 gives "1
		// hour, 1 minute".
		int days = totalSeconds / 86400;
		totalSeconds -= days*86400;
		int hours = totalSeconds / 3600;
		totalSeconds -= hours*3600;
		int minutes = totalSeconds / 60;
		totalSeconds -= minutes*60;
		StringBuilder sb = new StringBuilder();
		if (days>0) sb.append(days).append(days==1?" day":" days");
		if (hours>0) {
			if (sb.length()>0) sb.append(", ");
			sb.append(hours).append(hours==1?" hour":" hours");
		}
		if (minutes>0) {
			if (sb.length()>0) sb.append(", ");
			sb.append(minutes).append(minutes==1?" minute":" minutes");
		}
		if (totalSeconds>0) {
			// Only the seconds part is joined with " and ", and zero parts are left out.
			if (sb.length()>0) sb.append(" and ");
			sb.append(totalSeconds).append(totalSeconds==1?" second":" seconds");
		}
		return sb.toString();
	}
	
	/**
	 * ensures a string does not exceed a certain maximum length
	 * @param text the string to ensure
	 * @param maxLength the maximum allowable length, including the footer if truncated
	 * @return the input string or a substring thereof with footer appended at end
	 */
	public static final String ensureMaxLength(String text, int maxLength) {
		if (text==null) return text;
		if (text.length()<=maxLength) return text;
		// When the limit has no room beyond the footer, the text is cut with no footer.
		if (maxLength<=footer.length()) return text.substring(0, maxLength);
		// For example, maxLength 10 keeps 7 characters plus "..." for 10 in total.
		int stopIndex = maxLength - footer.length();
		return text.substring(0,stopIndex)+footer;
	}

	/**
	 * ensures a string does not exceed a certain maximum length, raw text that is surrounded in angle brackets (&lt; ... &gt;) is not counted.
	 * No tag checking is performed, this method will accept non well-formed markup.
	 * @param text the string to ensure
	 * @param maxLength the maximum allowable length, not including marked up text, including the footer if truncated
	 * @return the input string or a substring thereof with footer appended at end
	 */
	public static final String ensureMaxLengthExcludeMarkup(String text, int maxLength) {
		return ensureMaxLengthExcludeMarkupHelper(text, maxLength, true);
	}
	
	public static final String padLeft(String value, int toSize) {
		if (value.length()>=toSize) return value;
		StringBuffer buf = new StringBuffer(toSize);
		for(int i=value.length(); i<toSize; i++) {
			buf.append(' ');
		}
		buf.append(value);
		return buf.toString();
	}
	
	/**
	 * String.valueOf turns null into "null" before padding.
	 */
	public static final String padRight(Object obj, int toSize) {
		String value = String.valueOf(obj);
		if (value.length()>=toSize) return value;
		StringBuffer buf = new StringBuffer(toSize);
		buf.append(value);
		for(int i=value.length(); i<toSize; i++) {
			buf.append(' ');
		}
		return buf.toString();
	}

	/**
	 * Backslashes, both quote kinds and line-break characters are escaped, so the result can sit
	 * inside a single- or double-quoted literal.
	 */
	public static String escapeJavascript(String source) {
       StringBuilder sb = new StringBuilder(source.length()+10);
       for (int i=0; i<source.length(); i++) {
           char ch = source.charAt(i);
           switch(ch) {
           case '\n': sb.append("\\n"); break;
           case '\r': sb.append("\\r"); break;
           case '\\': sb.append("\\\\"); break;
           case '\'': sb.append("\\'"); break;
           case '"': sb.append("\\\""); break;
           default: sb.append(ch); break;
           }
       }
       return sb.toString();
	}
	
	/**
	 * Only characters outside '<'...'>' count toward maxLength, and markup is always copied. The
	 * early return compares the raw length, so text whose raw length fits is returned as is.
	 */
	private static final String ensureMaxLengthExcludeMarkupHelper(String text, int maxLength, boolean doFooter) {
		if (text==null || text.length()<=maxLength) return text;
		StringBuffer out = new StringBuffer();
		boolean inMarkup = false;
		int length = 0;
		for(int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			// The '<' switches to markup before counting and the '>' is checked after copying, so
			// both brackets count as markup. A '<' that is never closed makes the rest of the text
			// markup.
			if (!inMarkup && ch=='<') inMarkup = true;
			if (!inMarkup) {
				length++;
				if (length>maxLength) {
					// At the first character over the limit the recursive call rebuilds the text
					// once with room left for the footer; markup after it is still copied. For
					// example, a limit of 10 keeps 7 visible characters plus "...".
					// When maxLength is 3 or less, no footer is added, and visible characters past
					// the limit are dropped.
					if (maxLength>footer.length() && doFooter && length==maxLength+1) {
						out = new StringBuffer(ensureMaxLengthExcludeMarkupHelper(text, maxLength-footer.length(), false));
						out.append(footer);
					}
					// The recursive pass has no footer, so it stops at the first character over
					// its limit and markup after the cut is not kept.
					if (!doFooter) {
						break; // the input text is too long
					}
				} else {
					out.append(ch);
				}
			} else {
				out.append(ch);
			}
			if (inMarkup && ch=='>') inMarkup = false;
		}
		return out.toString();
	}

	/**
	 * returns the length of a string, ignoring any text inbetween angle brackets (&lt; ... &gt;),
	 * only counting characters outside the brackets.
	 * @param text the string whose real text length will be calculated
	 * @return the length, excluding anything inside brackets.
	 */
	public static final int getLengthExcludeMarkup(String text) {
		// Uses the same bracket rule as the helper, so "a<b>c" counts as 2.
		if (text==null) return 0;
		int length = 0;
		boolean inMarkup = false;
		for(int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			if (!inMarkup && ch=='<') inMarkup = true;
			if (!inMarkup) {
				length++;
			}
			if (inMarkup && ch=='>') inMarkup = false;
		}
		return length;
	}

	/**
	 * strips out anything between angle brackets (&lt; ... &gt;) including the brackets themselves
	 * No tag checking is performed, this method will accept non well-formed markup.
	 * @param text the string to strip angle bracket markup from
	 * @return the input string with all markup removed
	 */
	public static final String stripMarkup(String text) {
		// Without a '<' the input instance is returned, and a '<' that is never closed drops the
		// rest of the text.
		if (text==null || text.indexOf('<')<0) return text;
		StringBuffer out = new StringBuffer();
		boolean inMarkup = false;
		for(int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			if (!inMarkup && ch=='<') inMarkup = true;
			if (!inMarkup) {
				out.append(ch);
			}
			if (inMarkup && ch=='>') inMarkup = false;
		}
		return out.toString();
	}

	/**
	 * Tests two strings for equality, gracefully handling nulls.
	 * @param s1
	 * @param s2
	 * @return true if the strings are both null or equal, false otherwise
	 */
	public static final boolean equalsWithNullCheck(String s1, String s2) {
		if (s1==null) {
			if (s2==null) return true; else return false;
		} else if (s2==null) {
			return false;
		} else {
			return s1.equals(s2);
		}
	}

	/**
	 * Tests two strings for ordering, gracefully handling nulls.
	 * nulls are ordered after non null values.
	 * @param s1
	 * @param s2
	 * @return 0 if the strings are both null or equal
	 * a positive int if s1 is greater than s2
	 * a negative int if s1 is less than s2
	 */
	public static final int compareWithNullCheck(String s1, String s2) {
		// Nulls sort last: [null, "b", "a"] sorts to ["a", "b", null].
		if (s1==null) {
			if (s2==null) return 0; else return 1;
		} else if (s2==null) {
			return -1;
		} else {
			return s1.compareTo(s2);
		}
	}

	/** Method to return only digits from input
	* @param input string
	* @return string containing only digits
	*/
    
	public static final String digitsOnly(String input) {
		// Character.isDigit also accepts non-ASCII Unicode digits, which are kept unchanged.
		if (input==null) return null;
		StringBuffer buf = new StringBuffer(input.length());
        for (int i=0; i<input.length(); i++) {
            char ch = input.charAt(i);
            if (Character.isDigit(ch)) buf.append(ch);
        }
        return buf.toString();
   	}

	/**
	 * Maps 0-15 to '0'-'9' and 'a'-'f'. Callers pass only masked nibbles.
	 */
	private static final char hexDigitToChar(int hexDigit) {
		if (hexDigit>=10)
		{
			return (char)('a' + (hexDigit-10));
		}
		else
		{
			return (char)('0' + hexDigit);
		}
	}

	/**
	 * Word wrap text at the specified number of characters.<br>
	 * <em>Don't use this function on Strings that already contain line breaks unless they need there inserted only 
	 * within the softMaxCharsInRow limit.</em>
	 * @param text
	 * @param softMaxCharsInRow
	 * @return
	 */
	public static final String[] wordWrap(String text, int softMaxCharsInRow) {
		
		// A row breaks at the last whitespace within the next softMaxCharsInRow+1 characters, or
		// at the first newline there, and the break character is dropped. For example, "aaa bbb
		// ccc" with a limit of 5 gives "aaa", "bbb", "ccc". A word longer than the limit is cut at
		// exactly the limit.
		int startIndex = 0;
		ArrayList<String> result = new ArrayList<String>(); 
		while(startIndex+softMaxCharsInRow < text.length()) {
			int stopIndex = 0;
			final int largestPossibleSize = Math.min(startIndex+softMaxCharsInRow+1, text.length());
			for(int i=startIndex; i<largestPossibleSize; i++) {
				char ch = text.charAt(i);
				if (ch=='\n') { // encountered an existing newline character
					stopIndex = i;
					break; // accept and break out of loop
				} else if (Character.isWhitespace(ch)) {
					stopIndex = i;
				}
			}
			// A stopIndex of 0 also means that no break was found.
			if (stopIndex<1) {
				// no whitespace encountered, just move the bar maintaining ideal width
				stopIndex = startIndex+softMaxCharsInRow;
				result.add(text.substring(startIndex, stopIndex));
				startIndex = stopIndex;
			} else {
				// move the bar
				result.add(text.substring(startIndex, stopIndex));
				startIndex = stopIndex+1;
			}
		}
		if (startIndex<text.length()) {
			// Line of text doesn't need wrapped no need to break, just add the remaining text
			// consume any trailing newline characters
			for(int i=startIndex; i<text.length(); i++) {
				char ch = text.charAt(i);
				if (ch=='\n') { // encountered an existing newline character
					result.add(text.substring(startIndex, i));
					startIndex = i+1;
				}
			}
			result.add(text.substring(startIndex));
		}
		
		String[] ret = new String[result.size()];
		result.toArray(ret);
		return ret;
	}

	public static void prettyHexDump(byte[] data) {
		// Rows = ceil(length/16), so 20 bytes give 2 rows. A short last row is padded with spaces
		// so the text column lines up.
		int rows = data.length>>4;
		if (rows<<4<data.length) rows++;
		for(int row = 0; row<rows; row++) {
			int bytesInRow = Math.min(data.length-(row<<4), 32);
			for(int byteOffset=0; byteOffset<16; byteOffset++) {
				if (byteOffset<bytesInRow) {
					int index = (row<<4)+byteOffset;
					byte thisByte = data[index];
					// Shifting a signed byte sign-extends it, so the mask keeps only the high
					// nibble, e.g. (byte)0xA5 prints "a5".
					int hex1 = (thisByte>>4)&0x0F;
					int hex2 = (thisByte)&0x0F;
					System.out.print(hexDigitToChar(hex1));
					System.out.print(hexDigitToChar(hex2));
					System.out.print(' ');
				} else {
					System.out.print(' ');
					System.out.print(' ');
					System.out.print(' ');
				}
			}
			for(int byteOffset=0; byteOffset<16; byteOffset++) {
				if (byteOffset<bytesInRow) {
					// A negative byte becomes a char above 0x7F and prints as '.'.
					char ch = (char)(data[(row<<4)+byteOffset]);
					if (Character.isISOControl(ch) || ch>0x7F) {
						System.out.print('.');
					} else {
						if (Character.isWhitespace(ch)) {
							System.out.print(' ');
						} else {
							System.out.print(ch);
						}
					}
				} else {
					System.out.print(' ');
				}
			}
			System.out.println();
		}
	}
}
