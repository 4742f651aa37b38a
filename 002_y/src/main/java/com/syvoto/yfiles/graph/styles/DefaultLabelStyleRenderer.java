/*
 * Renders a label's text and background shape for labels styled with DefaultLabelStyle, and
 * answers bounds, visibility, hit, marquee and preferred-size queries for it. One mutable renderer
 * serves all labels: each getter stores the label and style in fields, most also refresh the
 * layout, and then the getter returns the renderer itself, so the returned object works on
 * whatever label the latest getter set. createVisual snapshots the style into a LabelState inside
 * a new LabelVisual, and layoutText then builds the background geometry and places the text lines
 * inside the insets and shape margins. updateVisual compares that snapshot and either lays out
 * again or only refreshes the transform and zoom-dependent line offsets. computePreferredSize uses
 * the same inset and shape-margin rules, so a measured size matches the placement.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.M;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.KA;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.TextAlignment;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VerticalAlignment;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DefaultLabelStyleRenderer
  implements ILabelStyleRenderer,
  com.syvoto.yfiles.view.IBoundsProvider,
  IVisibilityTestable,
  IMarqueeTestable,
  IHitTestable,
  ILookup,
  IVisualCreator
{
  /**
   * Matches a line break with an optional preceding carriage return, so LF and CRLF texts split
   * into the same lines.
   */
  private static final Pattern LINE_SPLITTER = Pattern.compile("\r?\n");
  private static final double ONE = 1.0;
  private static final double FIVE = 5.0;

  /**
   * Current target of the renderer, overwritten by every getter; updateLayout refreshes it from
   * the label, but getVisibilityTestable and getContext skip that step, and lookup refreshes it
   * later.
   */
  @Nonnull
  private IOrientedRectangle layout;
  @Nonnull
  private DefaultLabelStyle style;
  @Nonnull
  private ILabel label;

  @Nonnull
  protected final IOrientedRectangle getLayout()
  {
    return layout;
  }

  protected final void setLayout(@Nonnull IOrientedRectangle value)
  {
    layout = value;
  }

  @Nonnull
  protected final DefaultLabelStyle getStyle()
  {
    return style;
  }

  protected final void setStyle(@Nonnull DefaultLabelStyle value)
  {
    style = value;
  }

  @Nonnull
  protected final ILabel getLabel()
  {
    return label;
  }

  protected final void setLabel(@Nonnull ILabel value)
  {
    label = value;
  }

  public DefaultLabelStyleRenderer()
  {
  }

  /**
   * Protected and non-final, so a subclass can supply a different rectangle; bounds, hit tests,
   * the visual's size and its transform all read the result through getLayout.
   */
  protected void updateLayout()
  {
    setLayout(label.getLayout());
  }

  /**
   * Returns this renderer for the createVisual or updateVisual call that follows; any style that
   * is not a DefaultLabelStyle gets the shared no-op creator, and the stored fields then keep
   * their previous values.
   */
  @Override
  @T(ā = false, Ă = true)
  public IVisualCreator getVisualCreator(ILabel label, ILabelStyle style)
  {
    final DefaultLabelStyle labelStyle = style instanceof DefaultLabelStyle ? (DefaultLabelStyle)style : null;
    if (labelStyle != null) {
      setStyle(labelStyle);
      setLabel(label);
      updateLayout();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Same pattern as getVisualCreator; a label with a foreign style adds nothing to bounds because
   * it gets the empty provider.
   */
  @Override
  @T(ā = false, Ă = true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style)
  {
    final DefaultLabelStyle labelStyle = style instanceof DefaultLabelStyle ? (DefaultLabelStyle)style : null;
    if (labelStyle != null) {
      setStyle(labelStyle);
      setLabel(label);
      updateLayout();
      return this;
    }
    return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
  }

  /**
   * Labels with other styles get NEVER and so can never be hit through this renderer.
   */
  @Override
  @T(ā = false, Ă = true)
  public IHitTestable getHitTestable(ILabel label, ILabelStyle style)
  {
    final DefaultLabelStyle labelStyle = style instanceof DefaultLabelStyle ? (DefaultLabelStyle)style : null;
    if (labelStyle != null) {
      setStyle(labelStyle);
      setLabel(label);
      updateLayout();
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * Labels with other styles get NEVER and so never fall inside a marquee.
   */
  @Override
  @T(ā = false, Ă = true)
  public IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style)
  {
    final DefaultLabelStyle labelStyle = style instanceof DefaultLabelStyle ? (DefaultLabelStyle)style : null;
    if (labelStyle != null) {
      setStyle(labelStyle);
      setLabel(label);
      updateLayout();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /**
   * Does not refresh the layout field, and does not need to, because isVisible reads the label's
   * layout directly.
   */
  @Override
  @T(ā = false, Ă = true)
  public IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style)
  {
    final DefaultLabelStyle labelStyle = style instanceof DefaultLabelStyle ? (DefaultLabelStyle)style : null;
    if (labelStyle != null) {
      setStyle(labelStyle);
      setLabel(label);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * Hands out the renderer as a lookup context without refreshing the layout; lookup does that
   * when it returns this instance.
   */
  @Override
  @T(ā = false, Ă = true)
  public ILookup getContext(ILabel label, ILabelStyle style)
  {
    final DefaultLabelStyle labelStyle = style instanceof DefaultLabelStyle ? (DefaultLabelStyle)style : null;
    if (labelStyle != null) {
      setStyle(labelStyle);
      setLabel(label);
      return this;
    }
    return ILookup.EMPTY;
  }

  /**
   * Answers only with this renderer, for any interface it implements such as IHitTestable or
   * IBoundsProvider, and refreshes the layout first so it works on the label stored by getContext;
   * any other type yields null.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    if (type.isInstance(this)) {
      updateLayout();
      return (TLookup)this;
    }
    return null;
  }

  @Override
  @T(ā = false, Ă = true)
  public boolean isHit(@Nonnull IInputModeContext context, @Nonnull PointD location)
  {
    // Widens the test by the context's hit-test radius, so clicks slightly beside the oriented
    // layout still count.
    return J.ā(getLayout(), location, context.getHitTestRadius());
  }

  @Override
  @T(ā = false, Ă = true)
  public boolean isInBox(@Nonnull IInputModeContext context, @Nonnull RectD box)
  {
    // Uses intersection, not containment, so a box that only partly overlaps the layout within the
    // hit-test radius still selects the label.
    return box.intersects(getLayout(), context.getHitTestRadius());
  }

  @Override
  @Nonnull
  @T(ā = false, Ă = true)
  public RectD getBounds(@Nonnull ICanvasContext context)
  {
    // Ignores the context; the bounds depend on the stored layout only.
    return J.Ą(getLayout());
  }

  @Override
  @T(ā = false, Ă = true)
  public boolean isVisible(@Nonnull ICanvasContext context, @Nonnull RectD rectangle)
  {
    // Adds a margin of 2 units (ONE + ONE) around the label's live layout, so a label just outside
    // the clip rectangle still counts as visible.
    return rectangle.intersects(label.getLayout(), ONE + ONE);
  }

  @Override
  @Nonnull
  public final SizeD getPreferredSize(@Nonnull ILabel label, @Nonnull ILabelStyle style)
  {
    // Unlike the getters, this stores the label and casts the style without a check, so a style
    // other than DefaultLabelStyle throws ClassCastException here; afterwards both stay the
    // renderer's current target.
    setLabel(label);
    setStyle((DefaultLabelStyle)style);
    updateLayout();
    return computePreferredSize();
  }

  /**
   * These hooks are read by layoutText, updateVisual and the state snapshot, so overriding them
   * changes vertical alignment, clipping, flipping or metrics there; layoutText still reads
   * horizontal alignment from the style directly.
   */
  @Nonnull
  protected VerticalAlignment getVerticalAlignment()
  {
    return getStyle().getVerticalTextAlignment();
  }

  @Nonnull
  protected TextAlignment getTextAlignment()
  {
    return getStyle().getTextAlignment();
  }

  protected boolean isTextClipping()
  {
    return getStyle().isTextClippingEnabled();
  }

  protected boolean isAutoFlipping()
  {
    return getStyle().isAutoFlippingEnabled();
  }

  protected boolean isFractionalMetrics()
  {
    return getStyle().isUsingFractionalFontMetricsEnabled();
  }

  /**
   * Measures the text, scales it by the relative enlargement and adds the absolute one, adds the
   * insets, widens pill and hexagon shapes so the text clears their ends, then clamps to the
   * style's minimum and maximum and rounds up. For example, text 40 x 12 with relative 1.0,
   * absolute 0 and insets of 3 gives 46 x 18 before the shape step.
   */
  @Nonnull
  protected SizeD computePreferredSize()
  {
    boolean wasFixed = P.z;

    double insetHeight = 0.0d;
    double labelHeight = 0.0d;
    double insetWidth = 0.0d;
    double labelWidth = 0.0d;
    final DefaultLabelStyle labelStyle = getStyle();
    boolean wrapText = labelStyle.getTextWrapping() != TextWrapping.NO_WRAP;
    final SizeD maximumSize = labelStyle.getMaximumSize();
    double width = maximumSize.width;
    final SizeD minimumSize = labelStyle.getMinimumSize();

    double labelMinWidth = minimumSize.width;
    double labelMinHeight = minimumSize.height;
    final InsetsD labelInsets = labelStyle.getInsets();
    //we need at least enough room for the insets
    double insetAlignment = wrapText ? labelStyle.getTextWrappingPadding() : 0;
    // With wrapping on, the wrapping padding acts as a floor for every inset: insets of 2 with
    // padding 5 give 5 on each side, and without wrapping the insets are used as they are.
    double insetLeft = Math.max(labelInsets.left, insetAlignment);
    double insetTop = Math.max(labelInsets.top, insetAlignment);
    double insetRight = Math.max(labelInsets.right, insetAlignment);
    double insetBottom = Math.max(labelInsets.bottom, insetAlignment);
    //then Calculate Text Bounds
    double enlargementX = labelStyle.getEnlargementAbsolute();
    // Enlargement is applied as text size * relative + absolute, so relative 1.0 with absolute 0
    // leaves the measured size unchanged.
    double enlargementY = labelStyle.getEnlargementRelative();
    SizeD sizeText = null;
    // Limit -1 keeps trailing empty strings, so a text ending in a line break is measured with one
    // extra, empty line.
    final String[] texts = LINE_SPLITTER.split(getLabel().getText(), -1);

    // Wrapping is measured only against a finite maximum width; with an infinite maximum the text
    // is measured without wrapping.
    if (wrapText && width < Double.POSITIVE_INFINITY) {
      //we can not calculate a width larger than the maximum size,
      //so calculate the largest width available for the text
      double maxWidth = (width - insetLeft - insetRight - enlargementX) / enlargementY;
      //however if the area left for the text is too small just calculate as if there was no size limitation
      if (maxWidth > 0) {
        // Example: maximum width 100, insets 5 and 5, absolute 10 and relative 2 give a wrap width
        // of (100 - 5 - 5 - 10) / 2 = 40, which after enlargement and insets fits in 100 again.
        sizeText = TextLayoutUtil.measureText(
            texts,
            labelStyle.getFont(),
            labelStyle.isUsingFractionalFontMetricsEnabled(),
            TextWrapping.WRAP,
            TextTrimming.NONE,
            maxWidth,
            Double.POSITIVE_INFINITY);
      }
    }
    // Also reached when the wrap width came out zero or negative, so a maximum too tight for the
    // insets leads to measuring without wrapping instead of wrapping into no room.
    if (sizeText == null) {
      sizeText = TextLayoutUtil.measureText(
          texts,
          labelStyle.getFont(),
          labelStyle.isUsingFractionalFontMetricsEnabled(),
          TextWrapping.NO_WRAP,
          TextTrimming.NONE,
          Double.POSITIVE_INFINITY,
          Double.POSITIVE_INFINITY);
    }
    // insetHeight and insetWidth start at zero, so here they take the raw text size; after
    // enlargement they hold the enlarged text size without insets, which the shape step reuses.
    final double labelLocalHeight = insetHeight + sizeText.height;
    insetHeight = labelLocalHeight;
    final double labelLocalWidth = insetWidth + sizeText.width;
    insetWidth = labelLocalWidth;
    //add real enlargement
    final double enlargedText = (labelLocalWidth * enlargementY + enlargementX);
    final double enlargedText2 = (labelLocalHeight * enlargementY + enlargementX);
    labelWidth = enlargedText;
    insetWidth = enlargedText;
    labelHeight = enlargedText2;
    insetHeight = enlargedText2;
    //add insets to height and width to get own label width and height
    final double labelOwnWidth = (enlargedText + (insetLeft + insetRight));
    final double labelOwnHeight = (enlargedText2 + (insetTop + insetBottom));
    labelWidth = labelOwnWidth;
    labelHeight = labelOwnHeight;

    //pill and hexagon shapes need extra room so that the text stays out of their rounded or cut ends
    LabelShape labelShape = labelStyle.getShape();
    shapeAdjustment:
    if (!wrapText || labelStyle.getTextWrappingShape() == TextWrappingShape.RECTANGLE) {
      switch (labelShape) {
        case PILL:
        case HEXAGON:
          break;
        default:
          if (!wasFixed) {
            break shapeAdjustment;
          }
          //otherwise we go right on and handle the variables
      }

      // Uses the size the label gets after clamping, so the ends are sized for that and not for
      // the unclamped text size.
      double maxWidth = Math.max(labelMinWidth, Math.min(width, labelWidth));
      double maxHeight = Math.max(labelMinHeight, Math.min(maximumSize.height, labelHeight));

      //the short side determines the size of the ends
      if (maxWidth >= maxHeight) {
        //short side determines our height.
        double radius = 0.5d * maxHeight;
        // Example for a pill 20 high with top and bottom insets of 2: radius 10, corner inset
        // sqrt(100 - 64) = 6, margins 4; with side insets of 2 and enlarged text 40 wide the width
        // becomes max(maxWidth, 40 + 4 + 4) + 1 = 49 when maxWidth is smaller.
        double margins = radius - computeCornerInset(labelShape, radius, Math.min(insetTop, insetBottom));
        labelWidth = Math.max(maxWidth, insetWidth + Math.max(margins, insetLeft) + Math.max(margins, insetRight)) + 1;

        if (wasFixed) {
          radius = 0.5d * maxWidth;
          margins = radius - computeCornerInset(labelShape, radius, Math.min(insetLeft, insetRight));
          labelHeight = Math.max(maxHeight, insetHeight + Math.max(margins, insetTop) + Math.max(margins, insetBottom)) + 1;
        }
      }
      else {
        // Taller than wide: the ends lie at top and bottom, so the margins come from the
        // horizontal insets and are added to the height.
        double radius = 0.5d * maxWidth;
        double margins = radius - computeCornerInset(labelShape, radius, Math.min(insetLeft, insetRight));
        labelHeight = Math.max(maxHeight, insetHeight + Math.max(margins, insetTop) + Math.max(margins, insetBottom)) + 1;
      }
    }

    // The maximum is applied after the minimum, so a minimum larger than the maximum yields the
    // maximum.
    final double finalWidth = Math.min(Math.max(labelWidth, minimumSize.width), width);
    final double finalHeight = Math.min(Math.max(labelHeight, minimumSize.height), maximumSize.height);
    return ceilSize(new SizeD(finalWidth, finalHeight));
  }

  /**
   * Treats halfPreferredSize as the radius r of a rounded end and returns the half-width sqrt(r² -
   * (r - c)²) of the chord that lies c in from the edge; callers subtract it from r to get the end
   * margin. Example: r = 10, c = 4 gives 8 and a margin of 2. A c of zero or less returns 0
   * (margin r), a c at or beyond r returns r (margin 0), and a hexagon returns c, matching its
   * straight cut of equal width and height.
   */
  private static double computeCornerInset(@Nonnull LabelShape shape, double halfPreferredSize, double cornerRadius)
  {
    //for a hexagon the inset is used as is
    if (shape == LabelShape.HEXAGON) {
      return cornerRadius;
    }
    else {
      if (cornerRadius > 0) {
        //then ensure that the cornerRadius is within the possible bounds...
        if (cornerRadius < halfPreferredSize) {
          //and compute the minimum size
          double otherLeg = halfPreferredSize - cornerRadius;
          return Math.sqrt(halfPreferredSize * halfPreferredSize - otherLeg * otherLeg);
        }
        else {
          return halfPreferredSize;
        }
      }
      else {
        return 0;
      }
    }
  }

  /**
   * Ceils the given size to a natural size.
   *
   * @param size The size to ceil.
   * @return <code>new SizeD(Math.ceil(size.width), Math.ceil(size.height))</code>
   */
  @Nonnull
  protected SizeD ceilSize(@Nonnull SizeD size)
  {
    return new SizeD(Math.ceil(size.width), Math.ceil(size.height));
  }

  @Override
  public IVisual createVisual(@Nonnull IRenderContext context)
  {
    // The LabelVisual constructor snapshots the renderer's current style, text and layout, so a
    // getter must have set the renderer up before this runs.
    LabelVisual ret = new LabelVisual(this);
    // The dispose callback returns the visual itself for reuse, or null when rendering data was
    // affected.
    RenderContextExtensions.setDisposeCallback(context, ret, (context1, vis, affectedRenderingData) -> {
      if (affectedRenderingData) {
        return null;
      }
      else {
        return vis;
      }
    });
    initializeVisual(ret, context);
    return ret;
  }

  /**
   * Returns null when text should wrap in a plain rectangle, which makes layoutText use its own
   * line wrapping. Otherwise it picks a geometry for the wrapping shape, sized from the label's
   * own layout and offset by the negated insets; the round-rectangle radius is 10 for an explicit
   * ROUND_RECTANGLE wrapping shape but FIVE when it follows the label shape.
   */
  @Nullable
  protected S createTextWrappingGeometry()
  {

    final TextWrappingShape textWrappingShape = getStyle().getTextWrappingShape();
    if (textWrappingShape == TextWrappingShape.RECTANGLE || (textWrappingShape == TextWrappingShape.LABEL_SHAPE && getStyle().getShape() == LabelShape.RECTANGLE)) {
      return null;
    }
    final double padding = getStyle().getTextWrappingPadding();
    final InsetsD labelInsets = getStyle().getInsets();
    final double insetLeft = -Math.max(labelInsets.left, padding);
    final double insetTop = -Math.max(labelInsets.top, padding);

    final IOrientedRectangle layout = getLabel().getLayout();
    final double w = layout.ڛ();
    final double h = layout.ڜ();

    switch (textWrappingShape) {
      case ROUND_RECTANGLE:
        return I.roundedRect(10, insetLeft, insetTop, w, h, padding);
      case ELLIPSE:
        return I.ellipse(insetLeft, insetTop, w, h, padding);
      case TRIANGLE:
        return I.trapezoidTop(insetLeft, insetTop, w, h, padding);
      case TRIANGLE2:
        return I.trapezoidBottom(insetLeft, insetTop, w, h, padding);
      case SHEARED_RECTANGLE:
        return I.slantedLeft(insetLeft, insetTop, w, h, padding);
      case SHEARED_RECTANGLE2:
        return I.slantedRight(insetLeft, insetTop, w, h, padding);
      case TRAPEZ:
        return I.slantedBottom(insetLeft, insetTop, w, h, padding);
      case TRAPEZ2:
        return I.slantedTop(insetLeft, insetTop, w, h, padding);
      case PILL:
        return I.pill(insetLeft, insetTop, w, h, padding);
      case DIAMOND:
        return I.halfBevel(insetLeft, insetTop, w, h, padding);
      case OCTAGON:
        return I.bevelShape(insetLeft, insetTop, w, h, padding);
      case HEXAGON:
        return I.wideBevel(insetLeft, insetTop, w, h, padding);
      case HEXAGON2:
        return I.tallBevel(insetLeft, insetTop, w, h, padding);
      case LABEL_SHAPE:
        switch (getStyle().getShape()) {
          case ROUND_RECTANGLE:
            return I.roundedRect(FIVE, insetLeft, insetTop, w, h, padding);
          case PILL:
            return I.pill(insetLeft, insetTop, w, h, padding);
          case HEXAGON:
            return I.minBevel(insetLeft, insetTop, w, h, padding);
        }
    }

    // Reached for LABEL_SHAPE with a label shape not listed above, and for any wrapping shape the
    // switch does not name.
    return null;

  }

  /**
   * Lays the text out for the stored layout's size, then stores the transform built from the
   * layout and the auto-flip setting; all painting happens in a local frame where the background
   * spans 0..w by 0..h.
   */
  private void initializeVisual(@Nonnull LabelVisual ret, @Nonnull IRenderContext context)
  {
    final double width = getLayout().ڛ();
    final double height = getLayout().ڜ();
    layoutText(context, ret, width, height);

    //layout transformation
    boolean flipLabel = isAutoFlipping();
    AffineTransform t = UIElementHelpers.getTransform(context, getLayout(), flipLabel);
    ret.setTransform(t);
  }

  @Override
  public IVisual updateVisual(@Nonnull IRenderContext context, @Nonnull IVisual oldVisual)
  {
    // Reuses the old visual when it is a LabelVisual. If the snapshot reports a layout-relevant
    // change, the zoom is recorded and everything is laid out again; otherwise only the transform
    // is refreshed and the line offsets are realigned for the current zoom. Any other visual is
    // replaced by a new one.
    @Nullable LabelVisual ret = oldVisual instanceof LabelVisual ? (LabelVisual)oldVisual : null;

    if (ret != null) {
      LabelState state = ret.getState();
      if (state == null || state.update(
        getStyle(),
        getLabel().getText(),
        M.ā(getLayout()),
        getVerticalAlignment(),
        isTextClipping(),
        isFractionalMetrics())) {
        state.scale = context.getZoom();
        initializeVisual(ret, context);
      } else {
        // decide whether to update text rendering due to changed scale
        boolean flipLabel = isAutoFlipping();
        AffineTransform t = UIElementHelpers.getTransform(context, getLayout(), flipLabel);
        ret.setTransform(t);
        // A new state starts with scale 0, so the first time an unchanged visual passes here
        // counts as a zoom change for right-aligned or centered text.
        ret.adjustLineOffsets(context.getZoom());
      }
      return ret;
    }
    else {
      return this.createVisual(context);
    }

  }

  /**
   * Fills the visual's background shape, clip and text lines for a label w by h. A negative size
   * returns before anything is touched. After that the lines are reset, and missing text, a
   * missing text paint, or no room left after insets and end margins all return with the lines
   * left null.
   */
  private void layoutText(@Nonnull IRenderContext context, @Nonnull LabelVisual ret, double w, double h)
  {
    boolean isFixed = P.z;
    LabelState state = ret.getState();

    if (w < 0 || h < 0) {
      //we don't really compute something if there is no room available!
      return;
    }

    //compute background
    if (state.normalizedBackgroundPaint != null || getStyle().getBackgroundPen() != null) {
      // Built before the text checks, so a label without text still paints its background; skipped
      // when there is neither fill nor pen.
      updateBackgroundGeometry(ret, w, h);
    }
    // Reset so that a layout pass that returns early never paints stale lines from earlier text.
    ret.lines = null;
    if (state.normalizedTextPaint == null || KA.Ă(getLabel().getText())) {
      //we don't have to do anything if there is no text to show or nobody wants to see the text...
      return;
    }

    //see where to place text...
    boolean wrapLabel = getStyle().getTextWrapping() != TextWrapping.NO_WRAP;

    double insetAlignment = wrapLabel ? getStyle().getTextWrappingPadding() : 0;
    final InsetsD layoutInsets = getStyle().getInsets();
    double insetLeft = Math.max(layoutInsets.left, insetAlignment);
    double insetTop = Math.max(layoutInsets.top, insetAlignment);
    double insetRight = Math.max(layoutInsets.right, insetAlignment);
    double insetBottom = Math.max(layoutInsets.bottom, insetAlignment);
    double textPlacementWidth = w - insetLeft - insetRight;
    double textPlacementHeight = h - insetTop - insetBottom;

    if (textPlacementWidth < 0 || textPlacementHeight < 0) {
      //if the label doesn't have enough size to place the insets we don't really have to try to place the text...
      return;
    }

    LabelShape labelShape = getStyle().getShape();

    shapeAdjustment:
    if (!wrapLabel || getStyle().getTextWrappingShape() == TextWrappingShape.RECTANGLE) {
      switch (labelShape) {
        case PILL:
        case HEXAGON:
          break;

        default:
          if (!isFixed) {
            break shapeAdjustment;
          }
          //otherwise we go right on and handle the variables
      }

      //text isn't allowed to "spill over" into the rounded or cut ends of the shape
      //-> adapt the text placement rectangle accordingly

      if (w >= h) {
        double radius = 0.5d * h;
        double margins = radius - computeCornerInset(labelShape, radius, Math.min(insetTop, insetBottom));

        // Example: w 100, h 20, pill, insets of 2: radius 10, corner inset 6, margins 4, so the
        // left inset rises from 2 to 4 and the placement width drops from 96 to 92 after both
        // sides are handled.
        if (margins > insetLeft) {
          double diff = margins - insetLeft;
          textPlacementWidth -= diff;
          insetLeft = margins;
        }

        if (margins > insetRight) {
          double diff = margins - insetRight;
          textPlacementWidth -= diff;
        }
        if (textPlacementWidth < 0) {
          return;
        }

        if (!isFixed) {
          break shapeAdjustment;
        }
      }

      // Reached when the label is taller than wide: the rounded or cut ends lie at top and bottom,
      // so the top inset is raised to the margin and the placement height shrinks.
      double radius = 0.5d * w;
      double margins = radius - computeCornerInset(labelShape, radius, Math.min(insetLeft, insetRight));

      if (margins > insetTop) {
        double diff = margins - insetTop;
        textPlacementHeight -= diff;
        insetTop = margins;
      }

      if (margins > insetBottom) {
        double diff = margins - insetBottom;
        textPlacementHeight -= diff;
      }
      if (textPlacementHeight < 0) {
        return;
      }
    }

    VerticalAlignment verticalAlignment = getVerticalAlignment();

    boolean clipText = isTextClipping();

    // The clip uses the same local frame as the line offsets and starts at the left and top
    // insets, which may have been raised above.
    if (clipText) {
      //clip the border
      ret.clip = new Rectangle2D.Double(insetLeft, insetTop, textPlacementWidth, textPlacementHeight);
    }

    // Only a wrapping shape other than a plain rectangle yields a geometry; in that case the clip
    // is replaced by a shape derived from it, and setTextLayout places the text instead of the
    // loop below.
    S textWrappingGeometry = wrapLabel ? createTextWrappingGeometry() : null;

    if (textWrappingGeometry != null) {
      if (isTextClipping()) {
        //use the wrapping geometry for clipping, translated to the inset origin
        final com.syvoto.yfiles.geometry.K transform = new com.syvoto.yfiles.geometry.K(1, 0, 0, 1, insetLeft, insetTop);
        ret.clip = textWrappingGeometry.Ą(transform);
      }

      //we have an explicit geometry for wrapping rather than just the rectangle,
      //so delegate text layout to that implementation
      setTextLayout(ret, insetLeft, insetTop, textPlacementWidth, textPlacementHeight, textWrappingGeometry);
      return;
    }

    //return an array of tightly packed textLayouts (wrapping on demand)
    final ArrayList<TextLayoutUtil.TextLine> arrayList = TextLayoutUtil.wrapText(
      LINE_SPLITTER.split(getLabel().getText(), -1),
      getStyle().getFont(),
      isFractionalMetrics(),
      getStyle().getTextWrapping(),
      getStyle().getTextTrimming(),
      textPlacementWidth,
      textPlacementHeight);

    // Each line gets an x from the horizontal alignment and a y for its top edge from the vertical
    // alignment; paint adds the ascent to reach the baseline.
    for (int i = 0; i < arrayList.size(); i++) {
      TextLayoutUtil.TextLine textLayout = arrayList.get(i);

      final double baseX;
      switch (getStyle().getTextAlignment()) {
        case RIGHT:
          baseX = insetLeft + textPlacementWidth - textLayout.width;
          break;
        case CENTER:
          baseX = insetLeft + (textPlacementWidth - textLayout.width) * 0.5d;
          break;
        default:
          baseX = insetLeft;
          break;
      }

      final double baseY;
      switch (verticalAlignment) {
        case BOTTOM:
          baseY = insetTop + textPlacementHeight - (arrayList.size() - i) * textLayout.height();
          break;
        case CENTER:
          baseY = insetTop + (textPlacementHeight - arrayList.size() * textLayout.height()) * 0.5d + i * textLayout.height();
          break;
        default:
          baseY = insetTop + i * textLayout.height();
          break;
      }

      // offset is the aligned left x and leading the top y; paint draws at offset plus the zoom
      // correction trailing and at leading plus ascent.
      textLayout.offset = baseX;
      textLayout.leading = baseY;
    }

    ret.lines = arrayList;
  }

  /**
   * Reuses the visual's own RoundRectangle2D and Path2D instead of allocating new shapes on each
   * layout pass. ROUND_RECTANGLE caps the arc at 10 and at the short side; PILL uses the short
   * side as the arc diameter, which makes the ends fully round.
   */
  private void updateBackgroundGeometry(@Nonnull LabelVisual ret, double w, double h)
  {
    boolean fixed = P.z;

    switch (getStyle().getShape()) {
      case ROUND_RECTANGLE: {
        double radius = Math.min(10, Math.min(w, h));
        ret.roundRect.setRoundRect(0, 0, w, h, radius, radius);
        ret.backgroundShape = ret.roundRect;
        if (!fixed) {
          break;
        }
      }
      case PILL: {
        //Pill is also a rounded rectangle... :)
        double radius = Math.min(w, h);
        ret.roundRect.setRoundRect(0, 0, w, h, radius, radius);
        ret.backgroundShape = ret.roundRect;
        if (!fixed) {
          break;
        }
      }

      case HEXAGON: {
        // Example w 60, h 20: cut 10 with points (10,0), (50,0), (60,10), (50,20), (10,20), (0,10)
        // and back; when w equals h neither long-edge point is added and the path is a four-point
        // diamond.
        double cutSize = Math.min(h, w) * 0.5d;
        boolean wGreaterThanH = h < w;
        boolean hGreaterThanW = w < h;

        Path2D.Double path = ret.path;
        // Needed because the path object is reused across layout passes and would otherwise keep
        // the previous outline.
        path.reset();
        path.moveTo(cutSize, 0.0d);
        if (wGreaterThanH) {
          path.lineTo(w - cutSize, 0.0d);
        }
        path.lineTo(w, cutSize);
        if (hGreaterThanW) {
          path.lineTo(w, h - cutSize);
        }
        path.lineTo(w - cutSize, h);

        if (wGreaterThanH) {
          path.lineTo(cutSize, h);
        }

        path.lineTo(0, h - cutSize);
        if (hGreaterThanW) {
          path.lineTo(0, cutSize);
        }

        path.lineTo(cutSize, 0.0d);

        ret.backgroundShape = path;
        break;
      }

      default: {
        // Any other shape, RECTANGLE included, gets zero arcs and so a plain rectangle.
        ret.roundRect.setRoundRect(0, 0, w, h, 0, 0);
        ret.backgroundShape = ret.roundRect;
      }
    }
  }

  private void setTextLayout(@Nonnull LabelVisual ret, double x, double y, double width, double height, @Nonnull S textWrappingGeometry)
  {
    // The measurer is anchored at the placement origin and carries font, alignment, trimming and
    // wrapping; TextLayoutUtil flows the lines into the geometry at the given size, and the
    // resulting lines are taken from the measurer.
    StringLabelMeasurer textLayout = new StringLabelMeasurer(
      x,
      y,
      getStyle().getFont(),
      isFractionalMetrics(),
      getStyle().getTextAlignment(),
      getStyle().getTextTrimming(),
      getStyle().getTextWrapping()
    );
    // Same split as elsewhere, keeping trailing empty lines.
    final String[] texts = LINE_SPLITTER.split(getLabel().getText(), -1);
    TextLayoutUtil.layoutInShape(
      textLayout,
      texts,
      new SizeD(width, height),
      textWrappingGeometry);
    ret.lines = textLayout.getLines();
  }

  /**
   * Holds the state snapshot, the laid-out geometry and the transform for one label, and paints
   * them; the two shape objects belong to this visual and are refilled by
   * updateBackgroundGeometry.
   */
  private static final class LabelVisual implements IVisual
  {
    private final LabelState state;
    private final RoundRectangle2D.Double roundRect;
    private final Path2D.Double path;

    LabelVisual(@Nonnull DefaultLabelStyleRenderer renderer)
  {
    state = new LabelState(renderer.getStyle(), renderer.getLabel().getText(),renderer.getLayout().ښ(), renderer.getVerticalAlignment(),
                           renderer.isTextClipping(), renderer.isFractionalMetrics());
    roundRect = new RoundRectangle2D.Double();
    path = new Path2D.Double();
    }
    //region geometric properties
    private AffineTransform transform;
    private Shape backgroundShape;
    private Shape clip;
    private ArrayList<TextLayoutUtil.TextLine> lines;
    @SuppressWarnings("UnusedDeclaration")
    private Shape outline;
    @SuppressWarnings("UnusedDeclaration")
    private Path2D secondaryOutline;

    //endregion geometric properties

    //region paint
    @Override
    public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D gg)
    {
      // Works on a copy of the Graphics2D so the transform, clip, paint and hints set here do not
      // leak to other painters; the copy is disposed in finally even if painting throws.
      Graphics2D g = (Graphics2D)gg.create();
      try {
        g.transform(transform);

        // The fill comes before the pen so the outline stays on top.
        if (backgroundShape != null) {
          Pen pen = this.state.pen;
          Paint backgroundPaint = this.state.normalizedBackgroundPaint;
          if (backgroundPaint != null) {
            g.setPaint(backgroundPaint);
            g.fill(backgroundShape);
          }
          if (pen != null) {
            pen.commit(g);
            g.draw(backgroundShape);
          }
        }

        if (outline != null) {
          // draw the glyph outline, if any
          Pen.getAliceBlue().commit(g);
          g.draw(outline);
        }

        // draw the secondary outline, if any
        if (secondaryOutline != null) {
          Pen.getRed().commit(g);
          g.draw(secondaryOutline);
        }

        // Text needs a paint and at least one laid-out line; the clip is applied only when the
        // snapshot has clipping on.
        Paint paint = this.state.normalizedTextPaint;
        if (paint != null && lines != null && lines.size() > 0) {
          g.setPaint(paint);

          g.setFont(state.font);
          if (this.state.clipping) {
            g.clip(clip);
          }

          if (this.state.fractionalMetrics) {
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
          }

          for (TextLayoutUtil.TextLine label : lines) {
            // The x adds the zoom correction trailing to the aligned offset; the y moves from the
            // line's top to its baseline by the ascent.
            g.drawString(label.text, (float)(label.offset + label.trailing), (float)label.leading + label.ascent);
          }

        }
      } finally {
        g.dispose();
      }
    }
    //endregion

    public LabelState getState()
    {
      return state;
    }

    public void setTransform(AffineTransform affineTransform)
    {
      transform = affineTransform;
    }

    /**
     * Updates the line offsets for the text alignment.
     */
    public void adjustLineOffsets(double scale)
    {
      boolean isFixed = P.z;
      // The condition short-circuits, so the scale is stored only when there are lines; offsets
      // are recomputed only for right-aligned or centered text without fractional metrics when the
      // zoom has changed.
      if (lines != null && state.updateScale(scale)) {
        AffineTransform transformScale = AffineTransform.getScaleInstance(scale, scale);
        // With fractional metrics off, widths measured under a zoom-scaled render context can
        // differ from the laid-out width, which is what trailing corrects.
        FontRenderContext renderContext = new FontRenderContext(transformScale, false, false);
        for (TextLayoutUtil.TextLine label : lines) {
          double width = TextLayoutUtil.stringWidth(label.text, state.font, renderContext);

          switch (state.textAlignment) {
            case RIGHT:
              // Example: laid-out width 50, measured 48: RIGHT shifts the line by 2 through
              // trailing and CENTER shifts it by 1; LEFT keeps its trailing.
              label.trailing = label.width - width;
              if (!isFixed) {
                break;
              }
            case CENTER:
              label.trailing = (label.width - width) * 0.5d;
              if (!isFixed) {
                break;
              }
            default:
              //the (non-adjusted) default and so do nothing
          }
        }
      }
    }

  }

  //Class to store all the states which are important for a change of the paintable.
  //It is important if the original style changes (e.g. new text) or if the style is printed at a different position or
  //a different scale
  private static final class LabelState
  {
    /**
     * Mirrors the style values that affect layout or painting; font, paints, size and vertical
     * alignment are checked in these_relevant_properties_objects_are_unchanged, and the rest
     * directly in update.
     */
    private Font font;
    private String text;
    private Paint textPaint;
    private SizeD size = new SizeD();
    private VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;
    private boolean clipping;
    private Paint backgroundPaint;
    private Pen pen;
    private TextAlignment textAlignment = TextAlignment.CENTER;
    private TextTrimming textTrimming = TextTrimming.NONE;
    private TextWrapping textWrapping = TextWrapping.WRAP;
    private InsetsD insets = new InsetsD();
    private LabelShape shape = LabelShape.RECTANGLE;
    private TextWrappingShape textWrappingShape = TextWrappingShape.RECTANGLE;
    private boolean normalizingGradients;
    private boolean fractionalMetrics;
    /**
     * The paints actually used for drawing: the style's paints, with gradients refitted to the
     * label rectangle when gradient normalizing is on.
     */
    private Paint normalizedTextPaint;
    private Paint normalizedBackgroundPaint;
    private double textWrappingPadding;
    /**
     * Zoom the line offsets were last adjusted for; updateVisual writes it directly, and it is 0
     * for a new state.
     */
    public double scale;

    public LabelState(DefaultLabelStyle style, String text, @Nonnull SizeD size, @Nonnull VerticalAlignment verticalAlignment, boolean clipping, boolean fractionalMetrics)
    {
      // setValues runs first because it computes the normalized paints; setFlags then sets
      // clipping and fractional metrics, which setValues does not touch.
      setValues(text, size, style, verticalAlignment);
      setFlags(style, clipping, fractionalMetrics);
    }

    private void setValues(String text, @Nonnull SizeD size, DefaultLabelStyle style, @Nonnull VerticalAlignment verticalAlignment)
    {
      this.text = text;
      this.size = size;
      this.font = style.getFont();
      this.textPaint = style.getTextPaint();
      this.verticalAlignment = verticalAlignment;
      this.pen = style.getBackgroundPen();
      this.backgroundPaint = style.getBackgroundPaint();
      // Gradients are normalized over a rectangle at the origin built from the label size, which
      // matches the local frame the visual paints in.
      RectD layout = new RectD(0, 0, size.ڛ(), size.ڜ());
      normalizingGradients = style.isNormalizingGradientsEnabled();
      normalizedBackgroundPaint = normalizePaint(normalizingGradients, backgroundPaint, layout);
      normalizedTextPaint = normalizePaint(normalizingGradients, textPaint, layout);
      this.textAlignment = style.getTextAlignment();
      this.textTrimming = style.getTextTrimming();
      this.textWrapping = style.getTextWrapping();
      this.insets = style.getInsets();
      this.shape = style.getShape();
      this.textWrappingShape = style.getTextWrappingShape();
      this.textWrappingPadding = style.getTextWrappingPadding();
    }

    /**
     * Returns true after taking over all new values when anything layout-relevant changed;
     * otherwise it returns false and refreshes only the pen, clipping and fractional-metrics
     * flags, so fractional metrics alone never forces a new layout.
     */
    final boolean update(@Nonnull DefaultLabelStyle style, String text, @Nonnull SizeD size, @Nonnull VerticalAlignment verticalAlignment, boolean clipping, boolean fractionalMetrics)
    {
      if (this.text.equals(text) && these_relevant_properties_objects_are_unchanged(style, size, verticalAlignment)
        && this.textAlignment == style.getTextAlignment() && this.textTrimming == style.getTextTrimming()
        && this.textWrapping == style.getTextWrapping() && InsetsD.ā(insets, style.getInsets())
        && this.shape == style.getShape() && textWrappingShape == style.getTextWrappingShape() && normalizingGradients == style.isNormalizingGradientsEnabled()
        && textWrappingPadding == style.getTextWrappingPadding() && this.clipping == clipping) {
        // Nothing layout-relevant changed, so only the pen and metrics flags are refreshed and
        // the caller keeps the existing layout.
        setFlags(style, clipping, fractionalMetrics);
        return false;
      }
      setValues(text, size, style, verticalAlignment);
      setFlags(style, clipping, fractionalMetrics);
      return true;
    }

    private boolean these_relevant_properties_objects_are_unchanged(@Nonnull DefaultLabelStyle style, @Nonnull SizeD size, @Nonnull VerticalAlignment verticalAlignment)
    {
      // Size and font are compared with equals and paints by identity, so replacing a paint with
      // an equal new instance still counts as a change.
      return this.size.equals(size) && this.font.equals(style.getFont()) && this.textPaint == style.getTextPaint() &&
        this.backgroundPaint == style.getBackgroundPaint() && this.verticalAlignment == verticalAlignment;
    }

    private void setFlags(DefaultLabelStyle style, boolean clipping, boolean fractionalMetrics)
    {
      // The pen is refreshed here in both paths because update never compares it.
      this.pen = style.getBackgroundPen();
      this.clipping = clipping;
      this.fractionalMetrics = fractionalMetrics;
    }

    static Paint normalizePaint(boolean normalizeGradients, @Nullable Paint paint, @Nonnull N aRectangle)
    {
      // Only a MultipleGradientPaint is refitted, and only when normalizing is on; solid colors,
      // other paints and null are returned as given.
      if (normalizeGradients && paint instanceof MultipleGradientPaint) {
        MultipleGradientPaint multipleGradientPaint = (MultipleGradientPaint)paint;
        return ImageSupport.getTransformedGradient(multipleGradientPaint, aRectangle.getX(), aRectangle.getY(), aRectangle.getWidth(), aRectangle.getHeight());
      }
      return paint;
    }

    /**
     * Stores the new scale.
     *
     * @param newScale The new scale.
     * @return True if the line offsets have to be recomputed for the new scale. False otherwise.
     */
    public boolean updateScale(double newScale)
    {
      double oldScale = this.scale;
      this.scale = newScale;
      // LEFT-aligned lines start at the left edge whatever their width, so they never need new
      // offsets.
      return !fractionalMetrics && textAlignment != TextAlignment.LEFT && oldScale != newScale;
    }
  }
}
