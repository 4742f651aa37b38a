package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObservableCollection;
import com.syvoto.yfiles.view.CanvasComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the snap calculation and the collected snap results of an input gesture.
 */
public class SnapContext
{
  final static MethodId FILTER_KEY = MethodId.create("com.syvoto.yfiles.view.input.SnapContext#FilteredResult(com.syvoto.yfiles.view.input.SnapResult)yWorks.Controls.Input.SnapResult");
  
  private final IObservableCollection<SnapResult> snapResults;
  private IInputModeContext context;
  private IEventListener.Delegate<CollectSnapResultsEventArgs> collectSnapResultsEvent;
  private IEventListener.Delegate<InputModeEventArgs> uninitializingEvent;
  private IEventListener.Delegate<InputModeEventArgs> initializedEvent;
  private IEventListener.Delegate<InputModeEventArgs> initializingEvent;
  private boolean filterEnabledField;
  private boolean isInitializingField;
  private final FilteredObservableCollection<SnapResult> filteredResults;
  private boolean initializedField;
  private boolean enabledField = true;
  private double snapDistanceField;
  private SnapMode snapModeField = SnapMode.NONE;
  private double secondarySnapDistanceField;
  private List<SnapResult> lastResults = Collections.emptyList();
  
  private PointD locationField = new PointD ();
  
  /**
   * Creates a predicate that delegates to {@link #accept} of the given context.
   * 
   * @param filterKey The key of the filter; only {@link #FILTER_KEY} is supported.
   * @return A predicate that decides which snap results are shown.
   */
  static Predicate<SnapResult> FilterFor (final SnapContext snapContext, final MethodId filterKey)
  {
    return new Predicate<SnapResult> ()
    {
      public boolean test (SnapResult value)
      {
        // Compares the key by identity. Any other key is only rejected when the predicate is
        // tested, not when it is created.
        if (filterKey == FILTER_KEY) return snapContext.accept (value);
        throw new IllegalArgumentException ();
      }
    };
  }
  
  /**
   * Creates a new instance.
   */
  public SnapContext ()
    {
      snapResults = new ObservableCollection<SnapResult> ();
      // Must follow the assignment of snapResults, since the filtered view is built on that
      // collection.
      filteredResults = new FilteredObservableCollection<SnapResult> (getSnapResults (), FilterFor (this, FILTER_KEY));
      // Must follow the creation of filteredResults, because the setter refilters it. The field
      // starts as false, so this call really changes it and refilters once.
      setFilterEnabled (true);
      setSnapDistance (5d);
      setSnapMode (SnapMode.NONE);
      setSecondarySnapDistance (10d);
    }
  
  /**
   * Raised while a snap is calculated so that listeners can add their snap results.
   */
  public final void addCollectSnapResultsListener (final IEventListener<CollectSnapResultsEventArgs> value) 
  {
    collectSnapResultsEvent = AbstractDelegate.combine(collectSnapResultsEvent, IEventListener.Delegate.create (value));
  }

  
  /**
   * Raised while a snap is calculated so that listeners can add their snap results.
   */
  public final void removeCollectSnapResultsListener (final IEventListener<CollectSnapResultsEventArgs> value) 
  {
    collectSnapResultsEvent = AbstractDelegate.remove(collectSnapResultsEvent, IEventListener.Delegate.create (value));
  }
  
  /**
   * Raised before the context is teared down.
   */
  public final void addUninitializingListener (final IEventListener<InputModeEventArgs> value) 
  {
    uninitializingEvent = AbstractDelegate.combine(uninitializingEvent, IEventListener.Delegate.create (value));
  }

  
  /**
   * Raised before the context is teared down.
   */
  public final void removeUninitializingListener (final IEventListener<InputModeEventArgs> value) 
  {
    uninitializingEvent = AbstractDelegate.remove(uninitializingEvent, IEventListener.Delegate.create (value));
  }
  
