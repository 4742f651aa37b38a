package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that routes the edges of a routing group in parallel, see {@link ParallelEdgeRouter}.
 */
class kb extends ParallelEdgeRouter {
}
