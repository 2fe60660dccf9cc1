/*
 * Checks which log events the evaluator triggers on: INFO never does, and on one instance only the
 * first WARN-or-worse event triggers during the test.
 */
package com.garridor.logging;

import static org.junit.Assert.*;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class NotificationEventEvaluatorTest {

    private static LoggingEvent event(Level level) {
        Logger logger = Logger.getLogger(NotificationEventEvaluatorTest.class);
        // The event carries the Logger class name as its caller, the given level, and no
        // throwable.
        return new LoggingEvent(Logger.class.getName(), logger, level, "message", null);
    }

    @Test
    public void warnOrWorseTriggersAtMostOnceInFiveMinutes() {
        NotificationEventEvaluator evaluator = new NotificationEventEvaluator();
        assertFalse(evaluator.isTriggeringEvent(event(Level.INFO)));
        assertTrue(evaluator.isTriggeringEvent(event(Level.WARN)));
        assertFalse(evaluator.isTriggeringEvent(event(Level.WARN)));
        assertFalse(evaluator.isTriggeringEvent(event(Level.FATAL)));
        // A new evaluator triggers at once, so the earlier WARN affects only its own instance.
        assertTrue(new NotificationEventEvaluator().isTriggeringEvent(event(Level.ERROR)));
    }
}
