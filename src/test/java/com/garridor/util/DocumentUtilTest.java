/*
 * Parses small XML strings and checks DOM helper functions. It covers typed attribute readers and
 * their fallbacks, slash-separated child paths, the text directly under an element, an indented
 * debug dump to standard output, and rejection of malformed input by the parse helper.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;
import org.w3c.dom.Element;

public class DocumentUtilTest {

    private Element parse(String xml) throws Exception {
        return XmlUtils.parse(xml).getDocumentElement();
    }

    @Test
    public void readsAttributesChildPathsAndText() throws Exception {
        Element root = parse("<root n='5' big='9000000000' on='TRUE' bad='x' when='2024-03-01 10:00'>"
                + "<a><!--c--><b>first</b><b>second</b></a>text</root>");
        assertEquals(5, DocumentUtil.getIntAttribute(root, "n"));
        // Text that does not parse and a missing attribute both read as -1.
        assertEquals(-1, DocumentUtil.getIntAttribute(root, "bad"));
        assertEquals(-1, DocumentUtil.getIntAttribute(root, "missing"));
        // 9000000000 is beyond int range, so it needs the long reader.
        assertEquals(9000000000L, DocumentUtil.getLongAttribute(root, "big"));
        // TRUE in capitals reads as true, and any other text, such as x, reads as false.
        assertTrue(DocumentUtil.getBoolAttribute(root, "on"));
        assertFalse(DocumentUtil.getBoolAttribute(root, "bad"));
        assertEquals("x", DocumentUtil.getStringAttribute(root, "bad"));
        assertNull(DocumentUtil.getStringAttribute(root, "missing"));

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        // The attribute is parsed in the zone passed in, so the expected value is built with the
        // same zone. Text that does not match the pattern gives null.
        assertEquals(df.parse("2024-03-01 10:00"),
                DocumentUtil.getDateAttribute(root, "when", "yyyy-MM-dd HH:mm", "GMT+02:00"));
        assertNull(DocumentUtil.getDateAttribute(root, "bad", "yyyy-MM-dd HH:mm", "GMT"));

        // The empty segment in a//b is skipped, the comment node is passed over, and the first of
        // the two b children is returned.
        assertEquals("first", DocumentUtil.getInnerText(DocumentUtil.getChild(root, "a//b")));
        // An empty path returns the starting element itself.
        assertSame(root, DocumentUtil.getChild(root, ""));
        assertNull(DocumentUtil.getChild(root, "a/c"));
        // The root's text is the text node after a. Element a holds only a comment and elements,
        // so its inner text is null.
        assertEquals("text", DocumentUtil.getInnerText(root));
        assertNull(DocumentUtil.getInnerText(DocumentUtil.getChild(root, "a")));
    }

    @Test
    public void debugPrintsTheTreeIndented() throws Exception {
        Element root = parse("<root k='v'><a/></root>");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured and then restored in the finally block, so later tests print
        // normally again.
        System.setOut(new PrintStream(out, true));
        try {
            DocumentUtil.debugElement(root);
        } finally {
            System.setOut(old);
        }
        // Each element is printed as its name and then its attributes in parentheses, with
        // children indented two spaces. Line separators are normalised to compare.
        assertEquals("root (k=v)\n  a ()\n", out.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedDocumentIsRejected() {
        // The unclosed a makes parsing fail, and the helper reports that as
        // IllegalArgumentException.
        XmlUtils.parse("<root><a></root>");
    }
}
