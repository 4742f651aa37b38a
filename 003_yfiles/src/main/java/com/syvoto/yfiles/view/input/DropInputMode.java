package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.AutoDragTimer;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that handles drop operations of the AWT drag and drop framework.
 */
public class DropInputMode implements IInputMode {

    private IInputModeContext inputModeContext;
    private ConcurrencyController concurrencyController;
    private InputModeEventArgs cachedEventArgs;
    private int priority;
    private boolean exclusive = true;
    private boolean enabled = true;
    /**
     * Compared by reference in createActiveChangedDelegate. The delegates for adding and removing
     * are both built with this instance.
     */
    static final MethodId onConcurrencyActiveChangedId = MethodId.create("com.syvoto.yfiles.view.input.DropInputMode#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
    @Nullable
    private DataFlavor dataFlavor;
    /**
     * Stays at (0, 0) until the first drag event updates it.
     */
    private final IMutablePoint mousePosition = new MutablePoint(0.0,0.0);
    private PointD dropLocation = new PointD();
    private Object dropData;
    private int dropAction = DnDConstants.ACTION_COPY_OR_MOVE;
    @Nonnull
    private IHitTestable validDropHitTestable = IHitTestable.ALWAYS;
    private DropTargetEvent lastDragEvent;
    private AutoDragTimer autoDragTimer;
    private IEventListener.Delegate<DropTargetEventArgs<DropTargetDragEvent>> dragEnteredDelegate;
    private IEventListener.Delegate<DropTargetEventArgs<DropTargetDragEvent>> dragOverDelegate;
    private IEventListener.Delegate<DropTargetEventArgs<DropTargetEvent>> dragLeftDelegate;
    private IEventListener.Delegate<DropTargetEventArgs<DropTargetDropEvent>> dragDroppedDelegate;
    private boolean dragging;
    /**
     * Compared by reference in createViewportChangedDelegate. All add and remove calls for the
     * viewport listener use this instance.
     */
    static final MethodId viewportChangedId = MethodId.create("com.syvoto.yfiles.view.input.DropInputMode#CanvasControl_ViewportChanged(java.lang.Object,com.syvoto.yfiles.utils.PropertyChangedEventArgs)System.ComponentModel.PropertyChangedEventArgs");
    private final DropTargetForwarder dropTargetForwarder;
    private Map dropDataMap;

    /**
     * Gets the priority for this input mode.
     * <p>
     * This implementation
     * returns the value specified by the property
     * {@link com.syvoto.yfiles.view.input.DropInputMode#setPriority(int) setPriority}.
     * </p>
     * @return the priority specified by the property {@link com.syvoto.yfiles.view.input.DropInputMode#setPriority(int) setPriority}.
     * @see com.syvoto.yfiles.view.input.DropInputMode#setPriority(int)
     */
    @Override
    public final int getPriority() {
        return priority;
    }

    /**
     * Sets the priority for event processing.
     * <p>
     * See ({@link com.syvoto.yfiles.view.input.IInputMode#getPriority} for more
     * information.
     * </p>
     * @see com.syvoto.yfiles.view.input.DropInputMode#getPriority()
     */
    public final void setPriority(int value) {
        // Unchanged values return early, so the controller is not notified without cause.
        if ((this.priority == value)) {
            return;
        }

        this.priority = value;
        if ((getController() == null)) {
            return;
        }

        this.getController().onPriorityChanged();
    }

    /**
     * Returns whether this mode is exclusive.
     * @return
     * {@code true} if this mode should receive input exclusively if it has the mutex.
     * @see com.syvoto.yfiles.view.input.DropInputMode#setExclusive(boolean)
     */
    public final boolean isExclusive() {
        return exclusive;
    }

    /**
     * Sets if this mode is exclusive.
     * <p>
     * This mode is exclusive by default. The value is passed on to the controller, if there is one.
     * </p>
     * @param value Whether input should flow
     * <strong>only</strong> to this mode.
     * @see com.syvoto.yfiles.view.input.DropInputMode#isExclusive()
     */
    public final void setExclusive(boolean value) {
        if ((this.exclusive == value)) {
            return;
        }

        this.exclusive = value;
        if ((getController() == null)) {
            return;
        }

        this.getController().setExclusive(this.exclusive);
    }

    /**
     * Gets whether this input mode is enabled.
     * <p>
     * Default value of this property is {@code true}.
     * </p>
     * @see com.syvoto.yfiles.view.input.DropInputMode#setEnabled(boolean)
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether this input mode is enabled and passes the value on to the controller, if there is one.
     * @see com.syvoto.yfiles.view.input.ConcurrencyController#setEnabled(boolean)
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public void setEnabled(boolean value) {
        if (enabled == value) {
            return;
        }
        enabled = value;
        if (concurrencyController == null) {
            return;
        }
        concurrencyController.setEnabled(enabled);
    }

    /**
     * Stops all ongoing actions in this mode.
     * @return {@code false} if the mode cannot stop because it currently holds the mutex.
     */
    @Override
    public boolean stop() {
        // Holding the mutex means a drag is in progress, and stopping is refused. Otherwise
        // onStopped runs and true is returned.
        if (concurrencyController != null && concurrencyController.hasMutex()) {
            return false;
        }

        onStopped();
        return true;
    }

    /**
     * Gets the context in which this input mode is installed.
     */
    @Override
    public final IInputModeContext getInputModeContext() {
        return inputModeContext;
    }

    /**
     * Gets the canvas component of the input mode context or returns {@code null} if there is no context.
     */
    @Nullable
    final CanvasComponent getCanvas() {
        return inputModeContext != null
                ? inputModeContext.getCanvasComponent()
                : null;
    }

    /**
     * Same as {@link #getCanvas()}.
     */
    @Nullable
    protected final CanvasComponent getCanvasComponent() {
        return getCanvas();
    }

    /**
     * Creates a delegate that routes the active changed events of the controller to this mode.
     */
    static IEventListener.Delegate<IEventArgs> createActiveChangedDelegate(DropInputMode mode, MethodId methodId) {
        return new IEventListener.Delegate<IEventArgs>(mode, methodId, new IEventListener<IEventArgs>() {
            @Override
            public void onEvent(Object source, IEventArgs eventArgs) {
                // The method id is compared by reference with the static constant. Any other id
                // throws.
                if (methodId == onConcurrencyActiveChangedId) {
                    mode.onConcurrencyActiveChanged(source, eventArgs);
                    return;
                }
                throw new IllegalArgumentException();
            }
        });
    }

    /**
     * Gets the {@link com.syvoto.yfiles.view.input.ConcurrencyController} associated with this input mode.
     */
    @Nullable
    protected final ConcurrencyController getController() {
        return this.concurrencyController;
    }

    /**
     * Sets the {@link com.syvoto.yfiles.view.input.ConcurrencyController} associated with this input mode.
     */
    private final void setConcurrencyController(@Nullable ConcurrencyController value) {
        if (this.concurrencyController == value) {
            return;
        }

        if (this.concurrencyController != null) {
            this.concurrencyController.setEnabled(false);
            // The old controller is disabled before its listener is removed, so an active-changed
            // event raised by disabling still reaches this mode. Removal passes a newly built
            // delegate with the same mode and onConcurrencyActiveChangedId as the one added below.
            this.concurrencyController.removeActiveChangedListener(createActiveChangedDelegate(this, onConcurrencyActiveChangedId));
        }

        this.concurrencyController = value;
        if (this.concurrencyController != null) {
            this.concurrencyController.addActiveChangedListener(createActiveChangedDelegate(this, onConcurrencyActiveChangedId));
            // A newly attached controller takes its exclusive and enabled state from this mode, so
            // values set before install still apply.
            this.concurrencyController.setExclusive(isExclusive());
            this.concurrencyController.setEnabled(isEnabled());
        }
    }

    /**
     * Calls the activated or deactivated hook depending on the state of the
     * {@link com.syvoto.yfiles.view.input.DropInputMode#getController() Controller}.
     */
    private void onConcurrencyActiveChanged(Object sender, IEventArgs e) {
        if (concurrencyController.isActive()) {
            onConcurrencyControllerActivated();
        } else {
            onConcurrencyControllerDeactivated();
        }
    }

    /**
     * Returns the cached event args instance, creating it on first use.
     */
    @Nonnull
    protected InputModeEventArgs createInputModeEventArgs() {
        if (cachedEventArgs != null) {
            return cachedEventArgs;
        }

        // Built once with a context from InputModeContextHelper and reused for every later call,
        // so all callers share one instance.
        return cachedEventArgs = new InputModeEventArgs(InputModeContextHelper.createContext(this));
    }

    /**
     * Creates an input mode context associated with this input mode.
     */
    IInputModeContext createInputModeContext() {
        // Each call builds a new child context of the installed one. Without an installed context
        // the parent is null.
        return IInputModeContext.create(this, this.getInputModeContext(), ILookup.EMPTY);
    }

    /**
     * Called when this input mode has been stopped.
     * <p>
     * This implementation does nothing.
     *          </p>
     */
    protected void onStopped() {
    }

    /**
     * Called when an ongoing gesture has been canceled.
     * <p>
     * This implementation does nothing.
     *          </p>
     */
    protected void onCanceled() {
    }

    /**
     * Fired when a drag enters the target.
     */
    public final void addDragEnteredListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetDragEvent>> value) {
        this.dragEnteredDelegate = AbstractDelegate.combine(this.dragEnteredDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag enters the target.
     */
    public final void removeDragEnteredListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetDragEvent>> value) {
        this.dragEnteredDelegate = AbstractDelegate.remove(this.dragEnteredDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag moves over the target.
     */
    public final void addDragOverListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetDragEvent>> value) {
        this.dragOverDelegate = AbstractDelegate.combine(this.dragOverDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag moves over the target.
     */
    public final void removeDragOverListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetDragEvent>> value) {
        this.dragOverDelegate = AbstractDelegate.remove(this.dragOverDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag leaves the target.
     */
    public final void addDragLeftListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetEvent>> value) {
        this.dragLeftDelegate = AbstractDelegate.combine(this.dragLeftDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag leaves the target.
     */
    public final void removeDragLeftListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetEvent>> value) {
        this.dragLeftDelegate = AbstractDelegate.remove(this.dragLeftDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag is dropped on the target.
     */
    public final void addDragDroppedListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetDropEvent>> value) {
        this.dragDroppedDelegate = AbstractDelegate.combine(this.dragDroppedDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Fired when a drag is dropped on the target.
     */
    public final void removeDragDroppedListener(@Nonnull IEventListener<DropTargetEventArgs<DropTargetDropEvent>> value) {
        this.dragDroppedDelegate = AbstractDelegate.remove(this.dragDroppedDelegate, IEventListener.Delegate.create(value));
    }

    /**
     * Initializes a new instance of the {@link com.syvoto.yfiles.view.input.DropInputMode} class that accepts the specified {@link java.awt.datatransfer.DataFlavor}.
     */
    public DropInputMode(@Nonnull final DataFlavor flavor) {
        this.dataFlavor = flavor;
        // One forwarder per mode. install adds it, uninstall removes it, and isTopDropTarget
        // compares it by identity.
        this.dropTargetForwarder = new DropTargetForwarder(this);
    }

    /**
     * Gets the accepted drop actions.
     * <p>
     * By default, {@link DnDConstants#ACTION_COPY_OR_MOVE DnDConstants.ACTION_COPY_OR_MOVE}
     * will be set.
     * </p>
     */
    public final int getDropAction() {
        return this.dropAction;
    }

    /**
     * Sets the accepted drop actions.
     * <p>
     * By default, {@link DnDConstants#ACTION_COPY_OR_MOVE DnDConstants.ACTION_COPY_OR_MOVE}
     * will be set.
     * </p>
     */
    public final void setDropAction(int value) {
        this.dropAction = value;
    }

    /**
     * Gets the hit testable that determines whether the current position is a valid drop location.
     * <p>
     * If the point contained in the property {@link com.syvoto.yfiles.view.input.DropInputMode#getMousePosition() MousePosition}
     * is not hit, the drag is accepted with no drop action.
     * </p>
     * <p>
     * By default, all drop locations are considered valid ({@link com.syvoto.yfiles.view.input.IHitTestable#ALWAYS IHitTestable.ALWAYS}).
     * </p>
     */
    @Nonnull
    public final IHitTestable getValidDropHitTestable() {
        return this.validDropHitTestable;
    }

    /**
     * Sets the hit testable that determines whether the current position is a valid drop location.
     * @see com.syvoto.yfiles.view.input.DropInputMode#getValidDropHitTestable()
     */
    public final void setValidDropHitTestable(@Nonnull IHitTestable value) {
        this.validDropHitTestable = value;
    }

    /**
     * Gets the latest drag event that was received from the underlying drag
     * and drop framework, or {@code null} if there is none.
     * @see com.syvoto.yfiles.view.input.DropInputMode#getDropLocation()
     */
    @Nullable
    public final DropTargetEvent getLastDragEventArgs() {
        return lastDragEvent;
    }

    /**
     * Gets the mouse position in world coordinates.
     * <p>
     * This position is updated with each received drag event.
     * </p>
     */
    @Nonnull
    public final IPoint getMousePosition() {
        return this.mousePosition;
    }

    /**
     * Gets the world coordinate location where the drag gesture terminated within
     * {@link com.syvoto.yfiles.view.input.DropInputMode#addDragDroppedListener(com.syvoto.yfiles.utils.IEventListener) DragDropped}.
     * @see com.syvoto.yfiles.view.input.DropInputMode#getLastDragEventArgs()
     */
    @Nonnull
    public final PointD getDropLocation() {
        return this.dropLocation;
    }

    /**
     * Gets the drop data.
     * <p>
     * The drop data object is the transfer data for the {@link DataFlavor}, looked up
     * in the {@link com.syvoto.yfiles.view.input.DropInputMode#getDropDataMap() DropDataMap} if one is set.
     * It is set before the {@link com.syvoto.yfiles.view.input.DropInputMode#addDragDroppedListener(com.syvoto.yfiles.utils.IEventListener) DragDropped}
     * event is raised.
     * </p>
     */
    @Nullable
    public Object getDropData() {
        return this.dropData;
    }

    /**
     * A
     * {@code boolean} flag indicating whether a drag gesture is actively reported by the
     * Java AWT drag and drop framework.
     */
    public final boolean isDragging() {
        return dragging;
    }

    private final void setDragging(boolean value) {
        this.dragging = value;
    }

    /**
     * Cancels the input mode's current edit or interaction.
     */
    @Override
    public void cancel() {
        // Disabling and re-enabling the controller is the reset step. Without a controller, or
        // with a disabled one, nothing happens and onCanceled is not called.
        if (this.concurrencyController == null || !this.concurrencyController.isEnabled()) {
            return;
        }
        this.concurrencyController.setEnabled(false);
        this.concurrencyController.setEnabled(true);
        this.onCanceled();
    }

    /**
     * Installs the input mode to the provided ConcurrencyController. It hooks
     * up the event handler which checks the controller's active state in order to react depending on it.
     */
    @Override
    public void install(IInputModeContext context, ConcurrencyController controller) {
        this.inputModeContext = context;
        this.setConcurrencyController(controller);
        // The timer is kept across repeated installs but dropped on uninstall, so a reinstall
        // builds a new one for the current canvas.
        if (autoDragTimer == null) {
            autoDragTimer = new AutoDragTimer(getCanvas());
        }
        // The context must provide a canvas. It is read only after the context has been stored
        // above.
        getCanvas().addDropTargetListener(dropTargetForwarder);
    }

    private void onViewportChanged(Object sender, PropertyChangedEventArgs propChg) {
        if (this.lastDragEvent != null) {
            // Scrolling, for example by the auto drag timer, moves the world under a still
            // pointer. The view location of the stored event is therefore converted again.
            this.updateLastDragEvent(this.lastDragEvent);
            this.setDragLocation(PointExtensions.toPointD(getMousePosition()));
        }
    }

    /**
     * Uninstalls the input mode.
     * <p>
     * This removes the drop target listener, stops the auto drag timer and detaches the
     * {@link com.syvoto.yfiles.view.input.ConcurrencyController}.
     * </p>
     */
    @Override
    public void uninstall(IInputModeContext context) {
        // Uses the canvas of the stored context, not the parameter. Without a prior install,
        // getCanvas returns null and this call throws.
        getCanvas().removeDropTargetListener(dropTargetForwarder);
        if (autoDragTimer != null) {
            autoDragTimer.stopAutoDrag();
            autoDragTimer = null;
        }
        // The controller is detached before the context is cleared. A deactivation raised by
        // detaching can then still reach the canvas through getCanvas.
        setConcurrencyController(null);
        this.inputModeContext = null;
    }

    /**
     * Called when the underlying
     * {@link com.syvoto.yfiles.view.input.DropInputMode#getController() concurrency controller}
     * has been deactivated.
     * <p>
     * This implementation removes the viewport listener, clears the drop data and releases the mutex.
     * </p>
     */
    protected void onConcurrencyControllerDeactivated() {
        getCanvas().removeViewportChangedListener(createViewportChangedDelegate(this, viewportChangedId));
        // getDropData returns null after deactivation. The mutex is released only when a
        // controller is attached, but the canvas call above needs an installed context.
        dropData = null;
        if (this.concurrencyController != null) {
            this.concurrencyController.releaseMutex();
        }
    }

    /**
     * Creates a delegate that routes the viewport changed events of the canvas to this mode.
     */
    static IEventListener.Delegate<PropertyChangedEventArgs> createViewportChangedDelegate(DropInputMode mode, MethodId methodId) {
        return new IEventListener.Delegate<PropertyChangedEventArgs>(mode, methodId, new IEventListener<PropertyChangedEventArgs>() {
            @Override
            public void onEvent(Object source, PropertyChangedEventArgs eventArgs) {
                // Same reference check as for the active-changed delegate. Any other id throws.
                if (methodId == viewportChangedId) {
                    mode.onViewportChanged(source, eventArgs);
                    return;
                }
                throw new IllegalArgumentException();
            }
        });
    }

    /**
     * Called when the underlying
     * {@link com.syvoto.yfiles.view.input.DropInputMode#getController() concurrency controller}
     * has been activated.
     * <p>
     * This implementation does nothing.
     * </p>
     */
    protected void onConcurrencyControllerActivated() {
    }

    /**
     * Actual handling of entering a drag and drop gesture.
     */
    private void handleDragEnter(DropTargetDragEvent dtde) {
        // return, if we are not active
        if (this.concurrencyController == null || !this.concurrencyController.isActive()) {
            return;
        }
        // update the drag location and the drop data
        updateLastDragEvent(dtde);
        // Drop data is resolved on every enter, before acceptance is decided. For local object
        // flavors this already reads the transfer data during the drag.
        dropData = resolveDropData(dtde);
        // decide if we accept the drag
        boolean accepted = acceptDrag(dtde);
        // Only a drag with an accepted flavor that does not yet own the mutex starts a gesture
        // here. An accepted drag that finds the mutex already held falls through to the rejection
        // check below. The hit test in this branch runs after updateLastDragEvent because it reads
        // mousePosition. A miss only downgrades the drag to ACTION_NONE, and the mutex is still
        // requested.
        if (accepted && !this.concurrencyController.hasMutex()) {
            // accept only, if the point is within the valid hit testable
            updateHitAcceptance(dtde);
            // try to get the mutex
            this.concurrencyController.requestMutex();
            // Removing before adding keeps a single viewport listener even if an earlier gesture
            // left one registered. Every add and remove builds its delegate from this mode and
            // viewportChangedId.
            getCanvas().removeViewportChangedListener(createViewportChangedDelegate(this, viewportChangedId));
            getCanvas().addViewportChangedListener(createViewportChangedDelegate(this, viewportChangedId));
            onDragEntered(dtde);
            setDragging(true);
            return;
        }
        // if we're not the top drop target anyway, we must not reject the drag
        if (isTopDropTarget()) {
            // reject the drag
            dtde.rejectDrag();
            // Only the last registered listener rejects. Earlier listeners leave the drag to the
            // listeners registered after them.
            return;
        }
        // indicate we're not interested in the drop anymore
        if (!accepted) {
            // When this mode is not the top listener, an unaccepted drag clears dropData. An
            // accepted one that met a held mutex keeps the data read above.
            dropData = null;
        }
    }

    /**
     * Actual handling of a drag over event.
     */
    private void handleDragOver(DropTargetDragEvent dtde) {
        if (this.concurrencyController == null || !this.concurrencyController.isActive()) {
            // not for us, game over
            return;
        }

        // if we're supposed to do work
        if (this.concurrencyController.isActive() && this.concurrencyController.hasMutex()) {
            updateLastDragEvent(dtde);
            // The auto drag timer gets the raw view location of the event, whereas mousePosition
            // holds world coordinates.
            autoDragTimer.update(new PointD(dtde.getLocation().getX(), dtde.getLocation().getY()));
            this.acceptDrag(dtde);
            // update the hit checking
            updateHitAcceptance(dtde);
            // The hit test above runs on every move. A miss sets ACTION_NONE on this event, and a
            // hit calls nothing on it.
            onDraggedOver(dtde);
        } else {
            // reject only, if we are the top drop target
            if (isTopDropTarget()) {
                // Same rule as on enter: only the last registered listener rejects.
                dtde.rejectDrag();
            }
        }
    }

    /**
     * Actual handling of the drop.
     */
    private void handleDrop(DropTargetDropEvent dtde) {
        // do nothing, if we are not active
        if (this.concurrencyController == null || !this.concurrencyController.isActive()) {
            return;
        }
        // Viewport tracking ends on every drop that reaches an active mode, held mutex or not.
        getCanvas().removeViewportChangedListener(createViewportChangedDelegate(this, viewportChangedId));

        if (this.concurrencyController.hasMutex()) {
            // update the drag location
            updateLastDragEvent(dtde);

            autoDragTimer.stopAutoDrag();

            // release the mutex for the next run
            this.concurrencyController.releaseMutex();
            setDragging(false);

            // make sure the drop action is one we accept
            int natAct = dtde.getDropAction();
            // if we can accept the action, we do so
            if ((natAct & dropAction) != 0) {
                dtde.acceptDrop(natAct);
                dropLocation = PointExtensions.toPointD(mousePosition);
                // The transfer data is read again only after acceptDrop, as AWT drop handling
                // expects. dropLocation and dropData are set before dropComplete and the
                // DragDropped listeners, so those listeners see the final values.
                dropData = resolveDropData(dtde);
                dtde.dropComplete(true);
                onDragDropped(dtde);
            } else {
                dtde.rejectDrop();
                cancel();
            }
        } else {
            // Reached when this mode is active but never took the mutex for this gesture. The
            // release call runs anyway.
            this.concurrencyController.releaseMutex();
        }
        // Clearing the last event ends viewport tracking, because onViewportChanged recomputes
        // positions only while an event is stored.
        lastDragEvent = null;
    }

    /**
     * Actual handling of exiting a drag.
     */
    private void handleDragExit(DropTargetEvent dte) {
        if (this.concurrencyController == null || !this.concurrencyController.isActive()) {
            return;
        }

        // Viewport tracking ends on exit even when this mode did not hold the mutex.
        getCanvas().removeViewportChangedListener(createViewportChangedDelegate(this, viewportChangedId));
        // An exit event carries no location, so it is stored directly and mousePosition keeps the
        // last drag position. DragLeft listeners can read this event through getLastDragEventArgs
        // until it is cleared below.
        this.lastDragEvent = dte;
        if (this.concurrencyController.hasMutex()) {
            autoDragTimer.stopAutoDrag();
            this.concurrencyController.releaseMutex();
            setDragging(false);
            onDragExited(dte);
        }
        lastDragEvent = null;
    }

    /**
     * Called when a drag has entered the target in this mode.
     * <p>
     * Override this method in subclasses to add hooks for entering the target area.
     * </p>
     */
    protected void onDragEntered(@Nonnull DropTargetDragEvent dtde) {
        if (this.dragEnteredDelegate != null) {
            this.dragEnteredDelegate.onEvent(this, new DropTargetEventArgs<>(dtde));
        }
    }

    /**
     * Called when a drag has moved over the target in this mode.
     * <p>
     * Override this method in subclasses to add hooks for being dragged over the target area.
     * </p>
     */
    protected void onDraggedOver(@Nonnull DropTargetDragEvent dtde) {
        if (this.dragOverDelegate != null) {
            this.dragOverDelegate.onEvent(this, new DropTargetEventArgs<>(dtde));
        }
    }

    /**
     * Called when a drag has been dropped on the target in this mode.
     * <p>
     * Override this method in subclasses to add hooks for dropping on the target area.
     * </p>
     */
    protected void onDragDropped(@Nonnull DropTargetDropEvent dtde) {
        if (this.dragDroppedDelegate != null) {
            this.dragDroppedDelegate.onEvent(this, new DropTargetEventArgs<>(dtde));
        }
    }

    /**
     * Called when a drag has left the target in this mode.
     * <p>
     * Override this method in subclasses to add hooks for leaving the target area.
     * </p>
     */
    protected void onDragExited(@Nonnull DropTargetEvent dte) {
        if (this.dragLeftDelegate != null) {
            this.dragLeftDelegate.onEvent(this, new DropTargetEventArgs<>(dte));
        }
    }

    /**
     * Returns whether this drop should be accepted.
     * <p>
     * This implementations accepts only drops, if this input mode has an active
     * controller, and the event has a flavor which corresponds to the flavor specified by the
     * property
     * {@link com.syvoto.yfiles.view.input.DropInputMode#getDataFlavor() DataFlavor}.
     * </p>
     * Override this method to handle different flavor types.
     */
    protected boolean acceptDrag(@Nonnull DropTargetDragEvent dtde) {
        if (this.concurrencyController == null || !this.concurrencyController.isActive()) {
            return false;
        }

        return canAcceptFlavor(dtde, this.dataFlavor);
    }

    /**
     * Returns whether the given drag event carries data of the flavor specified by the property
     * {@link com.syvoto.yfiles.view.input.DropInputMode#getDataFlavor() DataFlavor}; without an
     * event nothing is accepted.
     */
    protected boolean isDropAccepted(@Nullable DropTargetEvent dte) {
        return dte != null && canAcceptFlavor(dte, this.dataFlavor);
    }

    /**
     * Updates the {@link com.syvoto.yfiles.view.input.DropInputMode#getLastDragEventArgs()} with
     * the given drag event. Also updates the drag location, if the event is of type {@link
     * java.awt.dnd.DropTargetDragEvent} or {@link java.awt.dnd.DropTargetDropEvent}.
     */
    private final void updateLastDragEvent(DropTargetEvent dtde) {
        this.lastDragEvent = dtde;
        if (dtde instanceof DropTargetDragEvent) {
            this.updateDragLocation(((DropTargetDragEvent)( dtde)).getLocation());
        } else if (dtde instanceof DropTargetDropEvent) {
            this.updateDragLocation(((DropTargetDropEvent)( dtde)).getLocation());
        }
    }

    /**
     * Converts the given view location to world coordinates and sets it as the drag location.
     */
    private void updateDragLocation(Point dragLocation) {
        CanvasComponent canvas = getCanvas();
        PointD currentMousePosition = new PointD(dragLocation.getX(), dragLocation.getY());
        // The view location is converted to world coordinates and passed through maybeQuantize
        // before it is stored. An installed canvas is required.
        this.setDragLocation(canvas.maybeQuantize(canvas.toWorldCoordinates(currentMousePosition)));
    }

    /**
     * Sets the drag location in world coordinate system. This method is called from
     * updateDragLocation whenever an internal update is performed.
     */
    protected void setDragLocation(PointD dragLocation) {
        // mousePosition is the same instance that getMousePosition returns, so a caller holding it
        // sees each update.
        this.mousePosition.setX(dragLocation.x);
        this.mousePosition.setY(dragLocation.y);
    }

    /**
     * Gets the {@link java.awt.datatransfer.DataFlavor} this mode accepts.
     */
    public DataFlavor getDataFlavor() {
        return this.dataFlavor;
    }

    /**
     * Sets the {@link java.awt.datatransfer.DataFlavor} this mode accepts.
     */
    public void setDataFlavor(DataFlavor value) {
        this.dataFlavor = value;
    }

    /**
     * Updates the acceptance of the dragged object based on the hit test.
     * @see com.syvoto.yfiles.view.input.DropInputMode#getValidDropHitTestable()
     */
    private void updateHitAcceptance(DropTargetDragEvent dtde) {
        // Each call builds a new child context and tests the world position from the last event. A
        // miss downgrades the drag to ACTION_NONE, and a hit leaves the event's acceptance
        // untouched.
        if (!validDropHitTestable.isHit(createInputModeContext(), PointExtensions.toPointD(mousePosition))) {
            dtde.acceptDrag(DnDConstants.ACTION_NONE);
        }
    }

    /**
     * Determines whether this input mode's {@link java.awt.dnd.DropTargetListener listener}
     * is the last one registered at the canvas component.
     */
    private boolean isTopDropTarget() {
        CanvasComponent canvas = getCanvas();
        if (canvas != null) {
            DropTargetListener[] dropTargetListeners = canvas.getDropTargetListeners();
            // Compares by identity with the one forwarder that install registers. Without a canvas
            // or without listeners the result is false.
            return dropTargetListeners.length > 0 && dropTargetForwarder == dropTargetListeners[dropTargetListeners.length - 1];
        }

        return false;
    }

    /**
     * Checks if the given event provides data for the specified dataFlavor.
     */
    private boolean canAcceptFlavor(DropTargetEvent dte, DataFlavor dataFlavor) {
        // Local object flavors are checked by reading the transfer data and testing its type, so a
        // failed read or a value of the wrong class rejects the drag. Other flavors only need
        // isDataFlavorSupported. Any event that is neither a drag nor a drop event gives false.
        if (isLocalObjectFlavor(dataFlavor)) {
            // local object flavors are matched by their representation class
            if (dte instanceof DropTargetDragEvent) {
                DropTargetDragEvent dtde = (DropTargetDragEvent)( dte);
                DataFlavor matchingCurFlavor = findMatchingFlavor(dtde.getCurrentDataFlavors(), dataFlavor);
                if (matchingCurFlavor == null) {
                    return false;
                }

                Object transObj = getTransferData(dtde.getTransferable(), matchingCurFlavor);
                if (transObj == null) {
                    return false;
                }

                Class<?> repClass = dataFlavor.getRepresentationClass();
                // A flavor without a representation class accepts any non-null value.
                return repClass == null || repClass.isInstance(transObj);
            } else if (dte instanceof DropTargetDropEvent) {
                DropTargetDropEvent dtde = (DropTargetDropEvent)( dte);
                DataFlavor matchingCurFlavor = findMatchingFlavor(dtde.getCurrentDataFlavors(), dataFlavor);
                if (matchingCurFlavor == null) {
                    return false;
                }

                Object transObj = getTransferData(dtde.getTransferable(), matchingCurFlavor);
                if (transObj == null) {
                    return false;
                }

                Class<?> repClass1 = dataFlavor.getRepresentationClass();
                return repClass1 == null || repClass1.isInstance(transObj);
            }

            return false;
        } else {
            if (dte instanceof DropTargetDragEvent) {
                return ((DropTargetDragEvent)( dte)).isDataFlavorSupported(dataFlavor);
            } else if (dte instanceof DropTargetDropEvent) {
                return ((DropTargetDropEvent)( dte)).isDataFlavorSupported(dataFlavor);
            }

            return false;
        }
    }

    /**
     * Reads the transfer data of the event and looks it up in the
     * dropDataMap, if one is set.
     */
    private Object resolveDropData(DropTargetEvent dte) {
        Map map = getDropDataMap();
        // With a map set, the transfer data is only a key and the mapped value becomes the drop
        // data. A missing key gives whatever the map returns, and a failed read passes null as the
        // key.
        return map == null ? readTransferData(dte) : map.get(readTransferData(dte));
    }

    private Object readTransferData(DropTargetEvent dte) {
        DataFlavor mainFlavor = getDataFlavor();
        if (isLocalObjectFlavor(mainFlavor)) {
            // prefer a matching flavor of the event, fall back to the main flavor
            if (dte instanceof DropTargetDragEvent) {
                DropTargetDragEvent dtde = (DropTargetDragEvent)( dte);
                DataFlavor matchingCurFlavor = findMatchingFlavor(dtde.getCurrentDataFlavors(), mainFlavor);
                // Falling back to mainFlavor means the read is tried even when the event lists no
                // matching flavor. getTransferData then yields null on failure.
                DataFlavor transferFlavor = matchingCurFlavor == null ? mainFlavor : matchingCurFlavor;
                return getTransferData(dtde.getTransferable(), transferFlavor);
            } else if (dte instanceof DropTargetDropEvent) {
                DropTargetDropEvent dtde = (DropTargetDropEvent)( dte);
                DataFlavor matchingCurFlavor = findMatchingFlavor(dtde.getCurrentDataFlavors(), mainFlavor);
                DataFlavor transferFlavor = matchingCurFlavor == null ? mainFlavor : matchingCurFlavor;
                return getTransferData(dtde.getTransferable(), transferFlavor);
            }
        } else {
            if (dte instanceof DropTargetDragEvent) {
                return getTransferData(((DropTargetDragEvent)( dte)).getTransferable(), mainFlavor);
            } else if (dte instanceof DropTargetDropEvent) {
                return getTransferData(((DropTargetDropEvent)( dte)).getTransferable(), mainFlavor);
            }
        }

        // Events that are neither drag nor drop events give null.
        return null;
    }

    /**
     * Gets the data object from the transferable for the given flavor.
     * @param transferable data source
     * @param flavor the requested data flavor
     * @return the data, or {@code null} if it could not be retrieved.
     */
    protected Object getTransferData(Transferable transferable, DataFlavor flavor) {
        try {
            return transferable.getTransferData(flavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a new {@link java.awt.datatransfer.DataFlavor} object for the given Class.
     */
    static DataFlavor createDataFlavor(Class<?> forClass) {
        try {
            // The class is resolved through the class's own class loader. This MIME prefix must
            // stay identical to the one isLocalObjectFlavor tests.
            return new DataFlavor("application/x-java-jvm-local-objectref;class=" + forClass.getName(), null, forClass.getClassLoader());
        } catch (ClassNotFoundException exc) {
            throw new IllegalArgumentException("Unsupported class: " + forClass, exc);
        }
    }

    /**
     * Gets the context, or returns an empty one if none is installed.
     */
    IInputModeContext getContextOrDefault() {
        // Never returns null. Without an installed context, a new context with
        // IInputModeContext.EMPTY as parent is built on each call.
        return inputModeContext != null
                ? inputModeContext
                : IInputModeContext.create(this, IInputModeContext.EMPTY, ILookup.EMPTY);
    }

    /**
     * Checks if the given flavors contain an entry that corresponds to the given one.
     * @param flavors a list of flavors that are queried for the given {@code mainFlavor}.
     * @param mainFlavor a DataFlavor that should be searched for in the given {@code flavors}.
     * @return the corresponding flavor, or {@code null} if none could be found.
     */
    private static DataFlavor findMatchingFlavor(DataFlavor[] flavors, DataFlavor mainFlavor) {
        Class<?> compare = mainFlavor.getRepresentationClass();
        if (compare == null) {
            // without a representation class, any local object flavor
            // without a representation class matches
            for (DataFlavor flavor : flavors) {
                if (isLocalObjectFlavor(flavor)) {
                    if (flavor.getRepresentationClass() == null) {
                        // The requested flavor is returned, not the event's, when an event flavor
                        // also lacks a representation class.
                        return mainFlavor;
                    }
                }
            }
            return null;
        } else {
            // we need to find a matching flavor
            // or the last flavor whose class is a supertype
            DataFlavor specFlavor = null;
            // An exact class match returns mainFlavor at once. Otherwise the last event flavor
            // whose class is a supertype wins. With String requested and event flavors for Object,
            // then CharSequence, the CharSequence flavor is returned.
            for (DataFlavor flavor : flavors) {
                if (isLocalObjectFlavor(flavor)) { // check if the other one is a object
                    Class<?> repClass = flavor.getRepresentationClass();
                    if (compare.equals(repClass)) {
                        return mainFlavor;
                    } else {
                        if (repClass != null && repClass.isAssignableFrom(compare)) {
                            specFlavor = flavor;
                        }
                    }
                }
            }
            return specFlavor;
        }
    }

    /**
     * Checks if the given flavor is a Java local object flavor.
     * @param flavor the flavor that is checked for its mime type.
     * @return whether the mime type starts with the local object reference prefix.
     */
    private static boolean isLocalObjectFlavor(DataFlavor flavor) {
        String mime = flavor.getMimeType();
        // A null MIME type counts as not local.
        return mime != null && mime.startsWith("application/x-java-jvm-local-objectref");
    }

    public Map getDropDataMap() {
        return dropDataMap;
    }

    public void setDropDataMap(Map dropDataMap) {
        this.dropDataMap = dropDataMap;
    }

    /**
     * This class forwards the drop target events to the drop input mode instance.
     */
    private static final class DropTargetForwarder implements DropTargetListener {

        private final DropInputMode owner;

        /**
         * Creates a new instance and keeps the given owner.
         */
        DropTargetForwarder(DropInputMode owner) {
            this.owner = owner;
        }

        /**
         * The specified event is dispatched.
         * @see com.syvoto.yfiles.view.input.DropInputMode#handleDragEnter(java.awt.dnd.DropTargetDragEvent)
         */
        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            owner.handleDragEnter(dtde);
        }

        /**
         * The specified event is dispatched.
         * @see com.syvoto.yfiles.view.input.DropInputMode#handleDragOver(java.awt.dnd.DropTargetDragEvent)
         */
        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            owner.handleDragOver(dtde);
        }

        /**
         * The specified event is ignored.
         */
        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        /**
         * The specified event is dispatched.
         * @see com.syvoto.yfiles.view.input.DropInputMode#handleDragExit(java.awt.dnd.DropTargetEvent)
         */
        @Override
        public void dragExit(DropTargetEvent dte) {
            owner.handleDragExit(dte);
        }

        /**
         * The specified event is dispatched.
         * @see com.syvoto.yfiles.view.input.DropInputMode#handleDrop(java.awt.dnd.DropTargetDropEvent)
         */
        @Override
        public void drop(DropTargetDropEvent dtde) {
            owner.handleDrop(dtde);
        }
    }
}
