package com.syvoto.yfiles.layout.seriesparallel;

import java.util.List;

/**
 * The channel below a component, through which the edges leave it downwards to the given lower borders; a
 * {@link SourceRouteShape} under short names.
 */
class o extends c {
  /**
   * @param sourceEnds the ends at which the edges leave the upper component
   * @param lowerBorders the borders of the lower component holding the targets
   * @param context the context of the layout run
   */
  o(List<Object> sourceEnds, k lowerBorders, f context) {
    // The lower borders hold the targets, so the channel lies above their top, as SourceRouteShape
    // computes.
    super(new SourceRouteShape(sourceEnds, lowerBorders, context));
  }
}