  /**
   * Raised after the context is {@link SnapContext#dragInitialized initialized}.
   */
  public final void addInitializedListener (final IEventListener<InputModeEventArgs> value) 
  {
    initializedEvent = AbstractDelegate.combine(initializedEvent, IEventListener.Delegate.create (value));
  }

  
  /**
   * Raised after the context is {@link SnapContext#dragInitialized initialized}.
   */
  public final void removeInitializedListener (final IEventListener<InputModeEventArgs> value) 
  {
    initializedEvent = AbstractDelegate.remove(initializedEvent, IEventListener.Delegate.create (value));
  }
  
  public final void addInitializingListener (final IEventListener<InputModeEventArgs> value) 
  {
    initializingEvent = AbstractDelegate.combine(initializingEvent, IEventListener.Delegate.create (value));
  }

  
  public final void removeInitializingListener (final IEventListener<InputModeEventArgs> value) 
  {
    initializingEvent = AbstractDelegate.remove(initializingEvent, IEventListener.Delegate.create (value));
  }
  
  /**
   * Returns whether a {@link SnapResult result} should be accepted by the filter.
   * Delegates to {@link SnapContext#isFilterEnabled()}.
   */
  private boolean accept (SnapResult result)
  {
    // Ignores the result itself, so the filter shows either all results or none.
    return isFilterEnabled ();
  }
  
  /**
   * Whether the filter of the visual results accepts the snap results.
   * Defaults to <code>true</code>.
   */
  public final boolean isFilterEnabled ()
  {
      return this.filterEnabledField;
  }

  
  /**
   * Whether the filter of the visual results accepts the snap results.
   * Defaults to <code>true</code>.
   */
  public final void setFilterEnabled (boolean value) 
  {
    // Refilters the filtered view only on a real change, so setting the same value does no work.
    if (this.filterEnabledField != value)
    {
      this.filterEnabledField = value;
      filteredResults.refilter ();
    }
  }
  
  /**
   * Indicates whether the context is currently being initialized.
   * @return <code>true</code> if the initialization has not been
   *  completed yet.
   */
  public final boolean isInitializing ()
  {
      return this.isInitializingField;
  }

  
  /**
   * Cleaning up of different states.
   */
  protected void resetState ()
  {
  }
  
  /**
   * The location nearby where a snap result could occur.
   */
  @Nonnull
  public final PointD getLocation ()
  {
      return this.locationField;
  }

  /**
   * Private, so the location only changes through initializeDrag and stays fixed for the whole
   * gesture.
   */
  private final void setLocation (@Nonnull PointD point)
  {
      this.locationField = point;
  }
  
  /**
   * Whether this context should snap.
   */
  public final boolean isEnabled ()
  {
      return enabledField;
  }

  
  /**
   * Whether this context should snap.
   */
  public final void setEnabled (boolean value) 
  {
    enabledField = value;
  }
  
  /**
   * Initializes this context for a snap calculation.
   * @param context The context for the mode using this snap context.
   * @param location The current position that can be snapped.
   */
  public void initializeDrag (@Nonnull IInputModeContext context, @Nonnull PointD location)
  {
    if (context == null) throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("context");
    // Rejects a second initializeDrag both after dragInitialized and while still initializing.
    // This includes a listener of the Initializing event calling back in.
    if (isInitialized ()) throw new IllegalStateException ("This context is already initialized.");
    if (isInitializing ()) throw new IllegalStateException ("This context is currently being initialized.");
    // Set before the listeners run, so a re-entrant call is caught by the check above.
    isInitializingField = true;
    setLocation (location);
    snapResults.clear ();
    lastResults = Collections.emptyList();
    setInitialized (false);
    resetState ();
    this.context = context;
    // Fired last, so listeners already see the new location, the cleared results and the new
    // context.
    onInitializing (new InputModeEventArgs (this.context));
  }
  
  /**
   * Gets the input context that this context is installed in.
   */
  @Nullable
  protected final IInputModeContext getContext ()
  {
      return context;
  }

  
  /**
   * Uninitializes and disposes this context.
   */
  void uninitialize ()
  {
    snapResults.clear ();
    lastResults = Collections.emptyList();
    resetState ();
    // Fired while the context is still set, so listeners receive it. It is cleared only
    // afterwards.
    onUninitializing (new InputModeEventArgs (context));
    setInitialized (false);
    // Also resets a context whose initialization was never finished.
    isInitializingField = false;
    context = null;
  }

