package com.garridor.util.resourcepool;

/*
 * IResourcePoolListeners are notified when a resource is reclaimed.
 */
public interface IResourcePoolListener {
	/*
	 * A resource has been reclaimed.
	 * 
	 * @param resourceID the id of the resource that has been reclaimed
	 */
	public void reclaimed(int resourceID);
}
