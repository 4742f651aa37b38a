package com.syvoto.yfiles.graph;

/**
 * The layout data of a graph: the information a layout run takes from a graph besides the graph
 * itself. It is registered in the lookup of the graph (see {@link GraphUtils#findLayoutData(nB)});
 * only its presence is queried.
 */
public interface TA {
}