  /**
   * Fires the {@link SnapContext#addUninitializingListener Uninitializing} event.
   */
  protected void onUninitializing (@Nonnull InputModeEventArgs args)
  {
    if (uninitializingEvent != null) uninitializingEvent.onEvent(this, args);
  }
  
  /**
   * Finishes the initialization of this snap context.
   */
  public void dragInitialized ()
  {
    isInitializingField = false;
    setInitialized (true);
    // Clears the initializing flag before the Initialized event, so listeners see a fully
    // initialized context.
    onInitialized (new InputModeEventArgs (context));
  }

  
  /**
   * Fires the {@link SnapContext#addInitializedListener Initialized} event.
   */
  protected void onInitialized (@Nonnull InputModeEventArgs args)
  {
    if (initializedEvent != null) initializedEvent.onEvent(this, args);
  }
  
  /**
   * Fires the {@link SnapContext#addInitializingListener Initializing} event.
   */
  protected void onInitializing (@Nonnull InputModeEventArgs args)
  {
    if (initializingEvent != null) initializingEvent.onEvent(this, args);
  }
  
  /**
   * Calculates the snap points based on the the given <paramref name="newLocation"/>.
   * If {@code suppressSnapping} is <code>true</code> the default implementation
   * suppresses the snapping.
   */
  @Nonnull
  public SnapState handleMove (@Nonnull PointD newLocation, boolean suppressSnapping)
  {
    // Before dragInitialized the point is returned unchanged, and the last and visible
    // results are left as they are.
    if (!isInitialized ()) return new SnapState (newLocation, SnapTypes.NOT_SNAPPED);
    if (suppressSnapping)
    {
      // Clears both the stored and the visible results, so no indicators from an earlier snap
      // remain while snapping is suppressed.
      lastResults = Collections.emptyList();
      snapResults.clear ();
      return new SnapState (newLocation, SnapTypes.NOT_SNAPPED);
    }
    // The old location is always the one given to initializeDrag, not the point of the previous
    // handleMove call.
    return calculateSnap (getLocation (), newLocation);
  }
  
  /**
   * Calculates the snap points based on the the given <paramref name="newLocation" />.
   */
  @Nonnull
  SnapState calculateSnap (@Nonnull PointD oldLocation, @Nonnull PointD newLocation)
  {
    // The context is null before initializeDrag and after uninitialize. A disabled context also
    // drops the last results, so nothing is shown later.
    if (context == null || !isEnabled ())
    {
      lastResults = Collections.emptyList();
      return new SnapState (newLocation, SnapTypes.NOT_SNAPPED);
    }
    // Without a canvas component the zoom is taken as 1, so the distances are used unchanged.
    final double zoom = context.getCanvasComponent () != null ? context.getCanvasComponent ().getZoom () : 1d;
    // The snap distances are given in screen pixels and are converted to world units here, so the
    // snap range looks the same on screen at any zoom. For example, 5 px at zoom 2 gives 2.5 world
    // units, and at zoom 0.5 gives 10.
    final double snapDistance = getSnapDistance () / zoom;
    final double secondarySnapDistance = getSecondarySnapDistance () / zoom;
    final ArrayList<SnapResult> results = new ArrayList<SnapResult> ();
    onCollectSnapResults (new CollectSnapResultsEventArgs (context, oldLocation, newLocation, snapDistance, secondarySnapDistance, results));
    final SnapState rtn = applySnapResults (results, oldLocation, newLocation);
    // Kept so that dragged can later pick the visible results from this calculation.
    lastResults = results;
    return rtn;
  }
  
  /**
   * Creates a visual creator that shows the filtered
   * {@link SnapContext#getSnapResults results} of this context.
   */
  @Nonnull
  public com.syvoto.yfiles.view.eA<SnapResult> createVisualization (@Nonnull CanvasComponent canvasControl)
  {
    final com.syvoto.yfiles.view.eA<SnapResult> rtn = new com.syvoto.yfiles.view.eA<SnapResult> (SnapResult.class);
    rtn.ā (createDescriptor (canvasControl));
    // The visualization shows the filtered view of getSnapResults, so it follows both
    // updateSnapResults and the filter switch.
    rtn.ā (filteredResults);
    return rtn;
  }
  
