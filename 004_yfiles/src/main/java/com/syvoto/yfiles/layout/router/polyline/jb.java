package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of paths that run along the source or the target node closer than the minimum node to edge distance, see {@link SourceTargetOverlapExtension}.
 */
class jb extends SourceTargetOverlapExtension {
}
