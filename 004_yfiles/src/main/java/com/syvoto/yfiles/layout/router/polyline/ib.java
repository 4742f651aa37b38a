package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of paths closer to group nodes than the minimum group node to edge distance, see {@link GroupNodeDistanceExtension}.
 */
class ib extends GroupNodeDistanceExtension {
}
