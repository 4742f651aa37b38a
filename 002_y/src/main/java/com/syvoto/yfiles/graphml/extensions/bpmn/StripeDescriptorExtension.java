package com.syvoto.yfiles.graphml.extensions.bpmn;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.NodeStyleStripeStyleAdapter;
import com.syvoto.yfiles.graph.styles.ShapeNodeShape;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for the look of a BPMN pool stripe: background, inset and border colours and the
 * border thickness. {@link #provideValue(ILookup)} gives a stripe style that fills the stripe with the
 * background colour and outlines it with the border colour, as thick as the widest border side; the
 * inset colour is read and kept but not drawn.
 */
@XamlHelper
public final class StripeDescriptorExtension extends MarkupExtension {
  private Paint backgroundColor;
  /**
   * Kept for the markup only; provideValue never reads it.
   */
  private Paint insetColor;
  private Paint borderColor;
  private InsetsD borderThickness = InsetsD.EMPTY;

  @XamlHelper
  public StripeDescriptorExtension() {
  }

  @XamlHelper
  public final Paint getBackgroundColor() {
    return backgroundColor;
  }

  @XamlHelper
  public final void setBackgroundColor(Paint value) {
    backgroundColor = value;
  }

  @XamlHelper
  public final Paint getInsetColor() {
    return insetColor;
  }

  @XamlHelper
  public final void setInsetColor(Paint value) {
    insetColor = value;
  }

  @XamlHelper
  public final Paint getBorderColor() {
    return borderColor;
  }

  @XamlHelper
  public final void setBorderColor(Paint value) {
    borderColor = value;
  }

  @XamlHelper
  public final InsetsD getBorderThickness() {
    return borderThickness;
  }

  @XamlHelper
  public final void setBorderThickness(InsetsD value) {
    borderThickness = value;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // A new style is built on every call, so later changes to these properties do not affect
    // styles already handed out.
    ShapeNodeStyle shape = new ShapeNodeStyle();
    shape.setShape(ShapeNodeShape.RECTANGLE);
    shape.setPaint(backgroundColor);
    // The setter accepts null, which counts as 0. The pen uses the widest side: left 1, right 2,
    // top 3 and bottom 0 give 3.
    double thickness = borderThickness == null ? 0 : Math.max(
        Math.max(borderThickness.left, borderThickness.right),
        Math.max(borderThickness.top, borderThickness.bottom));
    // There is no pen when the colour is missing or the thickness is 0 or less, so no zero-width
    // outline is drawn.
    shape.setPen(borderColor != null && thickness > 0 ? new Pen(borderColor, thickness) : null);
    return new NodeStyleStripeStyleAdapter(shape);
  }
}
