package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.layout.LayoutGraphUtilities;

/**
 * Draws the edges as straight lines between the centers of their end nodes, unless the pipeline keeps the edge paths.
 */
class DefaultEdgeRouter implements EdgeRouter2
{
  @Override
  public void route(ForceContext ctx) {
    if (ctx.getPipeline().isResetEdgePaths()) {
      // The scheduler calls this once per run, before the first forces are computed.
      LayoutGraphUtilities.resetPaths(ctx.getGraphInformation().getGraph(), true);
    }
  }
}
