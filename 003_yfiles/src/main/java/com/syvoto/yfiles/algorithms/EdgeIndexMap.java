/*
 * Keeps one value per graph object in slot index of that object's data array d, which other maps
 * of the same MapAllocator share at other slots. Each setter writes straight into the slot when
 * the array is long enough; otherwise it asks the owning allocator to grow the array up to
 * owner.base and then calls itself again. Getters return null, 0, 0.0 or false when the array is
 * too short to hold the slot. Small ints are stored as shared cached Integer instances.
 */
package com.syvoto.yfiles.algorithms;

/**
 * An edge map that keeps its values at a fixed index in the data array of each graph object.
 */
final class EdgeIndexMap implements IEdgeMap {
  /**
   * Slot of this map in every object's data array; fixed once the map is built.
   */
  int index;
  String name;
  /**
   * Only set by dispose() and read by isDisposed().
   */
  boolean disposed = false;
	MapAllocator owner;

  /**
   * Shared instances for small integer values (0 to 127 and -1 to -127), also used by the node
   * maps.
   */
  static final Integer[] positiveCache = new Integer[128];
  /**
   * Slot 0 also holds zero, so negative values -1 to -127 are looked up at position -value.
   */
  static final Integer[] negativeCache = new Integer[128];
  static final Integer[] positiveIntCache = positiveCache;
  static final Integer[] negativeIntCache = negativeCache;

  static {
    for (int i = 0; i < positiveCache.length; i++) {
      positiveCache[i] = Integer.valueOf(i);
      negativeCache[i] = Integer.valueOf(-i);
    }
  }

  EdgeIndexMap(int index, String name, MapAllocator owner) {
    this.index = index;
    this.name = name;
		this.owner = owner;
  }

  @Override
  public final void set(Object key, Object value) {
		try {
			if (((GraphObject)key).d.length > index) {
				((GraphObject)key).d[index] = value;
				return;
			}
			// slow path
			// grow the map for the node
			// retry
			GraphObject n = (GraphObject)key;
			// The retry reaches the fast path only if owner.base is larger than index after the
			// array has grown.
			owner.growObject(n, n.d.length, owner.base);
			set(key, value);
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			set(key, value);
		}
  }



  @Override
  public final Object get(Object key) {
		try {
			final Object[] res = ((GraphObject)key).d;
			// A short array means the object never got a slot for this map, so it has no value
			// yet.
			if (res.length <= index)
				return null;
			else {
				return ((GraphObject)key).d[index];
			}
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
		}
		return null;
  }

  @Override
  public final void setBool(Object key, boolean value) {
		try {
			if (((GraphObject)key).d.length > index) {
				((GraphObject)key).d[index] = value;
				return;
			}
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			setBool(key, value);
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			setBool(key, value);
		}
  }

  @Override
  public final boolean getBool(Object key) {
		try {
			if (((GraphObject)key).d.length <= index)
				return false;
			Object value = ((GraphObject)key).d[index];
			if (value == null)
				return false;
			// Unboxing throws ClassCastException if the slot holds something other than a Boolean.
			return (Boolean) value;
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			return getBool(key);
		}
  }

  @Override
  public final void setInt(Object key, int value) {
		try {
			if (((GraphObject)key).d.length > index) {
				// small values are stored as shared cached instances
				if (value >= 0) {
					// Example: 5 stores positiveIntCache[5] and -3 stores negativeIntCache[3],
					// while 300 and -128 fall outside the caches and are autoboxed.
					if (value < positiveIntCache.length) {
						((GraphObject)key).d[index] = positiveIntCache[value];
					} else {
						((GraphObject)key).d[index] = value;
					}
				} else if (value > -negativeIntCache.length) {
					((GraphObject)key).d[index] = negativeIntCache[-value];
				} else {
					((GraphObject)key).d[index] = value;
				}
				return;
			}
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			setInt(key, value);
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			setInt(key, value);
		}
  }

  @Override
  public final int getInt(Object key) {
		try {
			if (((GraphObject)key).d.length <= index)
				return 0;
			Object value = ((GraphObject)key).d[index];
			if (value == null)
				return 0;
			// Any Number is accepted, so a value stored with setDouble, such as 2.7, reads back as
			// 2.
			return ((Number) value).intValue();
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			return getInt(key);
		}
  }

  @Override
  public final void setDouble(Object key, double value) {
		try {
			if (((GraphObject)key).d.length > index) {
				((GraphObject)key).d[index] = value;
				return;
			}
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			setDouble(key, value);
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			setDouble(key, value);
		}
  }

  @Override
  public final double getDouble(Object key) {
		try {
			if (((GraphObject)key).d.length <= index)
				return 0.0;
			Object value = ((GraphObject)key).d[index];
			if (value == null)
				return 0.0;
			// An int stored with setInt reads back widened, for example 7 as 7.0.
			return ((Number) value).doubleValue();
		} catch (IndexOutOfBoundsException e) {
			GraphObject n = (GraphObject)key;
			owner.growObject(n, n.d.length, owner.base);
			return getDouble(key);
		}
  }

  @Override
  public String toString() {
    return getClass() + " : " + name + " : " + index;
  }

  public final boolean isDisposed() {
    return disposed;
  }

  public final void dispose() {
    // Marks the map only; the values stay in the data arrays.
    disposed = true;
  }

}
