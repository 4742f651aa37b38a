/*
 * Defines a base class for stripe styles that only produces visuals and a lookup context. Its
 * single adapter records the stripe and style given to getContext or getVisualCreator, and
 * forwards creation, update and lookup to the style. Subclasses must implement createVisual.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractStripeStyle
  implements IStripeStyle, Cloneable
{
  /**
   * Shared with clones, since clone copies this reference. The stripe and style it stores are
   * replaced on each getter call.
   */
  private final StripeStyleAdapter renderer;

  protected AbstractStripeStyle()
  {
    this.renderer = new StripeStyleAdapter();
  }

  public final IStripeStyleRenderer getRenderer()
  {
    return this.renderer;
  }

  @Nullable
  protected abstract IVisual createVisual(@Nonnull IRenderContext context, @Nonnull IStripe stripe);

  @Nullable
  protected IVisual updateVisual(@Nonnull IRenderContext context, @Nonnull IVisual oldVisual, @Nonnull IStripe stripe)
  {
    // The old visual is reported as removed before its replacement is created, so the context can
    // release it. An override that reuses the visual should skip this call.
    RenderContextExtensions.childVisualRemoved(context, oldVisual);
    return createVisual(context, stripe);
  }

  @Nullable
  protected Object lookup(@Nonnull IStripe stripe, @Nonnull Class type) {
    // Unlike the node and port styles, this matches only the exact IStripeStyleRenderer type, so
    // the other interfaces the adapter implements yield null.
    return type == IStripeStyleRenderer.class ? this.renderer : null;
  }

  public AbstractStripeStyle clone()
  {
    try {
      return (AbstractStripeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable"); }
  }

  // Shared adapter: each getter remembers the stripe and style for the calls that follow.
  private static final class StripeStyleAdapter
    implements IStripeStyleRenderer, IVisualCreator, ILookup
  {
    private IStripe stripe;
    private AbstractStripeStyle style;

    public final ILookup getContext(IStripe item, IStripeStyle style)
    {
      this.stripe = item;
      this.style = ((AbstractStripeStyle)style);
      return this;
    }

    public final IVisualCreator getVisualCreator(IStripe item, IStripeStyle style) {
      this.stripe = item;
      this.style = ((AbstractStripeStyle)style);
      return this;
    }

    public final IVisual createVisual(IRenderContext context) {
      return this.style.createVisual(context, this.stripe);
    }

    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      return this.style.updateVisual(context, oldVisual, this.stripe);
    }

    /**
     * Hands the style's answer through unchanged; no fallback type is added here.
     */
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      return (TLookup) this.style.lookup(this.stripe, type);
    }
  }
}