  /**
   * Creates the canvas object descriptor that renders the snap results
   * in the given {@code canvasControl}.
   */
  @Nonnull
  public com.syvoto.yfiles.view.s createDescriptor (CanvasComponent canvasControl)
  {
    // Each call creates a new descriptor for the given canvas.
    return new SnapCanvasDescriptor(canvasControl);
  }
  
  /**
   * Gets the snap results of the calculation.
   * The results are updated by {@link SnapContext#dragged}.
   */
  @Nonnull
  public final IObservableCollection<SnapResult> getSnapResults ()
  {
      return snapResults;
  }

  /**
   * The last snap results before the {@link SnapContext#getSnapResults collection}
   * has been filled.
   */
  final List<SnapResult> getLastResults ()
  {
    return lastResults;
  }
  
  /**
   * Applies the snap results to find a single snapping point.
   * This method is called after the snap results have been collected.
   */
  @Nonnull
  protected SnapState applySnapResults (@Nonnull ArrayList<SnapResult> results, @Nonnull PointD oldLocation, @Nonnull PointD newLocation)
  {
    final boolean BREAK_EARLY = MultiplexingInputMode.isBreakFlag();
    if (results.size () > 0)
    {
      // sort the results by ascending weight: a result applied later overrides the coordinates
      // set by an earlier one, so the result with the highest weight decides
      results.sort (Comparator.comparingDouble (SnapResult::getWeight));
      // Every sorted result snaps into the same point, so earlier results act first and later
      // ones see their outcome.
      final SnapState snappedPoint = new SnapState (newLocation, SnapTypes.NOT_SNAPPED);
      // let every result apply its snap to the point
      for (SnapResult result : results)
      {
        result.snap (newLocation, snappedPoint);
        if (BREAK_EARLY) break;
      }
      return snappedPoint;
    }
    // With no results the new location is returned unsnapped.
    return new SnapState (newLocation, SnapTypes.NOT_SNAPPED);
  }
  
  /**
   * Fires the {@link SnapContext#addCollectSnapResultsListener CollectSnapResults} event.
   */
  protected void onCollectSnapResults (@Nonnull CollectSnapResultsEventArgs args)
  {
    if (collectSnapResultsEvent != null) collectSnapResultsEvent.onEvent(this, args);
  }

  
  /**
   * Combines the {@link SnapContext#handleMove}() and {@link SnapContext#uninitialize} calls.
   */
  @Nonnull
  public SnapState dragFinished (@Nonnull PointD newLocation, boolean suppressSnapping)
  {
    if (!isInitialized ()) return new SnapState (newLocation, SnapTypes.NOT_SNAPPED);
    // With suppressSnapping no calculation runs. The stored results are discarded by uninitialize
    // anyway.
    SnapState result = suppressSnapping ? new SnapState (newLocation, SnapTypes.NOT_SNAPPED) : calculateSnap(getLocation(), newLocation);
    uninitialize();
    return result;
  }
  
  /**
   * Whether the {@link SnapContext#dragInitialized dragInitialized}
   * method has been called since the last initialization.
   */
  public final boolean isInitialized ()
  {
      return this.initializedField;
  }

  
  /**
   * Whether the {@link SnapContext#dragInitialized dragInitialized}
   * method has been called since the last initialization.
   */
  private final void setInitialized (boolean value) 
  {
    this.initializedField = value;
  }
  
  /**
   * The size in screen pixels to use for snapping each result.
   * This default implementation uses a distance of 5 px.
   */
  public final double getSnapDistance ()
  {
      return snapDistanceField;
  }

  
  /**
   * The size in screen pixels to use for snapping each result.
   * This default implementation uses a distance of 5 px.
   */
  public final void setSnapDistance (double value) 
  {
    snapDistanceField = value;
  }
  
