package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of node crossings, see {@link NodeCrossingPenaltyExtension}.
 */
class fb extends NodeCrossingPenaltyExtension {
}
