package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataMap;

/**
 * Changes the graph (or its data) of a subtree before the tree layout places it, and undoes the
 * changes afterwards. Node placers create processors for the subtrees they are responsible for.
 */
public interface IProcessor {

  /**
   * Called before the subtrees are placed.
   * The three maps hold data of the layout per node (the first one the node placers); a processor
   * may change their entries and set entries for nodes it creates.
   */
  void preProcess(IDataMap nodePlacers, IDataMap nodeData, IDataMap edgeData);

  /**
   * Called after the subtrees were placed, to undo the changes made by {@link #preProcess}.
   */
  void postProcess();
}
