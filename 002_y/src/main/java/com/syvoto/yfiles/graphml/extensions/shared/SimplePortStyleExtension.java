package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.NodeStylePortStyleAdapter;
import com.syvoto.yfiles.graph.styles.ShapeNodeShape;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for the simple port style of older documents, a port drawn as a filled circle of
 * the given radius around the port location: it is read into a {@link NodeStylePortStyleAdapter}
 * with an ellipse {@link ShapeNodeStyle} whose size is twice the radius.
 */
@XamlHelper
public final class SimplePortStyleExtension extends MarkupExtension {
  /**
   * Only the paint and the pen come from the markup. The shape is fixed in the constructor.
   */
  private final ShapeNodeStyle shape = new ShapeNodeStyle();
  private double radius;

  @XamlHelper
  public SimplePortStyleExtension() {
    // An ellipse, which is drawn as a circle because the size set below always has equal width and
    // height.
    shape.setShape(ShapeNodeShape.ELLIPSE);
    // Half the adapter's default width, so a radius the markup leaves unset gives a width equal to
    // that default width.
    radius = new NodeStylePortStyleAdapter().getSize().getWidth() / 2;
  }

  @XamlHelper
  public final Paint getBrush() {
    return shape.getPaint();
  }

  @XamlHelper
  public final void setBrush(Paint value) {
    shape.setPaint(value);
  }

  @XamlHelper
  public final Pen getPen() {
    return shape.getPen();
  }

  @XamlHelper
  public final void setPen(Pen value) {
    shape.setPen(value);
  }

  @XamlHelper
  public final double getRadius() {
    return radius;
  }

  @XamlHelper
  public final void setRadius(double value) {
    radius = value;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The shape is cloned, so later setter calls on this extension do not reach an adapter already
    // returned.
    NodeStylePortStyleAdapter result = new NodeStylePortStyleAdapter(shape.clone());
    // The diameter comes from the radius: a radius of 3 gives a 6 by 6 size. A radius of zero
    // gives an empty size, and negative values are not checked.
    result.setSize(new SizeD(2 * radius, 2 * radius));
    return result;
  }
}
