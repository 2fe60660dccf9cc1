/*
 * Decides when a log4j event should trigger: only events at WARN or above, and at most one trigger
 * per five-minute window. Later warnings inside that window return false.
 */
package com.garridor.logging;

import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

public class NotificationEventEvaluator implements TriggeringEventEvaluator {

    /**
     * Starting at 0 makes the first WARN-or-higher event pass the delay check.
     */
    private long lastEvent = 0;

    private static final long CALL_DELAY_MILLIS = 1000 * 60 * 5;

    public synchronized boolean isTriggeringEvent(LoggingEvent event) {
    	// The timestamp is updated only when returning true, so suppressed warnings do not extend
    	// the window.
    	if (event.getLevel().isGreaterOrEqual(Priority.WARN) &&
                (System.currentTimeMillis() - lastEvent > CALL_DELAY_MILLIS)) {
    		lastEvent = System.currentTimeMillis();
    		return true;
    	}

    	return false;
    }
}
