package com.garridor.threading;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OwnerTrackingReentrantReadWriteLock extends ReentrantReadWriteLock {

	/**
	 * @param fair whether lock should be forced to be fair
	 */
	public OwnerTrackingReentrantReadWriteLock(boolean fair) {
		super(fair);
	}

	/**
	 * Uses the java sync default which is currently non-fair.
	 */
	public OwnerTrackingReentrantReadWriteLock() {
		super();
	}

	// make getOwner() public
	@Override
	public Thread getOwner() {
		return super.getOwner();
	}
}
