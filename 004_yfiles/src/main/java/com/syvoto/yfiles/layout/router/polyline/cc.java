package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of group node crossings, see {@link GroupNodeCrossingExtension}.
 */
class cc extends GroupNodeCrossingExtension {
}
