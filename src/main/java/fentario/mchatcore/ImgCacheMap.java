/*
 * Caches values in two tiers under the same keys. A strong LRU map is bounded by the capacity, and
 * a weak map holds every value put. get tries the LRU map first, then the weak reference, so an
 * evicted value can still be returned while something else keeps it alive. Every put and get first
 * drains the reference queue to drop weak entries whose values were collected. Values evicted or
 * cleared from the LRU map are handed to the optional callback.
 */
package fentario.mchatcore;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImgCacheMap<K, V> {

	private final Map<K, Entry<K, V>> mWeakMap = Collections
			.synchronizedMap(new HashMap<K, Entry<K, V>>());
	private ReferenceQueue<V> mQueue = new ReferenceQueue<V>();
	private final Map<K, V> mLruMap;
	private IClearValueCallback<V> mClearValueCallback = null;

	/**
	 * Keeps its key so that an entry polled from the reference queue can find its slot in
	 * mWeakMap.
	 */
	private static class Entry<K, V> extends WeakReference<V> {
		K mKey;

		public Entry(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			mKey = key;
		}
	}

	public ImgCacheMap(final int mImgCacheMapCapacity) {
		mClearValueCallback = null;
		mLruMap = Collections.synchronizedMap(new LinkedHashMap<K, V>(16,
				0.75f, true) {
			@Override
			protected boolean removeEldestEntry(
					java.util.Map.Entry<K, V> eldest) {
				boolean removable = (size() > mImgCacheMapCapacity);
				if (removable && mClearValueCallback != null) {
					mClearValueCallback.clearValueCallback(eldest.getValue());
				}
				return removable;
			}
		});
	}

	/**
	 * Unlike the other constructor, eviction here also removes the weak entry when a callback is
	 * set, so get no longer returns an evicted value.
	 */
	public ImgCacheMap(final int mImgCacheMapCapacity,
			IClearValueCallback<V> clearValue) {
		mClearValueCallback = clearValue;
		mLruMap = Collections.synchronizedMap(new LinkedHashMap<K, V>(16,
				0.75f, true) {
			@Override
			protected boolean removeEldestEntry(
					java.util.Map.Entry<K, V> eldest) {
				boolean removable = (size() > mImgCacheMapCapacity);
				if (removable && mClearValueCallback != null) {
					mClearValueCallback.clearValueCallback(eldest.getValue());
					mWeakMap.remove(eldest.getKey());
				}
				return removable;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void cleanUpWeakMap() {
		for (Entry<K, V> entry = (Entry<K, V>) mQueue.poll(); entry != null; entry = (Entry<K, V>) mQueue
				.poll()) {
			// The identity check keeps a newer entry for the same key, put after the old value was
			// collected, from being removed.
			if (mWeakMap.get(entry.mKey) == entry) {
				mWeakMap.remove(entry.mKey);
			}
		}
	}

	public synchronized V put(K key, V value) {
		cleanUpWeakMap();
		mLruMap.put(key, value);
		Entry<K, V> weak = mWeakMap.put(key, new Entry<K, V>(key, value, mQueue));
		// Returns the previous value only if its weak reference has not yet been cleared.
		return weak == null ? null : weak.get();
	}

	public synchronized V get(K key) {
		cleanUpWeakMap();
		V result = mLruMap.get(key);
		if (result != null) {
			return result;
		}
		Entry<K, V> wr = mWeakMap.get(key);
		return wr == null ? null : wr.get();
	}

	/**
	 * Only values still in the LRU map reach the callback; weak-only values are not passed to it.
	 * The fresh queue lets old entries enqueue into the discarded queue instead of being polled
	 * against the emptied map.
	 */
	public synchronized void clear() {
		for (V obj : mLruMap.values()) {
			if (mClearValueCallback != null) {
				mClearValueCallback.clearValueCallback(obj);
			}
		}
		mLruMap.clear();
		mWeakMap.clear();
		mQueue = new ReferenceQueue<V>();
	}

	public interface IClearValueCallback<V> {
		public void clearValueCallback(V obj);
	}

}
