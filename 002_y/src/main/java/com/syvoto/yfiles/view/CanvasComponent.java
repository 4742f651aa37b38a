package com.syvoto.yfiles.view;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.m;
import com.syvoto.yfiles.view.input.ConcurrencyController;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.l;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.time.Duration;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;

/**
 * A Swing component that shows a part of an unbounded world coordinate plane, at a zoom level.
 * <p>
 * The content is painted by an inner drawing area, laid out by {@link CanvasLayout} together with
 * scroll bars. View coordinates are pixels of that drawing area. The {@link #getViewPoint() view
 * point} is the world point at its top left corner; a world point <code>w</code> is shown at the
 * view point <code>(w - viewPoint) * zoom</code>.
 * </p>
 * <p>
 * Mouse input is reported as {@link Mouse2DEventArgs} with locations in world coordinates.
 * </p>
 */
public class CanvasComponent extends JComponent implements ILookup {
  private double zoom = 1;
  private PointD viewPoint = PointD.ORIGIN;
  private RectD contentRect = RectD.EMPTY;
  private double hitTestRadius = ICanvasContext.DEFAULT_HIT_TEST_RADIUS;
  private boolean autoDragEnabled = true;
  private Duration doubleClickTime = Duration.ofMillis(500);
  private int verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
  private int horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
  private Object overlayText;

  private final CanvasOverlayComponent drawingArea;
  private final ComponentRenderPane componentRenderPane = new ComponentRenderPane();
  private final JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
  private final JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
  private boolean updatingScrollBars;

  private Mouse2DEventArgs lastMouse2DEvent;
  private IEventArgs lastInputEvent;
  private PointD lastEventLocation = PointD.ORIGIN;

  private final CanvasObjectGroup rootGroup = new CanvasObjectGroup();
  /**
   * Added before the input mode group, and children are painted first to last, so highlights are
   * painted below input mode objects and hit tested after them.
   */
  private final ICanvasObjectGroup highlightGroup = rootGroup.addGroup();
  private final ICanvasObjectGroup inputModeGroup = rootGroup.addGroup();
  // the canvas objects in the obfuscated form (__), e.g. highlights; made when first asked for and
  // painted in the highlight group
  private CanvasObjectTree canvasObjectTree;
  private GB highlightObjectGroup;
  private final V visualCaching = V.NEVER;
  private final List<DropTargetListener> dropTargetListeners = new ArrayList<>();
  private DropTarget dropTarget;
  private boolean ignoringModifierKeyRepeats = true;
  /**
   * Keyed by identity, so visuals that override equals do not share a callback.
   */
  private final Map<IVisual, IDisposeVisualCallback> disposeCallbacks = new IdentityHashMap<>();

  private IInputMode inputMode;
  /**
   * Per notch the zoom is divided by this factor when the wheel turns towards the user and
   * multiplied by it otherwise.
   */
  private double mouseWheelZoomFactor = 1.2;
  /** View pixels the view moves per notch when the wheel scrolls. */
  private static final double WHEEL_SCROLL_STEP = 20;
  /**
   * Zoom only, so by default the wheel zooms without Control being held.
   */
  private BA mouseWheelBehavior = BA.ŏ;
  private IEventListener.Delegate<IEventArgs> updating;

  /**
   * A plain static flag of the obfuscated code that some callers read; false keeps their normal
   * path.
   */
  public static boolean Ἰ;

  /**
   * The world rectangle that holds the content of the canvas, as the obfuscated code reads it; it
   * is kept equal to {@link #getContentRect()}.
   */
  public RectD ὢ = RectD.EMPTY;

  /**
   * A plain static field of the obfuscated code that some callers read through {@link #b()}.
   */
  private static GraphObject[] graphObjects;

  private final ICanvasContext canvasContext = new CanvasContext();
  private final IInputModeContext inputModeContext = new CanvasInputModeContext();

  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DMoved;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DDragged;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DPressed;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DReleased;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DClicked;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DEntered;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DExited;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DWheelTurned;
  private IEventListener.Delegate<Mouse2DEventArgs> mouse2DLostCapture;
  private IEventListener.Delegate<m> viewportChanged;
  private IEventListener.Delegate<m> projectionChanged;
  private IEventListener.Delegate<D_2> updated;
  private final ViewportLimiter viewportLimiter = new ViewportLimiter();
  private IEventListener.Delegate<IEventArgs> contentRectChanged;

  /**
   * Keeps the listeners that are told when a viewport animation of this canvas is canceled.
   */
  public final ViewportManager viewportManager = new ViewportManager();

  /**
   * Creates a canvas at zoom level 1 whose view point is the world origin.
   */
  public CanvasComponent() {
    // Focusable, so a mouse press can take the focus, which keys and the focus-only wheel behavior
    // need.
    setFocusable(true);
    setLayout(new CanvasLayout());
    drawingArea = new CanvasOverlayComponent(this);
    add(drawingArea, CanvasLayout.canvasKey);
    drawingArea.add(componentRenderPane);
    add(verticalScrollBar, CanvasLayout.verticalScrollBarKey);
    add(horizontalScrollBar, CanvasLayout.horizontalScrollBarKey);
    // Both bars share one listener, which tells them apart by the event source and ignores events
    // while updateScrollBars sets values.
    verticalScrollBar.addAdjustmentListener(this::scrollBarMoved);
    horizontalScrollBar.addAdjustmentListener(this::scrollBarMoved);

    MouseHandler handler = new MouseHandler();
    // The mouse listeners sit on the drawing area, so event coordinates are already view
    // coordinates.
    drawingArea.addMouseListener(handler);
    drawingArea.addMouseMotionListener(handler);
    drawingArea.addMouseWheelListener(handler);
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // Iterates over a copy, so a listener may add or remove listeners while being called.
        for (IEventListener<D_2> listener : new ArrayList<>(focusGainedListeners)) {
          listener.onEvent(CanvasComponent.this, D_2.ā);
        }
      }

