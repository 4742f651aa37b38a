package com.syvoto.yfiles.algorithms;

/**
 * A data map whose keys are the edges of a graph.
 */
public interface IEdgeMap extends IDataMap {
}
