package com.syvoto.yfiles.algorithms;

/**
 * A data map whose keys are the nodes of a graph.
 */
public interface INodeMap extends IDataMap {
}
