package com.syvoto.yfiles.layout.router.polyline;

/**
 * The partition extension of the {@link EdgeRouter} that keeps track of the edge segments in the
 * cells, see {@link PartitionSegmentTracker}.
 */
class ab extends PartitionSegmentTracker {
}
