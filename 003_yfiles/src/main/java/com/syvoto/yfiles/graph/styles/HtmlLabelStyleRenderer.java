package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;

/**
 * A default implementation for {@link ILabelStyleRenderer} used when HTML labels
 * with a {@link com.syvoto.yfiles.graph.styles.HtmlLabelStyle} are defined for a graph.
 */
public class HtmlLabelStyleRenderer implements ILabelStyleRenderer, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {

  private IOrientedRectangle layout;

  protected final IOrientedRectangle getLayout() {
    return this.layout;
  }

  protected final void setLayout(IOrientedRectangle layout) {
    this.layout = layout;
  }

  private HtmlLabelStyle style;

  protected final HtmlLabelStyle getStyle() {
    return this.style;
  }

  protected final void setStyle(HtmlLabelStyle style) {
    this.style = style;
  }

  private ILabel label;

  protected final ILabel getLabel() {
    return this.label;
  }

  protected final void setLabel(ILabel label) {
    this.label = label;
  }

  /**
   * Prepares any state for configuring the renderer.
   */
  protected void configure() {
    this.setLayout(GraphExtensions.getLayout(this.label));
  }

  /**
   * Looks up an {@link com.syvoto.yfiles.view.IVisualCreator} implementation for the given {@link com.syvoto.yfiles.graph.styles.ILabelStyle} and {@link com.syvoto.yfiles.graph.ILabel} instances.
   * @param label The {@link com.syvoto.yfiles.graph.ILabel} to search a {@link com.syvoto.yfiles.view.IVisualCreator} implementation for.
   * @param style The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} of the label; only {@link HtmlLabelStyle} instances are handled.
   * @return the {@link com.syvoto.yfiles.view.IVisualCreator} implementation for the given {@link com.syvoto.yfiles.graph.ILabel} and {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instances
   * or {@link com.syvoto.yfiles.view.VoidVisualCreator#INSTANCE}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IVisualCreator getVisualCreator(ILabel label, ILabelStyle style) {
    // This renderer is one shared instance. Each lookup stores the label and style and returns
    // this, so the returned object always reflects the label passed by the most recent lookup.
    HtmlLabelStyle labelStyle = style instanceof HtmlLabelStyle ? (HtmlLabelStyle) style : null;
    if (labelStyle != null) {
      this.setStyle(labelStyle);
      this.setLabel(label);
      this.configure();
      return this;
    } else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  /**
   * Looks up an {@link com.syvoto.yfiles.view.IBoundsProvider} implementation for the given {@link com.syvoto.yfiles.graph.styles.ILabelStyle} and {@link com.syvoto.yfiles.graph.ILabel} instances.
   * @param label The {@link com.syvoto.yfiles.graph.ILabel} to search a {@link com.syvoto.yfiles.view.IBoundsProvider} implementation for.
   * @param style The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} of the label; only {@link HtmlLabelStyle} instances are handled.
   * @return the {@link com.syvoto.yfiles.view.IBoundsProvider} implementation for the given {@link com.syvoto.yfiles.graph.ILabel} and {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instances
   * or {@link com.syvoto.yfiles.view.IBoundsProvider#EMPTY}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style) {
    HtmlLabelStyle labelStyle = style instanceof HtmlLabelStyle ? (HtmlLabelStyle) style : null;
    if (labelStyle != null) {
      this.setStyle(labelStyle);
      this.setLabel(label);
      this.configure();
      return this;
    } else {
      return IBoundsProvider.EMPTY;
    }
  }

  /**
   * Looks up an {@link com.syvoto.yfiles.view.input.IHitTestable} implementation for the given {@link com.syvoto.yfiles.graph.styles.ILabelStyle} and {@link com.syvoto.yfiles.graph.ILabel} instances.
   * @param label The {@link com.syvoto.yfiles.graph.ILabel} to search a {@link com.syvoto.yfiles.view.input.IHitTestable} implementation for.
   * @param style The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} of the label; only {@link HtmlLabelStyle} instances are handled.
   * @return the {@link com.syvoto.yfiles.view.input.IHitTestable} implementation for the given {@link com.syvoto.yfiles.graph.ILabel} and {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instances
   * or {@link com.syvoto.yfiles.view.input.IHitTestable#NEVER}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IHitTestable getHitTestable(ILabel label, ILabelStyle style) {
    HtmlLabelStyle labelStyle = style instanceof HtmlLabelStyle ? (HtmlLabelStyle) style : null;
    if (labelStyle != null) {
      this.setStyle(labelStyle);
      this.setLabel(label);
      this.configure();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  /**
   * Looks up an {@link com.syvoto.yfiles.view.input.IMarqueeTestable} implementation for the given {@link com.syvoto.yfiles.graph.styles.ILabelStyle} and {@link com.syvoto.yfiles.graph.ILabel} instances.
   * @param label The {@link com.syvoto.yfiles.graph.ILabel} to search a {@link com.syvoto.yfiles.view.input.IMarqueeTestable} implementation for.
   * @param style The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} of the label; only {@link HtmlLabelStyle} instances are handled.
   * @return the {@link com.syvoto.yfiles.view.input.IMarqueeTestable} implementation for the given {@link com.syvoto.yfiles.graph.ILabel} and {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instances
   * or {@link com.syvoto.yfiles.view.input.IMarqueeTestable#NEVER}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style) {
    HtmlLabelStyle labelStyle = style instanceof HtmlLabelStyle ? (HtmlLabelStyle) style : null;
    if (labelStyle != null) {
      this.setStyle(labelStyle);
      this.setLabel(label);
      this.configure();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }
  }

  /**
   * Looks up an {@link com.syvoto.yfiles.view.IVisibilityTestable} implementation for the given {@link com.syvoto.yfiles.graph.styles.ILabelStyle} and {@link com.syvoto.yfiles.graph.ILabel} instances.
   * @param label The {@link com.syvoto.yfiles.graph.ILabel} to search a {@link com.syvoto.yfiles.view.IVisibilityTestable} implementation for.
   * @param style The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} of the label; only {@link HtmlLabelStyle} instances are handled.
   * @return the {@link com.syvoto.yfiles.view.IVisibilityTestable} implementation for the given {@link com.syvoto.yfiles.graph.ILabel} and {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instances
   * or {@link com.syvoto.yfiles.view.IVisibilityTestable#NEVER}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style) {
    // Unlike the other lookups, configure is not called here. isVisible reads the layout straight
    // from the label instead of the cached field.
    HtmlLabelStyle labelStyle = style instanceof HtmlLabelStyle ? (HtmlLabelStyle) style : null;
    if (labelStyle != null) {
      this.setStyle(labelStyle);
      this.setLabel(label);
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }
  }

  /**
   * Looks up an {@link com.syvoto.yfiles.graph.ILookup} implementation for the given {@link com.syvoto.yfiles.graph.styles.ILabelStyle} and {@link com.syvoto.yfiles.graph.ILabel} instances.
   * @param label The {@link com.syvoto.yfiles.graph.ILabel} to search a {@link com.syvoto.yfiles.graph.ILookup} implementation for.
   * @param style The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} of the label; only {@link HtmlLabelStyle} instances are handled.
   * @return the {@link com.syvoto.yfiles.graph.ILookup} implementation for the given {@link com.syvoto.yfiles.graph.ILabel} and {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instances
   * or {@link com.syvoto.yfiles.graph.ILookup#EMPTY}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public ILookup getContext(ILabel label, ILabelStyle style) {
    HtmlLabelStyle labelStyle = style instanceof HtmlLabelStyle ? (HtmlLabelStyle) style : null;
    if (labelStyle != null) {
      // configure is skipped here as well; lookup runs it when this object is requested as a
      // context.
      this.setStyle(labelStyle);
      this.setLabel(label);
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  /**
   * Determines whether the layout of the label intersects the given <code>bounds</code>,
   * using a tolerance of two.
   *
   * @see com.syvoto.yfiles.view.IVisibilityTestable#isVisible(com.syvoto.yfiles.view.ICanvasContext, RectD)
   */
  @Override
  public boolean isVisible(ICanvasContext context, RectD bounds) {
    // This check uses a tolerance of two and reads the label's layout directly, not the cached
    // layout field.
    return (bounds.intersects(GraphExtensions.getLayout(this.label), 2));
  }

