package com.syvoto.yfiles.view;

import com.syvoto.yfiles.annotations.Obfuscation;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.input.OverviewInputMode;

import java.time.Duration;

/**
 * A {@link CanvasComponent} implementation which displays the contents of the {@link IGraph}
 * of the provided {@link GraphComponent} as a scaled overview.
 */
@Obfuscation( stripAfterObfuscation = false, exclude = true, applyToMembers = false )
public class GraphOverviewComponent extends CanvasComponent {

  private IGraph graph;
  private GraphComponent graphComponent;
  private ICanvasObject overviewCanvasObject;
  private OverviewGraphVisualCreator graphVisualCreator;
  private OverviewInputMode overviewInputMode;

  /**
   * Creates a new overview component
   */
  public GraphOverviewComponent() {
    this( null );
  }

  /**
   * Creates a new overview component using the provided GraphComponent.
   * @param fullView the graph component to display, may be {@code null}
   */
  public GraphOverviewComponent( GraphComponent fullView ) {
    // The timer must exist before setGraphComponent, since updates triggered from there go through
    // raiseUpdatingEvent.
    invalidationTimer = new DispatcherTimer();
    invalidationTimer.setInterval( Duration.ofMillis( 500 ) );
    invalidationTimer.addTickListener( createInvalidationTimerListener( this, invalidationTimerTickId ) );
    // Created before setGraphComponent, which calls setClientCanvas on it.
    overviewInputMode = new OverviewInputMode();
    setInputMode(overviewInputMode);

    if ( fullView != null ) {
      setGraphComponent( fullView );
  }
  }

  /**
   * Gets the {@link OverviewGraphVisualCreator} which is used by this instance
   * to render the overview content.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final OverviewGraphVisualCreator getGraphVisualCreator() {
    return graphVisualCreator;
  }

  /**
   * Sets the {@link OverviewGraphVisualCreator} which is used by this instance
   * to render the overview content.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraphVisualCreator( OverviewGraphVisualCreator value ) {
    if ( overviewCanvasObject!=null ) {
      overviewCanvasObject.remove();
      overviewCanvasObject = null;
    }
    graphVisualCreator = value;
    if ( graphVisualCreator!=null ) {
      // toBack keeps the overview content behind all other canvas objects.
      overviewCanvasObject = getRootGroup().addChild( graphVisualCreator, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE ).toBack();
    }
  }

  /**
   * Gets the {@link OverviewInputMode} assigned to this class.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final OverviewInputMode getOverviewInputMode() {
    return overviewInputMode;
  }

  /**
   * Sets the {@link OverviewInputMode} assigned to this class.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setOverviewInputMode(OverviewInputMode overviewInputMode) {
    // Only the field changes; the mode is not installed with setInputMode and gets its client
    // canvas on the next setGraphComponent.
    this.overviewInputMode = overviewInputMode;
  }
  
  /**
   * Gets the {@link IGraph} instance to visualize.
   */
  @Obfuscation( stripAfterObfuscation=false, exclude=true )
  public final IGraph getGraph() {
    return graph;
  }
  
  /**
   * Sets the {@link IGraph} instance to visualize.
   * @param value default = {@code null}
   */
  @Obfuscation( stripAfterObfuscation=false, exclude=true )
  public final void setGraph( IGraph value ) {
    // Setting the same graph keeps a visual creator installed with setGraphVisualCreator.
    if ( graph != value ) {
      if ( overviewCanvasObject != null ) {
        overviewCanvasObject.remove();
        overviewCanvasObject = null;
        // A graph change discards any custom creator; createGraphVisualCreator supplies the new
        // one.
        graphVisualCreator = null;
      }
      graph = value;
      if ( graph != null ) {
        graphVisualCreator = createGraphVisualCreator( graph );
        overviewCanvasObject = getRootGroup().addChild( graphVisualCreator, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE ).toBack();
      }
    }
  }

  private long lastUpdateTime;
  private DispatcherTimer invalidationTimer;

