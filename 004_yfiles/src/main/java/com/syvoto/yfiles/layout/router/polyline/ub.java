package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of paths that enter a partition grid cell again, see {@link PartitionGridReentryPenalty}.
 */
class ub extends PartitionGridReentryPenalty {
}
