package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.IEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps edges orthogonal while parts of them are dragged. During one drag gesture it collects the
 * bends and edge ends that are moved explicitly, and creates the movement infos of the neighboring
 * bends that have to follow so that horizontal and vertical segments stay so.
 * <p>
 * A gesture starts with {@link #initializeDrag(IInputModeContext)}; while it is
 * {@link #isInitializing() initializing}, handles register what they move. {@link #dragInitialized()}
 * ends the initialization and notifies the {@link #addInitializedListener(IEventListener) listeners},
 * which can then add the implicitly moved bends. {@link #cleanUp()} ends the gesture.
 * </p>
 * <p>
 * What is orthogonal is decided per edge by the {@link IOrthogonalEdgeHelper} in the edge's lookup,
 * or by {@link OrthogonalEdgeHelper#INSTANCE} if there is none. Segment orientations are determined
 * once per gesture, before anything moves.
 * </p>
 */
public class OrthogonalEdgeEditingContext {
  private boolean enabled = true;
  private boolean initializing;
  @Nullable
  private IInputModeContext currentContext;
  /**
   * Maps each edge to its orientations by segment index. Filled lazily and kept until cleanUp.
   */
  private final Map<IEdge, Map<Integer, SegmentOrientation>> orientations = new HashMap<>();
  private final List<BendMovementInfo> explicitlyMovedBends = new ArrayList<>();
  /**
   * Keyed by bend, so each bend has at most one implicit info however many neighbors it follows.
   */
  private final Map<IBend, BendMovementInfo> implicitlyMovedBends = new HashMap<>();
  private final List<EdgeEndMovementInfo> movedSourceEnds = new ArrayList<>();
  private final List<EdgeEndMovementInfo> movedTargetEnds = new ArrayList<>();
  @Nullable
  private IEventListener.Delegate<InputModeEventArgs> initializedListeners;

  /**
   * Whether edges are edited orthogonally at all; <code>true</code> by default.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets whether edges are edited orthogonally at all.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Whether a drag gesture is being initialized, so that handles may register what they move.
   */
  public boolean isInitializing() {
    return initializing;
  }

  /**
   * Starts a drag gesture in the given context and drops everything of the previous one.
   */
  public void initializeDrag(@Nonnull IInputModeContext context) {
    // Runs first so that infos and orientations of an earlier gesture, even an unfinished one, do
    // not carry over. It also clears initializing, which is set again below.
    cleanUp();
    currentContext = context;
    initializing = true;
  }

  /**
   * Ends the initialization of the current gesture and notifies the initialized listeners.
   */
  public void dragInitialized() {
    // Cleared before notifying, so listeners run with the initialization already ended.
    initializing = false;
    // Without a current context, e.g. when cleanUp ran after initializeDrag, no listener is
    // notified.
    if (initializedListeners != null && currentContext != null) {
      initializedListeners.onEvent(this, new InputModeEventArgs(currentContext));
    }
  }

  /**
   * Ends the current gesture and forgets its movement infos and segment orientations.
   */
  public void cleanUp() {
    initializing = false;
    currentContext = null;
    orientations.clear();
    explicitlyMovedBends.clear();
    implicitlyMovedBends.clear();
    movedSourceEnds.clear();
    movedTargetEnds.clear();
  }

  /**
   * Adds a listener that is notified when the initialization of a gesture has ended; the sender is
   * this context.
   */
  public void addInitializedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    initializedListeners = IEventListener.Delegate.combine(initializedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener added by {@link #addInitializedListener(IEventListener)}.
   */
  public void removeInitializedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    initializedListeners = IEventListener.Delegate.remove(initializedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Whether the edge is edited orthogonally in the given context.
   */
  public boolean isOrthogonallyEditedEdge(@Nonnull IInputModeContext context, @Nonnull IEdge edge) {
    // Checks enabled first, so the helper is never asked while orthogonal editing is off.
    return enabled && getHelper(edge).shouldEditOrthogonally(context, edge);
  }

  /**
   * Gets the orientation of the segment with the given index: segment 0 starts at the source port,
   * segment i ends at bend i. The orientation is determined once per gesture.
   */
  @Nonnull
  public SegmentOrientation getSegmentOrientation(@Nonnull IEdge edge, int segmentIndex) {
    // Cached per gesture, so a segment keeps the orientation it had before anything moved, even
    // after its bends have changed.
    Map<Integer, SegmentOrientation> edgeOrientations = orientations.get(edge);
    if (edgeOrientations == null) {
      edgeOrientations = new HashMap<>();
      orientations.put(edge, edgeOrientations);
    }
    SegmentOrientation orientation = edgeOrientations.get(segmentIndex);
    if (orientation == null) {
      // currentContext is null outside a gesture, and the helper then receives null.
      orientation = getHelper(edge).getSegmentOrientation(currentContext, edge, segmentIndex);
      edgeOrientations.put(segmentIndex, orientation);
    }
    return orientation;
  }

  /**
   * Whether the source or target end of the edge is moved along when the adjacent segment moves.
   */
  public boolean shouldMoveEndImplicitly(@Nonnull IEdge edge, boolean sourceEnd) {
    return getHelper(edge).shouldMoveEndImplicitly(currentContext, edge, sourceEnd);
  }

  /**
   * Registers a moved end of an edge.
   */
  public void addMovedEdgeEnd(@Nonnull EdgeEndMovementInfo info, boolean sourceEnd) {
    (sourceEnd ? movedSourceEnds : movedTargetEnds).add(info);
  }

  /**
   * Registers a bend that is moved explicitly, for example by its own handle.
   */
  public void addExplicitlyMovedBend(@Nonnull BendMovementInfo info) {
    explicitlyMovedBends.add(info);
  }

  /**
   * Creates or extends the movement info of a bend that follows a moved neighbor: it follows the x
   * coordinate of <code>horizontalMaster</code> (they share a vertical segment) and the y coordinate
   * of <code>verticalMaster</code> (they share a horizontal segment). Returns <code>null</code> for a
   * bend that is moved explicitly.
   */
  @Nullable
  public MovementInfo createImplicitlyMovedBendInfo(@Nonnull IBend bend, @Nullable MovementInfo horizontalMaster,
      @Nullable MovementInfo verticalMaster) {
    // Explicit moves take precedence: a bend dragged by its own handle never gets an implicit
    // info. Matching is by identity.
    for (BendMovementInfo info : explicitlyMovedBends) {
      if (info.getMovedItem() == bend) {
        return null;
      }
    }
    // Starts from FIXED and adds one axis per master. Only a horizontal master gives
    // LINEAR_MOVE_X; both masters give LINEAR_MOVE.
    MoveTypes moveType = MoveTypes.FIXED;
    if (horizontalMaster != null) {
      moveType = moveType.or(MoveTypes.LINEAR_MOVE_X);
    }
    if (verticalMaster != null) {
      moveType = moveType.or(MoveTypes.LINEAR_MOVE_Y);
    }
    BendMovementInfo info = implicitlyMovedBends.get(bend);
    if (info == null) {
      info = new BendMovementInfo(bend, moveType);
      implicitlyMovedBends.put(bend, info);
    } else {
      // A bend reached from two sides keeps a single info. Types are ORed, so it can only gain
      // axes; X first and then Y gives LINEAR_MOVE.
      info.setMoveType(info.getMoveType().or(moveType));
    }
    return info;
  }

  @Nonnull
  private static IOrthogonalEdgeHelper getHelper(@Nonnull IEdge edge) {
    IOrthogonalEdgeHelper helper = edge.lookup(IOrthogonalEdgeHelper.class);
    // Edges without a helper of their own share the default one.
    return helper != null ? helper : OrthogonalEdgeHelper.INSTANCE;
  }

  /**
   * Gives handles access to an editing context; an input mode context provides it so that the
   * handles of a gesture work with the context it holds.
   */
  public static final class Mediator {
    @Nonnull
    private final OrthogonalEdgeEditingContext editingContext;

    /**
     * Creates a mediator for the given editing context.
     */
    public Mediator(@Nonnull OrthogonalEdgeEditingContext editingContext) {
      this.editingContext = editingContext;
    }

    /**
     * Gets the editing context.
     */
    @Nonnull
    public OrthogonalEdgeEditingContext getEditingContext() {
      return editingContext;
    }
  }
}
