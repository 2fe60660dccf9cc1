/*
 * Reads named values as typed data. Implementations need only supply getString(name): the nested
 * AbstractObjectSource builds every other getter by fetching that text and parsing it. When the
 * text is missing or does not parse, it falls back to the caller's default, or to null for the
 * one-argument numeric forms.
 */
package com.garridor.data;

import com.garridor.util.TextUtil;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

/**
 * Provide access to a source of data. All values are retrieved by name.  In addtion most of
 * the methods are overloaded so you can provide a default value if the indicated
 * name does not exist.
 */
public interface IObjectSource {
	public String getString(String name);
	public String getString(String name, String defaultValue);

	public Integer getInteger(String name);
	public Integer getInteger(String name, Integer defaultValue);

	public Long getLong(String name);
	public Long getLong(String name, Long defaultValue);

	public Double getDouble(String name);
	public Double getDouble(String name, Double defaultValue);

	public Date getDate(String name);
	public Date getDate(String name, Date defaultValue);
	public Date getDate(String name, DateFormat formatter);

	public Date getTimestamp(String name);

	public boolean getBoolean(String name);
	public boolean getBoolean(String name, boolean defaultValue);


	public Color getColor(String colorName, Color defaultColor);

	public Font getFont(String fontName, String face, int size, int style);


	/**
	 * Every getter here treats a null from getString as a missing name.
	 */
	abstract class AbstractObjectSource implements IObjectSource {

		public abstract String getString(String name);

		public String getString(String name, String defaultValue) {
			String ret = getString(name);
			return (ret == null) ? defaultValue : ret;
		}

		public Integer getInteger(String name, Integer defaultValue) {
			String textValue = getString(name);
			try {
				// Integer.valueOf throws NumberFormatException for null or unparsable text, such
				// as " 42" (it does not trim), so both cases reach defaultValue.
				return Integer.valueOf(textValue);
			} catch(Exception e) {
				return defaultValue;
			}
		}

		public Integer getInteger(String name) {
			return getInteger(name, null);
		}

		public Long getLong(String name, Long defaultValue) {
			try {
				// Long.valueOf(null) also throws NumberFormatException, so a missing name lands in
				// this catch.
				return Long.valueOf(getString(name));
			} catch(NumberFormatException e) {
				return defaultValue;
			}
		}
		public Long getLong(String name) {
			return getLong(name, null);
		}

		public Double getDouble(String name, Double defaultValue) {
			try {
				// Double.valueOf(null) throws NullPointerException, so a missing name is caught too.
				return Double.valueOf(getString(name));
			} catch(NumberFormatException | NullPointerException e) {
				return defaultValue;
			}
		}
		public Double getDouble(String name) {
			return getDouble(name, null);
		}


		public Date getDate(String name, Date defaultValue) {
			// defaultValue replaces only a null result from TextUtil.parseDate.
			Date ret = TextUtil.parseDate(getString(name));
			return (ret == null) ? defaultValue : ret;
		}

		public Date getDate(String name) {
			return TextUtil.parseDate(getString(name));
		}

		public Date getDate(String name, DateFormat format) {
			return TextUtil.parseDate(getString(name), format);
		}


		public Date getTimestamp(String name) {
			return TextUtil.parseTimestamp(getString(name));
		}

		public boolean getBoolean(String name, boolean defaultValue) {
			String value = getString(name);
			// Only "true", in any case, gives true; a present "yes" or "1" gives false, and only
			// an absent name gives defaultValue.
			return (value == null) ? defaultValue : "true".equalsIgnoreCase(value);
		}

		public boolean getBoolean(String name) {
			return getBoolean(name, false);
		}

		public Font getFont(String fontName, String face, int size, int style) {
			// For fontName "title" the entries read are "title.face", "title.size" and
			// "title.style", each falling back to the matching argument.
			String faceName = getString(fontName + ".face", face);
			// The boxed size is the default, so the result is never null when unboxed.
			int pointsize = getInteger(fontName + ".size", size);
			int fontStyle = getInteger(fontName + ".style", style);
			return new Font(faceName, fontStyle, pointsize);
		}

		public Color getColor(String colorName, Color defaultColor) {
			try {
				String colorSpec = getString(colorName);
				if(colorSpec == null) return defaultColor;
				// Expects exactly three comma-separated decimals, e.g. "255,128,0" gives
				// Color(255,128,0). Spaces around each value are ignored, and any parse failure
				// returns defaultColor.
				String colors[] = colorSpec.split(",");
				// Two or four parts, e.g. "1,2", give defaultColor.
				if(colors.length != 3) return defaultColor;
				int red = getColorValue(colors[0]);
				int green = getColorValue(colors[1]);
				int blue = getColorValue(colors[2]);
				return new Color(red,green,blue);
			} catch(NumberFormatException e) {
				return defaultColor;
			}
		}

		private int getColorValue(String color) throws NumberFormatException {
			// trim lets " 128" parse; a value outside 0..255, e.g. "300", becomes a
			// NumberFormatException, which getColor turns into defaultColor.
			int value = Integer.valueOf(color.trim());
			if(value < 0 || value > 255) throw new NumberFormatException("Color value must be between 0-255:" + value);
			return value;
		}

	}
}
