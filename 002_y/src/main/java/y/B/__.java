/*
 * Small static helpers for the modules: converting times, selecting the first option section, and
 * tagging nodes with a type taken from their drawing.
 */
package y.B;

/**
 * Helpers shared by the layout modules.
 */
class __ {
  private __() {
  }

  /** Converts a duration given in seconds, as the option items hold it, into milliseconds. */
  static long ā(int seconds) {
    // The long literal makes the product long, so 3,000,000 seconds gives 3,000,000,000 ms instead
    // of overflowing an int.
    return seconds * 1000L;
  }

  /**
   * Finishes the option handler a module built: the first section is made current again, so
   * items added later without naming a section go to the module's main section, not to the
   * section that happened to be opened last. Returns the handler.
   */
  static y.D.sA ā(y.D.sA settings) {
    // With no sections the handler is returned unchanged.
    if (settings.ƕ() > 0) {
      settings.Ė(settings.Ĉ(0).getName());
    }
    return settings;
  }

  /**
   * Stores a type for every node of the graph: its fill color with <code>byColor</code>,
   * otherwise the text of its label. Nodes of the same type are treated alike by the layouts.
   */
  static void ā(y.J.gA graph, y.A.K nodeTypes, boolean byColor) {
    for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      y.A.V node = nodes.ĉ();
      y.J.LA realizer = graph.Ģ(node);
      Object type;
      if (byColor) {
        type = realizer.getFillColor();
      } else {
        // A node without labels gets null as its type.
        type = realizer.labelCount() > 0 ? realizer.getLabelText() : null;
      }
      nodeTypes.ā(node, type);
    }
  }
}
