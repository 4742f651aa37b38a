package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ObservableCollection;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A helper that groups handles by owner and forwards drag operations to all handles with matching positions.
 */
class HandleGroupManager<T>
{
  /**
   * The handles of one owner, added and removed together.
   */
  private static class HandleGroup<T>
  {
    final PositionedHandle<T>[] handles;

    /**
     * Creates a new instance.
     */
    public HandleGroup(PositionedHandle<T>[] handles) {
      this.handles = handles;
    }
  }

  /**
   * Wraps a handle and routes all drag callbacks through the manager, so every handle sharing the
   * same positions moves in step.
   */
  private static class PositionedHandle<T> implements IHandle
  {
    private final HandleGroupManager<T> owner;
    final HandlePositions positions;
    private final IHandle handle;
    /**
     * Each wrapped handle moves relative to its own start location, not the dragged handle's
     * position. Because of this, grouped handles at different places keep their spacing.
     */
    private PointD dragStartLocation = new PointD();

    PositionedHandle(@Nonnull HandlePositions positions, HandleGroupManager<T> owner, IHandle handle) {
      this.positions = positions;
      this.owner = owner;
      this.handle = handle;
    }

    /**
     * Gets the location of the wrapped {@link IHandle}.
     */
    public final IPoint getLocation() {
      return handle.getLocation();
    }

    /**
     * Gets the {@link HandleTypes} of the wrapped {@link IHandle}.
     */
    @Nonnull
    public final HandleTypes getType() {
      return handle.getType();
    }

    /**
     * Gets the {@link Cursor} of the wrapped {@link IHandle}.
     */
    public final Cursor getCursor() {
      return handle.getCursor();
    }

    /**
     * Initializes the drag.
     * <p>
     * This method passes this call to the {@link HandleGroupManager}.
     * </p>
     * @see IHandle#initializeDrag(IInputModeContext)
     */
    public final void initializeDrag(IInputModeContext context) {
      owner.initializeDrag4(positions, context);
    }

    /**
     * Stores the current location and initializes the drag of the wrapped handle.
     */
    final void beginHandleDrag(IInputModeContext context) {
      // The start location must be captured before the wrapped drag begins, because move, cancel
      // and finish all compute from it.
      dragStartLocation = PointExtensions.toPointD(handle.getLocation());
      handle.initializeDrag(context);
    }

    /**
     * Handles the move of this {@link IHandle} implementation.
     * <p>
     * This method passes this call to the {@link HandleGroupManager}.
     * </p>
     * @see IHandle#handleMove(IInputModeContext,PointD,PointD)
     */
    public final void handleMove(IInputModeContext context, @Nonnull PointD originalPosition, @Nonnull PointD targetPosition) {
      owner.handleMove5(context, positions, originalPosition, targetPosition);
    }

    /**
     * Moves the wrapped handle by the given delta relative to its drag start location.
     */
    final void moveHandle(IInputModeContext context, @Nonnull PointD delta) {
      // For example, a start location of (5, 5) and a delta of (3, -2) moves the wrapped handle to
      // (8, 3).
      PointD targetPosition = PointD.add(dragStartLocation, delta);
      handle.handleMove(context, dragStartLocation, targetPosition);
    }

    /**
     * Cancels the drag operation.
     * <p>
     * This method passes this call to the {@link HandleGroupManager}.
     * </p>
     * @see IHandle#cancelDrag(IInputModeContext,PointD)
     */
    public final void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation) {
      owner.cancelDrag5(positions, context, originalLocation);
    }

    /**
     * Cancels the drag of the wrapped handle.
     */
    final void cancelHandleDrag(IInputModeContext context) {
      handle.cancelDrag(context, dragStartLocation);
    }

