/*
 * Checks that Performance keeps its trace per thread. Events before startTrace or from other
 * threads are not recorded. A second startTrace keeps earlier events, and stopTrace removes the
 * trace.
 */
package com.garridor.performance;

import static org.junit.Assert.*;

import org.junit.Test;

public class PerformanceTest {

	@Test
	public void tracesEventsOfItsOwnThread() throws Exception {
		Performance.event("before start");
		assertNull(Performance.getTrace());
		Performance.startTrace();
		Performance.event("load");
		Thread other = new Thread(() -> Performance.event("elsewhere"));
		other.start();
		other.join();
		// The pause puts measurable time between load and save, so the cumulative line below is
		// not 0.0.
		Thread.sleep(20);
		Performance.startTrace();
		Performance.event("save");

		PerformanceTrace trace = Performance.getTrace();
		// The count is 2, load and save, so the second startTrace did not clear the trace and the
		// other thread's event was not added.
		assertEquals(2, trace.getEventCount());
		assertTrue(trace.describeEvent(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: load"));
		String[] lines = trace.describe("> ").split("\n");
		// describe gives one line for each event plus a cumulative line, each with the given
		// prefix.
		assertEquals(3, lines.length);
		assertTrue(lines[1].endsWith(": save"));
		assertTrue(lines[2].matches("> Cumulative: \\d+\\.\\d+ seconds"));
		assertFalse(lines[2].equals("> Cumulative: 0.0 seconds"));

		Performance.stopTrace();
		assertNull(Performance.getTrace());
		assertEquals("", new PerformanceTrace().describe("> "));
	}
}
