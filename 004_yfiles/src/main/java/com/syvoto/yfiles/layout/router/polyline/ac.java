package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of paths closer to nodes than the minimum node to edge distance, see {@link NodeToEdgeDistancePenalty}.
 */
class ac extends NodeToEdgeDistancePenalty {
}
