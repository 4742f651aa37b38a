package com.syvoto.yfiles.graph;

/**
 * The obfuscated form of {@link IModelItem}: the common type of the items of a graph, as the
 * obfuscated code refers to them. Every {@link IModelItem} is one.
 */
public interface PA extends ILookup, ITagOwner {
}
