package com.syvoto.yfiles.layout.router.polyline;

/**
 * The partition extension of the {@link EdgeRouter} that divides the area along the columns and rows
 * of the partition grid, see {@link PartitionGridExtension}.
 */
class gc extends PartitionGridExtension {
}
