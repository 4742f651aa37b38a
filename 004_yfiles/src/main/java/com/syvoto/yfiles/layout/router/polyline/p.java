package com.syvoto.yfiles.layout.router.polyline;

/**
 * The partition extension of the {@link EdgeRouter} that marks fixed ports outside of their nodes,
 * see {@link FixedPortObstacleExtension}.
 */
class p extends FixedPortObstacleExtension {
}
