package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of paths closer to other edges than the minimum edge to edge distance, see {@link EdgeToEdgeDistanceExtension}.
 */
class o extends EdgeToEdgeDistanceExtension {
}
