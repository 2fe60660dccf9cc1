/*
 * Static helpers over the W3C DOM: typed attribute reads with fallback values, path lookup of
 * child elements, reading the first text node, and a recursive dump of a node tree to standard
 * output.
 */
package com.garridor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DocumentUtil
{


	// Element-Based attributes
	public static int getIntAttribute(Element element, String attributeName)
	{
		// DOM returns an empty string for an absent attribute, which fails parsing, so absent and
		// non-numeric values both yield -1, as does a stored -1.
		String value = element.getAttribute(attributeName);
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value);
			}
			catch (NumberFormatException ex)
			{
				return -1;
			}
		}
		else
			return -1;
	}

	public static long getLongAttribute(Element element, String attributeName)
	{
		String value = element.getAttribute(attributeName);
		if (value != null)
		{
			try
			{
				return Long.parseLong(value);
			}
			catch (NumberFormatException ex)
			{
				return -1;
			}
		}
		else
			return -1;
	}

	public static boolean getBoolAttribute(Element element, String attributeName)
	{
		String value = element.getAttribute(attributeName);
		if (value != null)
		{
			try
			{
				// Only "true" in any letter case gives true; absent, empty or other text gives
				// false.
				return "true".equalsIgnoreCase(value);
			}
			catch (NumberFormatException ex)
			{
				return false;
			}
		}
		else
			return false;
	}

	public static String getStringAttribute(Element element, String attributeName)
	{
		// Unlike getAttribute, this tells an absent attribute (null) from an empty one ("").
		if (element.hasAttribute(attributeName))
			return element.getAttribute(attributeName);
		else
			return null;
	}

	public static Date getDateAttribute(Element element, String attributeName, String formatString, String timeOffset)
	{
		String dateString = element.getAttribute(attributeName);
		if (dateString != null)
		{
			SimpleDateFormat df = new SimpleDateFormat(formatString);
			// timeOffset is a TimeZone ID such as "GMT+02:00"; an unrecognized ID falls back to
			// GMT. An absent attribute reads as an empty string, which fails parsing and yields
			// null.
			df.setTimeZone(TimeZone.getTimeZone(timeOffset));
			try
			{
				return df.parse(dateString);
			}
			catch (ParseException ex)
			{
				return null;
			}
		}
		else
			return null;
	}

	// Child element lookup; childName may be a "/"-separated path
	public static Element getChild(Element element, String childName)
	{
		// Tokens are walked one level at a time from element; empty tokens are skipped, so "a//b"
		// acts as "a/b" and an empty path returns element itself.
		StringTokenizer tokenizer = new StringTokenizer(childName, "/");
		Element child = element;
		while (tokenizer.hasMoreTokens())
		{
			child = getChildSimple(child, tokenizer.nextToken());
			if (child == null)
				return null;
		}

		return child;
	}

	private static Element getChildSimple(Node node, String childName)
	{
		NodeList list = node.getChildNodes();
		int length = list.getLength();
		for (int i = 0; i < length; i++)
		{
			Object childObj = list.item(i);
			if (childObj instanceof Element)
			{
				Element child = (Element) childObj;
				// Prefixed elements match on local name, others on tag name; the first match in
				// document order wins.
				if (child.getPrefix() != null)
				{
					if (child.getLocalName().equals(childName))
					{
						return child;
					}
				}
				else
				{
					if (childName.equals(child.getTagName()))
					{
						return child;
					}
				}
			}
		}
		return null;
	}

	public static String getInnerText(Node node)
	{
		NodeList childNodes = node.getChildNodes();
		// Only the first direct text child counts; CDATA sections and deeper text are ignored, and
		// null means no direct text node.
		for (int i = 0; i < childNodes.getLength(); i++)
			if (childNodes.item(i).getNodeType() == Node.TEXT_NODE)
				return childNodes.item(i).getNodeValue();
		return null;
	}

	public static void debugElement(Node node)
	{
		debugElement(node, "");
	}

	private final static void debugElement(Node node, String prefix)
	{
		System.out.print(prefix + node.getNodeName() + " (");
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null)
		{
			int attributeCount = attributes.getLength();
			for (int i = 0; i < attributeCount; i++)
			{
				Node attribute = attributes.item(i);
				if (i > 0)
					System.out.print(", ");
				System.out.print(attribute.getNodeName() + "=");
				System.out.print(attribute.getNodeValue());
			}
		}
		System.out.println(")");

		NodeList children = node.getChildNodes();
		if (children != null)
		{
			int childCount = children.getLength();
			// Each level indents two more spaces; text nodes print too, as #text with empty
			// parentheses.
			for (int i = 0; i < childCount; i++)
				debugElement(children.item(i), prefix + "  ");
		}
	}
}
