package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of edge label crossings, see {@link EdgeLabelCrossingExtension}.
 */
class nc extends EdgeLabelCrossingExtension {
}
