package com.syvoto.yfiles.graph;

/**
 * The common interface of the items of a graph: nodes, edges, bends, ports and labels.
 * <p>
 * Model items carry a tag and provide their features through {@link #lookup(Class)}.
 * </p>
 */
public interface IModelItem extends ILookup, ITagOwner, PA {
}