  /**
   * Returns <code>this</code>, configured for the current label, if the <code>type</code> parameter
   * matches the {@link java.lang.Class} of this ILookup implementation.
   * @param <TLookup> The class type of the context to look up.
   * @param type Specifies the class of the context's type parameter.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type.isInstance(this)) {
      // This refreshes the cached layout, because getContext stores the label without configuring.
      this.configure();
      return (TLookup)(Object) this;
    } else {
      return null;
    }
  }

  /**
   * Determines whether the given <code>point</code> lies within the layout of the label,
   * taking the hit test radius of the context into account.
   *
   * @see com.syvoto.yfiles.view.input.IHitTestable#isHit(com.syvoto.yfiles.view.input.IInputModeContext, PointD)
   */
  @Override
  public boolean isHit(IInputModeContext context, PointD point) {
    // This uses the layout cached by configure, so one of the configuring lookups must have run
    // for the current label.
    return OrientedRectangleExtensions.contains(this.layout, point, context.getHitTestRadius());
  }

  /**
   * Returns the preferred size of the label as specified by this
   * {@link ILabelStyleRenderer}.
   * @param label  The {@link com.syvoto.yfiles.graph.ILabel} to measure the size from.
   * @param style  A {@link com.syvoto.yfiles.graph.styles.ILabelStyle} instance that is
   * the {@link com.syvoto.yfiles.graph.ILabel#getStyle() label's style}, by default.
   * @return {@link SizeD} The preferred size for the label.
   */
  @Override
  public final SizeD getPreferredSize(ILabel label, ILabelStyle style) {
    this.setLabel(label);
    // The cast is unconditional, so a style that is not an HtmlLabelStyle throws
    // ClassCastException here. The get... lookup methods instead fall back to an empty or never
    // result.
    this.setStyle((HtmlLabelStyle) style);
    this.configure();
    return this.getPreferredSize();
  }

