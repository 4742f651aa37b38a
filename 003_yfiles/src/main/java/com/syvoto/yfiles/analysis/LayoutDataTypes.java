package com.syvoto.yfiles.analysis;

/**
 * The input graph of an analysis algorithm: the nodes and edges of the subgraph it runs on, see
 * {@link SubgraphAwareData}.
 */
abstract class LayoutDataTypes extends SubgraphAwareData {
}
