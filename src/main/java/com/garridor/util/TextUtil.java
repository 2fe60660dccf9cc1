package com.garridor.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextUtil {

	public static final String DOLLAR_SIGN = "$";
	
	/**
	 * Not final: assigning it changes the separators used by every caller of toWords and
	 * toPropertyName.
	 */
	public static String IDENT_SEPARATORS="_-";
	
	public static String toWords(String _ident) {
		return toWords(_ident,false);
	}
	
	/**
	 * Each uppercase letter or separator starts a new word after a space, and the separator itself
	 * is kept. "purchasePrice" gives "purchase price", or "purchase Price" when upper-casing;
	 * "my_var" gives "my _var".
	 */
	public static String toWords(String _ident, boolean _upperCaseEachWord) {
		String words="";
		boolean first=true;
		for(char c : _ident.toCharArray()) {
			if (Character.isUpperCase(c) || IDENT_SEPARATORS.indexOf(c)!=-1) {
				words+=(first?"":" ")+(_upperCaseEachWord || first ? c : Character.toLowerCase(c));
			} else {
				words+=c;
			}
			// first stays true across leading whitespace, so the first real character gets no
			// space and keeps its case.
			if (!Character.isWhitespace(c)) first=false;
		}
		return words;
	}

	/**
	 * @param _ident identifier String
	 * @return word String (e.g. "purchasePrice" -> "purchase.price")
	 */
	public static String toPropertyName(String _ident) {
		// "my_var" gives "my._var", since the separator is kept.
		String words="";
		boolean first=true;
		for (char c : _ident.toCharArray()) {
			if (Character.isUpperCase(c) || IDENT_SEPARATORS.indexOf(c)!=-1) {
				words+=(first?"":".")+Character.toLowerCase(c);
			} else {
				words+=c;
			}
			if (!Character.isWhitespace(c)) first = false;
		}
		return words;
	}
	
	/**
	 * @param s String 
	 * @return String with quote characters removed from beginning and end of string.
	 */
	public static String removeQuotes(String s) {
		if (s.length() < 2) {
			return s;
		}
		String trimmed = s.trim();
		// Quotes are removed only when both ends carry the same kind. Otherwise the original,
		// untrimmed string is returned, as it is when under two characters are left after trimming.
		if (trimmed.length() >= 2 && ((trimmed.charAt(0) == '\'' && trimmed.charAt(trimmed.length() - 1) == '\'') || (trimmed.charAt(0) == '\"' && trimmed.charAt(trimmed.length() - 1) == '\"'))) {
			return trimmed.substring(1, trimmed.length() - 1);
		} else {
			return s;
		}
	}
	
	/**
	 * @param strs varargs of strings to check
	 * @return true of any of the string values is empty
	 */
	public static boolean isAnyEmpty(String... strs) {
		// A null or empty array counts as empty here, while isAnyNonEmpty returns false for it.
		if (strs==null || strs.length==0) return true;
		for (String s : strs) {
			if (isEmpty(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param strs varargs of strings to check
	 * @return true of any of the string values is non-empty
	 */
	public static boolean isAnyNonEmpty(String... strs) {
        if (strs != null) {
            for (String s : strs) {
                if (!isEmpty(s)) {
                    return true;
                }
            }
        }
        return false;
    }

	public static boolean isEmpty(String s) {
	    return isEmpty(s, true);
	}
	
	public static boolean isEmpty(String s, boolean trim) {
		if (s==null) {
			return true;
		} else {
		    String st = trim ? s.trim() : s;
			return st.length()==0;
		}
	}
	
	public static InputStream toIStream(String str) {
		// Uses the platform default charset.
		return new ByteArrayInputStream(str.getBytes());
	}

	/**
	 * @param str String - possibility null
	 * @return String - empty string if null, otherwise original string
	 */
	public static String safeStr(String str) {
		return str==null ? "" : str;			
	}

	public static String formatCurrency(double dollars) {
		return formatCurrency(dollars, true);
	}
	
	public static String formatCurrency(double dollars, boolean dollarPrefix) {
		
		String prefix = dollarPrefix ? DOLLAR_SIGN : "";
		
		String result = prefix+"0.00";
		try { 
			// For example, 1234567.891 gives "$1,234,567.89" and -1234 gives "$-1,234.00". If
			// formatting throws, prefix + "0.00" is returned.
			result = prefix+(new DecimalFormat("###,###,##0.00")).format(dollars); }
		catch (Exception e) { }
		
		return result;
	}
	
	/**
	 * 
	 * @param count
	 * @return count of placeholders (delimited w/ ',',e.g. 3 -> ?,?,?)
	 */
	public static String getPlaceHolders(int count, String placeHolder) {

		if (count < 1) {
			throw new IllegalArgumentException("Must have at least 1 placeholder");
		}
		
		if (placeHolder.length()==0 || placeHolder.equals(",")) {
			throw new IllegalArgumentException("Illegal placeholder:"+placeHolder);
		}
		
		String result = "";
		for (int i = 0; i < count; i++) {
			result += ","+placeHolder;
		}

		return result.substring(1);
	}

	public static String getPlaceHolders(int count) {
		return getPlaceHolders(count, "?");
	}

	public static String ltrim(String source) {
		return source.replaceAll("^\\s+", "");
	}

	public static String rtrim(String source) {
		return source.replaceAll("\\s+$", "");
	}

	public static String itrim(String source) {
		// Collapses runs of whitespace only between word characters, e.g. "a   b" becomes "a b".
		return source.replaceAll("\\b\\s{2,}\\b", " ");
	}

	public static String removeWhitespaces(String source) {
		return itrim(ltrim(rtrim(source)));
	}
	
	/**
	 * Parses a comma or semicolon delimited line into tokens
	 * 
	 * @param line
	 *            The string to process
	 * @return The string array of the tokens
	 */
	public static String[] tokenizeLine(final String line) {

		ArrayList<String> tokens = csvToList(line);

		return tokens.toArray(new String[tokens.size()]);

	}

	/**
	 * The first ',' or ';' outside quotes becomes the delimiter, and the other one is kept as
	 * text, so "a;b,c" gives ["a", "b,c"]. Reading stops at the first unquoted '\n', and '\r' is
	 * dropped. A blank line gives an empty list; any other line gives at least one token, and a
	 * trailing delimiter adds an empty token.
	 */
	public static ArrayList<String> csvToList(String line) {

		ArrayList<String> tokens = new ArrayList<String>();

		if (line.trim().length() == 0) {
			return tokens;
		}

		// 0 means no delimiter has been chosen yet.
		char preferredDelimiter = (char) 0;// sentinel value
		/** true if we are inside quotes, false otherwise. */
		boolean inQuotes = false;
		StringBuilder buffer = new StringBuilder();
		int ch = -1;
		int idxIn = 0;
		final char[] inchars = line.toCharArray();
		char curQuoteChar = (char) 0;
		done: while (idxIn < inchars.length) {
			final int prev_ch = ch;
			ch = inchars[idxIn++];
			switch (ch) {
			case -1:
				break done;
			case '\r':
				// We are not handling these
				break;
			case '\n':
				// If a \r\n is encountered 'tokens' will
				// contain the tokens read to this point
				if (inQuotes) {
					buffer.append('\n');
				} else { // EOL
					break done;// exit the read loop
				}
				break;
			case ';':
			case ',':
				if (inQuotes) {
					buffer.append((char) ch);
				} else {
					if (preferredDelimiter == (char) 0) {
						preferredDelimiter = (char) ch; // expect consistent
														// delimiters
					}
					if (ch == preferredDelimiter) {
						tokens.add(buffer.toString());
						buffer = new StringBuilder();
					} else {
						buffer.append((char) ch);
					}
				}
				break;
			case '\'':
			case '"':

				if (inQuotes) {
					// The other kind of quote is text inside the quoted section, and a doubled
					// quote stands for one quote character.
					if (ch != curQuoteChar) {
						buffer.append((char) ch);
					} else if (idxIn < inchars.length && inchars[idxIn] == curQuoteChar) {
						idxIn++;
						buffer.append((char) curQuoteChar);
					} else {
						inQuotes = false;
					}
				} else {
					// A quote opens a quoted section only at the start or right after the
					// delimiter.
					if (prev_ch == preferredDelimiter || prev_ch == -1) {
						inQuotes = true;
						curQuoteChar = (char) ch;
					} else {
						buffer.append((char) ch);
					}
				}

				break;
			default:
				buffer.append((char) ch);
				break;
			}
		}
		// The final token
		tokens.add(buffer.toString());

		return tokens;

	}

	public static String formatDate(Date d) {
		// SimpleDateFormat is not thread-safe, so a new one is created for each call.
		return d==null ? "" : new SimpleDateFormat(DATE_ONLY).format(d);
	}
	
	public static String formatDateTime(Date d) {
		return d==null ? "" : new SimpleDateFormat(DATE_TIME).format(d);		
	}

	public static String formatTime(Date d) {
		return d==null ? "" : new SimpleDateFormat(TIME_ONLY).format(d);		
	}

	/**
	 * Null or unparseable text gives null. DateFormat.parse may stop before the end of the text,
	 * ignoring trailing characters.
	 */
	public static Date parseDate(String text, DateFormat fmt) {
		Date d = null;
		if (text!=null) {
			try {
				d = fmt.parse(text);
			}
			catch (ParseException pe) {
			}
		}
		return d;
	}
	
	public static Date parseDate(String text) {
		return parseDate(text, new SimpleDateFormat(DATE_ONLY));
	}
	
	public static Date parseTimestamp(String text) {
		Date d = null;
		if (text!=null && text.length()!=0) 
			d=parseDate(fixupTime(text), new SimpleDateFormat(DATE_TIME));
		return d;
	}
	
	private static String fixupTime(String text) {
		int t = text.indexOf('T');
	    if (t!=-1) text = text.substring(0,t)+" "+text.substring(t+1);
	    // too short to carry a "+hhmm" / "-hhmm" zone suffix
	    if (text.length()<5) return text;
	    // Only the five-character offset form is removed. "+hh:mm" and "Z" are left in place.
	    char sign = text.charAt(text.length()-5);
	    if (sign=='+' || sign=='-')
	    	text = text.substring(0,text.length()-5);
	    return text;
	}
	
	public final static String DATE_ONLY = "yyyy-MM-dd";
	public final static String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public final static String TIME_ONLY = "HH:mm";

	
	/**
	 * Concatenates the arguments into a comma delim string
	 * @param values the strings to concat
	 * @return the comma delim string version
	 */
	public static String toCsv(String... values) {
		
		StringBuilder sb = new StringBuilder();
		for (String val : values) {
			sb.append(",").append(val);
		}
		// At least one value is required. A null value is written as "null".
		return sb.substring(1);
	}

	public static List<Integer> parseIdList(String ids) {
		List<Integer> idValues = new ArrayList<Integer>();
		if (isEmpty(ids)) {
			return idValues;
		}
		// Each token is trimmed, and tokens that do not parse are skipped: "1,x,3" gives [1, 3]
		// and "1, 2" gives [1, 2].
		String[] idStrings = tokenizeLine(ids);
		for (String id : idStrings) {
			Integer value = parseInteger(id.trim());
			if (value!=null) {
				idValues.add(value);
			}
		}
		return idValues;
	}

	
	/**
	 * A null or non-numeric input gives null, since Integer.valueOf throws NumberFormatException
	 * for both.
	 */
	public static Integer parseInteger(String num) {
		try {
			return Integer.valueOf(num);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	public static Long parseLong(String num) {
		try {
			return Long.valueOf(num);
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
