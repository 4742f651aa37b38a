package com.syvoto.yfiles.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the layout algorithms that run their core algorithm inside a chain of layout stages.
 * <p>
 * From the outside in, the chain consists of: the prepended stages, the labeling, the stage that
 * hides group nodes, the component layout, the orientation layout, the self-loop router, the
 * parallel edge router and the appended stages. Stages that are disabled or not set are skipped.
 * The core algorithm ({@link #applyLayoutCore(LayoutGraph)}) always works top to bottom; the
 * orientation layout turns the result into the requested {@link LayoutOrientation}.
 */
public abstract class MultiStageLayout implements ILayoutAlgorithm {

  private final List<ILayoutStage> prependedStages = new ArrayList<ILayoutStage>();
  private final List<ILayoutStage> appendedStages = new ArrayList<ILayoutStage>();

  private ILayoutStage labeling;
  private boolean labelingEnabled;
  private ILayoutStage hideGroupsStage;
  private boolean hideGroupsStageEnabled;
  private ILayoutStage componentLayout;
  private boolean componentLayoutEnabled;
  /**
   * Orientation and self-loop routing are on by default. The other stages stay off until one is
   * set and enabled.
   */
  private ILayoutStage orientationLayout = new OrientationLayout();
  private boolean orientationLayoutEnabled = true;
  private ILayoutStage selfLoopRouter = new SelfLoopRouter();
  private boolean selfLoopRouterEnabled = true;
  private ILayoutStage parallelEdgeRouter;
  private boolean parallelEdgeRouterEnabled;

  protected MultiStageLayout() {
  }

  /**
   * The core algorithm. It sees the graph after all enabled stages have prepared it.
   */
  protected abstract void applyLayoutCore(LayoutGraph graph);

  /**
   * Checks that all nodes have a positive width and height; a layout whose core needs that calls
   * it, and a subclass may relax it.
   *
   * @throws IllegalArgumentException for the first node that does not
   */
  protected void checkNodeSize(LayoutGraph graph) {
    LayoutGraphUtilities.checkNodeSize(graph);
  }

  /**
   * Runs the enabled stages and the core algorithm on the graph.
   */
  public void applyLayout(LayoutGraph graph) {
    // Prepended stages come first in the list and so run outermost. Copying the list keeps the
    // stage fields from being changed while the chain is built.
    List<ILayoutStage> chain = new ArrayList<ILayoutStage>(prependedStages);
    addIf(chain, labeling, labelingEnabled);
    addIf(chain, hideGroupsStage, hideGroupsStageEnabled);
    addIf(chain, componentLayout, componentLayoutEnabled);
    addIf(chain, orientationLayout, orientationLayoutEnabled);
    addIf(chain, selfLoopRouter, selfLoopRouterEnabled);
    addIf(chain, parallelEdgeRouter, parallelEdgeRouterEnabled);
    chain.addAll(appendedStages);

    // Wraps the core so it can sit as the innermost algorithm of the chain.
    ILayoutAlgorithm core = new ILayoutAlgorithm() {
      public void applyLayout(LayoutGraph g) {
        applyLayoutCore(g);
      }
    };
    // link the stages from the inside out, remembering the previous cores so the stages can be
    // used on their own again afterwards
    ILayoutAlgorithm[] previousCores = new ILayoutAlgorithm[chain.size()];
    ILayoutAlgorithm current = core;
    // Built from the back so each stage wraps the next one and the last stage wraps the core. When
    // the loop ends, current is the outermost stage.
    for (int i = chain.size() - 1; i >= 0; i--) {
      ILayoutStage stage = chain.get(i);
      previousCores[i] = stage.getCoreLayout();
      stage.setCoreLayout(current);
      current = stage;
    }
    // The previous cores are restored even if a stage or the core throws. Otherwise stages used
    // elsewhere would keep calling this layout's core.
    try {
      current.applyLayout(graph);
    } finally {
      for (int i = 0; i < chain.size(); i++) {
        chain.get(i).setCoreLayout(previousCores[i]);
      }
    }
  }

  private static void addIf(List<ILayoutStage> chain, ILayoutStage stage, boolean enabled) {
    // A stage that is set but disabled, or enabled but null, is left out of the chain.
    if (stage != null && enabled) {
      chain.add(stage);
    }
  }

  /**
   * Adds a stage that runs before all other stages.
   */
  public void prependStage(ILayoutStage stage) {
    // Inserting at index 0 makes the most recently prepended stage run outermost.
    prependedStages.add(0, stage);
  }

  /**
   * Adds a stage that runs just around the core algorithm.
   */
  public void appendStage(ILayoutStage stage) {
    // Appended in order, so the last appended stage wraps the core directly.
    appendedStages.add(stage);
  }

  /**
   * Removes a stage added by {@link #prependStage(ILayoutStage)} or
   * {@link #appendStage(ILayoutStage)}.
   */
  public void removeStage(ILayoutStage stage) {
    // Removes the first occurrence from both lists. A stage that was never added is simply not
    // found.
    prependedStages.remove(stage);
    appendedStages.remove(stage);
  }

  public ILayoutStage getLabeling() {
    return labeling;
  }

  /**
   * Sets the stage that places the labels; it is enabled separately.
   */
  public void setLabeling(ILayoutStage labeling) {
    this.labeling = labeling;
  }

  public boolean isLabelingEnabled() {
    return labelingEnabled;
  }

  public void setLabelingEnabled(boolean enabled) {
    this.labelingEnabled = enabled;
  }

  public ILayoutStage getHideGroupsStage() {
    return hideGroupsStage;
  }

  public void setHideGroupsStage(ILayoutStage stage) {
    this.hideGroupsStage = stage;
  }

  public boolean isHideGroupsStageEnabled() {
    return hideGroupsStageEnabled;
  }

  public void setHideGroupsStageEnabled(boolean enabled) {
    this.hideGroupsStageEnabled = enabled;
  }

  public ILayoutStage getComponentLayout() {
    return componentLayout;
  }

  public void setComponentLayout(ILayoutStage stage) {
    this.componentLayout = stage;
  }

  public boolean isComponentLayoutEnabled() {
    return componentLayoutEnabled;
  }

  public void setComponentLayoutEnabled(boolean enabled) {
    this.componentLayoutEnabled = enabled;
  }

  public ILayoutStage getOrientationLayout() {
    return orientationLayout;
  }

  public void setOrientationLayout(ILayoutStage stage) {
    this.orientationLayout = stage;
  }

  public boolean isOrientationLayoutEnabled() {
    return orientationLayoutEnabled;
  }

  public void setOrientationLayoutEnabled(boolean enabled) {
    this.orientationLayoutEnabled = enabled;
  }

  /**
   * The orientation of the orientation layout; {@link LayoutOrientation#TOP_TO_BOTTOM} if the
   * orientation layout is not an {@link OrientationLayout}.
   */
  public LayoutOrientation getLayoutOrientation() {
    if (orientationLayout instanceof OrientationLayout) {
      return ((OrientationLayout) orientationLayout).getOrientation();
    }
    return LayoutOrientation.TOP_TO_BOTTOM;
  }

  /**
   * Sets the orientation of the orientation layout (if it is an {@link OrientationLayout}).
   */
  public void setLayoutOrientation(LayoutOrientation orientation) {
    // Ignored for other stage types, which hold no orientation.
    if (orientationLayout instanceof OrientationLayout) {
      ((OrientationLayout) orientationLayout).setOrientation(orientation);
    }
  }

  public ILayoutStage getSelfLoopRouter() {
    return selfLoopRouter;
  }

  public void setSelfLoopRouter(ILayoutStage stage) {
    this.selfLoopRouter = stage;
  }

  public boolean isSelfLoopRouterEnabled() {
    return selfLoopRouterEnabled;
  }

  public void setSelfLoopRouterEnabled(boolean enabled) {
    this.selfLoopRouterEnabled = enabled;
  }

  /**
   * Whether self-loops are laid out (by the self-loop router); the same setting as
   * {@link #isSelfLoopRouterEnabled()}.
   */
  public boolean isSelfLoopLayoutEnabled() {
    return isSelfLoopRouterEnabled();
  }

  public void setSelfLoopLayoutEnabled(boolean enabled) {
    setSelfLoopRouterEnabled(enabled);
  }

  public ILayoutStage getParallelEdgeRouter() {
    return parallelEdgeRouter;
  }

  public void setParallelEdgeRouter(ILayoutStage stage) {
    this.parallelEdgeRouter = stage;
  }

  public boolean isParallelEdgeRouterEnabled() {
    return parallelEdgeRouterEnabled;
  }

  public void setParallelEdgeRouterEnabled(boolean enabled) {
    this.parallelEdgeRouterEnabled = enabled;
  }
}
