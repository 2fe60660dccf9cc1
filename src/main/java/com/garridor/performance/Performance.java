/*
 * Keeps one optional PerformanceTrace per thread in a ThreadLocal. startTrace creates it if absent
 * and keeps an existing one, event appends to it, getTrace exposes it and stopTrace discards it.
 * Events recorded while no trace is started are silently dropped.
 */
package com.garridor.performance;

public abstract class Performance {

	private static final ThreadLocal<PerformanceTrace> local = new ThreadLocal();

	public static final void event(String eventName) {
		PerformanceTrace trace = local.get();
		if (trace != null) {
			trace.addEvent(eventName);
		}
	}

	public static final void startTrace() {
		PerformanceTrace trace = local.get();
		if (trace == null) {
			trace = new PerformanceTrace();
			local.set(trace);
		}
	}

	public static final PerformanceTrace getTrace() {
		return local.get();
	}

	public static final void stopTrace() {
		local.set(null);
	}

}
