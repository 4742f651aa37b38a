package com.syvoto.yfiles.layout.router.polyline;

/**
 * The partition extension that the {@link EdgeRouter} registers last: it adds the obstacles of the
 * edge labels, see {@link EdgeLabelObstacles}.
 */
class rb extends EdgeLabelObstacles {
}