  /**
   * The snapping mode of this context.
   * @see SnapMode
   */
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "NONE", valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = SnapMode.class)
  @Nonnull
  public final SnapMode getSnapMode ()
  {
      return snapModeField;
  }

  
  /**
   * The snapping mode of this context.
   * @see SnapMode
   */
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "NONE", valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = SnapMode.class)
  public final void setSnapMode (@Nonnull SnapMode value) 
  {
    snapModeField = value;
  }
  
  /**
   * Gets the secondary snap distance.
   * This defaults to 10 (screen) pixels.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 10d, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getSecondarySnapDistance ()
  {
      return secondarySnapDistanceField;
  }

  
  /**
   * Sets the secondary snap distance.
   * This defaults to 10 (screen) pixels.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 10d, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setSecondarySnapDistance (double value) 
  {
    secondarySnapDistanceField = value;
  }
  
  /**
   * Uninitializes this context if it is initialized or still initializing.
   */
  public void cancelDrag ()
  {
    // A context that is initializing but not yet finished is uninitialized as well.
    if (isInitialized () || isInitializing ()) uninitialize ();
  }
  
  /**
   * Creates a decoration for the {@code inner} argument that takes
   * the provided <paramref name="inner"/> argument and wraps it in
   * a {@link IInputModeContext decorator} that adds this snapping context.
   */
  @Nonnull
  public IInputModeContext wrapContext (@Nonnull IInputModeContext inner)
  {
    return new SnapAwareContext (this, inner);
  }
  
  /**
   * Updates the visual results of the snapping.
   */
  public void dragged (@Nonnull PointD originalPosition, @Nonnull SnapState snappedPoint)
  {
    final boolean BREAK_EARLY = MultiplexingInputMode.isBreakFlag();
    // Cleared before the checks, so a disabled or uninitialized context shows no results at all.
    snapResults.clear ();
    if (!isEnabled () || !isInitialized ()) return;
    for (SnapResult result : collectSnapResults (originalPosition, snappedPoint, lastResults))
    {
      snapResults.add (result);
      if (BREAK_EARLY) break;
    }
  }
  
  final static Iterable<SnapResult> collectSnapResults (@Nonnull PointD newLocation, @Nonnull SnapState snappedPoint, List<SnapResult> lastResults)
  {
    final boolean BREAK_EARLY = MultiplexingInputMode.isBreakFlag();
    // for result collection
    final Set<SnapResult> set = new HashSet<SnapResult> ();
    // for addmitting each tag only once
    final Set<Object> taggedResults = new HashSet<Object> ();
    // the results in reverse order
    for (int i = lastResults.size () - 1; i >= 0; i--)
    {
      final SnapResult result = lastResults.get (i);
      // admit a result iff it is a snapping result and if its
      // tag has not been encountered before
      if (result.isSnapped (newLocation, snappedPoint) && (result.getTag () == null || taggedResults.add (result.getTag ())))
      {
        set.add (result);
      }
      if (BREAK_EARLY) break;
    }
    return set;
  }
  
  /**
   * A context that wraps another context and makes the snap context
   * available through its lookup.
   */
  private static final class SnapAwareContext implements IInputModeContext
  {
    final private SnapContext snapContext;
    final private IInputModeContext delegate;
    
    public SnapAwareContext (SnapContext snapContext, 
                             IInputModeContext delegate)
    {
      this.snapContext = snapContext;
      this.delegate = delegate;
    }
    
    /**
     * Gets the requested value.
     * Delegates to the wrapped context for all {@code Class}es besides
     * {@link SnapContext}. In the latter case, the 
     * {@link SnapAwareContext#snapContext} is returned iff
     * it is not {@code null} and {@link SnapContext#isEnabled enabled},
     * otherwise {@code null}.
     */
    @SuppressWarnings("unchecked")
    public final <TLookup> TLookup lookup (@Nonnull Class<TLookup> type)
    {
      // Returning null for a disabled context makes callers behave as if no snap context existed.
      if (type == SnapContext.class) return (TLookup) (snapContext != null && snapContext.isEnabled () ? snapContext : null);
      return delegate.lookup (type);
    }

    
    public final CanvasComponent getCanvasComponent ()
    {
      return delegate.getCanvasComponent ();
    }

    
    public final double getZoom ()
    {
      return delegate.getZoom ();
    }

    
    public final double getHitTestRadius ()
    {
      return delegate.getHitTestRadius ();
    }
    
    public final IInputMode getParentInputMode () {
      return delegate.getParentInputMode();
    }
  }
}
