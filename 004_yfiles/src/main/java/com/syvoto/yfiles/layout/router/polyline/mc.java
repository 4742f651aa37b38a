package com.syvoto.yfiles.layout.router.polyline;

/**
 * The partition extension that the {@link EdgeRouter} registers second: it adds the areas that edges
 * keep free around the nodes (minimum node to edge distance and node halos), see
 * {@link NodeToEdgeObstacleProvider}.
 */
class mc extends NodeToEdgeObstacleProvider {
}
