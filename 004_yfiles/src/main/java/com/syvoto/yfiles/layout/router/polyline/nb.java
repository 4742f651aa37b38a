package com.syvoto.yfiles.layout.router.polyline;

/**
 * The partition extension that the {@link EdgeRouter} registers first: it adds the obstacles of the
 * nodes, see {@link NodeObstacleExtension}.
 */
class nb extends NodeObstacleExtension {
}
