package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.RectD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches {@link ShadowImages} instances weakly, keyed by their rounded corner radius.
 */
class ShadowImageCache {
  private Map<Integer, WeakReference> cache = new HashMap<Integer, WeakReference>();

  private int accessCount;

  private int cleanupThreshold = 32;

  /**
   * Gets the shadow images for the given corner radius.
   * 
   * @param size The corner radius
   * @return ShadowImages for the given size
   */
  final ShadowImages getShadowImages(double size) {
    ShadowImages result = null;
    // sizes above 16 share one entry, smaller ones are rounded
    int roundedSize = size > 16 ? 16 : (int) Math.round(size);
    if (!cache.containsKey(roundedSize) || cache.get(roundedSize).get() == null) {
      // The local variable keeps a strong reference, so the new entry cannot be collected before
      // it is returned.
      result = new ShadowImages(roundedSize);
      cache.put(roundedSize, new WeakReference(result));
      if (ShapeNodeStyle.z) {
        Object obj = cache.get(roundedSize).get();
        result = obj instanceof ShadowImages ? (ShadowImages) obj : null;
      }
    } else {
      Object obj = cache.get(roundedSize).get();
      // The referent can be collected between the check above and this get, and then a new
      // instance is created and cached.
      if (obj instanceof ShadowImages) {
        result = (ShadowImages) obj;
      } else {
        result = new ShadowImages(roundedSize);
        cache.put(roundedSize, new WeakReference(result));
      }
    }
    accessCount++;
    evictStale();
    return result;
  }

  private void evictStale() {
    boolean b = ShapeNodeStyle.z;
    // Cleanup runs once per cleanupThreshold accesses and deletes only while more than 16 entries
    // exist.
    if (accessCount > cleanupThreshold) {
      int deletionCount = 0;
      boolean adaptThreshold = true;
      if (cache.size() > 16) {
        if (b) {
          adaptThreshold = false;
        } else {
          // collect the entries that have a reference object and remove them from the map
          List<Map.Entry<Integer, WeakReference>> toBeRemoved = new ArrayList<Map.Entry<Integer, WeakReference>>();
          for (Map.Entry<Integer, WeakReference> entry : cache.entrySet()) {
            Object entryValue = entry.getValue();
            if (entryValue != null) {
              toBeRemoved.add(entry);
            }
          }
          deletionCount = toBeRemoved.size();
          for (Map.Entry<Integer, WeakReference> entry : toBeRemoved) {
            cache.remove(entry);
          }
        }
      }
      // adapt the clean-up interval depending on the deletion rate
      if (adaptThreshold) {
        // The threshold doubles when fewer than 5% of the entries were deleted. It halves, never
        // below 32, when more than half were: 32, 64, 128 going up.
        if (deletionCount < cache.size() * 0.05) {
          // few deletions, so cleanup less often
          cleanupThreshold = (int) Math.min(cleanupThreshold * 2, 8.589934588000001E08);
        } else if (deletionCount > cache.size() * 0.5) {
          // it seems we have a lot of dead garbage, so cleanup more often
          cleanupThreshold = Math.max(cleanupThreshold / 2, 32);
        }
      }
      accessCount = 0;
    }
  }

  /**
   * Computes the bounds of this visual adjusted to the size of the shadow.
   * 
   * @param bounds The untransformed bounds
   * @return The new bounds
   */
  final RectD expandBounds(RectD bounds) {
    int borderWidth = 4;
    
    // The offset of 3 is smaller than the border of 4, so the left and top edges move out by 1 and
    // the right and bottom by 7. Bounds (0, 0, 10, 10) become (-1, -1, 18, 18).
    final double y1 = Math.min(bounds.getMinX(), bounds.getMinX() + ShadowImages.SHADOW_OFFSET - borderWidth);
    final double y2 = Math.min(bounds.getMinY(), bounds.getMinY() + ShadowImages.SHADOW_OFFSET - borderWidth);
    final double y3 = Math.max(bounds.getMaxX(), bounds.getMaxX() + ShadowImages.SHADOW_OFFSET + borderWidth);
    final double y4 = Math.max(bounds.getMaxY(), bounds.getMaxY() + ShadowImages.SHADOW_OFFSET + borderWidth);
    return new RectD(y1, y2, y3 - y1, y4 - y2);
  }
}
