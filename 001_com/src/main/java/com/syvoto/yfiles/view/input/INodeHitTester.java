package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * Finds the nodes at a location. Input modes offer it in the lookup of their context.
 */
public interface INodeHitTester extends IHitTester<INode> {
}
