package com.syvoto.yfiles.layout.seriesparallel;

import java.util.List;

/**
 * The channel above a component, through which the edges enter it from the given upper borders; a
 * {@link TargetRouteShape} under short names.
 */
class s extends c {
  /**
   * @param targetEnds the ends at which the edges enter the lower component
   * @param upperBorders the borders of the upper component holding the sources
   * @param context the context of the layout run
   */
  s(List<Object> targetEnds, k upperBorders, f context) {
    // The upper borders hold the sources, so the channel lies below their bottom, as
    // TargetRouteShape computes.
    super(new TargetRouteShape(targetEnds, upperBorders, context));
  }
}
