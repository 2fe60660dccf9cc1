/*
 * Waits on a monitor the caller must already hold, ignoring interruption.
 */
package com.garridor.threading;

public class ThreadUtil {

	public static void waitNoInterrupt(Object toLock) {
		try {
			toLock.wait();
		} catch (InterruptedException ex) {}
	}

	private ThreadUtil() {
	}

}
