/*
 * Wraps an abstract core layout in optional stages and runs them as one chain. Ă first checks
 * every node size, then builds a fresh chain on each call. An anonymous link forwards to Ĵ and ĵ,
 * the orientation stage is put in front of it, and the component stage is put in front of that,
 * each through ć. The stage fields and enabled flags are read at chain time, so changes made
 * before a run take effect on that run. ā mirrors Ă but only asks whether the chain can handle the
 * graph.
 */
package y.G;

/**
 * A base for layout algorithms that run their core layout ({@link #Ĵ(mA)}) inside a chain of
 * stages: the component stage ({@link M_2}, returned by {@link #getComponentStage()}) lets the core lay out each
 * connected component and arranges them, and the orientation stage ({@link CA}) turns the top to
 * bottom result of the core into the orientation set with {@link #Ē(byte)}. Before the chain runs,
 * every node must have a positive width and height.
 */
public abstract class kA implements y_2 {
  private W componentStage;
  private W orientationStage;
  private boolean componentStageEnabled = true;
  private boolean orientationStageEnabled = true;

  /** Creates a layouter with a component stage and an orientation stage. */
  public kA() {
    this.componentStage = new M_2();
    this.orientationStage = new CA();
  }

  /** Performs the core layout on the given graph. */
  public abstract void Ĵ(mA graph);

  /** Returns whether the core layout can handle the given graph. */
  public abstract boolean ĵ(mA graph);

  /** Returns the component stage. */
  public W getComponentStage() {
    return componentStage;
  }

  /** Sets whether the component stage runs. */
  public void setComponentStageEnabled(boolean enabled) {
    this.componentStageEnabled = enabled;
  }

  /** Turns off all stages, so only the core layout runs. */
  public void Ȋ() {
    this.componentStageEnabled = false;
    this.orientationStageEnabled = false;
  }

  /**
   * Sets the layout orientation, one of 0 (top to bottom), 1 (left to right), 2 (bottom to top)
   * and 3 (right to left). A custom orientation stage ignores the value.
   */
  public void Ē(byte value) {
    // Only the built-in CA stage receives the value. For any other stage the call does nothing,
    // and the range check is skipped as well.
    if (orientationStage instanceof CA) {
      if (value < 0 || value > 3) {
        throw new IllegalArgumentException("Invalid layout orientation value: " + value);
      }
      ((CA) orientationStage).Ō(value);
    }
  }

  /** Builds the chain: the component stage runs first, then orientation, then the core. */
  private y_2 chain() {
    y_2 last = new y_2() {
      public boolean ā(mA graph) {
        return ĵ(graph);
      }

      public void Ă(mA graph) {
        Ĵ(graph);
      }
    };
    // The chain is built inside out: each enabled stage takes the current end as its core through
    // ć and becomes the new head. So the stage added last runs first.
    if (orientationStageEnabled && orientationStage != null) {
      orientationStage.ć(last);
      last = orientationStage;
    }
    if (componentStageEnabled && componentStage != null) {
      componentStage.ć(last);
      last = componentStage;
    }
    return last;
  }

  /**
   * Stops at the first node, in the order of graph.Ď(), whose width or height is zero or less.
   */
  private static void checkNodeSizes(mA graph) {
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      final GA l = graph.Ę(it.ĉ());
      // zero counts as invalid, like a negative size
      if (l.getWidth() <= 0.0 || l.getHeight() <= 0.0) {
        throw new IllegalArgumentException("Graph contains nodes with zero or negative width/height: Please enlarge those nodes manually or by using MinNodeSizeStage.");
      }
    }
  }

  public void Ă(mA graph) {
    checkNodeSizes(graph);
    chain().Ă(graph);
  }

  /** A failed size check is reported as false instead of an exception. */
  public boolean ā(mA graph) {
    try {
      checkNodeSizes(graph);
    } catch (IllegalArgumentException e) {
      return false;
    }
    return chain().ā(graph);
  }
}
