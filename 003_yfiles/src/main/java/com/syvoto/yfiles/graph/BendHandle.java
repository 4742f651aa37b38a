/*
 * Drags one edge bend, with optional snapping and orthogonal-edge editing. initializeDrag reports
 * the bend to the item collector and the snap context. When the owner edge is edited orthogonally,
 * it also builds an AdjacentContext, which later picks the neighbouring bends or edge ports that
 * move along. handleMove, dragFinished and cancelDrag pass each step to that context and to the
 * port-adjacent-bend adjuster whenever they exist. AdjacentContext waits for the editing context's
 * initialized event before it picks neighbours and sets the bend's move type. Snap listeners are
 * added while the drag initializes and removed when it finishes or is cancelled.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.BendMovementInfo;
import com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs;
import com.syvoto.yfiles.view.input.EdgeEndMovementInfo;
import com.syvoto.yfiles.view.input.GraphSnapContext;
import com.syvoto.yfiles.view.input.GridSnapTypes;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IBendGridConstraintProvider;
import com.syvoto.yfiles.view.input.IBendSnapResultProvider;
import com.syvoto.yfiles.view.input.IEdgePortHandleProvider;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IModelItemCollector;
import com.syvoto.yfiles.view.input.InputModeEventArgs;
import com.syvoto.yfiles.view.input.MoveTypes;
import com.syvoto.yfiles.view.input.MovementInfo;
import com.syvoto.yfiles.view.input.OrthogonalEdgeEditingContext;
import com.syvoto.yfiles.view.input.PointHandle;
import com.syvoto.yfiles.view.input.SegmentOrientation;
import com.syvoto.yfiles.view.input.SnapContext;
import com.syvoto.yfiles.view.input.SnapResult;
import com.syvoto.yfiles.view.input.SnapTypes;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Point handle for a single bend; the base class moves the given position, and this subclass adds
 * snapping, implicit neighbour movement and move-type constraints.
 */
final class BendHandle extends PointHandle {
  //region Drag Handling
  private final IBend bend;

  /**
   * Bend location at drag start, shifted by the total offset in dragFinished; onCollectSnapResults
   * adds the current event delta to it to get the snap candidate.
   */
  private PointD lastLocation = new PointD();
  /**
   * Looked up from the bend only when bend snapping or grid snapping is active; while it is null,
   * onCollectSnapResults contributes nothing.
   */
  private IBendSnapResultProvider snapResultProvider;
  /**
   * Non-null only while an orthogonal edit of the owner edge is in progress; its moveTypes
   * restricts this handle, and it is cleared after finish or cancel.
   */
  private AdjacentContext adjacentContext;
  /**
   * Set only when the owner edge reports at least one port; it is driven in step with every move,
   * finish and cancel of this handle.
   */
  private AdjustPortAdjacentBendsContext portAdjacentBendsContext;

  /**
   * position is the point the base handle moves, and item is the bend reported to collectors,
   * snapping and the orthogonal editing context.
   */
  public BendHandle(
      IMutablePoint position,
      Cursor cursor,
      @Nonnull HandleTypes type,
      IBend item) {
    super(position, type, cursor);
    bend = item;
  }

  /**
   * The base class is initialized first so getLocation reflects the drag start. AdjacentContext is
   * created before addBendToBeMoved so that its BendMovementInfo, whose move type is changed later
   * in onInitialized, is the one registered with snapping.
   */
  @Override
  public void initializeDrag(IInputModeContext context) {
    super.initializeDrag(context);
    lastLocation = PointExtensions.toPointD(getLocation());

    // we implicitly move this item
    IModelItemCollector modelItemCollector = context.lookup(IModelItemCollector.class);
    // The collector is optional; without one, the bend is simply not reported as a moved item.
    if (modelItemCollector != null) {
      modelItemCollector.add(bend);
    }
    SnapContext lookedUpSnapContext = context.lookup(SnapContext.class);
    // Only a GraphSnapContext supports bend snapping; any other SnapContext is treated the same as
    // no context.
    GraphSnapContext snapContext = lookedUpSnapContext instanceof GraphSnapContext
        ? (GraphSnapContext) lookedUpSnapContext : null;

    // initialize the snapping facilities
    if (snapContext != null && snapContext.isInitializing()
        && (snapContext.isSnappingBendsToSnapLinesEnabled()
        || !GridSnapTypes.NONE.equals(snapContext.getGridSnapType()))) {
      // Reached only while the snap context is still initializing and either bend snap lines or a
      // grid snap type is enabled; otherwise the provider stays null.
      snapResultProvider = bend.lookup(IBendSnapResultProvider.class);
      snapContext.addCollectSnapResultsListener(createCollectSnapResultsListener(this, collectSnapResultsId));
    }

    // Returns null unless orthogonal editing applies to the owner edge, which is why every later
    // use checks for null.
    adjacentContext = AdjacentContext.create(context, snapContext, bend);

    // prepare the adjustment of the bends adjacent to the ports
    if (bend.getOwner().getPorts().size() > 0) {
      // Prepared here so that its handleMove, cancelDrag and dragFinished can run alongside this
      // handle's own steps.
      portAdjacentBendsContext = AdjustPortAdjacentBendsContext.initializeOrthogonalEdges(
              context, bend.getOwner(), true);
    }

    if (snapContext != null && snapContext.isInitializing()) {
      // Without orthogonal editing, an unconstrained LINEAR_MOVE info for this bend is registered
      // instead.
      snapContext.addBendToBeMoved(adjacentContext != null
              ? adjacentContext.bendMovementInfo
              : new BendMovementInfo(bend, MoveTypes.LINEAR_MOVE));
    }
  }

