package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The context in which an {@link IInputMode} works: the canvas and the mode it belongs to, and a
 * lookup for further services.
 */
public interface IInputModeContext extends ICanvasContext, l {
  /**
   * A context without canvas, parent mode or services.
   */
  IInputModeContext EMPTY = create(null, null, ILookup.EMPTY);

  /**
   * Gets the mode that created this context for its child modes, or null. A context that only
   * implements {@link #ع()} answers with the mode given there.
   */
  @Nullable
  default IInputMode getParentInputMode() {
    // getParentInputMode and ع call each other by default. An implementation must override one of
    // them, or the calls recurse until a StackOverflowError.
    qB mode = ع();
    return mode instanceof IInputMode ? (IInputMode) mode : null;
  }

  /**
   * Gets the canvas of this context; a context that only implements {@link #ط()} answers with the
   * canvas given there.
   */
  @Override
  @Nullable
  default CanvasComponent getCanvasComponent() {
    // The same holds for getCanvasComponent/ط, getZoom/ص and getHitTestRadius/ض: each pair
    // defaults to the other, so one side needs an override.
    return ط();
  }

  /**
   * Gets the zoom of this context; a context that only implements {@link #ص()} answers with the
   * zoom given there.
   */
  @Override
  default double getZoom() {
    return ص();
  }

  /**
   * Gets the hit test radius of this context; a context that only implements {@link #ض()}
   * answers with the radius given there.
   */
  @Override
  default double getHitTestRadius() {
    return ض();
  }

  /**
   * Gets the zoom of this context; the same as {@link #getZoom()}.
   */
  @Override
  default double ص() {
    return getZoom();
  }

  /**
   * Gets the canvas of this context; the same as {@link #getCanvasComponent()}.
   */
  @Nullable
  default CanvasComponent ط() {
    return getCanvasComponent();
  }

  /**
   * Gets the radius, in world coordinates, within which a point hits an item; the same as
   * {@link #getHitTestRadius()}.
   */
  default double ض() {
    return getHitTestRadius();
  }

  /**
   * Gets the parent input mode as the obfuscated code sees it ({@link qB}), or null if the parent
   * mode is none.
   */
  @Nullable
  default qB ع() {
    IInputMode mode = getParentInputMode();
    // Yields null when the parent mode is not also a qB, even if a parent mode exists.
    return mode instanceof qB ? (qB) mode : null;
  }

  /**
   * Creates a context for the children of <code>parentMode</code> without a parent context.
   */
  @Nonnull
  static IInputModeContext create(@Nullable IInputMode parentMode, @Nullable ILookup lookup) {
    // Without a parent context the canvas is null, the zoom is 1 and the radius is
    // DEFAULT_HIT_TEST_RADIUS.
    return create(parentMode, null, lookup);
  }

  /**
   * Creates a context for the children of <code>parentMode</code>. Canvas, zoom and hit test radius
   * come from <code>parentContext</code>; a lookup asks <code>lookup</code> first and then the parent
   * context.
   */
  @Nonnull
  static IInputModeContext create(@Nullable IInputMode parentMode, @Nullable IInputModeContext parentContext, @Nullable ILookup lookup) {
    // Sets only the plain lookup and leaves contextLookup null, so exactly one of the two is ever
    // consulted.
    return new ChildInputModeContext(parentMode, parentContext, lookup, null);
  }

  /**
   * Creates a context for the children of <code>parentMode</code>. Canvas, zoom and hit test radius
   * come from <code>parentContext</code>; a lookup asks <code>contextLookup</code> first, with the
   * new context as the item, and then the parent context.
   */
  @Nonnull
  static IInputModeContext create(@Nullable IInputMode parentMode, @Nullable IInputModeContext parentContext, @Nullable IContextLookup contextLookup) {
    return new ChildInputModeContext(parentMode, parentContext, null, contextLookup);
  }

  /**
   * Returns the given context if it is an {@link IInputModeContext}, and otherwise a context that
   * takes its canvas, zoom, hit test radius, parent mode and lookups from it.
   */
  @Nullable
  static IInputModeContext ā(@Nullable l context) {
    // Null and existing IInputModeContext instances pass through unchanged. Anything else gets a
    // new adapter on every call, so identity is not kept.
    if (context == null || context instanceof IInputModeContext) {
      return (IInputModeContext) context;
    }
    return new ObfuscatedContextAdapter(context);
  }

  /**
   * The context made by {@link #ā(l)} for a context that is only an {@link l}.
   */
  final class ObfuscatedContextAdapter implements IInputModeContext {
    private final l context;

    private ObfuscatedContextAdapter(@Nonnull l context) {
      this.context = context;
    }

    @Override
    public IInputMode getParentInputMode() {
      // The adapter overrides both sides of every default pair, so their mutual calls never run
      // here.
      qB mode = context.ع();
      return mode instanceof IInputMode ? (IInputMode) mode : null;
    }

    @Override
    public qB ع() {
      return context.ع();
    }

    @Override
    public CanvasComponent getCanvasComponent() {
      return context.ط();
    }

    @Override
    public double getZoom() {
      return context.ص();
    }

    @Override
    public double getHitTestRadius() {
      return context.ض();
    }

    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return context.lookup(type);
    }
  }

  /**
   * The context made by the create methods.
   */
  final class ChildInputModeContext implements IInputModeContext {
    private final IInputMode parentMode;
    private final IInputModeContext parentContext;
    private final ILookup lookup;
    private final IContextLookup contextLookup;

    private ChildInputModeContext(IInputMode parentMode, IInputModeContext parentContext, ILookup lookup, IContextLookup contextLookup) {
      this.parentMode = parentMode;
      this.parentContext = parentContext;
      this.lookup = lookup;
      this.contextLookup = contextLookup;
    }

    @Override
    public IInputMode getParentInputMode() {
      return parentMode;
    }

    @Override
    public CanvasComponent getCanvasComponent() {
      return parentContext != null ? parentContext.getCanvasComponent() : null;
    }

    @Override
    public double getZoom() {
      // With no parent the zoom is 1, and the radius is DEFAULT_HIT_TEST_RADIUS.
      return parentContext != null ? parentContext.getZoom() : 1;
    }

    @Override
    public double getHitTestRadius() {
      return parentContext != null ? parentContext.getHitTestRadius() : DEFAULT_HIT_TEST_RADIUS;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      Object result = null;
      // The plain lookup is used if set, and otherwise the context lookup with this context as the
      // item. The parent is asked only when that gives null, so a non-null own answer hides the
      // parent's.
      if (lookup != null) {
        result = lookup.lookup(type);
      } else if (contextLookup != null) {
        result = contextLookup.lookup(this, type);
      }
      if (result == null && parentContext != null) {
        result = parentContext.lookup(type);
      }
      // Unchecked: the result is assumed to match type. A lookup that returns another type fails
      // only where the caller uses it.
      return (TLookup) result;
    }
  }
}
