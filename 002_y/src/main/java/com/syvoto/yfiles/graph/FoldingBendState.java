package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of a bend of a folding edge.
 */
public final class FoldingBendState {
  private final FoldingEdgeState owner;
  private PointD location;
  private Object tag;
  private IBend bendView;

  FoldingBendState(FoldingEdgeState owner, @Nonnull PointD location, Object tag) {
    this.owner = owner;
    this.location = location;
    this.tag = tag;
  }

  /**
   * Gets the edge state this bend belongs to.
   */
  @Nonnull
  public final FoldingEdgeState getOwner() {
    return owner;
  }

  /**
   * Gets the location of the bend.
   */
  @Nonnull
  public final PointD getLocation() {
    return location;
  }

  /**
   * Sets the location of the bend; the change is recorded for undo and shown in all views.
   */
  public final void setLocation(@Nonnull PointD value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    // Only an edge state with an id goes through the manager. Without an id the value is stored
    // directly and nothing else is notified.
    if(owner.getEdgeId() != null) {
      // The bend is addressed by its current position, so getIndex throws if the bend has already
      // left its edge state.
      owner.getManager().setBendLocation(new BendId(getIndex(), owner.getEdgeId()), value, true);
    } else {
      setLocationInternal(value);
    }
  }

  final void setLocationInternal(@Nonnull PointD location) {
    this.location = location;
  }

  /**
   * Gets the tag of the bend.
   */
  @Nullable
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the tag of the bend; the change is recorded for undo and shown in all views.
   */
  public final void setTag(@Nullable Object value) {
    if(owner.getEdgeId() != null) {
      owner.getManager().setBendTag(new BendId(getIndex(), owner.getEdgeId()), value, true);
    } else {
      setTagInternal(value);
    }
  }

  final void setTagInternal(Object tag) {
    this.tag = tag;
  }

  /**
   * Returns the index of this bend in the bend list of its edge state.
   *
   * @throws IllegalStateException if the edge state no longer contains this bend
   */
  final int getIndex() {
    // Linear identity search, so the result follows inserts and removals made before the call.
    int i = 0;
    for(FoldingBendState bend : owner.getBends()) {
      if(bend == this) {
        return i;
      }
      i++;
    }
    throw new IllegalStateException("The bend is not part of its edge state.");
  }

  /**
   * Returns an {@link IBend} view of this state, created on first use.
   */
  @Nonnull
  public final IBend asBend() {
    if(bendView == null) {
      bendView = new BendView(this);
    }
    return bendView;
  }
  /**
   * Returns a bend that shows this state; the same as {@link #asBend()}.
   */
  @Nonnull
  public final IBend Ą() {
    return asBend();
  }


  /**
   * Shows a {@link FoldingBendState} as an {@link IBend}.
   */
  private static final class BendView implements IBend {
    private final FoldingBendState state;

    BendView(FoldingBendState state) {
      this.state = state;
    }

    @Override
    public IEdge getOwner() {
      // The owner is the edge view of the state, not the master edge.
      return state.owner.asEdge();
    }

    @Nonnull
    @Override
    public IPoint getLocation() {
      return state.getLocation();
    }

    @Override
    public Object getTag() {
      return state.getTag();
    }

    @Override
    public void setTag(Object tag) {
      // Tags set through the view take the same manager-or-direct path as setTag on the state.
      state.setTag(tag);
    }

    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return StateViews.lookup(type, state, this);
    }
  }
}
