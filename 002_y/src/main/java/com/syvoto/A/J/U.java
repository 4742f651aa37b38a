package com.syvoto.A.J;

import org.jetbrains.annotations.NotNull;

import y.D.URLIconItem;

/**
 * File filters for the items that edit icons.
 */
public final class U {
  private U() {
  }

  /**
   * Returns a new filter of the image files that can be icons (raster images and SVG images).
   */
  @NotNull
  public static com.syvoto.A.K.B_2 ā() {
    // Extensions are compared ignoring case, so "PNG" files match too. A new filter on each call
    // keeps a description set on one filter from showing on another.
    return new com.syvoto.A.K.B_2("png", "gif", "jpg", "jpeg", "tif", "tiff", "svg");
  }

  /**
   * Sets the description the file chooser shows for the filter.
   */
  public static void ā(@NotNull com.syvoto.A.K.B_2 filter, @NotNull String description) {
    filter.ā(description);
  }

  /**
   * Makes the file chooser of the icon item offer the files of the filter.
   */
  public static void ā(@NotNull URLIconItem item, @NotNull com.syvoto.A.K.B_2 filter) {
    item.ā(URLIconItem.CUSTOM_FILE_FILTER, filter);
  }
}
