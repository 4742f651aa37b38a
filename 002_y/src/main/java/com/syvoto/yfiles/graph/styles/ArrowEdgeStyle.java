package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This implementation of {@link m} renders an edge with an {@link ArrowStyleShape}.
 * The default renderer of this implementation also provides cropping of customizable length at the source and target ports.
 */
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class ArrowEdgeStyle implements IEdgeStyle, Cloneable {
  /**
   * Clones are shallow, so a cloned style shares this renderer instance with the original.
   */
  private final CroppedEdgeStyle renderer;

  private double sourceCropping;
    /**
     * Sets the target cropping and hands the value back, so the constructor can assign both
     * croppings in one expression; the int widens to double.
     */
    private static double setTargetCroppingAndReturn(ArrowEdgeStyle style, int value) {
        style.setTargetCropping(value);
        return value;
    }

    private double targetCropping;
  private ArrowStyleShape shape = ArrowStyleShape.ARROW;
  private double angle;
  private double shaftRatio;
  private double thickness;
  private Pen pen;
  private Paint paint;

  /**
   * Initializes an instance of this class.
   */
  public ArrowEdgeStyle() {
    // Each style created here gets its own renderer and with it its own node style.
    this(new Renderer());
  }

  private ArrowEdgeStyle( @Nonnull final Renderer renderer) {
    this.renderer = renderer;
    // These defaults match the serialization defaults: angle pi/4 (0.785...), shaft ratio 1/3,
    // thickness 10, cropping 3.
    setShape(ArrowStyleShape.ARROW);
    setAngle(Math.PI/4);
    setShaftRatio(1d/3);
    setPen(Pen.getBlack());
    setPaint(Colors.WHITE);
    setThickness(10);
    // Target cropping is set first, then source cropping receives the same value 3.
    setSourceCropping(setTargetCroppingAndReturn(this, 3));
  }

  /**
   * Gets the cropping length for the edge's source port.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 3.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getSourceCropping() {
    return sourceCropping;
  }

  /** Sets the {@link #getSourceCropping() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 3.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setSourceCropping( final double value ) {
    sourceCropping = value;
  }

  /**
   * Gets the cropping length for the edge's target port.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 3.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getTargetCropping() {
    return targetCropping;
  }

  /** Sets the {@link #getTargetCropping() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 3.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setTargetCropping( final double value ) {
    targetCropping = value;
  }

  /**
   * Gets the arrow's shape.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowStyleShape.class, stringValue = "ARROW")
  @Nonnull
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final ArrowStyleShape getShape() {
    return shape;
  }

  /** Sets the {@link #getShape() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowStyleShape.class, stringValue = "ARROW")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setShape( @Nonnull final ArrowStyleShape value ) {
    shape = value;
  }

  /**
   * Gets the angle of the arrow's tip in radians.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.7853981633974483, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getAngle() {
    return angle;
  }

  /** Sets the {@link #getAngle() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.7853981633974483, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setAngle( final double value ) {
    angle = value;
  }

  /**
   * Gets the ratio of the length of the arrow's shaft to its size.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.3333333333333333, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getShaftRatio() {
    return shaftRatio;
  }

  /** Sets the {@link #getShaftRatio() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.3333333333333333, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setShaftRatio( final double value ) {
    shaftRatio = value;
  }

  /**
   * Gets the arrow's size.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 10.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getThickness() {
    return thickness;
  }

  /** Sets the {@link #getThickness() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 10.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setThickness( final double value ) {
    thickness = value;
  }

  /**
   * Gets the pen to be used when the arrow's outline is drawn.
   */
  @Nullable
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "Black", classValue = Pen.class)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final Pen getPen() {
    return pen;
  }

  /** Sets the {@link #getPen() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "Black", classValue = Pen.class)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setPen( @Nullable final Pen value ) {
    pen = value;
  }

  /**
   * Gets the paint to be used when the arrow's interior is drawn.
   */
  @Nullable
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "White", classValue = Paint.class)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final Paint getPaint() {
    return paint;
  }

  /** Sets the {@link #getPaint() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "White", classValue = Paint.class)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setPaint( @Nullable final Paint value ) {
    paint = value;
  }

  /**
   * Gets the {@link X} which manages the actual rendering of the edges.
   */
  @Override
  public final IEdgeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public ArrowEdgeStyle clone() {
    try {
      return (ArrowEdgeStyle) super.clone();
    } catch (CloneNotSupportedException ignored){}
    throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
  }

  /**
   * Pushes shape, pen, paint, angle and shaft ratio to the node style, and both croppings, the
   * thickness and the computed arrow length to the renderer.
   */
  final void copyTo( final ArrowNodeStyle style, final Renderer renderer ) {
    style.setShape(getShape());
    style.setPen(getPen());
    style.setPaint(getPaint());
    style.setAngle(getAngle());
    style.setShaftRatio(getShaftRatio());
    renderer.sourceLength = getSourceCropping();
    renderer.targetLength = getTargetCropping();
    renderer.thickness = getThickness();
    renderer.minLength = getArrowLength();
  }

  private double getArrowLength() {
    final ArrowStyleShape shape = getShape();
    // The sign of the angle is ignored; the length grows without bound as the angle approaches
    // pi/2.
    final double width = Math.tan(Math.abs(getAngle()));
    // With angle pi/4 and thickness 10, tan is 1, so ARROW gives 5, DOUBLE_ARROW 10, and TRAPEZOID
    // or PARALLELOGRAM always 10.
    switch (shape){
      case TRAPEZOID:
      case PARALLELOGRAM:
        return getThickness();
      case DOUBLE_ARROW:
        return 2*(width*getThickness()*0.5);
      default:
        return width*getThickness()*0.5;
    }
  }

  /**
   * The implementation which handles the actual rendering of this {@link m}.
   */
  final static class Renderer extends CroppedEdgeStyle {

    /**
     * Creates a renderer that draws the edge by means of an {@link ArrowNodeStyle}.
     */
    public Renderer() {
      super(new ArrowNodeStyle());
    }

    @Override
    protected void prepare( final IEdge context, final IEdgeStyle style ) {
      ((ArrowEdgeStyle)style).copyTo((ArrowNodeStyle)owner, this);
      // The copy runs first so the wrapped node style and these fields hold this edge's values
      // before the base call proceeds.
      super.prepare(context, style);
    }
  }
}
