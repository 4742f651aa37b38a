package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.ObservableCollection;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.IObservableCollection;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.function.Function;

/**
 * Manages handles that are wrapped into GroupedHandles.
 * When the user drags one of the wrapped handles, the drag is forwarded to all other wrapped handles
 * with matching positions as well as to the handle that has actually started the drag.
 */
class HandleGroupManager<T> {
  /**
   * The collection of every handle currently shown. Handles enter it only through setHandles and
   * leave it only through removeHandles.
   */
  private final IObservableCollection<IHandle> handles = new ObservableCollection(new GenericYList<>());

  //mapping of owner item to its handle bundle
  private final Mapper<T,HandleBundle<T>> ownerHandles = new Mapper<>();

  //all registered bundles
  private final ArrayList<HandleBundle<T>> bundles = new ArrayList<>();

  public HandleGroupManager() {
  }

  /**
   * Gets all {@link IHandle}s.
   * @return The handles
   */
  public final IObservableCollection<IHandle> getHandles() {
    return handles;
  }

  /**
   * Sets the handles for the owner.
   * @param owner The owner
   * @param newHandles The handles to add for the owner.
   */
  public final void setHandles(T owner, IHandle[] newHandles) {
    // A null or empty array is ignored, so any bundle already registered for the owner stays in
    // place.
    if(newHandles != null && newHandles.length > 0) {
      //drop any bundle already registered for this owner
      removeHandles(owner);
      //add the returned handles to the overall list (to display the handles)
      for (IHandle handle : newHandles) {
        handles.add(handle);
      }

      //create grouped handles and add them to a bundle
      GroupedHandle<T>[] groupedHandles = new GroupedHandle[newHandles.length];
      for (int i = 0; i < newHandles.length; i++) {
        // Every entry must have been built by one of the create methods of this manager; any other
        // IHandle makes this cast throw ClassCastException.
        groupedHandles[i] = (GroupedHandle<T>) newHandles[i];
      }
      // A bundle is the set of handles of one owner. Drag forwarding searches all bundles, not
      // just the owner's bundle.
      HandleBundle<T> bundle = new HandleBundle<>(groupedHandles);
      //add the bundle to the owner
      ownerHandles.setValue(owner, bundle);

      //also add to the overall bundle list
      bundles.add(bundle);
    }
  }

  /**
   * Removes the specified <code>ownerItem</code> from this manager.
   * @param ownerItem The owner
   */
  public final void removeHandles(T ownerItem) {
    HandleBundle<T> bundle = ownerHandles.getValue(ownerItem);
    // An owner without a registered bundle leaves the manager unchanged.
    if(bundle != null) {
      for (GroupedHandle<T> groupedHandle : bundle.handles) {
        //first remove the handle from the overall handle list to hide it
        handles.remove(groupedHandle);
      }

      //then remove from the owner mapping
      ownerHandles.removeValue(ownerItem);

      //and also from the bundle list
      bundles.remove(bundle);
    }
  }

  /**
   * Creates and returns a <code>GroupedHandle</code> that synchronizes its drag behavior with the specified
   * other <code>groupedHandles</code>.
   * Use this method in conjunction with {@link com.syvoto.yfiles.view.input.HandleGroupManager#setHandles setHandles}.
   * @param positions The position to store for the returned handle
   * @param handle The actual handle to wrap
   * @return The grouped handle
   * @see com.syvoto.yfiles.view.input.HandleGroupManager#setHandles
   */
  public final IHandle createHandle(HandlePositions positions, IHandle handle) {
    return new GroupedHandle<>(positions,this,handle);
  }

  /**
   * Creates and returns a <code>GroupedHandle</code> that synchronizes its drag behavior with the specified other <code>groupedHandles</code>.
   * Use this method in conjunction with {@link com.syvoto.yfiles.view.input.HandleGroupManager#setHandles setHandles}.
   * @param positions The position to store in the returned handle.
   * @param handleFactory Creates the actual handle to wrap at a later time.
   * @param ownerItem The owner of the handle
   * @return The grouped handle
   * @see com.syvoto.yfiles.view.input.HandleGroupManager#setHandles
   */
  public final IHandle createHandleWithFactory(HandlePositions positions, Function<T,IHandle> handleFactory, T ownerItem) {
    if(handleFactory == null) {
      throw new NullPointerException("handleFactory");
    }
    // The factory runs once here so the handle has something to wrap right away. It runs again at
    // the start of every drag.
    return new GroupedHandle<>(positions, this, handleFactory, ownerItem);
  }

