/*
 * Records timestamped named events in call order and renders them as text with a total elapsed
 * time. addEvent appends to a private list. describe walks that list through describeEvent, which
 * formats each timestamp as hours, minutes, seconds and milliseconds.
 */
package com.garridor.performance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Used to troubleshoot performance.
 */
public class PerformanceTrace {

	public void addEvent(String eventName) {
		events.add(new EventData(System.currentTimeMillis(), eventName));
	}

	public int getEventCount() {
		return events.size();
	}

	public String describe(String prefix) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < getEventCount(); i++) {
			buffer.append(prefix).append(describeEvent(i)).append('\n');
		}

		// add cumulative time
		if (getEventCount() > 0) {
			// Cumulative time spans the first to the last event; for example, stamps of 1000 and
			// 3500 ms give 2.5 seconds. With one event it is 0.0, and with none the line is
			// omitted and the result is empty.
			long startTime = events.get(0).getTimestamp();
			long endTime = events.get(getEventCount() - 1).getTimestamp();

			double duration = ((double)(endTime - startTime)) / 1000.0;

			buffer.append(prefix).append("Cumulative: ").append(duration).append(" seconds");
		}

		return buffer.toString();
	}

	public String describeEvent(int index) {
		// ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to
		// getEventCount()-1.
		EventData data = events.get(index);
		return df.format(new Date(data.timestamp)) + ": " + data.eventName;
	}

	private static final class EventData {

		private long timestamp;
		private String eventName;

		public EventData(long timestamp, String eventName) {
			this.timestamp = timestamp;
			this.eventName = eventName;
		}

		public String getEventName() {
			return eventName;
		}

		public long getTimestamp() {
			return timestamp;
		}

	}

	private ArrayList<EventData> events = new ArrayList(30);

	private DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
}
