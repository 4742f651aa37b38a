package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IBend;

/**
 * Snaps bend locations to a grid.
 */
public interface IBendGridConstraintProvider extends IGridConstraintProvider<IBend> {
}
