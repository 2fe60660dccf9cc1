package com.garridor.io;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileCleaner;

/**
 * Cache file resources so they do not need to be constantly recreated. This cache will
 * automatically delete the cached resource when it is evicted or when replaced.
 */
public class FileCache<T> {
	/**
	 * LRU cache.
	 */
	private final LinkedHashMap<T, File> map;



	public FileCache(final int maxSize) {
		// The third argument true orders entries by access, so get refreshes an entry and eviction
		// removes the least recently used file.
		map = new LinkedHashMap<T, File>((int)Math.ceil(maxSize / 0.75), 0.75f, true) {
				@Override
				protected synchronized boolean removeEldestEntry(Map.Entry<T, File> eldest) {
					boolean remove = this.size() > maxSize;
					if(remove) {
						// The file itself is the marker, so commons-io deletes it once that File
						// object is garbage collected.
						FileCleaner.track(eldest.getValue(), eldest.getValue());
					}
					return remove;
				}
			};
	}

	public synchronized void put(T key, File f) {
		if(f == null) throw new NullPointerException("Cannot store nulls in FileCache");
		File old = map.put(key, f);
		// Re-putting an equal File keeps it. Only a different replaced file is scheduled for
		// deletion.
		if(old != null && !f.equals(old)) {
			FileCleaner.track(old, old);
		}
	}


	public synchronized File get(T key) {
		return map.get(key);
	}

}
