package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ShapeVisual;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;

import java.awt.Paint;
import java.awt.geom.Path2D;

import javax.swing.SwingUtilities;

/**
 * Base class for the default arrows.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
abstract class DefaultArrow implements IArrow {

  /**
   * Kept as given; unlike the length, the crop length is not multiplied by the scale.
   */
  protected final double cropLength;
  /**
   * Unscaled length times scale, e.g. 5 and a scale of 2 give 10.
   */
  protected final double scaledLength;
  protected final double scale;

  /**
   * Gets the length this arrow is cropped by.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getCropLength() {
    return cropLength;
  }

  /**
   * Gets the arrows visualization as IVisualCreator implementation.
   */  
  @Override
  public abstract IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD source, PointD target);

  /**
   * Gets an IBoundsProvider implementation that returns the arrows visual bounds for the given
   * edge and arrow endpoint.
   * @param edge The given edge.
   * @param atSource Whether the arrow is at the source end.
   * @param startPoint The start point.
   * @param endPoint The end point.
   */
  @Override
  public abstract IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD startPoint, PointD endPoint);

  /**
   * Gets the length of this arrow.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getLength() {
    return scaledLength;
  }

  /**
   * Returns the frozen form of a configured Arrow, so the shared result is not the mutable
   * instance that was set up.
   */
  public static final IArrow createBlackArrow(ArrowType type) {
    Arrow arrow = new Arrow();
    arrow.setPaint(Colors.BLACK);
    arrow.setPen(Pen.getBlack());
    arrow.setType(type);
    return arrow.getAsFrozen();
  }

  public static final IArrow createArrow(ArrowType type, Pen pen, Paint paint, double cropLength, double scale) {
    // Handled before any path is built, so a NONE arrow keeps the crop length unscaled and has
    // zero length.
    if(type == ArrowType.NONE) {
      return new NoArrow(0, cropLength);
    } else {
      // Each shape is drawn in unscaled arrow coordinates with the tip near the origin;
      // createTransform later rotates, scales and moves it onto the edge end.
      Path2D.Double convertingPath2D = new Path2D.Double();
      switch (type) {
        case SIMPLE:
          convertingPath2D.moveTo(11.5, -3);
          convertingPath2D.lineTo(1.5, 0);
          convertingPath2D.lineTo(11.5, 3);
          // Open polyline with no fill and length 0, so getLength is 0 for this type.
          return new PathArrow(pen, null, cropLength, scale, convertingPath2D, 0, PointD.ORIGIN, new RectD(0,-5,10,10), type);
        case SHORT:
          convertingPath2D.moveTo(3.5, 0);
          convertingPath2D.lineTo(4.5, 3);
          convertingPath2D.lineTo(1, 0);
          convertingPath2D.lineTo(4.5, -3);
          convertingPath2D.closePath();
          return new PathArrow(pen, paint, cropLength, scale, convertingPath2D, 3, PointD.ORIGIN, new RectD(0,-5,5,10), type);
        case DIAMOND:
          convertingPath2D.moveTo(1, 0); //tip
          convertingPath2D.lineTo(6, 3);
          convertingPath2D.lineTo(11, 0);
          convertingPath2D.lineTo(6, -3);
          convertingPath2D.closePath();
          return new PathArrow(pen, paint, cropLength, scale, convertingPath2D, 10, PointD.ORIGIN, new RectD(0,-3,10,6), type);
        case NONE:
          return new NoArrow(0, cropLength * scale);
        case CIRCLE:
          convertingPath2D.moveTo(0.5, 3);
          convertingPath2D.curveTo(0.5, 1.5, 2, 0, 3.5, 0);
          convertingPath2D.curveTo(5, 0, 6.5, 1.5, 6.5, 3);
          convertingPath2D.curveTo(6.5, 4.5, 5, 6, 3.5, 6);
          convertingPath2D.curveTo(2, 6, 0.5, 4.5, 0.5, 3);
          // The circle path spans y 0 to 6, so the center (0, -3) moves it to span -3 to 3,
          // centered on the edge line.
          return new PathArrow(pen, paint, cropLength, scale, convertingPath2D, 3, new PointD(0, -3), new RectD(0,0,6,6), type);
        case CROSS:
          convertingPath2D.moveTo(6, 3);
          convertingPath2D.lineTo(6, -3);
          // A single stroke with no fill and length 0, like SIMPLE.
          return new PathArrow(pen, null, cropLength, scale, convertingPath2D, 0, PointD.ORIGIN, new RectD(0,-5,10,10), type);
        case TRIANGLE:
          convertingPath2D.moveTo(11.5, -3);
          convertingPath2D.lineTo(1.5, 0);
          convertingPath2D.lineTo(11.5, 3);
          convertingPath2D.closePath();
          return new PathArrow(pen, paint, cropLength, scale, convertingPath2D, 5, PointD.ORIGIN, new RectD(0,-5,10,10), type);
        default:
          convertingPath2D.moveTo(7, 0);
          convertingPath2D.lineTo(10, 3);
          convertingPath2D.lineTo(1.5, 0);
          convertingPath2D.lineTo(10, -3);
          convertingPath2D.closePath();
          return new PathArrow(pen, paint, cropLength, scale, convertingPath2D, 5, PointD.ORIGIN, new RectD(0,-5,10,10), type);
      }
    }
  }


  /**
   * Creates a new instance with the given parameters.
   * @param length The length of the arrow.
   * @param cropLength The length the arrow is cropped by.
   * @param scale The scale factor for the arrow.
   */
  protected DefaultArrow(final double length, final double cropLength, final double scale) {
    // Rejects zero and negative scales before any field is set; the scale is used as a matrix
    // factor, so zero would collapse the arrow to a point.
    if (scale <= 0) {
      throw ExceptionHelper.createIllegalArgumentException("scale", "The scale must be positive.");
    }
    this.cropLength = cropLength;
    this.scaledLength = length * scale;
    this.scale = scale;
  }

  /**
   * The arrow of type NONE: it draws nothing and has no bounds, but the edge is still cropped by
   * its crop length (and by its length, which the factory sets to 0).
   */
  @SingletonSerialization(IArrow.class)
  static final class NoArrow extends DefaultArrow {
    /**
     * Creates an invisible arrow with the given length and crop length at scale 1.
     */
    NoArrow(final double length, final double cropLength) {
      super(length, cropLength, 1);
    }

    @Override
    public IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD source, PointD target) {
      return VoidVisualCreator.INSTANCE;
    }

    @Override
    public IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD startPoint, PointD endPoint) {
      return IBoundsProvider.EMPTY;
    }
  }

  /**
   * Represents an arrow that is a complex shape.
   */
  @SingletonSerialization(IArrow.class)
  static final class PathArrow extends DefaultArrow {
    private final Pen pen;
    private final Paint paint;
    private PointD startPoint = new PointD();
    private PointD endPoint = new PointD();

    private final Path2D shape;
    private final PointD center;
    private final RectD bounds;

    private ArrowBoundsProvider boundsProvider = new ArrowBoundsProvider();
    private ArrowVisualCreator visualCreator;
    
    /**
     * Creates a new instance with the given parameters. 
     * @param pen The pen the shape is drawn with.
     * @param paint The fill of the shape.
     * @param cropLength The length the arrow is cropped by.
     * @param scale The scale factor for the arrow.
     * @param shape The shape of the arrow.
     * @param length The unscaled length of the arrow.
     * @param center The offset of the shape.
     * @param bounds The untransformed visual bounds of the arrow.
     * @param type The type of the arrow.
     */
    public PathArrow(
        Pen pen,
        Paint paint,
        double cropLength,
        double scale,
        Path2D shape,
        int length,
        PointD center,
        RectD bounds, ArrowType type) {
      super(length, cropLength, scale);
      this.pen = pen;
      this.bounds = bounds;
      this.center = center;
      this.paint = paint;
      this.shape = shape;
      this.visualCreator = new ArrowVisualCreator(pen, paint, scale, shape, center, bounds);
    }

    /**
     * On the event dispatch thread one shared creator is mutated and returned, so a caller must
     * use it before the next call overwrites source and target; other threads get their own
     * instance so they never share that state.
     */
    @Override
    public IVisualCreator getVisualCreator(final IEdge edge, final boolean atSource, PointD source, PointD target) {
      // 'in-place' visual creator on the EDT, otherwise a new instance
      if(SwingUtilities.isEventDispatchThread()) {
        visualCreator.source = source;
        visualCreator.target = target;
        return visualCreator;
      }
      return new ArrowVisualCreator(pen, paint, scale, shape, center, bounds, source, target);
    }

    @Override
    public IBoundsProvider getBoundsProvider(final IEdge edge, final boolean atSource, PointD startPoint, PointD endPoint) {
      // The fixed untransformed bounds are mapped with the same matrix as the visual, so bounds
      // and drawing stay aligned.
      final RectD bounds2 = this.bounds.getTransformed(createTransform(center, startPoint, endPoint, scale));
      // 'in-place' bounds provider on the EDT, otherwise a new instance
      if(SwingUtilities.isEventDispatchThread()) {
        boundsProvider.bounds = bounds2;
        return boundsProvider; 
      }
      return new ArrowBoundsProvider(bounds2);
    }

    /**
     * endPoint acts as the direction: the shape axis is turned opposite to it and scaled, then
     * placed at startPoint. For example, a direction of (1, 0) with a scale of 2 maps the shape
     * point (10, 0) to (startPoint.x - 20, startPoint.y).
     */
    private static Matrix2D createTransform(
        PointD center,
        PointD startPoint,
        PointD endPoint,
        double scale) {
      // rotate and scale along the direction, then move to the start point
      if (PointD.equals(center, PointD.ORIGIN)) {
        return new Matrix2D(
            scale * -endPoint.x,
            scale * endPoint.y,
            -scale * endPoint.y,
            scale * -endPoint.x,
            startPoint.x,
            startPoint.y);
      } else {
        // additionally offset the shape by its center first
        final Matrix2D transform = new Matrix2D(
            scale * -endPoint.x,
            scale * endPoint.y,
            scale * -endPoint.y,
            scale * -endPoint.x,
            startPoint.x,
            startPoint.y);
        // Prepended so the center offset is applied in unscaled shape coordinates, before the
        // rotation and scaling.
        transform.translate(center, MatrixOrder.PREPEND);
        return transform;
      }
    }

    /**
     * Class that creates visuals of path arrows.
     */
    private static class ArrowVisualCreator implements IVisualCreator {
      private final Pen pen;
      private final Paint fill;
      private final Path2D shape;
      private final PointD center;
      private final RectD bounds;
      private final double scale;
      /**
       * Defaults allow the shared instance to exist before the first source and target are
       * assigned.
       */
      PointD source = new PointD();
      PointD target = new PointD();

      public ArrowVisualCreator(final Pen pen, final Paint fill, final double scale, final Path2D shape, final PointD center, final RectD bounds) {
        this.pen = pen;
        this.fill = fill;
        this.scale = scale;
        this.shape = shape;
        this.center = center;
        this.bounds = bounds;
      }

      public ArrowVisualCreator(Pen pen, Paint fill, double scale, Path2D shape, PointD center, RectD bounds, PointD source, PointD target) {
        this.pen = pen;
        this.fill = fill;
        this.scale = scale;
        this.shape = shape;
        this.center = center;
        this.bounds = bounds;
        this.source = source;
        this.target = target;
      }

      @Override
      public final IVisual createVisual(IRenderContext context) {
        final VisualGroup g = new VisualGroup();
        final ShapeVisual arrowVisual = new ShapeVisual(shape);
        arrowVisual.setFill(fill);
        arrowVisual.setPen(pen);
        g.add(arrowVisual);

        g.setTransform(PathArrow.createTransform(center, source, target, scale).toTransform());

        return g;
      }

      @Override
      public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
        // Only the transform changes between updates; pen, fill and shape are final for this
        // creator, so a group holding exactly one ShapeVisual can be reused as is.
        if (oldVisual instanceof VisualGroup &&
            ((VisualGroup) oldVisual).getChildren().size() == 1 &&
            ((VisualGroup) oldVisual).getChildren().get(0) instanceof ShapeVisual) {

          final VisualGroup update = (VisualGroup) oldVisual;

          update.setTransform(createTransform(center, source, target, scale).toTransform());
          return update;
        }

        // Any other kind of visual is replaced by a fresh one instead of being adapted.
        return createVisual(context);
      }
    }

    /**
     * Internal class that provides the bounds for this arrow.
     */
    private static class ArrowBoundsProvider implements IBoundsProvider {

      /**
       * Stays null on the shared instance until the first getBoundsProvider call assigns it.
       */
      RectD bounds;

      /**
       * Empty constructor for in-place update.
       */
      public ArrowBoundsProvider() {
      }

      /**
       * Create a bounds provider with the given parameters.
       * @param bounds The visuals bounds.
       */
      public ArrowBoundsProvider(final RectD bounds) {
        this.bounds = bounds;
      }

      @Override
      public RectD getBounds(ICanvasContext context) {
        return bounds;
      }
    }
  }

}
