package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that keeps paths away from node corners, see {@link MinNodeCornerDistanceExtension}.
 */
class eb extends MinNodeCornerDistanceExtension {
}
