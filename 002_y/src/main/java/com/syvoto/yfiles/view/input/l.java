package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.LA;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The context an input mode ({@link qB}) works in: the canvas, its zoom, the hit test radius, the
 * mode that owns the context and a lookup for further services.
 */
public interface l {
  /**
   * A context without canvas, parent mode or services, at zoom level 1.
   */
  IInputModeContext Ģ = IInputModeContext.EMPTY;

  /**
   * Gets the zoom level of the canvas.
   */
  double ص();

  /**
   * Gets the radius in world coordinates within which a point counts as hitting an item.
   */
  double ض();

  /**
   * Gets the canvas this context belongs to, or null.
   */
  @Nullable
  CanvasComponent ط();

  /**
   * Gets the input mode that owns this context, or null.
   */
  @Nullable
  qB ع();

  /**
   * Looks up a service of the given type, or null.
   */
  @Nullable
  <TLookup> TLookup lookup(@Nonnull Class<TLookup> type);

  /**
   * Creates a context owned by <code>parentMode</code> without a parent context; services come
   * from <code>lookup</code>.
   */
  @Nonnull
  static l ā(@Nullable qB parentMode, @Nullable wA lookup) {
    // There is no parent context, so the zoom is 1, the hit test radius is the canvas default and
    // the canvas is null.
    return new ChildContext(parentMode, null, lookup, null);
  }

  /**
   * Creates a context owned by <code>parentMode</code> without a parent context; services come
   * from <code>contextLookup</code>, asked with the new context as subject.
   */
  @Nonnull
  static l ā(@Nullable qB parentMode, @Nullable LA contextLookup) {
    return new ChildContext(parentMode, null, null, contextLookup);
  }

  /**
   * Creates a context owned by <code>parentMode</code>. Canvas, zoom and hit test radius come from
   * <code>parentContext</code>; a lookup asks <code>lookup</code> first and then the parent context.
   */
  @Nonnull
  static l ā(@Nullable qB parentMode, @Nullable l parentContext, @Nullable wA lookup) {
    return new ChildContext(parentMode, parentContext, lookup, null);
  }

  /**
   * Creates a context owned by <code>parentMode</code>. Canvas, zoom and hit test radius come from
   * <code>parentContext</code>; a lookup asks <code>contextLookup</code> first, with the new
   * context as subject, and then the parent context.
   */
  @Nonnull
  static l ā(@Nullable qB parentMode, @Nullable l parentContext, @Nullable LA contextLookup) {
    return new ChildContext(parentMode, parentContext, null, contextLookup);
  }

  /**
   * The context made by the factory methods.
   */
  final class ChildContext implements l {
    private final qB parentMode;
    private final l parentContext;
    private final wA lookup;
    private final LA contextLookup;

    private ChildContext(qB parentMode, l parentContext, wA lookup, LA contextLookup) {
      this.parentMode = parentMode;
      this.parentContext = parentContext;
      this.lookup = lookup;
      this.contextLookup = contextLookup;
    }

    @Override
    public double ص() {
      // Zoom, radius and canvas are asked from the parent on every call, never stored here. Later
      // changes in the parent therefore show through.
      return parentContext != null ? parentContext.ص() : 1;
    }

    @Override
    public double ض() {
      return parentContext != null ? parentContext.ض() : ICanvasContext.DEFAULT_HIT_TEST_RADIUS;
    }

    @Override
    public CanvasComponent ط() {
      return parentContext != null ? parentContext.ط() : null;
    }

    @Override
    public qB ع() {
      return parentMode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      Object result = null;
      // The factories set at most one of lookup and contextLookup, and both may be null. If both
      // were set, lookup would win and contextLookup would be skipped.
      if (lookup != null) {
        result = lookup.lookup(type);
      } else if (contextLookup != null) {
        // The subject is this child context, not the parent, so the lookup sees the context it was
        // asked through.
        result = contextLookup.Ă(this, type);
      }
      // A null from the context's own lookup falls through to the parent. A service here can
      // shadow the parent's, but it cannot hide one by returning null.
      if (result == null && parentContext != null) {
        result = parentContext.lookup(type);
      }
      // The cast is unchecked because of erasure. A lookup that returns an object of the wrong
      // class fails with a ClassCastException at the caller's use, not here.
      return (TLookup) result;
    }
  }
}
