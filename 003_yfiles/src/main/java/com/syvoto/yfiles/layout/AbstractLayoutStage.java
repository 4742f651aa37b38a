package com.syvoto.yfiles.layout;

/**
 * Base of the layout stages: holds the core layout and runs it on request.
 */
public abstract class AbstractLayoutStage implements ILayoutStage {

  /**
   * Loop flag shared by the layout classes; set once and never changed, so loops run over all
   * their elements.
   */
  private static final boolean FULL_ITERATION = true;

  /**
   * May be null; applyLayoutCore then returns without touching the graph.
   */
  private ILayoutAlgorithm coreLayout;

  /**
   * Creates a stage without a core layout.
   */
  protected AbstractLayoutStage() {
  }

  /**
   * Creates a stage that wraps the given core layout (may be null).
   */
  protected AbstractLayoutStage(ILayoutAlgorithm coreLayout) {
    this.coreLayout = coreLayout;
  }

  public ILayoutAlgorithm getCoreLayout() {
    return coreLayout;
  }

  public void setCoreLayout(ILayoutAlgorithm coreLayout) {
    // Can be replaced between runs; null turns the core run off.
    this.coreLayout = coreLayout;
  }

  /**
   * Runs the core layout on the graph; does nothing without a core layout.
   */
  protected void applyLayoutCore(LayoutGraph graph) {
    if (coreLayout != null) {
      coreLayout.applyLayout(graph);
    }
  }

  /**
   * Whether loops over elements run over all of them (the shared loop flag).
   */
  public static boolean b() {
    return FULL_ITERATION;
  }

  /**
   * The negation of {@link #b()}: whether loops stop after their first element.
   */
  public static boolean c() {
    // Always false, since the flag is the constant true.
    return !FULL_ITERATION;
  }
}
