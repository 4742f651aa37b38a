package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that bundles the segments of edges that are routed together, see {@link SegmentBundleExtension}.
 */
class l extends SegmentBundleExtension {
}
