package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode ({@link qB}) made of other modes: it installs the modes added with
 * {@link #ą(qB)} together with itself, each in a context of its own, and stops and cancels them
 * together.
 */
public class HB implements qB, IInputMode {
  /**
   * A switch shared by the input modes of this package. While it is off (the default), they take
   * their regular paths: listeners run one after another and drag distances are measured in world
   * coordinates scaled by the zoom.
   */
  public static boolean ƻ;

  // the child modes, ordered by their priority (stable for equal priorities)
  private final ArrayList<qB> modes = new ArrayList<>();
  // the context each installed child mode got
  private final IdentityHashMap<qB, l> childContexts = new IdentityHashMap<>();
  private l context;
  private SB controller;
  private boolean initialized;
  private int priority;

  /**
   * Creates a mode without child modes.
   */
  public HB() {
  }

  /**
   * Called once, before the mode is installed for the first time; subclasses add their child
   * modes here.
   */
  protected void Ź() {
  }

  /**
   * Adds a child mode; if this mode is installed, the child is installed at once.
   */
  public final void ą(@Nonnull qB mode) {
    // A mode added twice is kept once.
    if (modes.contains(mode)) {
      return;
    }
    modes.add(mode);
    // Sorting before installing keeps the list in priority order at all times.
    sortModes();
    // Children are installed only while this mode is installed; the others wait for install.
    if (context != null) {
      install(mode);
    }
  }

  /**
   * Gets the canvas of the context this mode is installed in, or null.
   */
  @Nullable
  public final CanvasComponent Ů() {
    return context != null ? context.ط() : null;
  }

  /**
   * Repaints the canvas of the context this mode is installed in, if any.
   */
  protected final void Ž() {
    CanvasComponent canvas = Ů();
    if (canvas != null) {
      canvas.repaint();
    }
  }

  @Override
  public int Ă() {
    return priority;
  }

  /**
   * Sets the priority of this mode; modes with a lower value come first.
   */
  public final void Ă(int value) {
    if (priority != value) {
      priority = value;
      // The parent's controller re-sorts its modes, so the new priority takes effect.
      if (controller != null) {
        controller.ā();
      }
    }
  }

  /**
   * Stops all child modes; returns whether every one of them stopped.
   */
  @Override
  public boolean Ą() {
    boolean stopped = true;
    // A copy is iterated so that children may add modes while they stop. The &= asks every child,
    // even after one has refused.
    for (qB mode : new ArrayList<>(modes)) {
      stopped &= mode.Ą();
    }
    return stopped;
  }

  /**
   * Cancels all child modes.
   */
  @Override
  public void ă() {
    for (qB mode : new ArrayList<>(modes)) {
      mode.ă();
    }
  }

  @Override
  public l ā() {
    return context;
  }

  @Override
  public void ā(l context, SB controller) {
    // Ź runs before the first install only, not again on a later install.
    if (!initialized) {
      initialized = true;
      Ź();
    }
    this.context = context;
    this.controller = controller;
    for (qB mode : new ArrayList<>(modes)) {
      install(mode);
    }
  }

  @Override
  public void ā(l context) {
    // Children are uninstalled in reverse order, and only those that got a context.
    for (int i = modes.size() - 1; i >= 0; i--) {
      qB mode = modes.get(i);
      l childContext = childContexts.remove(mode);
      if (childContext != null) {
        mode.ā(childContext);
      }
    }
    this.context = null;
    this.controller = null;
  }

  @Override
  public void install(@Nonnull IInputModeContext context, @Nonnull ConcurrencyController controller) {
    ā(context, controller);
  }

  @Override
  public void uninstall(@Nonnull IInputModeContext context) {
    ā(context);
  }

  @Override
  public boolean stop() {
    return Ą();
  }

  @Override
  public void cancel() {
    ă();
  }

  @Override
  public int getPriority() {
    return Ă();
  }

  @Override
  @Nullable
  public IInputModeContext getInputModeContext() {
    return context instanceof IInputModeContext ? (IInputModeContext) context : null;
  }

  private void install(qB mode) {
    // Each child gets a context of its own with this mode as parent, and a controller of its own.
    l childContext = l.ā(this, context, (wA) null);
    childContexts.put(mode, childContext);
    mode.ā(childContext, new ChildController());
  }

  private void sortModes() {
    // a stable sort keeps the order of addition for modes of equal priority
    modes.sort((m1, m2) -> Integer.compare(m1.Ă(), m2.Ă()));
  }

  /**
   * The controller of a child mode: it may act while this mode may act, and its cursor is passed
   * on to the controller of this mode.
   */
  private final class ChildController implements SB {
    private Cursor cursor;

    @Override
    public void ā() {
      sortModes();
    }

    @Override
    public void ā(Cursor cursor) {
      // The cursor is remembered and passed on at once while this mode has a controller.
      this.cursor = cursor;
      if (controller != null) {
        controller.ā(cursor);
      }
    }

    @Override
    public Cursor ą() {
      return cursor;
    }

    @Override
    public boolean Ą() {
      // A child may act only while this mode is installed and its own controller lets it act.
      return context != null && (controller == null || controller.Ą());
    }
  }
}
