package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of self-loops that start and end at the same side of their node, see {@link SelfLoopCostExtension}.
 */
class zb extends SelfLoopCostExtension {
}