  /**
   * Returns the bounds of the rendered label.
   */
  @Override
  public RectD getBounds(ICanvasContext context) {
    return OrientedRectangleExtensions.getBounds(this.layout);
  }

  /**
   * Determines if this label intersects a given box.
   * @param context  context for the marquee test
   * @param box  {@link RectD} standing for marquee selection
   * @return Whether the layout of the label intersects the given box.
   */
  @Override
  public boolean isInBox(IInputModeContext context, RectD box) {
    return (box.intersects(this.layout, context.getHitTestRadius()));
  }

  /**
   * Determines whether this {@link com.syvoto.yfiles.graph.styles.HtmlLabelStyleRenderer} should flip the rotated labels
   * in order to keep them readable.
   * @return the {@link com.syvoto.yfiles.graph.styles.HtmlLabelStyle#isAutoFlippingEnabled auto flipping} setting of the style.
   */
  protected boolean isAutoFlippingEnabled() {
    // This reads the style stored by the most recent lookup.
    return style.isAutoFlippingEnabled();
  }

  /**
   * Returns the preferred size of the label as specified by this
   * {@link com.syvoto.yfiles.graph.styles.HtmlLabelStyleRenderer}.
   * <p>
   * This method returns a default size for the label:
   * <ul>
   * <li>The {@link #measurePreferredSize() preferred size} as identified by the current {@link #getStyle() style} and the {@link #getLabel() label}'s text.
   * </ul>
   * Subclasses may change the size computing rules or apply implementation specific
   * optimizations.
   * </p>
   * @return {@link com.syvoto.yfiles.geometry.SizeD} The preferred size for the label.
   */
  protected SizeD getPreferredSize() {
    return this.measurePreferredSize();
  }

  /**
   * Factory method that creates an {@link IVisual} instance that is able
   * to render the label.
   * @param context {@link com.syvoto.yfiles.view.IRenderContext}  the context that is associated with the current canvas.
   * @return {@link com.syvoto.yfiles.view.IVisual} an instance that can render the visual representation
   * for the label.
   */
  @Override
  public IVisual createVisual(IRenderContext context) {
    HtmlLabelVisual container = new HtmlLabelVisual(this.style.getFont(), this.getLabel().getText(), new OrientedRectangle(this.getLayout()), this.style.getBackgroundPaint(), this.style.getBackgroundPen(), this.style.getTextColor());
    // The text component must be configured and sized before the first paint. Otherwise it would
    // paint with no content.
    container.refreshText();
    return container;
  }

