/*
 * Exposes a range's bounds as Object, so each implementation can narrow the return type to its own
 * boxed bound.
 */
package com.garridor.util.range;

public interface IRange {
	Object max();
	Object min();
}
