package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.r;
import com.syvoto.yfiles.view.input.l;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The canvas objects ({@link __}) among the given ones that are hit at a location: those whose
 * descriptor's hit test accepts the location in the given context and that the filter, if any,
 * accepts. The objects are tested lazily, in the given order, each time the result is enumerated.
 */
final class n implements GA<__> {
  private final PointD location;
  private final l context;
  private final GA<__> items;
  @Nullable
  private final Predicate<__> filter;

  n(double x, double y, l context, @Nonnull GA<__> items, @Nullable Predicate<__> filter) {
    this.location = new PointD(x, y);
    this.context = context;
    this.items = items;
    this.filter = filter;
  }

  @Override
  public r<__> enumerator() {
    // Filtering is lazy, so each enumeration runs the hit tests again and follows later changes to
    // the items.
    return GA.ā(items, (Predicate<__>) this::isHit).enumerator();
  }

  private boolean isHit(__ item) {
    // The filter runs first and skips the descriptor's hit test for any object it rejects.
    return (filter == null || filter.test(item)) && item.В().ą(item.З()).isHit(context, location);
  }
}
