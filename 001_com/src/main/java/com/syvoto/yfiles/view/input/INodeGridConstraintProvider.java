package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * Snaps node locations to a grid.
 */
public interface INodeGridConstraintProvider extends IGridConstraintProvider<INode> {
}
