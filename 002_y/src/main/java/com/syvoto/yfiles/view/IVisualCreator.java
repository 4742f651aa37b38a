package com.syvoto.yfiles.view;

import java.awt.Graphics2D;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the {@link IVisual visuals} that represent something in a canvas, and brings them up to
 * date on later rendering passes.
 */
public interface IVisualCreator extends TB {
  /**
   * Creates a new visual, or null if nothing is to be shown.
   */
  @Nullable
  IVisual createVisual(@Nonnull IRenderContext context);

  /**
   * Brings a visual that this creator made before up to date. Implementations may change and return
   * <code>oldVisual</code>, or return a new visual instead.
   */
  @Nullable
  IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual);

  /**
   * Same as {@link #createVisual(IRenderContext)}; the context is a render context.
   */
  @Override
  @Nullable
  default K ā(@Nonnull EB context) {
    // The cast throws ClassCastException for a context that is not an IRenderContext.
    return createVisual((IRenderContext) context);
  }

  /**
   * Same as {@link #updateVisual(IRenderContext, IVisual)}; an old visual that is not an
   * {@link IVisual} can't be reused, so a new one is created for it.
   */
  @Override
  @Nullable
  default K ā(@Nonnull EB context, @Nullable K oldVisual) {
    // An old visual of another kind is passed on as null, so the update has nothing to reuse.
    return updateVisual((IRenderContext) context, oldVisual instanceof IVisual ? (IVisual) oldVisual : null);
  }

  /**
   * Gets the given creator of the obfuscated form as an <code>IVisualCreator</code>: itself if it is
   * one, otherwise one that makes its {@link K} visuals {@link IVisual}s. The same creator gives the
   * same adapter as long as that is in use, so a canvas object sees an unchanged creator and updates
   * its visual instead of creating a new one. Null gives null.
   */
  @Nullable
  static IVisualCreator of(@Nullable TB creator) {
    // Null and real IVisualCreator instances are returned as they are and never enter the map.
    if (creator == null || creator instanceof IVisualCreator) {
      return (IVisualCreator) creator;
    }
    // WeakHashMap is not thread-safe. The lookup and the put must be one step so that two threads
    // don't create two adapters for one creator.
    synchronized (ObfuscatedCreator.ADAPTERS) {
      WeakReference<ObfuscatedCreator> reference = ObfuscatedCreator.ADAPTERS.get(creator);
      // The entry can outlive its adapter once the adapter has been collected. A new adapter then
      // replaces it.
      ObfuscatedCreator adapter = reference != null ? reference.get() : null;
      if (adapter == null) {
        adapter = new ObfuscatedCreator(creator);
        ObfuscatedCreator.ADAPTERS.put(creator, new WeakReference<>(adapter));
      }
      return adapter;
    }
  }

  /**
   * The adapter that {@link #of(TB)} gives for a creator that is no <code>IVisualCreator</code>.
   */
  final class ObfuscatedCreator implements IVisualCreator {
    // Weak both ways: the adapter refers to its creator, so it is held only through a weak reference.
    static final Map<TB, WeakReference<ObfuscatedCreator>> ADAPTERS = new WeakHashMap<>();

    private final TB creator;

    private ObfuscatedCreator(@Nonnull TB creator) {
      this.creator = creator;
    }

    @Override
    @Nullable
    public IVisual createVisual(@Nonnull IRenderContext context) {
      return asVisual(creator.ā(context), null);
    }

    @Override
    @Nullable
    public IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual) {
      // The creator gets back its own K and not the wrapper. An IVisual is already a K and is
      // passed on directly.
      K old = oldVisual instanceof ObfuscatedVisual ? ((ObfuscatedVisual) oldVisual).visual : oldVisual;
      // oldVisual is handed on so that an unchanged result keeps its wrapper.
      return asVisual(creator.ā(context, old), oldVisual);
    }

    @Override
    @Nullable
    public K ā(@Nonnull EB context) {
      // Returns the creator's result unwrapped, for callers that use the K form.
      return creator.ā(context);
    }

    @Override
    @Nullable
    public K ā(@Nonnull EB context, @Nullable K oldVisual) {
      return creator.ā(context, oldVisual instanceof ObfuscatedVisual ? ((ObfuscatedVisual) oldVisual).visual : oldVisual);
    }

    private static IVisual asVisual(K visual, IVisual oldVisual) {
      // A result that already is an IVisual needs no wrapper.
      if (visual == null || visual instanceof IVisual) {
        return (IVisual) visual;
      }
      // The wrapper of an unchanged visual is kept, so the caller sees the visual as updated in place.
      if (oldVisual instanceof ObfuscatedVisual && ((ObfuscatedVisual) oldVisual).visual == visual) {
        return oldVisual;
      }
      // A different K gets a new wrapper, so the caller sees the visual as replaced.
      return new ObfuscatedVisual(visual);
    }
  }

  /**
   * A visual of the obfuscated form ({@link K}) seen as an {@link IVisual}.
   */
  final class ObfuscatedVisual implements IVisual {
    private final K visual;

    private ObfuscatedVisual(@Nonnull K visual) {
      this.visual = visual;
    }

    @Override
    public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
      // The render context is passed on as the EB that K expects.
      visual.ā(context, g);
    }
  }
}
