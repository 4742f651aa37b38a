package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of node label crossings, see {@link NodeLabelCrossingExtension}.
 */
class mb extends NodeLabelCrossingExtension {
}
