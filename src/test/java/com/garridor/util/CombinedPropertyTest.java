/*
 * Checks a property view that layers two XML trees. Lookups answer from the first tree and fall
 * back to the second for anything the first lacks, and child lookups merge the same way. Change
 * listeners registered on the combined view hear changes to the first tree's backing file. Those
 * notices arrive on another thread, so the test collects them in a blocking queue and polls with a
 * timeout.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CombinedPropertyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static IProperty xml(String text) {
        return new XMLProperty(new ByteArrayInputStream(text.getBytes()));
    }

    private static final String SECONDARY = "<a><Name>s</Name><Only>x</Only><Port>9</Port>"
            + "<Item><V>9</V><W>w</W></Item><Item><V>2</V></Item></a>";

    @Test
    public void firstTreeWinsAndSecondFillsGaps() {
        IProperty both = new CombinedProperty(xml("<a><Name>p</Name><Item><V>1</V></Item></a>"), xml(SECONDARY));
        assertEquals("p", both.getProperty("Name"));
        assertEquals("x", both.getProperty("Only"));
        assertEquals(9, both.getIntProperty("Port"));
        assertEquals("d", both.getProperty("None", "d"));
        assertTrue(both.existsProperty("Only"));
        assertEquals("1", both.get("Item").getProperty("V"));
        // The first tree's Item has no W, so the merged child falls back to the second tree's
        // first Item.
        assertEquals("w", both.get("Item").getProperty("W"));
        // The count is 1, matching the first tree's single Item rather than the second tree's two,
        // yet index 1 below still resolves in the second tree.
        assertEquals(1, both.countOf("Item"));
        assertEquals("2", both.get("Item", 1).getProperty("V"));
        // A missing child comes back as an object that reports nothing exists, not as null.
        assertFalse(both.get("None").exists("V"));
    }

    @Test
    public void forwardsChangesOfTheFirstTree() throws Exception {
        File file = tmp.newFile("first.xml");
        XMLFilePropertyTest.write(file, "<a><Name>p</Name></a>");
        final CombinedProperty both = new CombinedProperty(new XMLFileProperty(file.getPath()), xml(SECONDARY));
        final BlockingQueue<String> told = new LinkedBlockingQueue<String>();
        // The listener gets the member that changed plus the key, and reads the new value from
        // that member.
        both.addChangeListener("Name", (member, key) -> told.add(key + "=" + member.getProperty(key)));

        XMLFilePropertyTest.write(file, "<a><Name>q</Name></a>");
        // Waits up to 15 seconds because the change is noticed asynchronously after the file is
        // rewritten.
        assertEquals("Name=q", told.poll(15, TimeUnit.SECONDS));
        // a change back to the value seen at registration is told too
        XMLFilePropertyTest.write(file, "<a><Name>p</Name></a>");
        assertEquals("Name=p", told.poll(15, TimeUnit.SECONDS));
    }
}
