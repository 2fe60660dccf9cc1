package com.garridor.util.resourcepool;

/**
 * A reservation given out by a resource pool. Handles are equal when their resource ids are.
 */
public class ResourceHandle {

	public ResourceHandle() {
	}

	public ResourceHandle(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof ResourceHandle) && ((ResourceHandle) obj).resourceId == resourceId;
	}

	@Override
	public int hashCode() {
		return resourceId;
	}

	private int resourceId;
}