  /**
   * {@inheritDoc}
   * To prevent too many rendering updates it is checked if the time since the last
   * update was less than 300 ms.
   * If yes a timer for 500 ms is started to invalidate the rendering. Otherwise the rendering
   * is updated immediately and the timer is stopped (if already running).
   */
  @Override
  protected void raiseUpdatingEvent() {
    super.raiseUpdatingEvent();
    long now = System.currentTimeMillis();
    // lastUpdateTime starts at 0, so the first call renders at once. For calls at 0, 100 and 200
    // ms: the first renders, the second starts the 500 ms timer, the third leaves it running, and
    // one tick near 600 ms renders once. Math.abs keeps a clock that steps back from blocking
    // updates.
    if ( Math.abs( now - lastUpdateTime ) > 300 ) {
      lastUpdateTime = now;
      if ( overviewCanvasObject!=null ) {
        overviewCanvasObject.setDirty( true );
        updateOverview();
      }
      // The content was just refreshed, so a pending delayed refresh is dropped.
      invalidationTimer.stop();
    } else {
      // Not restarted while running, so a burst produces a single tick 500 ms after the first
      // throttled call.
      if ( !invalidationTimer.isEnabled() ) {
        invalidationTimer.start();
      }
    }
  }

  private void onInvalidationTimerTick( Object sender, IEventArgs e ) {
    // Stopping makes the timer act as a one-shot.
    invalidationTimer.stop();
    if ( overviewCanvasObject!=null ) {
      updateOverview();
      // The tick is outside an update pass, so a repaint is requested explicitly.
      repaint();
    }
  }

  /**
   * Lets the visual creator update the overview content for this component.
   */
  private void updateOverview() {
    // overviewCanvasObject is non-null only while graphVisualCreator is, so callers check
    // overviewCanvasObject first.
    graphVisualCreator._update(this);
  }

  /**
   * Called to create the {@link OverviewGraphVisualCreator} to visualize the contents of the
   * <em>overview</em> graph.
   * @param mainContentGraph The {@link IGraph} instance for which to
   * create the visual creator. 
   * @return A new {@link OverviewGraphVisualCreator} instance.
   */
  protected OverviewGraphVisualCreator createGraphVisualCreator( IGraph mainContentGraph ){
    return new OverviewGraphVisualCreator( mainContentGraph );
  }

  /**
   * Gets the {@link GraphComponent} being viewed.
   */
  @Obfuscation( stripAfterObfuscation=false, exclude=true )
  public final GraphComponent getGraphComponent() {
    return graphComponent;
  }

  /**
   * Sets the {@link GraphComponent} being viewed.
   * @param value default = {@code null}
   */
  @Obfuscation( stripAfterObfuscation=false, exclude=true )
  public final void setGraphComponent( GraphComponent value ) {
    if ( graphComponent != null ) {
      // Removal uses a new delegate, so it succeeds only if delegates with the same owner and
      // MethodId compare equal.
      graphComponent.removeGraphChangedListener( graphChangedListener( this, graphChangedMethodId ) );
    }
    graphComponent = value;
    // Runs before the null check, so a null component also clears the input mode's client canvas.
    overviewInputMode.setClientCanvas( value );
    if ( graphComponent != null ) {
      graphComponent.addGraphChangedListener( graphChangedListener( this, graphChangedMethodId ) );
      setGraph( graphComponent.getGraph() );
    } else {
      setGraph( null );
    }
  }

  private void onGraphChanged( Object sender, final ItemEventArgs<IGraph> e ) {
    // Only reached while subscribed, when getGraphComponent is non-null.
    setGraph( getGraphComponent().getGraph() );
  }

  static final MethodId invalidationTimerTickId = MethodId.create( "com.syvoto.yfiles.view.GraphOverviewComponent#invalidationTimer_Tick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs" );
  static IEventListener.Delegate<IEventArgs> createInvalidationTimerListener( GraphOverviewComponent overview, final MethodId methodId ) {
    return new IEventListener.Delegate<IEventArgs>(overview, methodId, new IEventListener<IEventArgs>() {
      @Override
      public void onEvent( Object sender, IEventArgs e ) {
        // MethodIds are compared by identity; any other id throws.
        if (methodId == invalidationTimerTickId) {
          overview.onInvalidationTimerTick(sender, e);
        } else {
          throw new IllegalArgumentException();
        }
      }
    } );
  }
  
  static final MethodId graphChangedMethodId = MethodId.create( "com.syvoto.yfiles.view.GraphOverviewComponent#graphControl_GraphChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IGraph>" );
  static IEventListener.Delegate<ItemEventArgs<IGraph>> graphChangedListener( GraphOverviewComponent overview, final MethodId methodId ) {
    return new IEventListener.Delegate<ItemEventArgs<IGraph>>(overview, methodId, new IEventListener<ItemEventArgs<IGraph>>() {
      @Override
      public void onEvent( Object sender, ItemEventArgs<IGraph> e ) {
        if (methodId == graphChangedMethodId) {
          overview.onGraphChanged(sender, e );
        } else {
          throw new IllegalArgumentException();
        }
      }
    } );
  }
  
}
