package com.syvoto.yfiles.graph;

/**
 * The default graph as the obfuscated code refers to it: a {@link DefaultGraph} that can switch its
 * undo support on and off.
 */
public class f extends DefaultGraph {
  /**
   * Creates an empty graph without undo support.
   */
  public f() {
  }

  /**
   * Enables or disables the undo support; see {@link #setUndoEngineEnabled(boolean)}.
   */
  public final void ė(boolean enabled) {
    // Forwards to the base class setter, so an override of setUndoEngineEnabled changes this
    // method too.
    setUndoEngineEnabled(enabled);
  }
}
