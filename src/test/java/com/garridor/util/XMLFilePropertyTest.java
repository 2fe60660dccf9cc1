/*
 * Checks that an XML settings file is watched and read again after it changes. A child node taken
 * once with get keeps answering from the reloaded data. Change listeners added through that node
 * hear only about keys whose values changed. A file that is absent at construction reads as blank
 * until it appears, and a URL document that fails to parse leaves the earlier values in place.
 * Reloads happen asynchronously, so each test writes through write and then waits with a deadline.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLFilePropertyTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files from one test never
     * feed another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the file and moves its timestamp on, so the reloader sees a change.
     */
    static void write(File file, String xml) {
        // The old stamp is read before writing so the new one lands at least two seconds later;
        // for a file that does not exist yet lastModified gives 0, so the stamp becomes at least
        // 2000.
        long before = file.lastModified();
        // The test stops here if the write fails, before the timestamp is touched.
        assertTrue(FileUtil.createDataFile(file.getPath(), xml));
        // On file systems with coarse timestamps, a rewrite within the same second could otherwise
        // keep its old stamp and look unchanged.
        file.setLastModified(Math.max(file.lastModified(), before + 2000));
    }

    @Test
    public void reloadsChangedFileAndTellsListenerAddedThroughChildNode() throws Exception {
        File file = tmp.newFile("live.xml");
        write(file, "<s><Pool><Size>2</Size><Name>a</Name></Pool></s>");
        // The node is kept and queried after the reload, so get is expected to stay tied to the
        // live document.
        IProperty pool = new XMLFileProperty(file.getPath()).get("Pool");
        assertEquals(2, pool.getIntProperty("Size"));

        final BlockingQueue<String> told = new LinkedBlockingQueue<String>();
        // Reading the value inside the listener, so that the message is Size=5, shows the listener
        // already sees the new value when it is called.
        pool.addChangeListener("Size", (member, key) -> told.add(key + "=" + member.getProperty(key)));
        pool.addChangeListener("Name", (member, key) -> told.add(key));
        write(file, "<s><Pool><Size>5</Size><Name>a</Name></Pool></s>");

        // Waits up to 15 seconds for the reload; a null here means no notification came.
        assertEquals("Size=5", told.poll(15, TimeUnit.SECONDS));
        assertEquals(5, pool.getIntProperty("Size"));
        // Name did not change, so its listener is not told
        assertNull(told.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void fileThatCannotBeReadYetReadsAsBlankUntilItLoads() throws Exception {
        // Unlike newFile, this only names a path, so the property starts on an absent file.
        File file = new File(tmp.getRoot(), "later.xml");
        IProperty watchdog = new XMLFileProperty(file.getPath()).get("Watchdog");
        assertEquals(-1, watchdog.getIntProperty("ListenPort"));
        assertEquals("d", watchdog.getProperty("Host", "d"));
        write(file, "<s><Watchdog><ListenPort>47</ListenPort></Watchdog></s>");
        // Polls every 100 ms for up to 15 s, so a slow reload gives a clear failing value rather
        // than a hang.
        long stop = System.currentTimeMillis() + 15000;
        while (watchdog.getIntProperty("ListenPort") != 47 && System.currentTimeMillis() < stop) {
            Thread.sleep(100);
        }
        assertEquals(47, watchdog.getIntProperty("ListenPort"));
    }

    @Test
    public void urlDocumentThatFailsToParseKeepsPreviousSettings() throws Exception {
        File file = tmp.newFile("url.xml");
        write(file, "<s><Size>2</Size></s>");
        XMLURLProperty prop = new XMLURLProperty(file.toURI().toURL());
        assertEquals(2, prop.getIntProperty("Size"));
        // The closing tag is missing, so this document cannot be parsed.
        write(file, "<s><Size>3</Size>");
        // Gives the reloader time to see and reject the broken file; the value 2 must survive.
        Thread.sleep(7000);
        assertEquals(2, prop.getIntProperty("Size"));

        // A valid document after the broken one shows that a failed parse does not stop later
        // reloads.
        write(file, "<s><Size>4</Size></s>");
        long stop = System.currentTimeMillis() + 15000;
        while (prop.getIntProperty("Size") != 4 && System.currentTimeMillis() < stop) {
            Thread.sleep(100);
        }
        assertEquals(4, prop.getIntProperty("Size"));
    }
}