  /**
   * Creates and returns a <code>GroupedHandle</code> that synchronizes its drag behavior with the specified other <code>groupedHandles</code>.
   * Use this method in conjunction with {@link com.syvoto.yfiles.view.input.HandleGroupManager#setHandles setHandles}.
   * @param positions The position to store in the returned handle.
   * @param handle The initial handle to wrap.
   * @param handleFactory Creates the actual handle to wrap at a later time. This is called to create a new handle when
   * the user starts dragging the handle.
   * @param ownerItem The owner of the handle
   * @return The grouped handle
   * @see com.syvoto.yfiles.view.input.HandleGroupManager#setHandles
   */
  public final IHandle createHandleWithDefault(HandlePositions positions, IHandle handle, Function<T,IHandle> handleFactory, T ownerItem) {
    if(handleFactory == null) {
      throw new NullPointerException("handleFactory");
    }
    // The given handle is wrapped until the first drag. From then on the factory result replaces
    // it, unless the factory returns null.
    return new GroupedHandle<>(positions, this, handle, handleFactory, ownerItem);
  }

  /**
   * Initializes dragging for all <code>GroupedHandle</code>s that have all of the supplied
   * <code>HandlePositions</code> set.
   * @param positions The position to search for
   * @param context The input context
   */
  void initializeDragHandles(HandlePositions positions, IInputModeContext context) {
    // Visits the handles of every owner. A handle takes part when its positions contain every flag
    // of the dragged handle's positions. The dragged handle always qualifies, because its
    // positions equal themselves.
    for (HandleBundle<T> temp : bundles) {
      for (GroupedHandle<T> groupedHandle : temp.handles) {
        if(groupedHandle.positions.and(positions).equals(positions)) {
          groupedHandle.startDrag(context);
        }
      }
    }
  }

  /**
   * Sends a <code>handleMove</code> event to all participants of this drag gesture.
   * @param context The input context
   * @param positions The positions to use
   * @param originalLocation The original location
   * @param newLocation The new location
   */
  void handleMoveHandles(IInputModeContext context, HandlePositions positions, PointD originalLocation, PointD newLocation) {
    for (HandleBundle<T> temp : bundles) {
      for (GroupedHandle<T> groupedHandle : temp.handles) {
        if(groupedHandle.positions.and(positions).equals(positions)) {
          // Only the delta is forwarded, so each handle moves by the same amount from its own
          // start. Dragging from (10,10) to (15,12) gives (5,2), and a handle that started at
          // (100,40) is moved to (105,42).
          groupedHandle.moveDrag(context, PointD.subtract(newLocation, originalLocation));
        }
      }
    }
  }

  /**
   * Cancels the drag on every handle that matches the positions, in the same way as
   * initializeDragHandles.
   */
  void cancelDragHandles(HandlePositions positions, IInputModeContext context, PointD originalLocation) {
    for (HandleBundle<T> temp : bundles) {
      for (GroupedHandle<T> groupedHandle : temp.handles) {
        if(groupedHandle.positions.and(positions).equals(positions)) {
          // Each wrapped handle is reset to the start location it recorded in startDrag.
          groupedHandle.abortDrag(context);
        }
      }
    }
  }

  /**
   * Completes the drag on every matching handle, passing each one the same delta as
   * handleMoveHandles.
   */
  void dragFinishedHandles(HandlePositions positions, IInputModeContext context, PointD oldLocation, PointD newLocation) {
    for (HandleBundle<T> temp : bundles) {
      for (GroupedHandle<T> groupedHandle : temp.handles) {
        if(groupedHandle.positions.and(positions).equals(positions)) {
          groupedHandle.finishDrag(context, PointD.subtract(newLocation, oldLocation));
        }
      }
    }
  }

  /**
   * Helper class that bundles together all handles that belong to the same logical "unit".
   */
  private static class HandleBundle<T> {
    /**
     * The array comes from setHandles, which builds it fresh, so only this bundle refers to it.
     */
    final GroupedHandle<T>[] handles;

    public HandleBundle(GroupedHandle<T>[] handles) {
      this.handles = handles;
    }
  }

  /**
   * Helper class that wraps an arbitrary {@link IHandle} and forwards dragging from the
   * first drag to all enclosing <code>GroupedHandle</code>s.
   * @see com.syvoto.yfiles.view.input.HandleGroupManager
   */
  private static class GroupedHandle<T> implements IHandle {
    /**
     * Flags used to decide which handles follow a drag started on this one.
     */
    final HandlePositions positions;
    private final HandleGroupManager<T> owner;
    /**
     * Not final, because startDrag may swap in a new handle from the factory.
     */
    private IHandle handle;
    /**
     * Location of the wrapped handle when the drag started. Moves, finishes and cancels are all
     * computed from it.
     */
    private PointD dragStartOffset = new PointD();
    private final Function<T,IHandle> handleFactory;
    private final T ownerItem;

    GroupedHandle(HandlePositions positions, HandleGroupManager<T> owner, IHandle handle) {
      this(positions, owner, handle, null, DefaultValue.of());
    }

