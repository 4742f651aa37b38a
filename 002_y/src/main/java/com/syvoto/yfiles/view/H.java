package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual template ({@link HB}) that paints directly: its visuals call
 * {@link #ā(IRenderContext, Graphics2D, RectD, Object)} with the bounds and item they were made
 * for.
 */
public abstract class H implements HB {
  /**
   * Paints the template into <code>bounds</code>.
   * @param state The item the visual was made for, or null.
   */
  public abstract void ā(@Nonnull IRenderContext context, @Nonnull Graphics2D g, @Nonnull RectD bounds, @Nullable Object state);

  /**
   * Painting is deferred. The visual keeps the template, bounds and item, and paints only when it
   * is itself painted.
   */
  @Override
  @Nullable
  public IVisual ā(@Nonnull IRenderContext context, @Nonnull RectD bounds, @Nullable Object item) {
    return new TemplateVisual(this, bounds, item);
  }

  /**
   * Reuses <code>oldVisual</code> if this template made it; it then paints into the new bounds.
   */
  @Override
  @Nullable
  public IVisual ā(@Nonnull IRenderContext context, @Nullable IVisual oldVisual, @Nonnull RectD bounds, @Nullable Object item) {
    // A visual is reused only if this very template made it; one made by another template is
    // replaced by a new visual. A reused visual is changed in place, so it paints with the new
    // bounds and item.
    if (oldVisual instanceof TemplateVisual && ((TemplateVisual) oldVisual).template == this) {
      TemplateVisual visual = (TemplateVisual) oldVisual;
      visual.bounds = bounds;
      visual.item = item;
      return visual;
    }
    return ā(context, bounds, item);
  }

  /**
   * The visual made by the template.
   */
  private static final class TemplateVisual implements IVisual {
    private final H template;
    private RectD bounds;
    private Object item;

    TemplateVisual(H template, RectD bounds, Object item) {
      this.template = template;
      this.bounds = bounds;
      this.item = item;
    }

    @Override
    public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
      // Paints with the bounds and item last given to it by the template.
      template.ā(context, g, bounds, item);
    }
  }
}
