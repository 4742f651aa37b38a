/*
 * Lets a node style be drawn as a port style. It keeps the node style to use, a size that starts
 * at 5 by 5, an offset that starts at the origin, and one renderer created in the constructor and
 * returned by getRenderer. The no-argument constructor supplies a black ellipse ShapeNodeStyle,
 * and both constructors reject a null node style.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Colors;

import java.awt.Paint;

import javax.annotation.Nonnull;

@GraphML(contentProperty="NodeStyle")
@T(ā=false,Ă=true,ă=false)
public class NodeStylePortStyleAdapter
  implements IPortStyle, Cloneable
{
  private final a renderer;
  private INodeStyle nodeStyle;
  private SizeD size;
  private PointD offset;
  
  /**
   * Sets the shape and paint on the given style and returns the same instance, so the default
   * constructor can pass a configured style straight to this(...).
   */
  private static ShapeNodeStyle withShapeAndPaint(ShapeNodeStyle style, ShapeNodeShape shape, Paint paint)
  {
    style.setShape(shape);
    style.setPaint(paint);
    return style;
  }
  
  public NodeStylePortStyleAdapter() {
    this(withShapeAndPaint(new ShapeNodeStyle(), ShapeNodeShape.ELLIPSE, Colors.BLACK));
  }
  






  public NodeStylePortStyleAdapter(@Nonnull INodeStyle nodeStyle)
  {
    // Size and offset get their defaults before the null check, matching the DefaultValue
    // annotations of 5,5 and 0,0.
    this.size = new SizeD(5.0, 5.0);
    this.offset = new PointD();
    if (nodeStyle == null) {
      throw ExceptionHelper.createArgumentNullException("nodeStyle");
    }
    this.nodeStyle = nodeStyle;
    renderer = new a();
  }
  
  @Override
  public final IPortStyleRenderer getRenderer() {
    return renderer;
  }
  
  @Nonnull
  @T(Ă=true,ā=false)
  public final INodeStyle getNodeStyle() {
    return nodeStyle;
  }
  
  @T(Ă=true,ā=false)
  public final void setNodeStyle(@Nonnull INodeStyle value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    nodeStyle = value;
  }
  
  @DefaultValue(stringValue="5,5",classValue=SizeD.class)
  @Nonnull
  public final SizeD getSize() {
    return size;
  }
  
  @DefaultValue(stringValue="5,5",classValue=SizeD.class)
  public final void setSize(@Nonnull SizeD value) {
    // The new size is stored only when the check on the old and new values passes; otherwise the
    // current size stays.
    if (SizeD.Ą(size, value)) {
      size = value;
    }
  }
  
  @DefaultValue(stringValue="0,0",classValue=PointD.class)
  @Nonnull
  @T(ā=false,Ă=true)
  public final PointD getOffset() {
    return offset;
  }
  
  @DefaultValue(stringValue="0,0",classValue=PointD.class)
  @T(ā=false,Ă=true)
  public final void setOffset(@Nonnull PointD value) {
    offset = value;
  }
  
  @Override
  public NodeStylePortStyleAdapter clone() { try {
      // Object.clone makes a shallow copy, so the clone shares the node style, size, offset and
      // renderer references with this adapter.
      return (NodeStylePortStyleAdapter)super.clone();
    } catch (CloneNotSupportedException ignored) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
