/*
 * Single-method callback receiving an IProperty node and a key string.
 */
package com.garridor.util;

public interface IPropertyChangeListener {
	public void propertyChanged(IProperty member, String key);
}