  /**
   * Factory method that updates and/or returns an {@link IVisual} instance
   * that is able to render the label.
   * @param context {@link com.syvoto.yfiles.view.IRenderContext} The context that is associated with the current canvas.
   * @param oldVisual {@link com.syvoto.yfiles.view.IVisual} A visual created during a previous call to {@link #createVisual(IRenderContext)} that
   * can be reused. If this visual is from another type, a new visual has to be created.
   * @return {@link IVisual} A visual instance that can render the visual representation
   * for the label.
   */
  @Override
  public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
    // check if we can update the visual
    HtmlLabelVisual container = oldVisual instanceof HtmlLabelVisual ? (HtmlLabelVisual) oldVisual : null;
    if (container == null) {
      // try create a new visual
      return this.createVisual(context);
    } else {
      // A refresh happens only when the text, layout, background paint, pen, text color or font differ.
      // refreshText takes the font from the current style.
      if (!container.getText2().equals(this.getLabel().getText()) || !container.getLayout2().equals(this.getLayout()) || !Objects.equals(container.getBackgroundPaint(), this.style.getBackgroundPaint()) || !Objects.equals(container.getPen(), this.style.getBackgroundPen()) || !Objects.equals(container.getTextColor(), this.style.getTextColor()) || !Objects.equals(container.getFont(), this.style.getFont())) {
        // update container instance..
        container.setText2(this.getLabel().getText());
        container.setFont(this.style.getFont());
        // The visual gets its own rectangle instance rather than the label's layout object. The
        // next update compares against that instance. The layout must be set before the background
        // paint, because setBackgroundPaint sizes the fill paint from the current layout.
        container.setLayout2(new OrientedRectangle(this.getLayout()));
        container.setBackgroundPaint(this.style.getBackgroundPaint());
        container.setPen(this.style.getBackgroundPen());
        container.setTextColor(this.style.getTextColor());
        // This is called last so the text component is configured with the text set above.
        container.refreshText();
      }
    }
    // An unchanged or updated container is returned as the same instance.
    return oldVisual;
  }

  /**
   * Measures the preferred size of the label text and adds the insets of the style.
   */
  private SizeD measurePreferredSize() {
    ILabel current = this.getLabel();
    // measureLabel is a single static component shared by every renderer instance. Each
    // measurement overwrites its text, font and size before they are read back.
    configureHTMLLabel(HtmlLabelStyleRenderer.measureLabel, current.getText());
    JComponent label = HtmlLabelStyleRenderer.measureLabel;
    double w = label.getWidth();
    double h = label.getHeight();
    InsetsD insets = this.style.getInsets();
    // The style insets are added around the measured text. For example, text measured at 80 x 16
    // with insets of 2 on every side gives 84 x 20.
    w += insets.left + insets.right;
    h += insets.top + insets.bottom;
    return new SizeD(w, h);
  }

  /**
   * The shared label component that is used to measure the preferred size.
   */
  private static final JLabel measureLabel = new HTMLTextLabel();

  /**
   * The JPanel instance that is used to paint the label text.
   */
  private final JPanel panel = new JPanel();

  /**
   * Called to reset and configure the label component.
   */
  protected void configureHTMLLabel(@Nonnull JLabel label, @Nonnull String text) {
    // Left and top alignment anchor the text at the inset corner of the area that paintText passes
    // in.
    label.setHorizontalAlignment(SwingUtilities.LEFT);
    label.setVerticalAlignment(SwingUtilities.TOP);
    // The text is cleared first because Swing fires no property change when the new text equals
    // the old one. Without this, the HTML view would not be rebuilt for the new font when only the
    // font changed.
    label.setText("");
    label.setFont(this.style.getFont());
    label.setText(text);
    label.setForeground(this.style.getTextColor());
    // The component is resized to its preferred size so that getWidth and getHeight return the
    // measured text size. measurePreferredSize reads those values.
    Dimension dim = label.getPreferredSize();
    label.setSize(dim.width, dim.height);
  }

  /**
   * Label that tolerates ClassCastExceptions thrown while handling HTML text.
   */
  private static class HTMLTextLabel extends JLabel {
    @Override
    public void setText(String text) {
      // A ClassCastException is swallowed only when the label's current text starts with <html>.
      // In that case the label keeps whatever it had rendered. Any other such exception is
      // rethrown unchanged.
      try {
        super.setText(text);
      } catch(ClassCastException e) {
          try {
            if(isHtmlText(getText())) {
                return;
            }
          } catch(ClassCastException e2) {
              // If the HTML check itself throws, that exception propagates instead of the original
              // one.
              throw unwrap(e2);
          }
          throw e;
      }
    }

    /**
     * Overridden to tolerate ClassCastExceptions while painting HTML text.
     * @see JComponent#paintComponent(Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
      try {
        super.paintComponent(g);
      } catch(ClassCastException e) {
          try {
            if(isHtmlText(getText())) {
                return;
            }
          } catch(ClassCastException e2) {
              throw unwrap(e2);
          }
          throw e;
      }
    }

    @Override
    public JToolTip createToolTip() {
      JToolTip toolTip = new HTMLToolTip();
      toolTip.setComponent(this);
      return toolTip;
    }

    private static boolean isHtmlText(String text) {
      return HTMLToolTip.isHtmlText(text);
    }

    private static ClassCastException unwrap(ClassCastException e) {
      return e;
    }
  }

  /**
   * Tool tip that tolerates ClassCastExceptions thrown while handling HTML text.
   */
  private static class HTMLToolTip extends JToolTip {
    /**
     * Overridden to tolerate ClassCastExceptions for HTML tip texts.
     * @see javax.swing.JToolTip#setTipText(java.lang.String)
     */
    @Override
    public void setTipText(String tipText) {
      try {
        super.setTipText(tipText);
      } catch(ClassCastException e) {
          try {
            if(isHtmlText(tipText)) {
                return;
            }
          } catch(ClassCastException e2) {
              throw unwrap(e2);
          }
          throw e;
      }
    }

    /**
     * Overridden to tolerate ClassCastExceptions while painting HTML tip texts.
     * @see javax.swing.JComponent#paintComponent(Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
      try {
        super.paintComponent(g);
      } catch(ClassCastException e) {
          try {
            if(isHtmlText(getTipText())) {
                return;
            }
          } catch(ClassCastException e2) {
              throw unwrap(e2);
          }
          throw e;
      }
    }

    /**
     * Whether the given text starts with an <code>&lt;html&gt;</code> tag, ignoring case.
     */
    static boolean isHtmlText(String text) {
      try {
        try {
          // Texts of five characters or fewer are rejected, which keeps the six-character
          // substring below in range. "<HTML>x" yields true, while "<htm" and null yield false.
          if(text == null || text.length() <= 5) {
              return false;
          }
        } catch(ClassCastException e) {
            throw unwrap(e);
        }
        return "<html>".equalsIgnoreCase(text.substring(0, 6));
      } catch(ClassCastException e) {
          throw unwrap(e);
      }
    }

    private static ClassCastException unwrap(ClassCastException e) {
      return e;
    }
  }

  /**
   * This is the default visual of this renderer.
   */
  class HtmlLabelVisual implements IVisual {
    private Font font;

    private String text;

    private IOrientedRectangle layout;

    private Pen pen;

    private Color textColor;

    private Paint backgroundPaint;

    private Paint fillPaint;

    private JLabel textComponent;

    public HtmlLabelVisual(Font font, String text, IOrientedRectangle layout, Paint backgroundPaint, Pen pen, Color textColor) {
      // Each visual owns its own text component, so visuals do not overwrite each other's text the
      // way the shared measureLabel does.
      this.textComponent = new JLabel();
      this.font = font;
      this.text = text;
      this.layout = layout;
      this.backgroundPaint = backgroundPaint;
      // The fill paint is built for the local frame (0, 0, w, h), because painting happens at the
      // origin after the transform in paint.
      this.fillPaint = createFillPaint(new RectD(0, 0, layout.getWidth(), layout.getHeight()));
      this.pen = pen;
      this.textColor = textColor;
      this.bounds = new Rectangle2D.Double();
    }

    public final boolean isSameAs(HtmlLabelVisual that) {
      if (null == that) {
        return false;
      }
      if (this == that) {
        return true;
      }
      // Equality considers only font, text and text color. Layout, pen and paints are ignored, and
      // hashCode uses the same three fields.
      return Objects.equals(that.font, this.font) && Objects.equals(that.text, this.text) && Objects.equals(that.textColor, this.textColor);
    }

    @Override
    public boolean equals(Object obj) {
      if (null == obj) {
        return false;
      }
      if (this == obj) {
        return true;
      }
      // The exact class must match, so an instance of a subclass is never equal to an
      // HtmlLabelVisual.
      if (obj.getClass() != HtmlLabelVisual.class) {
        return false;
      }
      return this.isSameAs((HtmlLabelVisual) obj);
    }

    @Override
    public int hashCode() {
      int hc = 0;
      // Each step multiplies by 397 and XORs the next field's hash, with 0 for null. This keeps
      // the hash consistent with equals.
      hc = (hc * 397) ^ (this.font != null ? this.font.hashCode() : 0);
      hc = (hc * 397) ^ (this.text != null ? this.text.hashCode() : 0);
      hc = (hc * 397) ^ (this.textColor != null ? this.textColor.hashCode() : 0);
      return hc;
    }

    /**
     * Paints the visual on the provided {@link Graphics2D}
     * instance.
     */
    @Override
    public void paint(IRenderContext context, Graphics2D g) {
      IOrientedRectangle layout = this.layout;
      // The transform is restored in finally so that an exception while painting cannot leave
      // later drawing rotated or shifted.
      AffineTransform savedTransform = g.getTransform();
      try {
        double w = layout.getWidth();
        double h = layout.getHeight();
        // For a unit up vector, an upY of -1 means upX is 0. The label is then unrotated and a
        // plain translation to the upper left corner is enough.
        if (layout.getUpY() == -1) {
          g.translate(layout.getAnchorX(), layout.getAnchorY() - h);
        } else {
          double sx = layout.getUpX();
          double sy = layout.getUpY();
          if (isAutoFlippingEnabled() && (sy > 0)) {
            // The up vector points downward here (sy > 0), so the rectangle's own orientation
            // would show the text upside down. This transform turns it 180 degrees within the same
            // rectangle. The origin goes to anchor + w * (-sy, sx), the lower right corner. Local
            // x runs back toward the anchor, and local y runs along the up vector.
            AffineTransform at = new AffineTransform(sy, -sx, sx, sy, layout.getAnchorX() - (sy * w), layout.getAnchorY() + (sx * w));
            g.transform(at);
          } else {
            // This maps local x to the rectangle's right direction (-sy, sx) and local y to the
            // reversed up vector. The origin is the upper left corner, anchor + h * up. For up (0,
            // -1), anchor (10, 50) and h = 20, the origin is (10, 30), which matches the
            // translate-only branch.
            AffineTransform at = new AffineTransform(-sy, sx, -sx, -sy, layout.getAnchorX() + (sx * h), layout.getAnchorY() + (sy * h));
            g.transform(at);
          }
        }
        // and paint the component
        this.paintContent(g, 0.0, 0.0, w, h);
      } finally {
        // restore the saved transform to paint possible child objects correctly
        g.setTransform(savedTransform);
      }
    }

    public void paintContent(Graphics2D g, double x, double y, double w, double h) {
      this.paintBackground(g, x, y, w, h);
      this.paintText(g, x, y, w, h);
    }

    public void paintBackground(Graphics2D g, double x, double y, double w, double h) {
      // Color, paint and stroke are saved because the pen's commit changes them. All three are put
      // back after the fill and border are drawn.
      Color c = g.getColor();
      Paint p = g.getPaint();
      Stroke s = g.getStroke();
      // fill the area
      if (this.fillPaint != null) {
        // The fill is painted before the border, so the border stays visible on top.
        g.setPaint(this.fillPaint);
        // The bounds rectangle is reused on every paint instead of allocating a new one.
        bounds.setFrame(x, y, w, h);
        g.fill(bounds);
      }
      // draw the border
      if (this.getPen() != null) {
        this.getPen().commit(g);
        bounds.setFrame(x, y, w, h);
        g.draw(bounds);
      }
      g.setStroke(s);
      g.setPaint(p);
      g.setColor(c);
    }

    /**
     * Paints HTML text and respects the fractional font metrics setting of the style.
     * @param g {@link java.awt.Graphics2D} graphics object
     * @param x     The x-coordinate of the component.
     * @param y     The y-coordinate of the component.
     * @param w     The width of the component.
     * @param h     The height of the component.
     */
    private void paintText(Graphics2D g, double x, double y, double w, double h) {
      InsetsD insets = HtmlLabelStyleRenderer.this.style.getInsets();
      // The text area is the layout size minus the insets. For example, a width of 100 with left
      // and right insets of 5 leaves 90.
      w -= insets.left + insets.right;
      h -= insets.top + insets.bottom;
      // Empty text skips the whole block, so no graphics state is changed or restored.
      if (this.text.length() > 0) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        Stroke oldStroke = g.getStroke();
        // apply fractional font metrics setting to rendering context hints
        RenderingHints.Key fractionalMetrics = RenderingHints.KEY_FRACTIONALMETRICS;
        // The original hint is read before it is changed, so it can be restored afterwards,
        // including the case where it was absent.
        Object fractionalMetricsHint = g.getRenderingHints().get(fractionalMetrics);
        boolean fractionalMetricsEnabled = HtmlLabelStyleRenderer.this.style.isUsingFractionalFontMetricsEnabled();

        Paint textPaint = this.getTextColor();
        if (textPaint != null) {
          g.setPaint(textPaint);
        }

        g.setFont(this.getFont());
        if (fractionalMetricsEnabled) {
          g.setRenderingHint(fractionalMetrics, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        }
        // Only text that BasicHTML recognizes as HTML is painted. Other text leaves just the
        // background and border.
        if (BasicHTML.isHTMLString(this.text)) {
          // The panel serves as the parent container for painting the off-screen component. The
          // int casts truncate, so an inset of 2.5 at x = 0 paints from 2.
          SwingUtilities.paintComponent(g, this.textComponent, HtmlLabelStyleRenderer.this.panel, (int)(x + insets.left), (int)(y + insets.top), (int)w, (int)h);
        }

        g.setStroke(oldStroke);
        g.setFont(oldFont);
        if (textPaint != null) {
          // The color is restored only when a text paint was applied above.
          g.setColor(oldColor);
        }
        if (fractionalMetricsEnabled) {
          // restore the original value
          if (null == fractionalMetricsHint) {
            // A hint cannot be set back to null, so when it was originally absent the hints are
            // replaced with a copy that lacks the key.
            RenderingHints hints = new RenderingHints((Map) g.getRenderingHints());
            hints.remove(fractionalMetrics);
            g.setRenderingHints(hints);
          } else {
            g.setRenderingHint(fractionalMetrics, fractionalMetricsHint);
          }
        }
      }
    }

    public void refreshText() {
      HtmlLabelStyleRenderer.this.configureHTMLLabel(this.textComponent, this.text);
    }

    private final Rectangle2D.Double bounds;

    /**
     * Gets the specified {@link #font}.
     * Identifies the font for this {@link com.syvoto.yfiles.graph.styles.HtmlLabelStyleRenderer.HtmlLabelVisual}.
     */
    public Font getFont() {
      return this.font;
    }

    /**
     * Sets the specified {@link #font}.
     * Specifies the font for this {@link com.syvoto.yfiles.graph.styles.HtmlLabelStyleRenderer.HtmlLabelVisual}.
     */
    public void setFont(Font value) {
      this.font = value;
    }

    public void setText2(String value) {
      this.text = value;
    }

    public void setTextColor(Color value) {
      this.textColor = value;
    }

    public String getText2() {
      return this.text;
    }

    public IOrientedRectangle getLayout2() {
      return this.layout;
    }

    public void setLayout2(IOrientedRectangle value) {
      this.layout = value;
    }

    public Pen getPen() {
      return this.pen;
    }

    public void setPen(Pen value) {
      this.pen = value;
    }

    public Paint getTextColor() {
      return this.textColor;
    }

    public Paint getBackgroundPaint() {
      return this.backgroundPaint;
    }

    public void setBackgroundPaint(Paint value) {
      this.backgroundPaint = value;
      // The fill paint is recomputed from the current layout size. A gradient normalized earlier
      // may have been sized for a different layout.
      this.fillPaint = createFillPaint(new RectD(0, 0, layout.getWidth(), layout.getHeight()));
    }

    private Paint createFillPaint(IRectangle ellipseBounds) {
      // A gradient is mapped onto the given rectangle only when the style enables normalizing and
      // the paint is a MultipleGradientPaint. Any other paint is used as is.
      if (HtmlLabelStyleRenderer.this.style.isNormalizingGradientsEnabled() && backgroundPaint instanceof MultipleGradientPaint) {
        return ImageSupport.getTransformedGradient((MultipleGradientPaint) backgroundPaint, ellipseBounds);
      } else {
        return backgroundPaint;
      }
    }

    JLabel getTextComponent() {
      return this.textComponent;
    }
  }
}
