package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;

/**
 * Provides access to localizable resources in the graph package.
 */
@Deprecated
@Internal
public final class GraphResources {
  /**
   * Returns the localized version of the String represented by the specified key.
   */
  @Deprecated
  @Internal
  public static final String getString(String key) {
    // Delegates to the canvas resources, so both share one set of keys and translations.
    return CanvasResources.getString(key);
  }

}