    /**
     * Finishes the drag operation.
     * <p>
     * This method passes this call to the {@link HandleGroupManager}.
     * </p>
     * @see IHandle#dragFinished(IInputModeContext,PointD,PointD)
     */
    public final void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
      owner.dragFinished5(positions, context, originalLocation, newLocation);
    }

    /**
     * Finishes the drag of the wrapped handle at the given delta relative to its drag start location.
     */
    final void finishHandleDrag(IInputModeContext context, @Nonnull PointD delta) {
      PointD targetPosition = PointD.add(dragStartLocation, delta);
      handle.dragFinished(context, dragStartLocation, targetPosition);
    }

    /**
     * Passes the click on to the wrapped handle.
     * @see IHandle#handleClick(ClickEventArgs)
     */
    public final void handleClick(ClickEventArgs args) {
      handle.handleClick(args);
    }
  }

  private final IObservableCollection<IHandle> handles;
  private final Mapper<T, HandleGroup<T>> groupsByOwner;
  private final ArrayList<HandleGroup<T>> groupList;

  /**
   * Creates a new instance.
   */
  public HandleGroupManager() {
    // Every handle added here must have been created by createHandle. addHandles casts each one to
    // PositionedHandle, and any other type fails at runtime with a ClassCastException.
    this.handles = new ObservableCollection<IHandle>(new GenericYList<IHandle>());
    this.groupsByOwner = new Mapper<>(HandleGroup.class);
    groupList = new ArrayList<HandleGroup<T>>();
  }

  /**
   * Gets the {@link IObservableCollection} containing the {@link IHandle} implementations grouped by
   * this instance.
   */
  public final IObservableCollection<IHandle> getHandles() {
    return handles;
  }

  /**
   * Adds the given handles for the given owner.
   */
  public final void addHandles(T owner, IHandle[] handles) {
    if (handles != null && handles.length > 0) {
      // drop any group already registered for this owner
      removeHandles(owner);
      for (IHandle handle : handles) {
        this.handles.add(handle);
      }

      // A null or empty array registers nothing, so the owner gets no group. Re-adding for the
      // same owner replaces its group.
      PositionedHandle<T>[] positionedHandles = new PositionedHandle[handles.length];
      int i = 0;
      while (i < handles.length) {
        positionedHandles[i] = (PositionedHandle<T>) handles[i];
        i++;
      }
      HandleGroup<T> group = new HandleGroup<T>(positionedHandles);
      groupsByOwner.setValue(owner,  group);
      groupList.add(group);
    }
  }

  /**
   * Removes all handles with the given owner.
   */
  public final void removeHandles(T owner) {
    // Owners without a group are ignored.
    HandleGroup<T> group = groupsByOwner.getValue(owner);
    if (group != null) {
      for (PositionedHandle<T> handle : group.handles) {
        handles.remove(handle);
      }
      groupsByOwner.removeValue(owner);
      groupList.remove(group);
    }
  }

  /**
   * Creates a new handle associated with the given positions and the current group manager.
   */
  public final IHandle createHandle(@Nonnull HandlePositions positions, IHandle handle) {
    return new PositionedHandle<T>(positions, this, handle);
  }
  
  // initializes the drag of all handles whose positions contain the given positions
  void initializeDrag4(@Nonnull HandlePositions positions, IInputModeContext context) {
    for (HandleGroup<T> group : groupList) {
      for (PositionedHandle<T> positionedHandle : group.handles) {
        // A handle matches when its positions include all of the given flags. A handle with more
        // flags than the dragged one therefore also follows.
        if (positionedHandle.positions.and(positions).equals(positions)) {
          positionedHandle.beginHandleDrag(context);
        }
      }
    }
  }

  // moves all handles whose positions contain the given positions by the same delta
  void handleMove5(IInputModeContext context, @Nonnull HandlePositions positions, @Nonnull PointD originalPosition, @Nonnull PointD targetPosition) {
    for (HandleGroup<T> group : this.groupList) {
      for (PositionedHandle<T> positionedHandle : group.handles) {
        if (positionedHandle.positions.and(positions).equals(positions)) {
          // The drag delta is recomputed on every move from the original and target positions and
          // applied to each matching handle, so all of them receive the same offset.
          positionedHandle.moveHandle(context, PointD.subtract(targetPosition, originalPosition));
        }
      }
    }
  }

  // cancels the drag of all handles whose positions contain the given positions
  void cancelDrag5(@Nonnull HandlePositions positions, IInputModeContext context, @Nonnull PointD originalLocation) {
    for (HandleGroup<T> group : groupList) {
      for (PositionedHandle<T> positionedHandle : group.handles) {
        if (positionedHandle.positions.and(positions).equals(positions)) {
          positionedHandle.cancelHandleDrag(context);
        }
      }
    }
  }

  // finishes the drag of all handles whose positions contain the given positions
  void dragFinished5(@Nonnull HandlePositions positions, IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD targetPosition) {
    for (HandleGroup<T> group : groupList) {
      for (PositionedHandle<T> positionedHandle : group.handles) {
        if (positionedHandle.positions.and(positions).equals(positions)) {
          positionedHandle.finishHandleDrag(context, PointD.subtract(targetPosition, originalLocation));
        }
      }
    }
  }
}
