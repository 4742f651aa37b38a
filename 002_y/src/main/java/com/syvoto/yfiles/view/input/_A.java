package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ResourceKey;
import com.syvoto.yfiles.view.Z;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of the snap result that makes an item as wide or as high as other items.
 */
public class _A extends SameSizeSnapResult {
  /**
   * Creates the result.
   * @param weight the weight of the result; results with a higher weight win
   * @param snapTranslation the move that gives the item the size
   * @param tag the tag of the result
   * @param rectangles the items that have the size
   * @param size the size
   * @param orientation {@link QD#HORIZONTAL} for the width, {@link QD#VERTICAL} for the height
   * @param key the key of the visualization of the result
   */
  public _A(double weight, @Nonnull PointD snapTranslation, @Nullable Object tag,
            @Nonnull Iterable<? extends IRectangle> rectangles, double size, @Nonnull QD orientation, @Nonnull Z key) {
    // QD and SnapLineOrientation are matched by constant name, so valueOf throws if a name is
    // missing. A key that is not already a ResourceKey is rebuilt from its owner type and key.
    super(weight, snapTranslation, tag, rectangles, size, SnapLineOrientation.valueOf(orientation.name()),
        key instanceof ResourceKey ? (ResourceKey) key : new ResourceKey(key.getOwnerType(), key.getKey()));
  }
}
