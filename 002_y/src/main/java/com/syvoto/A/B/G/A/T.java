package com.syvoto.A.B.G.A;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The images of label icons that were loaded already, by the location they were loaded from, so
 * each SVG image is read only once however many labels show it.
 */
final class T {
  /**
   * The map is static, so the cache is shared by all conversions. This class never removes an
   * entry.
   */
  private static final Map<String, Object> IMAGES = new HashMap<String, Object>();

  private T() {
  }

  /**
   * Returns the SVG renderer or image loaded from the given location, or null if none was loaded
   * from there yet.
   */
  @Nullable
  static Object Ă(@NotNull String location) {
    // Every access locks the map, because HashMap must not be used from several threads without a
    // lock.
    synchronized (IMAGES) {
      return IMAGES.get(location);
    }
  }

  /**
   * Returns the SVG renderer of the image at the given URL: the one loaded before, else a new one,
   * which is kept for later calls.
   */
  @NotNull
  static B.A.B.F ā(@NotNull URL url) {
    // The external form is the key, which avoids URL.equals and URL.hashCode, since those may
    // resolve host names.
    final String location = url.toExternalForm();
    synchronized (IMAGES) {
      final Object image = IMAGES.get(location);
      // An entry of another kind at this location is replaced by a new renderer.
      if (image instanceof B.A.B.F) {
        return (B.A.B.F) image;
      }
      final B.A.B.F renderer = new B.A.B.F(url);
      IMAGES.put(location, renderer);
      return renderer;
    }
  }
}