      @Override
      public void focusLost(FocusEvent e) {
        // A drag that was going on cannot go on without the focus.
        if (lastMouse2DEvent != null && lastMouse2DEvent.getEventType() == Mouse2DEventTypes.DRAGGED) {
          // The capture loss is reported at the last location, with no buttons or modifiers.
          fire(mouse2DLostCapture, createEvent(Mouse2DEventTypes.LOST_CAPTURE, lastMouse2DEvent.getLocation(), MouseButtons.NONE,
              ModifierKeys.NONE, MouseButtons.NONE, ModifierKeys.NONE, false, 0, 0, null));
        }
      }
    });
    // The default templates of the input modes (marquee, handles, indicators) are client
    // properties, which input modes look up by their keys; setting a property replaces one.
    for (Map.Entry<Object, Object> template : DefaultResources.templates().entrySet()) {
      putClientProperty(template.getKey(), template.getValue());
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Viewport

  /**
   * Sets the zoom level, keeping the world point shown at <code>fixedPoint</code> of the view where
   * it is; with <code>animated</code> the zoom changes in steps over 300 ms.
   * @throws IllegalArgumentException if the zoom is not a positive finite number.
   */
  public void ā(double zoom, @Nonnull YA fixedPoint, boolean animated) {
    // The negated comparison also rejects NaN, for which every comparison is false.
    if (!(zoom > 0) || Double.isInfinite(zoom)) {
      throw new IllegalArgumentException("The zoom must be a positive finite number: " + zoom);
    }
    // The center is the only fixed point there is; setZoom keeps it.
    if (!animated) {
      setZoom(zoom);
      return;
    }
    // Start zoom and center are captured once and each frame interpolates from them: from 1 to 3,
    // time 0.5 gives zoom 2.
    final double startZoom = this.zoom;
    final PointD center = getCenter();
    new Animator(this).animate(time -> {
      setZoom(startZoom + (zoom - startZoom) * time);
      setCenter(center);
    }, Duration.ofMillis(300));
  }

  /**
   * Gets the zoom level: the number of view pixels per world unit.
   */
  public double getZoom() {
    return zoom;
  }

  /**
   * Sets the zoom level, keeping the world point at the center of the view where it is.
   * @throws IllegalArgumentException if the zoom is not a positive finite number.
   */
  public void setZoom(double zoom) {
    if (!(zoom > 0) || Double.isInfinite(zoom)) {
      throw new IllegalArgumentException("The zoom must be a positive finite number: " + zoom);
    }
    if (zoom != this.zoom) {
      // The center depends on the zoom, so it is taken before the zoom changes. With an inner area
      // of 800 by 600, view point (0, 0) and zoom going from 1 to 2, the center (400, 300) stays
      // and the view point becomes (200, 150).
      PointD center = getCenter();
      this.zoom = zoom;
      // Listeners hear of the zoom before the view point moves, so during this event the old view
      // point still holds.
      fire(viewportChanged, new m("Zoom"));
      moveViewPoint(centerToViewPoint(center));
    }
  }

  /**
   * Gets the world point shown at the top left corner of the inner area.
   */
  @Nonnull
  public PointD getViewPoint() {
    return viewPoint;
  }

  /**
   * Sets the world point shown at the top left corner of the inner area.
   */
  public void setViewPoint(@Nonnull PointD viewPoint) {
    moveViewPoint(viewPoint);
  }

  /**
   * Gets the world point shown at the center of the inner area.
   */
  @Nonnull
  public PointD getCenter() {
    SizeD inner = getInnerSize();
    return new PointD(viewPoint.getX() + inner.getWidth() / (2 * zoom), viewPoint.getY() + inner.getHeight() / (2 * zoom));
  }

  /**
   * Scrolls the view so that the given world point is shown at the center of the inner area.
   */
  public void setCenter(@Nonnull PointD center) {
    moveViewPoint(centerToViewPoint(center));
  }

  private PointD centerToViewPoint(PointD center) {
    SizeD inner = getInnerSize();
    return new PointD(center.getX() - inner.getWidth() / (2 * zoom), center.getY() - inner.getHeight() / (2 * zoom));
  }

  private void moveViewPoint(PointD newViewPoint) {
    // An unchanged view point fires no event, but layout and painting are still refreshed.
    if (!newViewPoint.equals(viewPoint)) {
      this.viewPoint = newViewPoint;
      fire(viewportChanged, new m("ViewPoint"));
    }
    // The scroll bars follow the viewport; revalidation lays them out again.
    revalidate();
    repaint();
  }

  /**
   * Sets zoom and center so that the given world rectangle fills the inner area as far as its aspect
   * ratio allows.
   */
  public void zoomTo(@Nonnull RectD bounds) {
    SizeD inner = getInnerSize();
    // Without bounds or without an inner area there is nothing to fit, and the division below
    // would be by zero.
    if (bounds.isEmpty() || inner.getWidth() <= 0 || inner.getHeight() <= 0) {
      return;
    }
    // The smaller ratio makes both sides fit: 800 by 600 pixels and bounds 400 by 100 give min(2,
    // 6) = 2.
    double newZoom = Math.min(inner.getWidth() / bounds.getWidth(), inner.getHeight() / bounds.getHeight());
    // Set directly, not through setZoom, so only setCenter below moves the view point.
    if (newZoom > 0 && !Double.isInfinite(newZoom) && newZoom != zoom) {
      this.zoom = newZoom;
      fire(viewportChanged, new m("Zoom"));
    }
    setCenter(bounds.getCenter());
  }

  /**
   * Gets the viewport, in world coordinates, that an inner area of <code>innerSize</code> view
   * pixels shows at <code>zoom</code> when the center of <code>target</code> is placed at the center
   * of the inner area less <code>insets</code>.
   */
  @Nonnull
  public static RectD ā(@Nonnull RectD target, @Nonnull SizeD innerSize, @Nonnull InsetsD insets, double zoom) {
    // Example: target center (100, 100), inner area 800 by 600, left inset 100, zoom 2: available
    // width 700, x = 100 - (100 + 350) / 2 = -125, y = 100 - 300 / 2 = -50, size 400 by 300.
    double availableWidth = innerSize.getWidth() - insets.getHorizontalInsets();
    double availableHeight = innerSize.getHeight() - insets.getVerticalInsets();
    PointD center = target.getCenter();
    return new RectD(center.getX() - (insets.left + availableWidth / 2) / zoom,
        center.getY() - (insets.top + availableHeight / 2) / zoom,
        innerSize.getWidth() / zoom, innerSize.getHeight() / zoom);
  }

  /**
   * Gets the size of the drawing area, in view coordinates. Before the first layout, this is the
   * size of the component without its insets.
   */
  @Nonnull
  public SizeD getInnerSize() {
    // Once laid out, the drawing area's own size counts, even if only one side is non-zero.
    if (drawingArea.getWidth() > 0 || drawingArea.getHeight() > 0) {
      return new SizeD(drawingArea.getWidth(), drawingArea.getHeight());
    }
    Insets insets = getInsets();
    // Clamped at 0 when the insets are larger than the component.
    return new SizeD(Math.max(0, getWidth() - insets.left - insets.right), Math.max(0, getHeight() - insets.top - insets.bottom));
  }

  /**
   * Gets the world rectangle shown in the inner area.
   */
  @Nonnull
  public RectD getViewport() {
    SizeD inner = getInnerSize();
    // At zoom 2 an inner area 800 pixels wide shows 400 world units.
    return new RectD(viewPoint.getX(), viewPoint.getY(), inner.getWidth() / zoom, inner.getHeight() / zoom);
  }

  /**
   * Gets the world rectangle that holds the content of the canvas.
   */
  @Nonnull
  public RectD getContentRect() {
    return contentRect;
  }

  /**
   * Sets the world rectangle that holds the content of the canvas.
   */
  public void setContentRect(@Nonnull RectD contentRect) {
    // An equal rectangle changes nothing and fires no event.
    if (!contentRect.equals(this.contentRect)) {
      this.contentRect = contentRect;
      // Updated together with contentRect, so the two stay equal.
      this.ὢ = contentRect;
      fire(contentRectChanged, D_2.ā);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Coordinates

  /**
   * Converts a point from world to view coordinates (pixels from the drawing area's top left corner).
   */
  @Nonnull
  public PointD toViewCoordinates(@Nonnull PointD worldPoint) {
    // With view point (100, 50) and zoom 2, the world point (110, 60) is at view (20, 20);
    // toWorldCoordinates inverts this.
    return new PointD((worldPoint.getX() - viewPoint.getX()) * zoom, (worldPoint.getY() - viewPoint.getY()) * zoom);
  }

  /**
   * Converts a point from view to world coordinates.
   */
  @Nonnull
  public PointD toWorldCoordinates(@Nonnull PointD viewPoint) {
    return new PointD(viewPoint.getX() / zoom + this.viewPoint.getX(), viewPoint.getY() / zoom + this.viewPoint.getY());
  }

  /**
   * Quantizes a world point to the view's pixel grid: the result is the world point of the whole
   * view pixel nearest to <code>worldPoint</code>; a point already on a pixel is returned unchanged.
   */
  @Nonnull
  public PointD maybeQuantize(@Nonnull PointD worldPoint) {
    PointD viewPoint = toViewCoordinates(worldPoint);
    // rint rounds halves to the even integer: 2.5 gives 2, 3.5 gives 4.
    double x = Math.rint(viewPoint.getX());
    double y = Math.rint(viewPoint.getY());
    // A point already on the pixel grid is returned as it is, free of the rounding a round trip
    // adds.
    if (x == viewPoint.getX() && y == viewPoint.getY()) {
      return worldPoint;
    }
    return toWorldCoordinates(new PointD(x, y));
  }

  /**
   * Converts world to view coordinates; the same as {@link #toViewCoordinates(PointD)}.
   */
  @Nonnull
  public PointD ğ(@Nonnull PointD worldPoint) {
    return toViewCoordinates(worldPoint);
  }

  /**
   * Converts view to world coordinates; the same as {@link #toWorldCoordinates(PointD)}.
   */
  @Nonnull
  public PointD ġ(@Nonnull PointD viewPoint) {
    return toWorldCoordinates(viewPoint);
  }

  /**
   * Converts a point from world to projected world coordinates; the same as
   * {@link #worldToProjectedWorldCoordinates(PointD)}.
   */
  @Nonnull
  public PointD Ğ(@Nonnull PointD worldPoint) {
    return worldToProjectedWorldCoordinates(worldPoint);
  }

  /**
   * Converts world to intermediate coordinates; the same as
   * {@link #worldToIntermediateCoordinates(PointD)}.
   */
  @Nonnull
  public PointD ě(@Nonnull PointD worldPoint) {
    return worldToIntermediateCoordinates(worldPoint);
  }

  /**
   * Converts intermediate to view coordinates; the same as
   * {@link #intermediateToViewCoordinates(PointD)}.
   */
  @Nonnull
  public PointD Ġ(@Nonnull PointD intermediatePoint) {
    return intermediateToViewCoordinates(intermediatePoint);
  }

  /**
   * Converts a point from world to intermediate coordinates: world coordinates multiplied by the zoom.
   */
  @Nonnull
  public PointD worldToIntermediateCoordinates(@Nonnull PointD worldPoint) {
    // Scaled like the view but not shifted by the view point: at zoom 2, world (10, 5) is (20,
    // 10).
    return new PointD(worldPoint.getX() * zoom, worldPoint.getY() * zoom);
  }

  /**
   * Converts a point from intermediate to view coordinates.
   */
  @Nonnull
  public PointD intermediateToViewCoordinates(@Nonnull PointD intermediatePoint) {
    return toViewCoordinates(new PointD(intermediatePoint.getX() / zoom, intermediatePoint.getY() / zoom));
  }

  // ---------------------------------------------------------------------------------------------
  // Contexts and lookup

  /**
   * Gets the hit test radius; the same as {@link #getHitTestRadius()}.
   */
  public double י() {
    return getHitTestRadius();
  }

  /**
   * Gets the radius in view coordinates within which a point counts as hitting an item.
   */
  public double getHitTestRadius() {
    return hitTestRadius;
  }

  /**
   * Sets the radius in view coordinates within which a point counts as hitting an item.
   */
  public void setHitTestRadius(double hitTestRadius) {
    this.hitTestRadius = hitTestRadius;
  }

  /**
   * Gets a context for tests and measurements at the current zoom level; its hit test radius is in
   * world coordinates.
   */
  @Nonnull
  public ICanvasContext getCanvasContext() {
    return canvasContext;
  }

  /**
   * Gets the context in which the input modes of this canvas work.
   */
  @Nonnull
  public IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Returns the {@link ComponentRenderPane} of the canvas, this canvas for queries it is an instance
   * of, otherwise null.
   */
  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // The render pane is the one object besides this canvas that the lookup yields.
    if (type == ComponentRenderPane.class) {
      return (TLookup) componentRenderPane;
    }
    // Any class or interface this canvas is an instance of, e.g. JComponent or ILookup, yields the
    // canvas itself.
    return type.isInstance(this) ? (TLookup) this : null;
  }

  // ---------------------------------------------------------------------------------------------
  // Input

  /**
   * Whether the view scrolls when the mouse is dragged beyond the edge of the component.
   */
  public boolean isAutoDragEnabled() {
    return autoDragEnabled;
  }

  /**
   * Sets whether the view scrolls when the mouse is dragged beyond the edge of the component.
   */
  public void setAutoDragEnabled(boolean autoDragEnabled) {
    this.autoDragEnabled = autoDragEnabled;
  }

  /**
   * Gets the longest time between two clicks that still counts as a double click.
   */
  @Nonnull
  public Duration getDoubleClickTime() {
    return doubleClickTime;
  }

  /**
   * Sets the longest time between two clicks that still counts as a double click.
   */
  public void setDoubleClickTime(@Nonnull Duration doubleClickTime) {
    this.doubleClickTime = doubleClickTime;
  }

  private final List<IEventListener<D_2>> focusGainedListeners = new ArrayList<>();

  /**
   * Adds a listener that is called when this canvas gains the keyboard focus.
   */
  public void Ŏ(@Nonnull IEventListener<D_2> listener) {
    focusGainedListeners.add(listener);
  }

  /**
   * Removes a listener added with {@link #Ŏ(IEventListener)}.
   */
  public void ō(@Nonnull IEventListener<D_2> listener) {
    focusGainedListeners.remove(listener);
  }

  /**
   * Gets the distance in view pixels the mouse has to move with a pressed button before the
   * gesture counts as a drag rather than a click.
   */
  @Nonnull
  public SizeD ש() {
    // The platform drag threshold of DragSource, the same along both axes.
    int threshold = java.awt.dnd.DragSource.getDragThreshold();
    return new SizeD(threshold, threshold);
  }

  /**
   * Gets the cursor this canvas shows while no input mode sets one.
   */
  public Cursor ח() {
    return getCursor();
  }

  private AffineTransform projection = new AffineTransform();

  /**
   * Gets a copy of the projection that is kept for the view of this canvas; the identity unless
   * one was set with {@link #Ć(AffineTransform)}.
   */
  @Nonnull
  public AffineTransform ב() {
    // A copy, so callers cannot change the stored projection.
    return new AffineTransform(projection);
  }

  /**
   * Sets the projection that is kept for the view of this canvas; a copy is stored.
   */
  public void Ć(@Nonnull AffineTransform projection) {
    this.projection = new AffineTransform(projection);
    // Fired even when the new projection equals the old one.
    fire(projectionChanged, new m("Projection"));
    repaint();
  }

  /**
   * Whether the projection is other than the identity.
   */
  public boolean տ() {
    return !projection.isIdentity();
  }

  /**
   * Whether the projection is other than the identity; the same as {@link #տ()}.
   */
  public boolean hasProjection() {
    return տ();
  }

  /**
   * Sets zoom and center so that the given world rectangle fills the inner area; the same as
   * {@link #zoomTo(RectD)}.
   */
  public void Ć(@Nonnull RectD bounds) {
    zoomTo(bounds);
  }

  /** Adds a listener for changes of the projection set with {@link #Ć(AffineTransform)}. */
  public void addProjectionChangedListener(@Nonnull IEventListener<? super m> listener) {
    projectionChanged = AbstractDelegate.combine(projectionChanged, IEventListener.Delegate.create(narrow(listener)));
  }

  /** Removes a listener for changes of the projection. */
  public void removeProjectionChangedListener(@Nonnull IEventListener<? super m> listener) {
    projectionChanged = AbstractDelegate.remove(projectionChanged, IEventListener.Delegate.create(narrow(listener)));
  }

  /** Adds a listener that is called each time the content has been painted. */
  public void addUpdatedListener(@Nonnull IEventListener<? super D_2> listener) {
    updated = AbstractDelegate.combine(updated, IEventListener.Delegate.create(narrow(listener)));
  }

  /** Removes a listener added with {@link #addUpdatedListener(IEventListener)}. */
  public void removeUpdatedListener(@Nonnull IEventListener<? super D_2> listener) {
    updated = AbstractDelegate.remove(updated, IEventListener.Delegate.create(narrow(listener)));
  }

  /**
   * A listener for a supertype of the event data takes the event data itself.
   */
  @SuppressWarnings("unchecked")
  private static <T> IEventListener<T> narrow(IEventListener<? super T> listener) {
    // The cast is sound because a listener for a supertype of T accepts every T.
    return (IEventListener<T>) listener;
  }

  /**
   * Gets the limiter that keeps the viewport within the bounds it allows.
   */
  @Nonnull
  public ViewportLimiter getViewportLimiter() {
    return viewportLimiter;
  }

  /**
   * Gets the limiter of the viewport; the same as {@link #getViewportLimiter()}.
   */
  @Nonnull
  public ViewportLimiter ջ() {
    return viewportLimiter;
  }

  /**
   * Gets the last mouse event, or null before the first one; the same as
   * {@link #getLastMouse2DEvent()}.
   */
  @Nullable
  public A_2 ն() {
    return lastMouse2DEvent;
  }

  /**
   * Gets the last input event, or the empty event before the first one.
   */
  @Nonnull
  public D_2 ו() {
    return lastInputEvent instanceof D_2 ? (D_2) lastInputEvent : D_2.ā;
  }

  /**
   * Gets the last mouse event, or null before the first one.
   */
  @Nullable
  public Mouse2DEventArgs getLastMouse2DEvent() {
    return lastMouse2DEvent;
  }

  /**
   * Gets the last input event, or null before the first one.
   */
  @Nullable
  public IEventArgs getLastInputEvent() {
    return lastInputEvent;
  }

  /**
   * Gets the world location of the last mouse event.
   */
  @Nonnull
  public PointD getLastEventLocation() {
    return lastEventLocation;
  }

  /**
   * Gets the delegate under which a mouse listener is stored. A listener for a supertype of
   * {@link Mouse2DEventArgs} that is itself a delegate, e.g. a {@link com.syvoto.yfiles.utils.W.A_2},
   * is stored under its target and function id, so that an equal delegate made later removes it.
   */
  @SuppressWarnings("unchecked")
  private static IEventListener.Delegate<Mouse2DEventArgs> mouseDelegate(IEventListener<? super Mouse2DEventArgs> listener) {
    if (listener instanceof IEventListener.Delegate || !(listener instanceof AbstractDelegate)) {
      return IEventListener.Delegate.create((IEventListener<Mouse2DEventArgs>) listener);
    }
    AbstractDelegate<?, ?> delegate = (AbstractDelegate<?, ?>) listener;
    // Without a function id the target is used as the id.
    Object functionId = delegate.getFunctionId() != null ? delegate.getFunctionId() : delegate.getTarget();
    return new IEventListener.Delegate<Mouse2DEventArgs>(delegate.getTarget(), functionId, listener::onEvent);
  }

  /** Adds a listener for mouse moves without a button held. */
  public void addMouse2DMovedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DMoved = AbstractDelegate.combine(mouse2DMoved, mouseDelegate(listener));
  }

  /** Removes a listener for mouse moves without a button held. */
  public void removeMouse2DMovedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DMoved = AbstractDelegate.remove(mouse2DMoved, mouseDelegate(listener));
  }

  /** Adds a listener for mouse moves with a button held. */
  public void addMouse2DDraggedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DDragged = AbstractDelegate.combine(mouse2DDragged, mouseDelegate(listener));
  }

  /** Removes a listener for mouse moves with a button held. */
  public void removeMouse2DDraggedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DDragged = AbstractDelegate.remove(mouse2DDragged, mouseDelegate(listener));
  }

  /** Adds a listener for pressed buttons. */
  public void addMouse2DPressedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DPressed = AbstractDelegate.combine(mouse2DPressed, mouseDelegate(listener));
  }

  /** Removes a listener for pressed buttons. */
  public void removeMouse2DPressedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DPressed = AbstractDelegate.remove(mouse2DPressed, mouseDelegate(listener));
  }

  /** Adds a listener for released buttons. */
  public void addMouse2DReleasedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DReleased = AbstractDelegate.combine(mouse2DReleased, mouseDelegate(listener));
  }

  /** Removes a listener for released buttons. */
  public void removeMouse2DReleasedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DReleased = AbstractDelegate.remove(mouse2DReleased, mouseDelegate(listener));
  }

  /** Adds a listener for clicks. */
  public void addMouse2DClickedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DClicked = AbstractDelegate.combine(mouse2DClicked, mouseDelegate(listener));
  }

  /** Removes a listener for clicks. */
  public void removeMouse2DClickedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DClicked = AbstractDelegate.remove(mouse2DClicked, mouseDelegate(listener));
  }

  /** Adds a listener for the mouse entering the component. */
  public void addMouse2DEnteredListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DEntered = AbstractDelegate.combine(mouse2DEntered, mouseDelegate(listener));
  }

  /** Removes a listener for the mouse entering the component. */
  public void removeMouse2DEnteredListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DEntered = AbstractDelegate.remove(mouse2DEntered, mouseDelegate(listener));
  }

  /** Adds a listener for the mouse leaving the component. */
  public void addMouse2DExitedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DExited = AbstractDelegate.combine(mouse2DExited, mouseDelegate(listener));
  }

  /** Removes a listener for the mouse leaving the component. */
  public void removeMouse2DExitedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DExited = AbstractDelegate.remove(mouse2DExited, mouseDelegate(listener));
  }

  /** Adds a listener for turns of the mouse wheel. */
  public void addMouse2DWheelTurnedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DWheelTurned = AbstractDelegate.combine(mouse2DWheelTurned, mouseDelegate(listener));
  }

  /** Removes a listener for turns of the mouse wheel. */
  public void removeMouse2DWheelTurnedListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DWheelTurned = AbstractDelegate.remove(mouse2DWheelTurned, mouseDelegate(listener));
  }

  /** Adds a listener for the loss of the mouse capture during a drag. */
  public void addMouse2DLostCaptureListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DLostCapture = AbstractDelegate.combine(mouse2DLostCapture, mouseDelegate(listener));
  }

  /** Removes a listener for the loss of the mouse capture during a drag. */
  public void removeMouse2DLostCaptureListener(@Nonnull IEventListener<? super Mouse2DEventArgs> listener) {
    mouse2DLostCapture = AbstractDelegate.remove(mouse2DLostCapture, mouseDelegate(listener));
  }

  /** Adds a listener for changes of zoom or view point; the event names the changed property. */
  public void addViewportChangedListener(@Nonnull IEventListener<? super m> listener) {
    viewportChanged = AbstractDelegate.combine(viewportChanged, IEventListener.Delegate.create(narrow(listener)));
  }

  /** Removes a listener for changes of zoom or view point. */
  public void removeViewportChangedListener(@Nonnull IEventListener<? super m> listener) {
    viewportChanged = AbstractDelegate.remove(viewportChanged, IEventListener.Delegate.create(narrow(listener)));
  }

  /** Adds a listener for changes of the content rectangle. */
  public void addContentRectChangedListener(@Nonnull IEventListener<IEventArgs> listener) {
    contentRectChanged = AbstractDelegate.combine(contentRectChanged, IEventListener.Delegate.create(listener));
  }

  /** Removes a listener for changes of the content rectangle. */
  public void removeContentRectChangedListener(@Nonnull IEventListener<IEventArgs> listener) {
    contentRectChanged = AbstractDelegate.remove(contentRectChanged, IEventListener.Delegate.create(listener));
  }

  /**
   * The listeners for the cancelation of viewport animations of a canvas.
   */
  public static final class ViewportManager {
    private IEventListener.Delegate<IEventArgs> viewportAnimationCanceled;

    /** Adds a listener that is told when a viewport animation is canceled. */
    public void addViewportAnimationCanceledListener(@Nonnull IEventListener<IEventArgs> listener) {
      viewportAnimationCanceled = AbstractDelegate.combine(viewportAnimationCanceled, IEventListener.Delegate.create(listener));
    }

    /** Removes a listener for the cancelation of viewport animations. */
    public void removeViewportAnimationCanceledListener(@Nonnull IEventListener<IEventArgs> listener) {
      viewportAnimationCanceled = AbstractDelegate.remove(viewportAnimationCanceled, IEventListener.Delegate.create(listener));
    }
  }

  private <T> void fire(IEventListener.Delegate<T> handler, T args) {
    // The last-event fields are updated even when no listener is registered, so focusLost can rely
    // on them.
    if (args instanceof Mouse2DEventArgs) {
      Mouse2DEventArgs mouseArgs = (Mouse2DEventArgs) args;
      lastMouse2DEvent = mouseArgs;
      lastInputEvent = mouseArgs;
      lastEventLocation = mouseArgs.getLocation();
    }
    if (handler != null) {
      handler.onEvent(this, args);
    }
  }

  private Mouse2DEventArgs createEvent(Mouse2DEventTypes type, PointD location, MouseButtons changedButtons, ModifierKeys changedModifiers,
      MouseButtons buttons, ModifierKeys modifiers, boolean popupTrigger, int clickCount, double wheelDelta, MouseEvent original) {
    return new Mouse2DEventArgs(type, location, changedButtons, changedModifiers, buttons, modifiers, popupTrigger, clickCount, wheelDelta, original);
  }

  private Mouse2DEventArgs translate(Mouse2DEventTypes type, MouseEvent e) {
    // Event coordinates are relative to the drawing area, i.e. view coordinates, and are turned
    // into world coordinates here.
    PointD location = toWorldCoordinates(new PointD(e.getX(), e.getY()));
    // Only presses, releases and clicks change a button; moves and drags report none.
    MouseButtons changed = type == Mouse2DEventTypes.PRESSED || type == Mouse2DEventTypes.RELEASED || type == Mouse2DEventTypes.CLICKED
        ? MouseButtons.changedButton(e) : MouseButtons.NONE;
    // The precise rotation keeps fractional notches from high-resolution wheels; it is positive
    // when turned towards the user.
    double wheelDelta = e instanceof MouseWheelEvent ? ((MouseWheelEvent) e).getPreciseWheelRotation() : 0;
    return createEvent(type, location, changed, ModifierKeys.NONE, MouseButtons.pressedButtons(e), ModifierKeys.fromInputEvent(e),
        e.isPopupTrigger(), e.getClickCount(), wheelDelta, e);
  }

  /**
   * Turns the AWT mouse events of this component into {@link Mouse2DEventArgs}.
   */
  private final class MouseHandler extends MouseAdapter {
    @Override
    public void mouseMoved(MouseEvent e) {
      fire(mouse2DMoved, translate(Mouse2DEventTypes.MOVED, e));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      fire(mouse2DDragged, translate(Mouse2DEventTypes.DRAGGED, e));
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // A press takes the keyboard focus, so keys and the focus-only wheel behavior work right
      // after a click.
      if (isFocusable() && !hasFocus()) {
        requestFocusInWindow();
      }
      fire(mouse2DPressed, translate(Mouse2DEventTypes.PRESSED, e));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      fire(mouse2DReleased, translate(Mouse2DEventTypes.RELEASED, e));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      fire(mouse2DClicked, translate(Mouse2DEventTypes.CLICKED, e));
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      fire(mouse2DEntered, translate(Mouse2DEventTypes.ENTERED, e));
    }

    @Override
    public void mouseExited(MouseEvent e) {
      fire(mouse2DExited, translate(Mouse2DEventTypes.EXITED, e));
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      Mouse2DEventArgs args = translate(Mouse2DEventTypes.WHEEL_TURNED, e);
      // Listeners see the turn before the canvas zooms or scrolls for it.
      fire(mouse2DWheelTurned, args);
      onMouseWheel(args);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Painting

  /**
   * Paints the content of the canvas into the graphics of the drawing area: the background, in the
   * canvas's background color, and then the visible canvas objects in painting order.
   */
  public void paintContent(@Nonnull Graphics2D g) {
    // Runs before painting, so changes the listeners make are painted in this pass.
    raiseUpdatingEvent();
    g.setColor(getBackground());
    // Filled in view coordinates, before the world transform, so the whole drawing area is covered
    // at any zoom.
    g.fillRect(0, 0, drawingArea.getWidth(), drawingArea.getHeight());
    // Translate applies first, then scale: a world point w ends up at (w - viewPoint) * zoom, as
    // in toViewCoordinates.
    AffineTransform world = AffineTransform.getScaleInstance(zoom, zoom);
    world.translate(-viewPoint.getX(), -viewPoint.getY());
    // A copy of the graphics carries the transform, so g is left as it was; the copy is disposed
    // in the finally block.
    Graphics2D worldGraphics = (Graphics2D) g.create();
    try {
      worldGraphics.transform(world);
      // The clip is the viewport in world coordinates.
      RenderContext context = new RenderContext(world, getViewport());
      paintGroup(rootGroup, context, worldGraphics);
    } finally {
      worldGraphics.dispose();
    }
    fire(updated, D_2.ā);
  }

  private void paintGroup(CanvasObjectGroup group, RenderContext context, Graphics2D g) {
    // Children are painted first to last, so later ones cover earlier ones.
    for (ICanvasObject child = group.getFirst(); child != null; child = child.getNext()) {
      if (!child.isVisible()) {
        continue;
      }
      if (child instanceof CanvasObjectGroup) {
        paintGroup((CanvasObjectGroup) child, context, g);
        continue;
      }
      CanvasObject co = (CanvasObject) child;
      ICanvasObjectDescriptor descriptor = co.getDescriptor();
      Object userObject = co.getUserObject();
      IVisibilityTestable visibility = descriptor.getVisibilityTestable(userObject);
      // Without a visibility test the object counts as visible.
      if (visibility != null && !visibility.isVisible(context, context.getClip())) {
        continue;
      }
      IVisualCreator creator = descriptor.getVisualCreator(userObject);
      if (creator == null) {
        continue;
      }
      IVisual old = co.visual;
      IVisual visual;
      // A visual is created on first paint, updated when the object or its descriptor reports it
      // dirty, and reused otherwise.
      if (old == null) {
        visual = creator.createVisual(context);
      } else if (co.isDirty() || descriptor.isDirty(context, co)) {
        visual = creator.updateVisual(context, old);
      } else {
        visual = old;
      }
      if (old != null && visual != old) {
        // The old visual was replaced, so it is removed from the canvas.
        context.childVisualRemoved(old);
      }
      co.visual = visual;
      // Cleared once the visual is settled, so the next pass reuses it unless something marks it
      // dirty again.
      co.setDirty(false);
      // A null visual paints nothing, and the next pass calls createVisual again.
      if (visual != null) {
        visual.paint(context, g);
      }
    }
  }

  /**
   * Gets the root of the canvas objects.
   */
  @Nonnull
  public ICanvasObjectGroup getRootGroup() {
    return rootGroup;
  }

  /**
   * Gets the root of the canvas objects, in the obfuscated form.
   */
  @Nonnull
  public GB ל() {
    return getRootGroup();
  }

  /**
   * Gets the group for the canvas objects of input modes; it is painted above the other content that
   * exists when the canvas is created.
   */
  @Nonnull
  public ICanvasObjectGroup getInputModeGroup() {
    return inputModeGroup;
  }

  /**
   * Sets the content rectangle to the bounds of all visible canvas objects.
   */
  public void updateContentRect() {
    updateContentRect(new InsetsD(), null);
  }

  /**
   * Sets the content rectangle to the bounds of the visible canvas objects in <code>group</code> (the
   * root group if null), enlarged by <code>margins</code>. Objects with empty or infinite bounds are
   * not counted.
   */
  public void updateContentRect(@Nonnull InsetsD margins, @Nullable ICanvasObjectGroup group) {
    RectD bounds = collectBounds(group != null ? group : rootGroup, RectD.EMPTY);
    // Empty bounds stay empty, so a canvas without content does not get a rectangle made only of
    // margins.
    setContentRect(bounds.isEmpty() ? bounds : bounds.getEnlarged(margins));
  }

  /**
   * Gets the bounds of all visible canvas objects, enlarged by <code>margins</code> (none if null),
   * as {@link #updateContentRect(InsetsD, ICanvasObjectGroup)} computes them; with
   * <code>update</code> they also become the content rectangle.
   */
  @Nonnull
  public RectD ā(@Nullable InsetsD margins, boolean update) {
    RectD bounds = collectBounds(rootGroup, RectD.EMPTY);
    if (!bounds.isEmpty() && margins != null) {
      bounds = bounds.getEnlarged(margins);
    }
    if (update) {
      setContentRect(bounds);
    }
    return bounds;
  }

  private RectD collectBounds(ICanvasObjectGroup group, RectD bounds) {
    for (ICanvasObject child = group.getFirst(); child != null; child = child.getNext()) {
      if (!child.isVisible()) {
        continue;
      }
      if (child instanceof ICanvasObjectGroup) {
        bounds = collectBounds((ICanvasObjectGroup) child, bounds);
        continue;
      }
      IBoundsProvider provider = child.getDescriptor().getBoundsProvider(child.getUserObject());
      if (provider == null) {
        continue;
      }
      RectD childBounds = provider.getBounds(canvasContext);
      // Empty, infinite and NaN sizes are left out, so one unbounded object cannot make the
      // content rectangle infinite.
      if (!childBounds.isEmpty() && Double.isFinite(childBounds.getWidth()) && Double.isFinite(childBounds.getHeight())) {
        bounds = RectD.add(bounds, childBounds);
      }
    }
    return bounds;
  }

  /**
   * Gets the input mode of the canvas, or null.
   */
  @Nullable
  public IInputMode getInputMode() {
    return inputMode;
  }

  /**
   * Sets the input mode of the canvas: the previous mode is uninstalled, the new one installed with
   * the canvas's input mode context.
   */
  public void setInputMode(@Nullable IInputMode mode) {
    // Setting the same mode again neither uninstalls nor reinstalls it.
    if (inputMode == mode) {
      return;
    }
    if (inputMode != null) {
      // The old mode is uninstalled before the field changes, while it is still the canvas's mode.
      e(inputMode);
    }
    inputMode = mode;
    if (mode != null) {
      d(mode);
    }
  }

  /**
   * Uninstalls the given input mode, which stops being the canvas's input mode.
   */
  void e(@Nonnull IInputMode mode) {
    mode.uninstall(inputModeContext);
  }

  /**
   * Installs the given input mode, which has just become the canvas's input mode.
   */
  void d(@Nonnull IInputMode mode) {
    // Each installation gets a fresh ConcurrencyController.
    mode.install(inputModeContext, new ConcurrencyController());
  }

  /**
   * Returns the static field of the obfuscated code, see {@link #graphObjects}.
   */
  public static GraphObject[] b() {
    return graphObjects;
  }

  /**
   * Gets the factor the zoom changes by per mouse wheel notch.
   */
  public double getMouseWheelZoomFactor() {
    return mouseWheelZoomFactor;
  }

  public void setMouseWheelZoomFactor(double factor) {
    this.mouseWheelZoomFactor = factor;
  }

  /**
   * Gets what turning the mouse wheel over this canvas does.
   */
  @Nonnull
  public BA օ() {
    return mouseWheelBehavior;
  }

  /**
   * Sets what turning the mouse wheel over this canvas does; {@link BA#Œ} leaves the wheel to the
   * listeners of the canvas.
   */
  public void ā(@Nonnull BA behavior) {
    this.mouseWheelBehavior = behavior;
  }

  /**
   * Reacts to a turn of the mouse wheel as the wheel behavior says. When zooming and scrolling are
   * both enabled, the wheel zooms while Control is held and scrolls otherwise; zooming keeps the
   * world point under the mouse in place.
   */
  private void onMouseWheel(@Nonnull Mouse2DEventArgs args) {
    // The flags are tested by masking and equals, since combined values are separate instances.
    boolean zoomEnabled = BA.ŏ.equals(mouseWheelBehavior.Ą(BA.ŏ));
    boolean scrollEnabled = BA.œ.equals(mouseWheelBehavior.Ą(BA.œ));
    if (!zoomEnabled && !scrollEnabled) {
      return;
    }
    // With the focus-only flag the wheel does nothing while another component has the focus.
    if (BA.ő.equals(mouseWheelBehavior.Ą(BA.ő)) && !hasFocus()) {
      return;
    }
    double units = args.ũ();
    // A turn of zero notches changes nothing.
    if (units == 0) {
      return;
    }
    // Zoom applies when scrolling is off; with both on, Control selects zooming.
    if (zoomEnabled && (!scrollEnabled || ModifierKeys.CONTROL.equals(args.getModifiers().and(ModifierKeys.CONTROL)))) {
      PointD world = args.getLocation();
      // The mouse's view position is taken before the zoom changes, so the view point can keep the
      // same world point under the mouse. Going from zoom 1 to 2 with the mouse at world and view
      // (100, 100), the view point becomes (50, 50).
      PointD view = toViewCoordinates(world);
      // With a factor of 1.2, one notch towards the user gives zoom / 1.2 and one notch away gives
      // zoom * 1.2.
      setZoom(zoom * Math.pow(mouseWheelZoomFactor, -units));
      setViewPoint(new PointD(world.getX() - view.getX() / zoom, world.getY() - view.getY() / zoom));
    } else {
      Č(args);
    }
  }

  /**
   * Scrolls the view for a turn of the mouse wheel: vertically, or horizontally while Shift is held,
   * by {@link #WHEEL_SCROLL_STEP} view pixels per notch.
   */
  public void Č(@Nonnull A_2 args) {
    // Steps are in view pixels, so the world distance shrinks with the zoom: 3 notches at zoom 2
    // give 30 world units.
    double delta = args.ũ() * WHEEL_SCROLL_STEP / zoom;
    // Shift scrolls sideways; positive notches move the view point right or down.
    if (ModifierKeys.SHIFT.equals(args.Š().Ą(ModifierKeys.SHIFT))) {
      setViewPoint(new PointD(viewPoint.getX() + delta, viewPoint.getY()));
    } else {
      setViewPoint(new PointD(viewPoint.getX(), viewPoint.getY() + delta));
    }
  }

  /**
   * Adds a listener that is notified each time before the canvas paints its content.
   */
  public void addUpdatingListener(@Nonnull IEventListener<IEventArgs> listener) {
    updating = AbstractDelegate.combine(updating, IEventListener.Delegate.create(listener));
  }

  public void removeUpdatingListener(@Nonnull IEventListener<IEventArgs> listener) {
    updating = AbstractDelegate.remove(updating, IEventListener.Delegate.create(listener));
  }

  /**
   * Notifies the updating listeners; called before the content is painted.
   */
  protected void raiseUpdatingEvent() {
    if (updating != null) {
      updating.onEvent(this, IEventArgs.EMPTY);
    }
  }

  /**
   * Adapts a cursor to the projection of the view before it is set. This canvas shows the world
   * without projection, so the cursor is kept as it is.
   */
  protected Cursor compensateCursorForProjection(Cursor cursor) {
    // A hook for subclasses; setCursor passes every cursor through it.
    return cursor;
  }

  @Override
  public void setCursor(Cursor cursor) {
    super.setCursor(compensateCursorForProjection(cursor));
  }

  /**
   * Gets the group for highlight decorations, whose canvas objects are of the obfuscated form
   * ({@link __}); it is painted below the {@link #getInputModeGroup() input mode group}.
   */
  @Nonnull
  public GB getHighlightGroup() {
    // Created on first call: the tree, its group and the painter that draws the group inside the
    // highlight group.
    if (highlightObjectGroup == null) {
      canvasObjectTree = new CanvasObjectTree(this);
      highlightObjectGroup = canvasObjectTree.getRoot().К();
      // The painter returns itself as its visual, so each pass calls its paint, which validates
      // the tree's items.
      highlightGroup.addChild(new CanvasObjectTreePainter(canvasObjectTree, highlightObjectGroup),
          ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);
    }
    return highlightObjectGroup;
  }

  /**
   * Gets whether canvas objects of the obfuscated form keep the visuals they release, see {@link V}.
   */
  @Nonnull
  public V מ() {
    return visualCaching;
  }

  /**
   * Whether the repeated key presses a held modifier key produces are ignored by input modes.
   */
  public boolean shouldIgnoreModifierKeyRepeats() {
    return ignoringModifierKeyRepeats;
  }

  /**
   * Sets whether the repeated key presses a held modifier key produces are ignored by input modes.
   */
  public void setIgnoringModifierKeyRepeats(boolean ignoring) {
    this.ignoringModifierKeyRepeats = ignoring;
  }

  /**
   * Adds a listener for drag and drop operations over the drawing area. Listeners are called in the
   * order they were added.
   */
  public void addDropTargetListener(@Nonnull DropTargetListener listener) {
    // Created once, and only outside headless mode, where constructing a DropTarget throws;
    // headless, listeners are stored but never called.
    if (dropTarget == null && !java.awt.GraphicsEnvironment.isHeadless()) {
      dropTarget = new DropTarget(drawingArea, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetForwarder(), true);
    }
    dropTargetListeners.add(listener);
  }

  /**
   * Removes a listener added with {@link #addDropTargetListener(DropTargetListener)}.
   */
  public void removeDropTargetListener(@Nonnull DropTargetListener listener) {
    dropTargetListeners.remove(listener);
  }

  /**
   * Gets the drop target listeners, in the order they were added.
   */
  @Nonnull
  public DropTargetListener[] getDropTargetListeners() {
    // An array copy, so a listener may remove itself while the forwarder iterates.
    return dropTargetListeners.toArray(new DropTargetListener[0]);
  }

  /**
   * Passes the drag and drop events of the drawing area on to the registered listeners.
   */
  private final class DropTargetForwarder implements DropTargetListener {
    @Override
    public void dragEnter(DropTargetDragEvent e) {
      for (DropTargetListener listener : getDropTargetListeners()) {
        listener.dragEnter(e);
      }
    }

    @Override
    public void dragOver(DropTargetDragEvent e) {
      for (DropTargetListener listener : getDropTargetListeners()) {
        listener.dragOver(e);
      }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent e) {
      for (DropTargetListener listener : getDropTargetListeners()) {
        listener.dropActionChanged(e);
      }
    }

    @Override
    public void dragExit(DropTargetEvent e) {
      for (DropTargetListener listener : getDropTargetListeners()) {
        listener.dragExit(e);
      }
    }

    @Override
    public void drop(DropTargetDropEvent e) {
      for (DropTargetListener listener : getDropTargetListeners()) {
        listener.drop(e);
      }
    }
  }

  /**
   * Gets the visible canvas objects that are hit at the given world location, the topmost first.
   */
  @Nonnull
  public IEnumerable<ICanvasObject> getCanvasObjects(@Nonnull PointD location) {
    List<ICanvasObject> hits = new ArrayList<>();
    collectHits(rootGroup, location, hits);
    return Bridge.wrapIterable(hits);
  }

  /**
   * Gets the visible canvas objects that are hit at the given world location, the topmost first; the
   * same as {@link #getCanvasObjects(PointD)}.
   */
  @Nonnull
  public GA<__> Ĝ(@Nonnull PointD location) {
    return GA.ā(getCanvasObjects(location));
  }

  /**
   * Gets the visible canvas objects in <code>group</code> that are hit at the given world location
   * in the given context and accepted by <code>filter</code> (null accepts all), the topmost first.
   */
  @Nonnull
  public IEnumerable<ICanvasObject> hitElementsAt(@Nonnull IInputModeContext context, @Nonnull PointD location,
                                                  @Nonnull ICanvasObjectGroup group, @Nullable Predicate<ICanvasObject> filter) {
    List<ICanvasObject> hits = new ArrayList<>();
    collectHits(group, context, location, hits);
    if (filter != null) {
      // Keeps the hits the filter accepts.
      hits.removeIf(filter.negate());
    }
    return Bridge.wrapIterable(hits);
  }

  /**
   * Gets the visible canvas objects in <code>group</code> that are hit at the given world location
   * in the obfuscated context and accepted by <code>filter</code> (null accepts all): those of a
   * group of this canvas as {@link #hitElementsAt(IInputModeContext, PointD, ICanvasObjectGroup, Predicate)}
   * finds them, those of another group in its order.
   */
  @Nonnull
  public GA<__> ā(@Nonnull l context, @Nonnull PointD location, @Nonnull GB group, @Nullable Predicate<__> filter) {
    if (group instanceof ICanvasObjectGroup) {
      return GA.ā(hitElementsAt(IInputModeContext.ā(context), location, (ICanvasObjectGroup) group,
          filter != null ? filter::test : null));
    }
    return new n(location.getX(), location.getY(), context, group, filter);
  }

  private void collectHits(ICanvasObjectGroup group, PointD location, List<ICanvasObject> hits) {
    collectHits(group, inputModeContext, location, hits);
  }

  private void collectHits(ICanvasObjectGroup group, IInputModeContext context, PointD location, List<ICanvasObject> hits) {
    // Last to first, the reverse of painting order, so the topmost hit comes first; subgroups are
    // searched at their place.
    for (ICanvasObject child = group.getLast(); child != null; child = child.getPrevious()) {
      if (!child.isVisible()) {
        continue;
      }
      if (child instanceof ICanvasObjectGroup) {
        collectHits((ICanvasObjectGroup) child, context, location, hits);
        continue;
      }
      IHitTestable hitTestable = child.getDescriptor().getHitTestable(child.getUserObject());
      if (hitTestable != null && hitTestable.isHit(context, location)) {
        hits.add(child);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Scrolling

  /**
   * Gets when the vertical scroll bar is shown, as one of the VERTICAL constants of
   * {@link ScrollPaneConstants}.
   */
  public int getVerticalScrollBarPolicy() {
    return verticalScrollBarPolicy;
  }

  /**
   * Sets when the vertical scroll bar is shown.
   */
  public void setVerticalScrollBarPolicy(int policy) {
    // Revalidation lets the layout apply the new policy.
    this.verticalScrollBarPolicy = policy;
    revalidate();
  }

  /**
   * Gets when the horizontal scroll bar is shown, as one of the HORIZONTAL constants of
   * {@link ScrollPaneConstants}.
   */
  public int getHorizontalScrollBarPolicy() {
    return horizontalScrollBarPolicy;
  }

  /**
   * Sets when the horizontal scroll bar is shown.
   */
  public void setHorizontalScrollBarPolicy(int policy) {
    this.horizontalScrollBarPolicy = policy;
    revalidate();
  }

  /** Gets the horizontal scroll bar policy; the same as {@link #getHorizontalScrollBarPolicy()}. */
  public int כ() {
    return getHorizontalScrollBarPolicy();
  }

  /** Gets the vertical scroll bar policy; the same as {@link #getVerticalScrollBarPolicy()}. */
  public int և() {
    return getVerticalScrollBarPolicy();
  }

  /** Sets the horizontal scroll bar policy; the same as {@link #setHorizontalScrollBarPolicy(int)}. */
  public void ğ(int policy) {
    setHorizontalScrollBarPolicy(policy);
  }

  /** Sets the vertical scroll bar policy; the same as {@link #setVerticalScrollBarPolicy(int)}. */
  public void Ğ(int policy) {
    setVerticalScrollBarPolicy(policy);
  }

  /**
   * Gets the world area the scroll bars span: the content rectangle together with the viewport.
   */
  @Nonnull
  public RectD getScrollableArea() {
    RectD viewport = getViewport();
    // The viewport is always included, so the scroll bars can reach the current view even beyond
    // the content.
    return contentRect.isEmpty() ? viewport : RectD.add(contentRect, viewport);
  }

  /**
   * Converts a world point into the coordinates the scroll bars are laid out in. The canvas shows
   * the world without a projection, so these are the world coordinates themselves.
   */
  @Nonnull
  public PointD worldToProjectedWorldCoordinates(@Nonnull PointD worldPoint) {
    return worldPoint;
  }

  /**
   * Called by the layout when the scroll bars were placed; brings their ranges and positions up to
   * date with the viewport.
   */
  protected void onLayout() {
    updateScrollBars();
  }

  @Override
  public void doLayout() {
    super.doLayout();
    // The drawing area has its final size only now.
    updateScrollBars();
  }

  private void updateScrollBars() {
    RectD area = getScrollableArea();
    RectD viewport = getViewport();
    // setValues fires adjustment events; the flag makes scrollBarMoved ignore them instead of
    // feeding rounded values back into the view point.
    updatingScrollBars = true;
    try {
      // Scroll bar units are view pixels, world times zoom. A viewport at x 50, 400 wide, at zoom
      // 2 gives value 100 and extent 800; an area from x -10 to 500 gives minimum -20 and maximum
      // 1000, with floor and ceil so the whole area stays reachable.
      horizontalScrollBar.setValues((int) Math.round(viewport.getX() * zoom), (int) Math.round(viewport.getWidth() * zoom),
          (int) Math.floor(area.getX() * zoom), (int) Math.ceil((area.getX() + area.getWidth()) * zoom));
      verticalScrollBar.setValues((int) Math.round(viewport.getY() * zoom), (int) Math.round(viewport.getHeight() * zoom),
          (int) Math.floor(area.getY() * zoom), (int) Math.ceil((area.getY() + area.getHeight()) * zoom));
    } finally {
      updatingScrollBars = false;
    }
  }

  private void scrollBarMoved(AdjustmentEvent e) {
    if (updatingScrollBars) {
      return;
    }
    if (e.getSource() == horizontalScrollBar) {
      // The value is a whole pixel, so dragging a bar puts the view point on whole view pixels.
      setViewPoint(new PointD(e.getValue() / zoom, viewPoint.getY()));
    } else {
      setViewPoint(new PointD(viewPoint.getX(), e.getValue() / zoom));
    }
  }

  /**
   * Gets the text shown in the top left corner of the drawing area, or null.
   */
  @Nullable
  public Object getOverlayText() {
    return overlayText;
  }

  /**
   * Sets the text shown in the top left corner of the drawing area; null shows none.
   */
  public void setOverlayText(@Nullable Object overlayText) {
    this.overlayText = overlayText;
    drawingArea.repaint();
  }

  /**
   * The context of tests and measurements at the canvas's current state.
   */
  private class CanvasContext implements ICanvasContext {
    @Override
    public CanvasComponent getCanvasComponent() {
      return CanvasComponent.this;
    }

    @Override
    public double getZoom() {
      return zoom;
    }

    @Override
    public double getHitTestRadius() {
      // The radius is kept in view pixels and converted to world units: 3 pixels at zoom 2 are
      // 1.5.
      return hitTestRadius / zoom;
    }

    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return CanvasComponent.this.lookup(type);
    }
  }

  /**
   * The context of the input modes of this canvas; it has no parent mode.
   */
  private final class CanvasInputModeContext extends CanvasContext implements IInputModeContext {
    @Override
    public IInputMode getParentInputMode() {
      // The canvas's own context is the top, with no parent mode.
      return null;
    }
  }

  /**
   * Paints the visible canvas objects of a group of a {@link CanvasObjectTree}, each brought up to
   * date by the tree first.
   */
  private static final class CanvasObjectTreePainter implements IVisualCreator, IVisual {
    private final CanvasObjectTree tree;
    private final GB group;

    CanvasObjectTreePainter(CanvasObjectTree tree, GB group) {
      this.tree = tree;
      this.group = group;
    }

    @Override
    public IVisual createVisual(@Nonnull IRenderContext context) {
      // The painter is its own visual, so no new visual is made per pass.
      return this;
    }

    @Override
    public IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual) {
      return this;
    }

    @Override
    public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
      // the visuals of items removed since the last pass are released first
      tree.updateDirtyItems();
      for (__ item : tree.getObjects(group)) {
        if (item instanceof GB) {
          continue;
        }
        // Brought up to date before its visual is read.
        tree.validate(context, item, true);
        IVisual visual = tree.getVisual(item);
        if (visual != null) {
          visual.paint(context, g);
        }
      }
    }
  }

  /**
   * The context of one rendering pass. Dispose callbacks are kept by the canvas, because visuals are
   * removed in later passes.
   */
  private final class RenderContext extends CanvasContext implements IRenderContext {
    private final AffineTransform worldTransform;
    private final RectD clip;

    RenderContext(AffineTransform worldTransform, RectD clip) {
      this.worldTransform = worldTransform;
      this.clip = clip;
    }

    @Override
    public AffineTransform getToWorldTransform() {
      return new AffineTransform(worldTransform);
    }

    @Override
    public RectD getClip() {
      return clip;
    }

    @Override
    public void setDisposeCallback(IVisual visual, IDisposeVisualCallback callback) {
      // A second callback for the same visual replaces the first.
      disposeCallbacks.put(visual, callback);
    }

    @Override
    public void childVisualRemoved(IVisual visual) {
      // Removed before calling, so each callback runs at most once.
      IDisposeVisualCallback callback = disposeCallbacks.remove(visual);
      if (callback != null) {
        callback.dispose(this, visual, true);
      }
    }
  }
}