    GroupedHandle(HandlePositions positions, HandleGroupManager<T> owner, Function<T,IHandle> handleFactory, T ownerItem) {
      this(positions, owner, null, handleFactory, ownerItem);
    }

    GroupedHandle(HandlePositions positions, HandleGroupManager<T> owner, IHandle handle, Function<T,IHandle> handleFactory, T ownerItem) {
      this.positions = positions;
      this.ownerItem = ownerItem;
      this.handleFactory = handleFactory;
      this.owner = owner;
      // Creates a handle eagerly when none is given, so the location, type and cursor getters can
      // use it before any drag.
      if(handle == null && handleFactory != null) {
        handle = handleFactory.apply(ownerItem);
      }
      this.handle = handle;
    }

    /**
     * Gets the <code>location</code> of the wrapped handle.
     * Returns the <code>location</code> of the wrapped handle.
     */
    @Override
    public final IPoint getLocation() {
      return handle.getLocation();
    }

    /**
     * Gets the <code>type</code> of the wrapped handle.
     * @returns 
     * Returns the <code>type</code> of the wrapped handle.
     */
    @Override
    public final HandleTypes getType() {
      return handle.getType();
    }

    /**
     * Gets the <code>cursor</code> of the wrapped handle.
     * @returns 
     * Returns the <code>cursor</code> of the wrapped handle.
     */
    @Override
    public final Cursor getCursor() {
      return handle.getCursor();
    }

    /**
     * Passes the click on to the wrapped handle.
     * @see IHandle#handleClick(ClickEventArgs)
     */
    @Override
    public final void handleClick(ClickEventArgs args) {
      handle.handleClick(args);
    }

    /**
     * Initializes dragging for all <code>GroupedHandle</code>s that have all of the
     * <code>HandlePositions</code> of this handle set.
     * @param context The input context
     */
    @Override
    public final void initializeDrag(IInputModeContext context) {
      owner.initializeDragHandles(positions, context);
    }

    /**
     * Allows the wrapped handle to initialize state.
     * This method is being called on every enclosed handle for all <code>GroupedHandles</code> that are part of one
     * of the logical units and that have all of the supplied <code>HandlePositions</code> set.
     */
    final void startDrag(IInputModeContext context) {
      // A fresh handle is requested for every drag. A null result keeps the previous handle.
      if(handleFactory != null) {
        //store a new handle from the factory if created
        IHandle newHandle = handleFactory.apply(ownerItem);
        if(newHandle != null) {
          handle = newHandle;
        }
      }
      //initialize state
      dragStartOffset = PointExtensions.toPointD(handle.getLocation());
      handle.initializeDrag(context);
    }

    /**
     * Sends a <code>handleMove</code> event to all participants of this drag gesture.
     * @param context The input context
     * @param originalLocation The original location
     * @param newLocation The new location
     */
    @Override
    public final void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      // Forwards the move to the manager so that all matching handles move, not only this one.
      owner.handleMoveHandles(context, positions, originalLocation, newLocation);
    }

    /**
     * Calls the enclosed <code>IHandle.HandleMove</code> method with the given positions.
     * @param context The input context
     * @param deltaMove The delta vector
     */
    final void moveDrag(IInputModeContext context, PointD deltaMove) {
      //update position and orientation by passing the absolute position to the handle
      PointD newLocation = PointD.add(dragStartOffset, deltaMove);
      // The wrapped handle sees its own start as the original location, not the location of the
      // handle the user grabbed.
      handle.handleMove(context, dragStartOffset, newLocation);
    }

    /**
     * Cancels any drag gestures in progress.
     * @param context The input context
     * @param originalLocation The original location of the handle.
     */
    @Override
    public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
      owner.cancelDragHandles(positions, context, originalLocation);
    }

    /**
     * Calls the enclosed handle's <code>CancelDrag</code> method.
     * @param context The input context
     */
    final void abortDrag(IInputModeContext context) {
      // Cancels with this handle's own start location, not the location of the handle that was
      // dragged.
      handle.cancelDrag(context, dragStartOffset);
    }

    /**
     * Finishes the drag gesture for all enclosed handles of this bundle.
     * @param context The input context
     * @param originalLocation The original location
     * @param newLocation The new location
     */
    @Override
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      owner.dragFinishedHandles(positions, context, originalLocation, newLocation);
    }

    /**
     * Calls the enclosed handle's <code>DragFinished</code> method with the given positions.
     * @param context The input context
     * @param deltaMove The delta vector
     */
    final void finishDrag(IInputModeContext context, PointD deltaMove) {
      // Same arithmetic as moveDrag, so the final location equals the last location passed during
      // the move.
      PointD newLocation = PointD.add(dragStartOffset,deltaMove);
      handle.dragFinished(context, dragStartOffset, newLocation);
    }
  }

}
