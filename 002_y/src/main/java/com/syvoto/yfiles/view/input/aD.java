package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * The obfuscated form of {@link INodeHitTester}: it finds the nodes at a location. Input mode
 * contexts offer it in their lookup.
 */
public interface aD extends BD<INode> {
}
