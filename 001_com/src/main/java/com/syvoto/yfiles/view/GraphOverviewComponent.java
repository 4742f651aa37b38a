package com.syvoto.yfiles.view;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.OverviewInputMode;

import java.awt.Cursor;
import java.time.Duration;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Component that displays a miniature overview of the current graph.
 * This component not only supports navigation, but also responds to changes of
 * the current graph. In this case, a delayed repainting of the overview will
 * be started that will be delayed to avoid too many unnecessary repaint
 * operations.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GraphOverviewComponent extends CanvasComponent {
  private IGraph graph;

  private GraphComponent graphComponent;

  private ICanvasObject overviewCanvasObject;

  private OverviewGraphVisualCreator graphVisualCreator;

  /**
   * Initializes a new instance of the {@link GraphOverviewComponent} class.
   */
   
  
  public GraphOverviewComponent() throws Throwable 
  {
    // The timer batches graph changes so the overview is rebuilt at most once per 500 ms quiet
    // period instead of on every update.
    DispatcherTimer timer = new DispatcherTimer();
    timer.setInterval(java.time.Duration.ofMillis(500));
    invalidationTimer = timer;
    invalidationTimer.addTickListener(GraphOverviewComponent.createTickListener(this, invalidationTimerTickId));
    setOverviewInputMode(new OverviewInputMode());
  }

  /**
   * Initializes a new instance of the {@link GraphOverviewComponent} class for the given graph component.
   */
   
  
  public GraphOverviewComponent(@Nonnull GraphComponent graphComponent) throws Throwable 
  {
    this();
    setGraphComponent(graphComponent);
  }

  /**
   * Gets the visualization creator for the overview view.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final OverviewGraphVisualCreator getGraphVisualCreator() {
    return this.graphVisualCreator;
  }

  /**
   * Sets the visualization creator for the overview view.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraphVisualCreator(@Nullable OverviewGraphVisualCreator graphVisualCreator) {
    // The old visual is removed before swapping creators so the root group never holds two
    // overview visuals.
    if (this.overviewCanvasObject != null) {
      this.overviewCanvasObject.remove();
      this.overviewCanvasObject = null;
    }

    this.graphVisualCreator = graphVisualCreator;
    if (this.graphVisualCreator != null) {
      // Placed at the back so the navigation viewport drawn by the input mode stays on top of the
      // graph.
      this.overviewCanvasObject = getRootGroup().addChild(this.graphVisualCreator, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE).toBack();
    }
  }

  /**
   * Gets the input mode used for the navigation in the graph.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final OverviewInputMode getOverviewInputMode() {
    IInputMode tempInputMode;
    return (((tempInputMode = getInputMode())) instanceof OverviewInputMode) ? (OverviewInputMode)tempInputMode : null;
  }

  /**
   * Sets the input mode used for the navigation in the graph.
   */
   
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setOverviewInputMode(@Nullable OverviewInputMode value) throws Throwable 
  {
    setInputMode(value);
  }

  /**
   * Gets the graph displayed in this miniature view.
   * Because this component is able to update its display automatically, 
   * checking for changes, there is usually no need to manually adjust the graph.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IGraph getGraph() {
    return this.graph;
  }

  /**
   * Sets the graph displayed in this miniature view.
   * Because this component is able to update its display automatically, 
   * checking for changes, there is usually no need to manually adjust the graph.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraph(@Nullable IGraph value) {
    GraphObject[] b = CanvasComponent.b();
    // Setting the same graph again is a no-op, which avoids rebuilding the visual on repeated
    // graph-changed events.
    if (this.graph != value) {
      if (this.overviewCanvasObject != null) {
        this.overviewCanvasObject.remove();
        this.overviewCanvasObject = null;
      }
      this.graph = value;
      if (this.graph != null) {
        // A creator is made lazily on the first non-null graph and reused afterwards, only
        // rebinding it to the new graph.
        if (this.graphVisualCreator == null) {
          this.graphVisualCreator = createGraphVisualCreator(this.graph);
          if (b == null) {
            this.graphVisualCreator.p(this.graph);
          }
        }
        else {
          this.graphVisualCreator.p(this.graph);
        }

        this.overviewCanvasObject = getRootGroup().addChild(this.graphVisualCreator, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE).toBack();
      }
    }
  }

  @Override
  void e(final IInputMode mode) {
    // Detach the outgoing input mode from the client canvas so it stops tracking the old
    // component.
    OverviewInputMode oim = mode instanceof OverviewInputMode ? (OverviewInputMode) mode : null;
    if (oim != null) {
      oim.setClientCanvas(null);
    }
    super.e(mode);
  }

  @Override
  void d(final IInputMode mode) {
    IInputMode tempInputMode;
    // Uses the now-installed input mode, not the argument, to attach the current graph component
    // as client canvas.
    OverviewInputMode oim = (tempInputMode = getInputMode()) instanceof OverviewInputMode ? (OverviewInputMode) tempInputMode : null;
    if (oim != null) {
      oim.setClientCanvas(getGraphComponent());
    }
    super.d(mode);
  }

  @Override
  protected void raiseUpdatingEvent() {
    super.raiseUpdatingEvent();
    GraphObject[] b = CanvasComponent.b();
    long time = System.currentTimeMillis();
    // Throttle: an immediate rebuild happens only if more than 300 ms passed since the last one;
    // Math.abs also lets a clock moved backwards trigger it.
    if (Math.abs((time - this.lastUpdateTime)) > 300) {
      this.lastUpdateTime = time;
      if (this.overviewCanvasObject != null) {
        this.overviewCanvasObject.setDirty(true);
        updateOverview();
      }
      // A rebuild just happened, so any pending delayed rebuild is dropped; the code below then
      // restarts the timer so a final rebuild follows later changes.
      this.invalidationTimer.stop();
      if (b != null) {
        return;
      }
    }
    // Restarting only when idle keeps the 500 ms countdown from the first pending change instead
    // of postponing it on every update.
    if (!this.invalidationTimer.isEnabled()) {
      this.invalidationTimer.start();
    }
  }

  /**
   * The wrapping delegate is built from this component and the method id, which lets an equal
   * delegate built later be used to remove the listener.
   */
  static IEventListener.Delegate<IEventArgs> createTickListener(final GraphOverviewComponent graphOverview, final MethodId methodId) {
    return new IEventListener.Delegate<IEventArgs>(graphOverview, methodId, new IEventListener<IEventArgs>() {
      public void onEvent(Object source, IEventArgs evt) {
        try {
          if (methodId == invalidationTimerTickId) {
            graphOverview.onInvalidationTimerTick(source, evt);
            return;
          }
        } catch (IllegalArgumentException iae) {
          throw unwrap(iae);
        }
        // Reached only for an unknown method id; every listener built here uses
        // invalidationTimerTickId.
        throw new IllegalArgumentException();
      }
      private static IllegalArgumentException unwrap(IllegalArgumentException iae) {
        return iae;
      }
    });
  }

  /**
   * Fires once per batch: the timer stops itself, and the rebuild is skipped when no graph is
   * shown.
   */
  private void onInvalidationTimerTick(Object sender, IEventArgs e) {
    this.invalidationTimer.stop();
    if (this.overviewCanvasObject != null) {
      updateOverview();
      repaint();
    }
  }

  /**
   * Updates the overview so that it represents the current state of the graph.
   */
  private void updateOverview() {
    // Assumes a creator exists; callers only reach here while overviewCanvasObject is set, which
    // implies one.
    this.graphVisualCreator.d(this);
  }

  /**
   * Called by {@link #setGraph(IGraph value)} to allow creating type specific visualization creators if necessary.
   */
  @Nonnull
  protected OverviewGraphVisualCreator createGraphVisualCreator(@Nonnull IGraph graph) {
    return new OverviewGraphVisualCreator(graph);
  }

  /**
   * Gets the graph control that is associated with this miniature view.
   * When the graph control's graph changes, the miniature view will be notified and
   * its content updated subsequently.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GraphComponent getGraphComponent() {
    return this.graphComponent;
  }

  /**
   * Sets the graph control that is associated with this miniature view.
   * When the graph control's graph changes, the miniature view will be notified and
   * its content updated subsequently.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraphComponent(@Nullable GraphComponent value) {
    GraphObject[] b = CanvasComponent.b();
    if (this.graphComponent != null) {
      // A freshly built delegate is passed; removal depends on it matching the one added, through
      // the owner and method id.
      this.graphComponent.removeGraphChangedListener(createGraphChangedListener(this, graphChangedId));
    }
    this.graphComponent = value;
    // Keeps the navigation input mode pointed at the same graph component; null detaches it.
    if (getOverviewInputMode() != null) {
      getOverviewInputMode().setClientCanvas(this.graphComponent);
    }
    if (this.graphComponent != null) {
      this.graphComponent.addGraphChangedListener(createGraphChangedListener(this, graphChangedId));
      // Shows the new component's graph right away rather than waiting for its next graph-changed
      // event.
      setGraph(this.graphComponent.getGraph());
      if (b != null) {
        return;
      }
    }
    // With no graph component the overview shows no graph.
    setGraph(null);
  }

  static IEventListener.Delegate<ItemEventArgs<IGraph>> createGraphChangedListener(final GraphOverviewComponent graphOverview, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<IGraph>>(graphOverview, methodId, new IEventListener<ItemEventArgs<IGraph>>() {
      public void onEvent(Object source, ItemEventArgs<IGraph> evt) {
        try {
          if (methodId == graphChangedId) {
            graphOverview.onGraphChanged(source, evt);
            return;
          }
        } catch (IllegalArgumentException iae) {
          throw unwrap(iae);
        }
        throw new IllegalArgumentException();
      }
      private static IllegalArgumentException unwrap(IllegalArgumentException iae) {
        return iae;
      }
    });
  }

  private void onGraphChanged(Object sender, ItemEventArgs<IGraph> e) {
    // Assumes a graph component is set; this listener is only registered while one is.
    setGraph(getGraphComponent().getGraph());
  }

  @Override
  protected Cursor compensateCursorForProjection(Cursor cursor) {
    // Returns the cursor unchanged, so no projection adjustment is applied in the overview.
    return cursor;
  }

  // MethodIds
  static final MethodId invalidationTimerTickId = MethodId.create("com.syvoto.yfiles.view.GraphOverviewComponent#invalidationTimer_Tick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  static final MethodId graphChangedId = MethodId.create("com.syvoto.yfiles.view.GraphOverviewComponent#graphControl_GraphChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IGraph>");

  // Fields
  /**
   * Timer that is used to initiate repainting of the overview after the
   * viewport has changed.
   */
  private DispatcherTimer invalidationTimer;

  /**
   * Timestamp of the last painting operation.
   */
  private long lastUpdateTime;
}
