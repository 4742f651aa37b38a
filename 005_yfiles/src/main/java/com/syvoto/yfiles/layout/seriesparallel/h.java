package com.syvoto.yfiles.layout.seriesparallel;

/**
 * Base class for the layout of a single series-parallel component node.
 * <p>
 * This is the obfuscated copy of {@link SeriesParallelNodeLayout}; it reuses that implementation.
 */
abstract class h extends SeriesParallelNodeLayout {
}
