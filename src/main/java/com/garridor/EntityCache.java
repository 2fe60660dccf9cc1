package com.garridor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches entities by key and loads misses through loadEntity. All map access goes through
 * synchronized methods.
 */
public abstract class EntityCache<K, E> {
	protected EntityCache(final int cacheSize) {
		this.cacheSize = cacheSize;
		map = new LinkedHashMap<K, E>(capacity(cacheSize), loadFactor) {
			// The eldest entry is dropped once the map holds more than cacheSize.
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, E> eldest) {
				return size() > cacheSize;
			}
		};
	}

	/**
	 * Calculate capacity based on the max size of our cache so that we don't need to grow.  Based on
	 * Java Hash tables load factor of 0.75 we need to take the ceiling to avoid off by 1's.
	 *
	 * @param cacheSize the number of elements this cache should hold.
	 */
	private int capacity(final int cacheSize) {
		// Example: cacheSize 100 gives ceil(100 / 0.75) + 1 = 134 + 1 = 135 buckets.
		return (int)Math.ceil(cacheSize / loadFactor) + 1;
	}

	public abstract E loadEntity(K key);

	public synchronized E get(K key) {
		E entity = map.get(key);
		if(entity != null) {
			stats.hit();
			return entity;
		}
		stats.miss();
		// Runs while holding the cache lock, so a slow load blocks every other synchronized call.
		entity = loadEntity(key);
		// A null result is returned but not stored, so the next get for that key loads again.
		if(entity != null) {
			map.put(key, entity);
		}
		return entity;
	}

	/**
	 * Get the entity from the cache if present, but do not load it if it is not present.  Instead the supplied entity
	 * is added to the cached and returned.  Use this if the storage process is more complex that the default lookup.
	 */
	public synchronized E get(K key, E entity) {
		// Counted as get(key) counts it: a hit, or a miss that stores the supplied entity.
		E cachedEntity = map.get(key);
		if(cachedEntity != null) {
			stats.hit();
			return cachedEntity;
		}
		stats.miss();
		map.put(key, entity);
		return entity;
	}




	public synchronized int getCount() {
		return map.size();
	}

	public int getMax() {
		return cacheSize;
	}

	public synchronized void discard(K key) {
		map.remove(key);
	}

	public Statistics getStatistics() {
		return stats;
	}


	public static final class Statistics {
		private Statistics() {
		}

		void hit() {
			hits++;
		}

		void miss() {
			misses++;
		}

		public int getHits() {
			return hits;
		}

		public int getMisses() {
			return misses;
		}

		private int hits;
		private int misses;
	}

	/**
	 * Number of entries the cache is sized for.
	 */
	private int cacheSize;

	private LinkedHashMap<K, E> map;

	private Statistics stats = new Statistics();

	private static final float loadFactor = 0.75f;
}
