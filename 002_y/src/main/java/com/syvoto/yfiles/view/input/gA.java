package com.syvoto.yfiles.view.input;

/**
 * The type of an edge behaviour whose lookup {@link com.syvoto.yfiles.graph.U#Ć()} decorates. Only
 * the type itself is used as the lookup key; the behaviour declares no members of its own.
 */
public interface gA {
}
