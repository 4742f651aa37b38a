package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A position handler that handles the drag of multiple underlying handlers.
 * <p>
 * The delegated handlers can be added using {@link CompositePositionHandler#addPositionHandler(Object, IPositionHandler)}.
 * </p>
 * 
 * @param <T> A key type associated to each underlying position Handler.
 */
@Internal
@Deprecated()
public class CompositePositionHandler<T> implements IPositionHandler
{
  /**
   * Ordered list of all added handlers. handlerMap backs handlerMapper, so both always see the
   * same item keys.
   */
  private final Collection<IPositionHandler> handlers;
  private final Mapper<T,IPositionHandler> handlerMapper;
  private PointD location = new PointD();
  private final ArrayList<IPositionHandler> dragHandlers = new ArrayList<IPositionHandler>();
  private final Map<T,IPositionHandler> handlerMap;

  /**
   * Creates a new instance of this class.
   */
  public CompositePositionHandler()
  {
    this.handlers = new GenericYList<IPositionHandler>();
    handlerMap = new HashMap<T, IPositionHandler>();
    this.handlerMapper = new Mapper<T, IPositionHandler>(IPositionHandler.class, handlerMap);
  }
  
  /**
   * Gets an enumerable of items that have been moved using this instance.
   */
  public final Iterable<T> getMovedItems(){
    // This is a live view of the map keys. It changes with later add, remove and clear calls.
    return handlerMap.keySet();
  }
  
  /**
   * Adds an {@link IPositionHandler} that refers to the given item into this composite handler using the lookup's {@link
   * IPositionHandler position handler}, {@link IHandle handle} or {@link IMutablePoint mutable point}.
   * @param item The item to add the handler for.
   * @param lookup The lookup implementation providing a datum to initialize a proper handler
   * @return The added handler, or <code>null</code> if the lookup provides none of these.
   */
  public IPositionHandler addPositionHandler(T item, ILookup lookup) {
    // Lookup order sets the precedence: a position handler wins over a handle, which wins over a
    // mutable point.
    IPositionHandler handler = lookup.lookup(IPositionHandler.class);
    if (handler != null) {
      return addPositionHandler(item, handler);
    }
    IHandle handle = lookup.lookup(IHandle.class);
    if (handle != null) {
      return addHandle(item, handle);
    }
    IMutablePoint mutablePoint = lookup.lookup(IMutablePoint.class);
    if (mutablePoint != null) {
      return addMutablePoint(item, mutablePoint);
    }
    return null;
  }

  /**
   * Adds the given position handler to the internal collection
   * keyed by the item.
   * <p>Note that an existing entry for the same item will be overridden.</p>
   * @param item The item to key the handler by.
   * @param positionHandler The {@link IPositionHandler} to add.
   * @return The handler instance created for the given position handler.
   */
  public final IPositionHandler addPositionHandler(T item, IPositionHandler positionHandler) {
    // The handler is wrapped so that it receives locations relative to its own start, not the
    // composite's drag origin.
    RelativeHandlerPositionHandler<T> relativeHandlerPositionHandler = new RelativeHandlerPositionHandler<T>(positionHandler);
    handlers.add(relativeHandlerPositionHandler);
    handlerMapper.setValue(item, relativeHandlerPositionHandler);
    return relativeHandlerPositionHandler;
  }

  /**
   * Gets the position handler that was added for the given item.
   * <p>The call to {@link #addPositionHandler(Object, IPositionHandler)} needs to
   * have been made.</p>
   * @param item The item to query the handler for.
   * @return The {@link IPositionHandler} that was previously associated to the item.
   */
  public final IPositionHandler getPositionHandler(T item)
  {
    IPositionHandler value = handlerMapper.getValue(item);
    RelativeHandlerPositionHandler<T> handlerPositionHandler = value instanceof RelativeHandlerPositionHandler<?> ? (RelativeHandlerPositionHandler<T>) value : null;
    if (handlerPositionHandler != null)
    {
      return handlerPositionHandler.getHandler();
    }
    return null;
  }

  /**
   * Adds a position handler for the given handle to the internal collection
   * keyed by the item.
   * <p>Note that an existing entry for the same item will be overridden.</p>
   * @param item The item to key the handler by.
   * @param handle The {@link IHandle} to add.
   * @return The handler instance created for the given handle.
   */
  public final IPositionHandler addHandle(T item, IHandle handle)
  {
    HandlePositionHandler<T> handlerPositionHandler = new HandlePositionHandler<T>(handle);
    handlers.add(handlerPositionHandler);
    handlerMapper.setValue(item, handlerPositionHandler);
    return handlerPositionHandler;
  }

  /**
   * Gets the handle that was added for the given item.
   * <p>The call to {@link #addHandle(Object, IHandle)} needs to
   * have been made.</p>
   * @param item The item to query the handle for.
   * @return The {@link IHandle} that was previously associated to the item.
   */
  public final IHandle getHandle(T item)
  {
    IPositionHandler value = handlerMapper.getValue(item);
    HandlePositionHandler<T> handlerPositionHandler = value instanceof HandlePositionHandler<?> ? (HandlePositionHandler<T>) value : null;
    if (handlerPositionHandler != null)
    {
      return handlerPositionHandler.getHandle();
    }
    return null;
  }

  /**
   * Adds a position handler for the given point to the internal collection
   * keyed by the item.
   * <p>Note that an existing entry for the same item will be overridden.</p>
   * @param item The item to key the handler by.
   * @param point The {@link IMutablePoint} to add a position handler for.
   * @return The handler instance created for the given point.
   */
  public final IPositionHandler addMutablePoint(T item, IMutablePoint point)
  {
    MutablePointPositionHandler<T> pointPositionHandler = new MutablePointPositionHandler<T>(point);
    handlers.add(pointPositionHandler);
    handlerMapper.setValue(item, pointPositionHandler);
    return pointPositionHandler;
  }

  /**
   * Gets the point that was added for the given item.
   * <p>The call to {@link #addMutablePoint(Object, IMutablePoint)} needs to
   * have been made.</p>
   * @param item The item to query the point handler for.
   * @return The {@link IMutablePoint} that was previously associated to the item.
   */
  public final IMutablePoint getMutablePoint(T item)
  {
    IPositionHandler value = handlerMapper.getValue(item);
    MutablePointPositionHandler<T> pointPositionHandler = value instanceof MutablePointPositionHandler<?> ? (MutablePointPositionHandler<T>) value : null;
    if (pointPositionHandler != null)
    {
      // The wrapper's location is the wrapped IMutablePoint itself, so this cast holds.
      return (IMutablePoint) pointPositionHandler.getLocation();
    }
    return null;
  }

  /**
   * Removes the position handler for the given item.
   * @param item An item added to this handler.
   */
  public final void removePositionHandler(T item)
  {
    IPositionHandler positionHandler = handlerMapper.getValue(item);
    if (positionHandler != null)
    {
      handlers.remove(positionHandler);
    }
    handlerMapper.removeValue(item);
  }

  /**
   * Gets the location of this handler.
   * <p>
   * The location is the last location passed to a move, cancel or finish operation.
   * The default initial location (without any move operation) is <i>(0,0)</i>.
   * </p>
   * @return The new {@link IPositionHandler#getLocation() location} of this handler.
   * @see IPositionHandler#getLocation()
   */
  @Override
  public final IPoint getLocation()
  {
    return location;
  }

  /**
   * Initializes dragging by initializing its collection of handlers.
   */
  @Override
  public void initializeDrag(IInputModeContext context)
  {
    // The drag works on a snapshot taken here. Handlers added or removed during the drag take
    // effect only at the next initializeDrag.
    dragHandlers.clear();
    boolean multiplex = MultiplexingInputMode.isPrimaryFlow();
    CollectionExtensions.addAll(dragHandlers, handlers);
    for (IPositionHandler dragHandler : dragHandlers) {
      dragHandler.initializeDrag(context);
      if (!multiplex) return;
    }
  }

  /**
   * Iterates over the initialized handlers and delegates the move operation to each.
   */
  @Override
  public void handleMove(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation)
  {
    // The composite reports the last drag location through getLocation, set before delegating.
    location = newLocation;
    boolean multiplex = MultiplexingInputMode.isPrimaryFlow();
    for (IPositionHandler dragHandler : dragHandlers) {
      dragHandler.handleMove(context, originalLocation, newLocation);
      if (!multiplex) return;
    }
  }

  /**
   * Iterates over the initialized handlers and delegates the cancel drag operation to each.
   * @see IPositionHandler#cancelDrag(IInputModeContext, PointD)
   */
  @Override
  public void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation)
  {
    boolean multiplex = MultiplexingInputMode.isPrimaryFlow();
    location = originalLocation;
    try
    {
      for (IPositionHandler dragHandler : dragHandlers) {
        dragHandler.cancelDrag(context, originalLocation);
        if (!multiplex) return;
      }
    }
    catch (Throwable e)
    {
      // The snapshot is cleared even when a handler throws, so a failed drag never carries over
      // into the next one.
      dragHandlers.clear();
      throw e;
    }
    dragHandlers.clear();
  }

  /**
   * Iterates over the initialized handlers and delegates the finish drag operation to each.
   * @see IPositionHandler#dragFinished(IInputModeContext, PointD, PointD)
   */
  @Override
  public void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD dragLocation)
  {
    boolean multiplex = MultiplexingInputMode.isSecondaryFlow();
    location = dragLocation;
    try
    {
      for (IPositionHandler dragHandler : dragHandlers) {
        dragHandler.dragFinished(context, originalLocation, dragLocation);
        if (multiplex) return;
      }
    }
    catch (Throwable e)
    {
      dragHandlers.clear();
      throw e;
    }
    dragHandlers.clear();
  }

  /**
   * Clears all info associated to this instance.
   * Note that this does not directly cancel or finish any operation.
   */
  public void clear(){
    // The current drag snapshot is not cleared. A drag in progress still reaches its handlers.
    handlers.clear();
    handlerMapper.clear();
  }

  /**
   * Same as {@link #addPositionHandler(Object, ILookup)}.
   */
  public final IPositionHandler ā(T item, ILookup lookup) {
    return addPositionHandler(item, lookup);
  }

  /**
   * Same as {@link #initializeDrag(IInputModeContext)} for a context in its obfuscated form.
   */
  public final void ā(l context) {
    initializeDrag(IInputModeContext.ā(context));
  }

  /**
   * Same as {@link #handleMove(IInputModeContext, PointD, PointD)} for a context in its obfuscated
   * form.
   */
  public final void Ă(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    handleMove(IInputModeContext.ā(context), originalLocation, newLocation);
  }

  /**
   * Same as {@link #dragFinished(IInputModeContext, PointD, PointD)} for a context in its obfuscated
   * form.
   */
  public final void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD dragLocation) {
    dragFinished(IInputModeContext.ā(context), originalLocation, dragLocation);
  }
  
  
  /**
   * A helper class that decorates a position handler to use a moved location that is relative to the start location.
   */
  static class RelativeHandlerPositionHandler<T> implements IPositionHandler
  {
    private final IPositionHandler handler;
    private PointD startLocation = new PointD();

    public RelativeHandlerPositionHandler(IPositionHandler handler){
      this.handler = handler;
    }

    public final IPositionHandler getHandler(){
      return handler;
    }

    @Override
    public final IPoint getLocation(){
      return handler.getLocation();
    }

    @Override
    public final void initializeDrag(IInputModeContext context){
      IPoint lastLocation = handler.getLocation();
      // The start location is copied before initializeDrag, because the wrapped handler's location
      // is live and moves with the drag.
      startLocation = new PointD(lastLocation);
      handler.initializeDrag(context);
    }

    @Override
    public final void handleMove(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation){
      // start + (new - original). Example: start (10,10), original (100,100), new (105,103) gives
      // (15,13).
      PointD newRelativeLocation = PointD.subtract(PointD.add(startLocation,newLocation),originalLocation);
      handler.handleMove(context, startLocation, newRelativeLocation);
    }

    @Override
    public final void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation){
      // Cancel restores the wrapped handler's own start, not the composite's original location.
      handler.cancelDrag(context, startLocation);
    }

    @Override
    public final void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation){
      PointD newRelativeLocation = PointD.subtract(PointD.add(startLocation,newLocation),originalLocation);
      handler.dragFinished(context, startLocation, newRelativeLocation);
    }
  }
  
  /**
   * A helper class that represents a handler for an {@link IMutablePoint mutable point}.
   * This is just a convenience implementation to handle the referenced {@link IMutablePoint mutable point}
   * in the same way every other handler is handled internally.
   */
  private static class MutablePointPositionHandler<T> implements IPositionHandler
  {
    private final IMutablePoint point;
    private PointD startLocation = new PointD();

    public MutablePointPositionHandler(IMutablePoint point){
      this.point = point;
    }

    @Override
    public final IPoint getLocation(){
      return point;
    }

    @Override
    public final void initializeDrag(IInputModeContext context){
      // A copy is taken so the start stays fixed while the point itself is relocated.
      startLocation = PointExtensions.toPointD(point);
    }

    @Override
    public final void handleMove(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation){
      // The point moves by the same delta as the drag, measured from where it started.
      PointD location = PointD.add(startLocation,PointD.subtract(newLocation,originalLocation));
      PointExtensions.relocate(point,location);
    }

    @Override
    public final void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation){
      PointExtensions.relocate(point, startLocation);
    }

    @Override
    public final void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation)
    {
    }
  }
  
  /**
   * A helper class that represents a handler for an {@link IHandle}.
   * This is just a convenience implementation to handle the referenced {@link IHandle}
   * in the same way every other handler is handled internally.
   */
  private static class HandlePositionHandler<T> implements IPositionHandler
  {
    private final IHandle handle;
    private PointD startLocation = new PointD();

    public HandlePositionHandler(IHandle handle){
      this.handle = handle;
    }

    @Override
    public final IPoint getLocation(){
      return handle.getLocation();
    }

    public final IHandle getHandle()
    {
      return handle;
    }

    @Override
    public final void initializeDrag(IInputModeContext context){
      startLocation = PointExtensions.toPointD(handle.getLocation());
      handle.initializeDrag(context);
    }

    @Override
    public final void handleMove(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation){
      // The handle receives its own start plus the drag delta, so all handles move in step with
      // the composite.
      PointD diff = PointD.subtract(newLocation, originalLocation);
      handle.handleMove(context, startLocation, PointD.add(startLocation, diff));
    }

    @Override
    public final void cancelDrag(IInputModeContext context, @Nonnull PointD originalLocation){
      handle.cancelDrag(context, startLocation);
    }

    @Override
    public final void dragFinished(IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation){
      PointD diff = PointD.subtract(newLocation, originalLocation);
      handle.dragFinished(context, startLocation, PointD.add(startLocation, diff));
    }
  }
}
