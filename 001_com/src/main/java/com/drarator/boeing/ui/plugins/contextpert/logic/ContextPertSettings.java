/*
 * A plain mutable holder of context PERT options, read by the plot logic and written by the menu.
 */
package com.drarator.boeing.ui.plugins.contextpert.logic;

public class ContextPertSettings {
  public boolean _includePredecessors;
  public int _predecessorDepth;
  public boolean _includeSuccessors;
  public int _successorDepth;
  public boolean _useNeighborCountCutoff;
  public int _neighborCountCutoff;
}