  /**
   * Wraps onCollectSnapResults in a delegate tied to this handle and the given id;
   * removeSnapListener builds a fresh delegate from the same pair to unregister it.
   */
  static IEventListener.Delegate<CollectSnapResultsEventArgs> createCollectSnapResultsListener(final BendHandle bendHandle, final MethodId id)
  {
    return new IEventListener.Delegate<>(bendHandle, id, new IEventListener<CollectSnapResultsEventArgs>() {
      @Override
      public void onEvent(Object sender, CollectSnapResultsEventArgs e) {
        // Any other id is rejected with IllegalArgumentException, so the delegate dispatches only
        // for collectSnapResultsId.
        if (id == collectSnapResultsId) {
          bendHandle.onCollectSnapResults(sender, e);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  @Override
  public void handleMove(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    // Pins each axis the current move type does not allow. For example, if LINEAR_MOVE_X masked
    // out of the type gives FIXED, an original location of (10,20) with a new location of (15,30)
    // becomes (10,30).
    MoveTypes currentMoveTypes = currentMoveTypes();
    if (!MoveTypes.LINEAR_MOVE.equals(currentMoveTypes)) {
      if (MoveTypes.FIXED.equals(currentMoveTypes.and(MoveTypes.LINEAR_MOVE_X))) {
        newLocation = new PointD(originalLocation.x, newLocation.y);
      }
      if (MoveTypes.FIXED.equals(currentMoveTypes.and(MoveTypes.LINEAR_MOVE_Y))) {
        newLocation = new PointD(newLocation.x, originalLocation.y);
      }
    }
    // The dragged bend moves first, using the constrained location; its neighbours then follow.
    super.handleMove(context, originalLocation, newLocation);

    if (adjacentContext != null) {
      // Neighbours receive the drag offset, not an absolute location, e.g. original (10,20) and
      // new (10,30) give (0,10).
      adjacentContext.handleMove2(PointD.subtract(newLocation, originalLocation));
    }
    if (portAdjacentBendsContext != null) {
      portAdjacentBendsContext.handleMove();
    }
  }

  @Nonnull
  private MoveTypes currentMoveTypes() {
    // Without an orthogonal context, the bend may move freely in both directions.
    return adjacentContext != null ? adjacentContext.moveTypes : MoveTypes.LINEAR_MOVE;
  }

  @Nonnull
  @Override
  public HandleTypes getType() {
    // Any move type other than LINEAR_MOVE makes the handle report INVISIBLE instead of its
    // configured type.
    if (!MoveTypes.LINEAR_MOVE.equals(currentMoveTypes())) {
      return HandleTypes.INVISIBLE;
    } else {
      return super.getType();
    }
  }

  @Override
  public void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation) {
    // The bend is reset before its neighbours and ports. Clearing adjacentContext makes getType
    // and handleMove act unconstrained until the next initializeDrag.
    super.cancelDrag(context, originalLocation);
    if (adjacentContext != null) {
      adjacentContext.cancelDrag2();
      adjacentContext = null;
    }

    if (portAdjacentBendsContext != null) {
      portAdjacentBendsContext.cancelDrag();
    }
    removeSnapListener(context);
  }

  @Override
  public void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    // Order mirrors cancelDrag: bend first, then neighbours and ports with the final offset, then
    // the listener is removed.
    super.dragFinished(context, originalLocation, newLocation);
    if (adjacentContext != null) {
      adjacentContext.dragFinished2(PointD.subtract(newLocation, originalLocation));
      adjacentContext = null;
    }

    if (portAdjacentBendsContext != null) {
      portAdjacentBendsContext.dragFinished();
    }
    // After the listener is removed, lastLocation is shifted by the total offset; for example,
    // start (10,10) dragged from (0,0) to (5,-3) becomes (15,7).
    removeSnapListener(context);

    // update the cached drag start location to be able to query snap line candidates
    lastLocation = new PointD(lastLocation.x + newLocation.x - originalLocation.x,
            lastLocation.y + newLocation.y - originalLocation.y);
  }

  /**
   * Uses the same GraphSnapContext test as initializeDrag, and clears the provider so any later
   * callback returns at once.
   */
  private void removeSnapListener(IInputModeContext context) {
    SnapContext lookedUpSnapContext = context.lookup(SnapContext.class);
    GraphSnapContext snapContext = lookedUpSnapContext instanceof GraphSnapContext
        ? (GraphSnapContext) lookedUpSnapContext : null;
    if (snapContext != null) {
      snapContext.removeCollectSnapResultsListener(createCollectSnapResultsListener(this, collectSnapResultsId));
      snapResultProvider = null;
    }
  }

  //endregion

  //region Snapping

  static final MethodId collectSnapResultsId =
          MethodId.create("com.syvoto.yfiles.graph.BendHandle#Collect(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs");

  /**
   * Contributes nothing without a provider, or when the orthogonal move type holds the bend to
   * anything other than LINEAR_MOVE. Otherwise the candidate is drag start plus the event delta,
   * e.g. (40,60) plus (5,-2) gives (45,58). The sender is cast to GraphSnapContext, the type the
   * listener was registered on.
   */
  final void onCollectSnapResults(Object sender, CollectSnapResultsEventArgs e) {
    if (snapResultProvider == null) {
      return;
    }
    if (adjacentContext != null && adjacentContext.bendMovementInfo != null &&
            !MoveTypes.LINEAR_MOVE.equals(adjacentContext.bendMovementInfo.getMoveType())) {
      return;
    }
    PointD location = PointD.add(lastLocation, e.getDelta());
    snapResultProvider.collectSnapResults((GraphSnapContext)sender, e, location, bend);
  }

  /**
   * Moves one neighbouring bend through its own handle in step with the dragged bend, adjusting
   * each axis according to that bend's MovementInfo.
   */
  private static final class BendMover {
    /**
     * Live location of the neighbouring bend, read whenever an axis is fixed.
     */
    private final IPoint location;
    private final IHandle handle;
    final MovementInfo movementInfo;
    /**
     * Recorded in initializeDrag3 and passed as the original location to every later call on the
     * handle.
     */
    private PointD initialLocation = new PointD();

    BendMover(@Nonnull IBend bend, @Nonnull IHandle handle, @Nonnull MovementInfo info) {
      location = bend.getLocation();
      this.handle = handle;
      movementInfo = info;
    }

    /**
     * Must be called before handleMove4, cancelDrag4 or dragFinished4, because it sets
     * initialLocation.
     */
    final void initializeDrag3(IInputModeContext context) {
      handle.initializeDrag(context);
      initialLocation = PointExtensions.toPointD(handle.getLocation());
    }

    /**
     * The value handed down from handleMove2 is the dragged bend's offset; it is adjusted before
     * reaching the neighbour's handle.
     */
    final void handleMove4(IInputModeContext context, @Nonnull PointD location) {
      handle.handleMove(context, initialLocation, constrainPoint(location));
    }

    @Nonnull
    private PointD constrainPoint(@Nonnull PointD location) {
      double x;
      double y;
      if (movementInfo.isHorizontallyFixed()) {
        x = this.location.getX();
      } else {
        x = movementInfo.getX(location.x);
      }
      if (movementInfo.isVerticallyFixed()) {
        y = this.location.getY();
      } else {
        y = movementInfo.getY(location.y);
      }
      return new PointD(x, y);
    }

    /**
     * Returns the neighbour's handle to the location recorded when the drag started.
     */
    final void cancelDrag4(IInputModeContext context) {
      handle.cancelDrag(context, initialLocation);

    }

    /**
     * Commits the neighbour at the adjusted position of the final offset.
     */
    final void dragFinished4(IInputModeContext context, @Nonnull PointD location) {
      handle.dragFinished(context, initialLocation, constrainPoint(location));
    }
  }

  /**
   * Input context handed to neighbour handles. It hides SnapContext, IBendGridConstraintProvider
   * and OrthogonalEdgeEditingContext, so the handles it drives find none of them. It also keeps
   * the movers for neighbouring bends and ports and decides the dragged bend's move type.
   */
  private static final class AdjacentContext implements IInputModeContext {
    private final IInputModeContext parentContext;
    private final OrthogonalEdgeEditingContext editingContext;
    @Nullable
    private final GraphSnapContext snapContext;
    private final IBend bend;
    /**
     * Starts as LINEAR_MOVE; onInitialized may narrow it to a single axis shared by both
     * neighbours.
     */
    MoveTypes moveTypes = MoveTypes.LINEAR_MOVE;
    private BendMover previousBendMover;
    private BendMover nextBendMover;
    private final SegmentOrientation startOrientation;
    private final SegmentOrientation endOrientation;
    private MovePortContext startPortMover;
    private MovePortContext endPortMover;
    /**
     * Registered with the editing context in the constructor; onInitialized overwrites its move
     * type once the neighbours are known.
     */
    final BendMovementInfo bendMovementInfo;

    static final MethodId initializedId = MethodId.create("com.syvoto.yfiles.graph.BendHandle.AdjacentContext#Initialized(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)yWorks.Controls.Input.InputModeEventArgs");

    /**
     * Same dispatch pattern as the handle's snap listener; only initializedId reaches
     * onInitialized.
     */
    static IEventListener.Delegate<InputModeEventArgs> createInitializedListener(final BendHandle.AdjacentContext adjacentContext, final MethodId id)
    {
      return new IEventListener.Delegate<>(adjacentContext, id, new IEventListener<InputModeEventArgs>() {
        @Override
        public void onEvent(Object sender, InputModeEventArgs e) {
          if (id == initializedId) {
            adjacentContext.onInitialized(sender, e);
          } else {
            throw new IllegalArgumentException();
          }
        }
      });
    }

    /**
     * The initialized listener is added first, so that neighbour selection can wait until the
     * editing context finishes initializing. The first and the last bend may also register an
     * implicit move of the adjacent edge end, and record that segment's orientation.
     */
    private AdjacentContext(@Nonnull IInputModeContext defaultContext, @Nonnull OrthogonalEdgeEditingContext editingContext,
                            @Nullable GraphSnapContext snapContext, @Nonnull IBend bend) {
      editingContext.addInitializedListener(createInitializedListener(this, initializedId));
      this.parentContext = defaultContext;
      this.editingContext = editingContext;
      this.snapContext = snapContext;
      this.bend = bend;

      SegmentOrientation startOrientation = SegmentOrientation.NON_ORTHOGONAL;
      SegmentOrientation endOrientation = SegmentOrientation.NON_ORTHOGONAL;

      int index = GraphExtensions.getIndex(bend);
      IEdge edge = bend.getOwner();
      // Segment 0 runs from the source end to the first bend. It is only considered when it is
      // orthogonal and the context asks for the end to move implicitly.
      if (index == 0) {
        SegmentOrientation segmentOrientation = editingContext.getSegmentOrientation(edge, 0);
        if (segmentOrientation != SegmentOrientation.NON_ORTHOGONAL
                && editingContext.shouldMoveEndImplicitly(edge, true)) {
          editingContext.addMovedEdgeEnd(
                  new EdgeEndMovementInfo(bend.getOwner(), true, MoveTypes.ARBITRARY_MOVE, null), true);
          startOrientation = segmentOrientation;
        }
      }
      // For an edge with a single bend, index 0 is also the last index, so both ends are checked.
      if (index == edge.getBends().size() - 1) {
        SegmentOrientation segmentOrientation = editingContext.getSegmentOrientation(edge, index + 1);
        if (segmentOrientation != SegmentOrientation.NON_ORTHOGONAL
                && editingContext.shouldMoveEndImplicitly(edge, false)) {
          editingContext.addMovedEdgeEnd(
                  new EdgeEndMovementInfo(bend.getOwner(), false, MoveTypes.ARBITRARY_MOVE, null), false);
          endOrientation = segmentOrientation;
        }
      }
      this.startOrientation = startOrientation;
      this.endOrientation = endOrientation;

      // moveTypes is still LINEAR_MOVE at this point.
      bendMovementInfo = new BendMovementInfo(bend, moveTypes);
      editingContext.addExplicitlyMovedBend(bendMovementInfo);
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // These three services are hidden from the nested handle calls made through this context.
      if (type == SnapContext.class || type == IBendGridConstraintProvider.class || type == OrthogonalEdgeEditingContext.class) {
        return null;
      } else if (type == OrthogonalEdgeEditingContext.Mediator.class) {
        // use a private mediator
        return (TLookup) new OrthogonalEdgeEditingContext.Mediator(editingContext);
      }
      // Zoom, hit-test radius, canvas and parent input mode all come from the parent context in
      // the same way.
      return parentContext.lookup(type);
    }

    @Override
    public final double getZoom() {
      return parentContext.getZoom();
    }

    @Override
    public final double getHitTestRadius() {
      return parentContext.getHitTestRadius();
    }

    @Override
    public final CanvasComponent getCanvasComponent() {
      return parentContext.getCanvasComponent();
    }

    @Override
    public final IInputMode getParentInputMode() {
      return parentContext.getParentInputMode();
    }

    /**
     * Runs when the editing context finishes initializing, and unregisters itself right away so it
     * runs once per drag. It picks the neighbouring bends on orthogonal segments, may replace them
     * with port movers, then works out moveTypes from what the neighbours allow.
     */
    private void onInitialized(Object sender, IEventArgs event) {
      OrthogonalEdgeEditingContext context = (OrthogonalEdgeEditingContext)sender;
      String s = GraphExtensions.b();
      context.removeInitializedListener(createInitializedListener(this, initializedId));

      IEdge edge = bend.getOwner();
      int index = GraphExtensions.getIndex(bend);

      IBend nextBend = null;
      // Single-pass block: leaving through break keeps nextBend, while falling through clears it.
      // As written, nextBend survives only if segment index+1 is orthogonal, a following bend
      // exists, and s is null.
      do {
        if (context.getSegmentOrientation(edge, index + 1) != SegmentOrientation.NON_ORTHOGONAL) {
          if (index < edge.getBends().size() - 1) {
            nextBend = edge.getBends().getItem(index + 1);
          }
          if (s == null) {
            break;
          }
        }
        nextBend = null;
      } while (false);

      IBend previousBend = null;
      // Mirrors the block above for segment index and the bend before this one.
      do {
        if (context.getSegmentOrientation(edge, index) != SegmentOrientation.NON_ORTHOGONAL) {
          if (index > 0) {
            previousBend = edge.getBends().getItem(index - 1);
          }
          if (s == null) {
            break;
          }
        }
        previousBend = null;
      } while (false);

      // Needs a recorded start orientation and index 2. Bends 0 and 1 then move with the source
      // port through a MovePortContext, and previousBend is dropped so no BendMover also drives
      // bend 1.
      if (startOrientation != SegmentOrientation.NON_ORTHOGONAL && index == 2
              && editingContext.shouldMoveEndImplicitly(edge, true)) {
        IEdgePortHandleProvider provider = edge.lookup(IEdgePortHandleProvider.class);
        if (provider != null) {
          IHandle handle = provider.getHandle(parentContext, edge, true);
          if (handle != null) {
            startPortMover = new MovePortContext(handle, edge.getBends().getItem(0), edge.getBends().getItem(1), bend, startOrientation);
            startPortMover.initializeDrag2(this, snapContext, edge.getBends().getItem(0), edge.getBends().getItem(1));
            previousBend = null;
          }
        }
      }
      // Mirror case at the target end: index size-3 uses the last two bends, and nextBend is
      // dropped.
      if (endOrientation != SegmentOrientation.NON_ORTHOGONAL && index == edge.getBends().size() - 3
              && editingContext.shouldMoveEndImplicitly(edge, false)) {
        IEdgePortHandleProvider provider = edge.lookup(IEdgePortHandleProvider.class);
        if (provider != null) {
          IHandle handle = provider.getHandle(parentContext, edge, false);
          if (handle != null) {
            endPortMover = new MovePortContext(handle, edge.getBends().getItem(edge.getBends().size() - 1), edge.getBends().getItem(edge.getBends().size() - 2), bend, endOrientation);
            endPortMover.initializeDrag2(this, snapContext, edge.getBends().getItem(edge.getBends().size() - 1), edge.getBends().getItem(edge.getBends().size() - 2));
            nextBend = null;
          }
        }
      }

      // Missing neighbours count as FIXED, so they never set moveTypes through the check below.
      MoveTypes nextMoveTypes = MoveTypes.FIXED;
      MoveTypes previousMoveTypes = MoveTypes.FIXED;
      if (previousBend != null) {
        previousBendMover = createBendMover(parentContext, editingContext, previousBend, snapContext);
        if (previousBendMover != null) {
          previousBendMover.initializeDrag3(this);
          previousMoveTypes = previousBendMover.movementInfo.getMoveType();
        }
      }
      if (nextBend != null) {
        nextBendMover = createBendMover(parentContext, editingContext, nextBend, snapContext);
        if (nextBendMover != null) {
          // If both movers report the same move type, the dragged bend adopts it.
          if (previousBendMover != null
                  && previousBendMover.movementInfo.getMoveType().equals(nextBendMover.movementInfo.getMoveType())) {
            moveTypes = previousBendMover.movementInfo.getMoveType();
          }
          nextBendMover.initializeDrag3(this);
          nextMoveTypes = nextBendMover.movementInfo.getMoveType();
        }
      }

      if (startPortMover != null) {
        // A port mover on a horizontal segment contributes LINEAR_MOVE_Y, and on any other
        // orientation LINEAR_MOVE_X.
        previousMoveTypes = startOrientation == SegmentOrientation.HORIZONTAL ? MoveTypes.LINEAR_MOVE_Y : MoveTypes.LINEAR_MOVE_X;
      }
      if (endPortMover != null) {
        nextMoveTypes = endOrientation == SegmentOrientation.HORIZONTAL ? MoveTypes.LINEAR_MOVE_Y : MoveTypes.LINEAR_MOVE_X;
      }
      // Example: previous and next both LINEAR_MOVE_X make moveTypes LINEAR_MOVE_X, and handleMove
      // pins y. If either side is FIXED, moveTypes keeps its earlier value.
      if (!MoveTypes.FIXED.equals(nextMoveTypes) && !MoveTypes.FIXED.equals(previousMoveTypes)
              && nextMoveTypes.equals(previousMoveTypes)) {
        moveTypes = nextMoveTypes;
      }

      // Updates the info already registered with the editing and snap contexts.
      if (bendMovementInfo != null)
      {
        bendMovementInfo.setMoveType(moveTypes);
      }
    }

    /**
     * Returns null unless an editing context exists, is initializing, and treats the owner edge as
     * orthogonally edited.
     */
    static final AdjacentContext create(@Nonnull IInputModeContext context, @Nullable GraphSnapContext snapContext,@Nonnull IBend bend){
      OrthogonalEdgeEditingContext editingContext = context.lookup(OrthogonalEdgeEditingContext.class);
      if (editingContext != null && editingContext.isInitializing() && editingContext.isOrthogonallyEditedEdge(context, bend.getOwner())) {
        return new AdjacentContext(context,editingContext, snapContext, bend);
      }
      return null;
    }

    /**
     * The segment between the two bends has index min+1; for bends 3 and 4 that is segment 4. A
     * mover is returned only for an orthogonal segment whose neighbour has a handle and gets a
     * non-null movement info; otherwise the result is null.
     */
    @Nullable
    private BendMover createBendMover(@Nonnull IInputModeContext context, @Nonnull OrthogonalEdgeEditingContext editingContext,
                                      @Nonnull IBend adjacentBend, @Nullable GraphSnapContext snapContext) {
      int index = Math.min(GraphExtensions.getIndex(bend), GraphExtensions.getIndex(adjacentBend));
      String s = GraphExtensions.b();
      SegmentOrientation segmentOrientation = editingContext.getSegmentOrientation(bend.getOwner(), index + 1);
      if (segmentOrientation != SegmentOrientation.NON_ORTHOGONAL) {
        IHandle handle = adjacentBend.lookup(IHandle.class);
        if (handle != null) {
          MovementInfo movementInfo;
          if (segmentOrientation == SegmentOrientation.VERTICAL) {
            // On a vertical segment, the dragged bend's info is passed in the first slot;
            // otherwise, or when s is non-null, it is passed in the second.
            movementInfo = editingContext.createImplicitlyMovedBendInfo(adjacentBend, bendMovementInfo, null);
            if (s != null) {
              movementInfo = editingContext.createImplicitlyMovedBendInfo(adjacentBend, null, bendMovementInfo);
            }
          } else {
            movementInfo = editingContext.createImplicitlyMovedBendInfo(adjacentBend, null, bendMovementInfo);
          }
          if (movementInfo != null) {
            // register the implicitly moved bend with the snap context
            if (snapContext != null && snapContext.isInitializing()) {
              // Registering while the snap context initializes lets snapping account for the
              // neighbour's motion.
              snapContext.addBendToBeMoved(movementInfo);
            }
            return new BendMover(adjacentBend, handle, movementInfo);
          }
        }
      }
      return null;
    }

    /**
     * Each mover finishes with the final offset and is then dropped; the port movers also
     * unregister their snap listeners.
     */
    final void dragFinished2(@Nonnull PointD newLocation) {
      if (previousBendMover != null)
      {
        previousBendMover.dragFinished4(this, newLocation);
        previousBendMover = null;
      }
      if (nextBendMover != null)
      {
        nextBendMover.dragFinished4(this, newLocation);
        nextBendMover = null;
      }
      if (startPortMover != null)
      {
        startPortMover.dragFinished3(this, newLocation, snapContext);
        startPortMover = null;
      }
      if (endPortMover != null)
      {
        endPortMover.dragFinished3(this, newLocation, snapContext);
        endPortMover = null;
      }
    }

    /**
     * All movers receive the same offset from the dragged bend.
     */
    final void handleMove2(@Nonnull PointD location) {
      if (previousBendMover != null)
      {
        previousBendMover.handleMove4(this, location);
      }
      if (nextBendMover != null)
      {
        nextBendMover.handleMove4(this, location);
      }
      if (startPortMover != null)
      {
        startPortMover.handleMove3(this, location);
      }
      if (endPortMover != null)
      {
        endPortMover.handleMove3(this, location);
      }
    }

    /**
     * Each mover returns to its start, and the port movers also remove their snap listeners.
     */
    final void cancelDrag2() {
      if (previousBendMover != null)
      {
        previousBendMover.cancelDrag4(this);
        previousBendMover = null;
      }
      if (nextBendMover != null)
      {
        nextBendMover.cancelDrag4(this);
        nextBendMover = null;
      }
      if (startPortMover != null) {
        startPortMover.cancelDrag3(this, snapContext);
        startPortMover = null;
      }
      if (endPortMover != null) {
        endPortMover.cancelDrag3(this, snapContext);
        endPortMover = null;
      }
    }

    /**
     * Moves an edge port together with firstBend (next to the port) and secondBend (the one
     * after), relative to the dragged bend. The two bends are put on a line halfway between the
     * port and the dragged bend, so port, first, second and dragged bend form an axis-aligned
     * step.
     */
    private static class MovePortContext {
      private final IHandle portHandle;
      private final IHandle firstBendHandle;
      private final IHandle secondBendHandle;
      private final IBend bend;
      private final SegmentOrientation orientation;
      /**
       * All three start locations are recorded in initializeDrag2 and used as the original
       * locations for every later handle call.
       */
      private PointD portStartLocation = new PointD();
      private PointD firstStartLocation = new PointD();
      private PointD secondStartLocation = new PointD();

      public MovePortContext(IHandle portHandle, IBend firstBend, IBend secondBend, IBend bend, @Nonnull SegmentOrientation orientation) {
        this.portHandle = portHandle;
        this.firstBendHandle = firstBend.lookup(IHandle.class);
        this.secondBendHandle = secondBend.lookup(IHandle.class);
        this.bend = bend;
        this.orientation = orientation;
      }

      /**
       * The port is initialized before the two bends, and each start location is read right after
       * its handle is initialized. The snap listener is added only when segment snapping is
       * enabled, and the bends are registered only while the snap context initializes.
       */
      final void initializeDrag2(IInputModeContext context, GraphSnapContext snapContext, IBend firstBend, IBend secondBend) {
        String s = GraphExtensions.b();
        portHandle.initializeDrag(context);
        portStartLocation = PointExtensions.toPointD(portHandle.getLocation());

        firstBendHandle.initializeDrag(context);
        firstStartLocation = PointExtensions.toPointD(firstBendHandle.getLocation());
        secondBendHandle.initializeDrag(context);
        secondStartLocation = PointExtensions.toPointD(secondBendHandle.getLocation());

        if (snapContext != null) {
          if (snapContext.isSnappingSegmentsToSnapLinesEnabled()) {
            snapContext.addCollectSnapResultsListener(createSnapListener(this, collectSnapResultsId));
          }
          if (snapContext.isInitializing()) {
            // The bend next to the port may move in any direction. The second bend is limited to
            // one axis, chosen by orientation and by s.
            snapContext.addBendToBeMoved(new BendMovementInfo(firstBend, MoveTypes.ARBITRARY_MOVE));
            if (orientation == SegmentOrientation.HORIZONTAL) {
              snapContext.addBendToBeMoved(new BendMovementInfo(secondBend, MoveTypes.ARBITRARY_MOVE_X));
              if (s == null) {
                return;
              }
            }
            snapContext.addBendToBeMoved(new BendMovementInfo(secondBend, MoveTypes.ARBITRARY_MOVE_Y));
          }
        }
      }

      /**
       * Same dispatch pattern as the other listeners, keyed to this context and
       * collectSnapResultsId.
       */
      static IEventListener.Delegate<CollectSnapResultsEventArgs> createSnapListener(
              final MovePortContext movePortContext,
              final MethodId id)
      {
        return new IEventListener.Delegate<>(movePortContext, id, new IEventListener<CollectSnapResultsEventArgs>() {
          @Override
          public void onEvent(Object sender, CollectSnapResultsEventArgs e) {
            if (id == collectSnapResultsId) {
              movePortContext.onCollectSnapResults(sender, e);
            } else {
              throw new IllegalArgumentException();
            }
          }
        });
      }

      static final MethodId collectSnapResultsId = MethodId.create("com.syvoto.yfiles.graph.BendHandle.AdjacentContext.MovePortContext#CollectSnapResults(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs");

      /**
       * Moves the port tentatively along one axis to see where its own handle snaps. A shift
       * within the snap distance becomes a point snap result weighted 10 divided by its squared
       * length; for example, a snapDelta of (0,2) gives 10/4 = 2.5. The port is always restored
       * before returning.
       */
      private void onCollectSnapResults(Object sender, CollectSnapResultsEventArgs event) {
        String s = GraphExtensions.b();
        PointD delta = event.getDelta();
        if (orientation == SegmentOrientation.HORIZONTAL) {
          delta = new PointD(0, delta.y);
          if (s != null) {
            delta = new PointD(delta.x, 0);
          }
        } else {
          delta = new PointD(delta.x, 0);
        }

        // We simulate the effect of an orthogonal snap using the delta
        // First save the current location
        PointD beforeSnapPoint = PointExtensions.toPointD(portHandle.getLocation());
        // move the port to the end of the delta, i.e., use snapping for the port location
        portHandle.handleMove(event.getContext(), portStartLocation, PointD.add(portStartLocation, delta));
        // get the snapping from the original delta or the reverse orientation delta, i.e., only a snap for the changed orientation will be used
        PointD snapDelta = PointD.subtract(PointExtensions.toPointD(portHandle.getLocation()), PointD.add(portStartLocation, delta));
        // A zero snapDelta means the port handle did not adjust the point, so no result is added.
        if (PointD.notEquals(snapDelta, PointD.ORIGIN)) {
          if (orientation == SegmentOrientation.HORIZONTAL) {
            // A shift at or beyond the snap distance adds nothing; the port is restored and the
            // method returns.
            if (Math.abs(snapDelta.y) < event.getSnapDistance()) {
              PointD newLocation = PointD.add(event.getNewLocation(), snapDelta);
              // Add a snap result that snaps the port so that the orientation does not change
              event.addSnapResult(SnapResult.createPointSnapResult(newLocation, 10 / snapDelta.getSquaredVectorLength(),
                  bend, VoidVisualCreator.INSTANCE, SnapTypes.SNAPPED_Y));
            } else {
              portHandle.handleMove(event.getContext(), portStartLocation, beforeSnapPoint);
              return;
            }
            if (s == null) {
              // restore the original port location
              portHandle.handleMove(event.getContext(), portStartLocation, beforeSnapPoint);
              return;
            }
          }
          // Reached for non-horizontal orientations, and for horizontal ones when s is non-null;
          // only the x shift is considered here.
          if (Math.abs(snapDelta.x) < event.getSnapDistance()) {
            PointD newLocation = PointD.add(event.getNewLocation(), snapDelta);
            // Add a snap result that snaps the port so that the orientation does not change
            event.addSnapResult(SnapResult.createPointSnapResult(newLocation, 10 / snapDelta.getSquaredVectorLength(),
                bend, VoidVisualCreator.INSTANCE, SnapTypes.SNAPPED_X));
          }
        }
        // restore the original port location
        portHandle.handleMove(event.getContext(), portStartLocation, beforeSnapPoint);
      }

      /**
       * location is the dragged bend's offset. Only one axis of it moves the port, and the two
       * bends are then placed from the port's actual position, which may include snapping.
       */
      public final void handleMove3(IInputModeContext context, @Nonnull PointD location) {
        String s = GraphExtensions.b();
        PointD delta = location;
        if (orientation == SegmentOrientation.HORIZONTAL) {
          delta = new PointD(0, delta.y);
          if (s != null) {
            delta = new PointD(delta.x, 0);
          }
        } else {
          delta = new PointD(delta.x, 0);
        }
        // move the port
        portHandle.handleMove(context, portStartLocation, PointD.add(portStartLocation, delta));
        // update the adjacent bends
        PointD portLocation = PointExtensions.toPointD(portHandle.getLocation());
        PointD bendLocation = PointExtensions.toPointD(bend.getLocation());
        PointD projectionPoint1, projectionPoint2;
        if (orientation == SegmentOrientation.HORIZONTAL) {
          // Midpoint of the two x coordinates. Example: port at (0,0) and bend at (100,50) give
          // 50, so the bends go to (50,0) and (50,50).
          final double y = (portLocation.x + bendLocation.x) * 0.5;
          projectionPoint1 = new PointD(y, portLocation.y);
          projectionPoint2 = new PointD(y, bendLocation.y);
          if (s == null) {
            firstBendHandle.handleMove(context, firstStartLocation, projectionPoint1);
            secondBendHandle.handleMove(context, secondStartLocation, projectionPoint2);
            return;
          }
        }
        // Midpoint of the two y coordinates. Example: port at (0,0) and bend at (40,80) give 40,
        // so the bends go to (0,40) and (40,40).
        final double x = (portLocation.y + bendLocation.y) * 0.5;
        projectionPoint1 = new PointD(portLocation.x, x);
        projectionPoint2 = new PointD(bendLocation.x, x);

        firstBendHandle.handleMove(context, firstStartLocation, projectionPoint1);
        secondBendHandle.handleMove(context, secondStartLocation, projectionPoint2);
      }

      /**
       * Like handleMove3, but it commits the port with dragFinished, then moves and commits both
       * bends, and finally removes the snap listener.
       */
      public final void dragFinished3(IInputModeContext context, @Nonnull PointD newLocation, GraphSnapContext snapContext) {
        String s = GraphExtensions.b();
        PointD delta = newLocation;

        if (orientation == SegmentOrientation.HORIZONTAL) {
          delta = new PointD(0, delta.y);
          if (s != null) {
            delta = new PointD(delta.x, 0);
          }
        } else {
          delta = new PointD(delta.x, 0);
        }
        // move the port to the end of the delta
        portHandle.dragFinished(context, portStartLocation, PointD.add(portStartLocation, delta));
        // project the delta and drag the first and second bends
        PointD portLocation = PointExtensions.toPointD(portHandle.getLocation());
        PointD bendLocation = PointExtensions.toPointD(bend.getLocation());
        PointD projectionPoint1, projectionPoint2;
        if (orientation == SegmentOrientation.HORIZONTAL) {
          final double y = (portLocation.x + bendLocation.x) * 0.5;
          projectionPoint1 = new PointD(y, portLocation.y);
          projectionPoint2 = new PointD(y, bendLocation.y);
          if (s == null) {
            // Each bend gets a move step to its final point before being committed at that same
            // point.
            firstBendHandle.handleMove(context, firstStartLocation, projectionPoint1);
            secondBendHandle.handleMove(context, secondStartLocation, projectionPoint2);
            // apply changes from snapping
            firstBendHandle.dragFinished(context, firstStartLocation, projectionPoint1);
            secondBendHandle.dragFinished(context, secondStartLocation, projectionPoint2);
            removeSnapListener(snapContext);
            return;
          }
        }
        final double x = (portLocation.y + bendLocation.y) * 0.5;
        projectionPoint1 = new PointD(portLocation.x, x);
        projectionPoint2 = new PointD(bendLocation.x, x);
        // Same sequence as the horizontal branch, using the vertical midpoint positions.
        firstBendHandle.handleMove(context, firstStartLocation, projectionPoint1);
        secondBendHandle.handleMove(context, secondStartLocation, projectionPoint2);
        // apply changes from snapping
        firstBendHandle.dragFinished(context, firstStartLocation, projectionPoint1);
        secondBendHandle.dragFinished(context, secondStartLocation, projectionPoint2);
        removeSnapListener(snapContext);
      }

      /**
       * Returns the port and both bends to their start locations, then unregisters the snap
       * listener.
       */
      public final void cancelDrag3(IInputModeContext context, GraphSnapContext snapContext) {
        portHandle.cancelDrag(context, portStartLocation);
        firstBendHandle.cancelDrag(context, firstStartLocation);
        secondBendHandle.cancelDrag(context, secondStartLocation);
        removeSnapListener(snapContext);
      }
      
      /**
       * Does nothing without a snap context; otherwise it unregisters a fresh delegate built from
       * this context and collectSnapResultsId.
       */
      private void removeSnapListener(GraphSnapContext snapContext)
      {
        if (snapContext != null) {
          snapContext.removeCollectSnapResultsListener(createSnapListener(this, collectSnapResultsId));
        }
      }
    }
  }
  //endregion
}
