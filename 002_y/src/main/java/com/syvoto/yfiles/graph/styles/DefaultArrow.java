/*
 * Builds arrow objects for each ArrowType from small shapes drawn in a local frame, and stores
 * each arrow's length, crop length and scale. The static factory chooses the shape, fill and
 * derived length from the type and pen width, and wraps them in a ShapeArrow. ShapeArrow turns a
 * tip position and direction into a transform for its visual and bounds. On the Swing event thread
 * it hands out one reused creator and one reused bounds provider; on other threads it builds fresh
 * ones. ShapeArrow can also write itself out to GraphML as an ArrowExtension.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.EC;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.RB;
import com.syvoto.yfiles.markup.platform.ArrowExtension;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.EB;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.TB;
import com.syvoto.yfiles.view.wA;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;

/**
 * An abstract base class for <see ref="IArrow">arrow implementation</see>s.
 */
@com.syvoto.yfiles.utils.T( ā = false, Ă = true, ă = false )
abstract class DefaultArrow implements IArrow
{
  /**
   * cropLength is kept as given, while length already includes the scale factor.
   */
  protected final double cropLength;
  protected final double length;
  protected final double scale;


  /**
   * {@inheritDoc}
   */
  @com.syvoto.yfiles.utils.T( ā = false, Ă = true )
  public double getCropLength()
  {
    return cropLength;
  }

  /**
   * {@inheritDoc}
   */
  public abstract TB getVisualCreator( EC pp, boolean source, @Nonnull PointD tip, @Nonnull PointD direction );

  /**
   * {@inheritDoc}
   */
  public abstract com.syvoto.yfiles.view.T getBoundsProvider( EC pp, boolean source, @Nonnull PointD tip, @Nonnull PointD direction );

  /**
   * {@inheritDoc}
   */
  @com.syvoto.yfiles.utils.T( ā = false, Ă = true )
  public final double getLength()
  {
    return length;
  }

  /**
   * Creates a black arrow of the given type without crop length and with scale 1.
   * @param type The type of the arrow.
   * @return An arrow of the given type.
   */
  public static final IArrow ā( @Nonnull ArrowType type )
  {
    return ā( type, Pen.getBlack(), Colors.BLACK, 0.0, 1.0 );
  }

  /**
   * Creates an arrow of the given type.
   * @param type The type of the arrow.
   * @param pen The pen that is used to draw the arrow.
   * @param paint The paint that is used to fill the arrow.
   * @param cropLength The length the edge should be shortened before the arrow.
   * @param scale The scale of the arrow.
   * @return An arrow of the given type.
   */
  public static final IArrow ā( @Nonnull ArrowType type, Pen pen, Paint paint, double cropLength, double scale )
  {
    IArrow arrow;

    // NONE never reaches the switch, so it yields a k with length 0 and an unscaled crop length.
    if( type == ArrowType.NONE )
    {
      arrow = new k( 0, cropLength );
    }
    else
    {
      // A null pen counts as width 0, so every derived length then comes from the shape alone.
      double penWidth = pen != null ? pen.getThickness() : 0;
      double penWidth_SqrRoot2 = penWidth / 2.0 * Math.sqrt( 2.0 );
      double halfPenWidth_SqrRoot2_OverTwo = penWidth_SqrRoot2 / 2.0;
      // default matches every type without its own case, wherever it sits in the switch.
      switch( type )
      {
        case TRIANGLE:
          {
            // Example with pen width 1: offset 1.75, length floor(10 + 1.75 + 0.5) = 12, tip
            // shifted 1.75 along x.
            double offset = 1.75 * penWidth;
            Path2D.Double gp = new Path2D.Double();
            gp.moveTo( 10, -3 );
            gp.lineTo( 0, 0 );
            gp.lineTo( 10, 3 );
            gp.closePath();
            arrow = new DefaultArrow.ShapeArrow(
                pen, paint, cropLength, scale,
                gp, (int) Math.floor( 10 + offset + penWidth / 2.0 ), new PointD( offset, 0 ), new RectD( 0, -5, 10, 10 )
                , type
            );
            break;
          }
        case SIMPLE:
          {
            // The path is left open and the fill is null, so only the pen draws it; width 1 gives
            // length floor(3.5) = 3.
            double offset = 1.75 * penWidth;
            Path2D.Double d = new Path2D.Double();
            d.moveTo( 10, -3 );
            d.lineTo( 0, 0 );
            d.lineTo( 10, 3 );
            arrow = new DefaultArrow.ShapeArrow(
                pen, null, cropLength, scale,
                d, (int) Math.floor( 2 * offset ), new PointD( offset, 0 ), new RectD( 0, -5, 10, 10 ), type
            );
            break;
          }
        case DIAMOND:
          {
            // Width 1 gives offset 0.97 and length floor(10.97) = 10; the bounds are 6 high to
            // match the shape.
            double offset = 0.97 * penWidth;
            Path2D.Double gp = new Path2D.Double();
            gp.moveTo( 0, 0 );
            gp.lineTo( 5, 3 );
            gp.lineTo( 10, 0 );
            gp.lineTo( 5, -3 );
            gp.closePath();
            arrow = new DefaultArrow.ShapeArrow(
                pen, paint, cropLength, scale,
                gp, (int) Math.floor( 10 + offset ), new PointD( offset, 0 ), new RectD( 0, -3, 10, 6 )
                , type
            );
            break;
          }
        // Example with pen width 2: offset 3, penWidth_SqrRoot2 ≈ 1.414, length floor(5.5 + 3 +
        // 1.414) = 9.
        default:
          {
            double offset = 1.5 * penWidth;
            Path2D.Double gp = new Path2D.Double();
            gp.moveTo( 5.5, 0 );
            gp.lineTo( 8.5, 3 );
            gp.lineTo( 0, 0 );
            gp.lineTo( 8.5, -3 );
            gp.closePath();
            arrow = new DefaultArrow.ShapeArrow(
                pen, paint, cropLength, scale,
                gp,
                (int) Math.floor( 5.5 + offset + penWidth_SqrRoot2 ), new PointD( offset, 0 ), new RectD( 0, -5, 10, 10 ), type
            );
            break;
          }
        case SHORT:
          {
            // Width 1 gives floor(2.5 + 0.77 + 0.5) = 3.
            double offset = 0.77 * penWidth;
            Path2D.Double gp = new Path2D.Double();
            gp.moveTo( 2.5, 0 );
            gp.lineTo( 3.5, 3 );
            gp.lineTo( 0, 0 );
            gp.lineTo( 3.5, -3 );
            gp.closePath();
            arrow = new DefaultArrow.ShapeArrow(
                pen, paint, cropLength, scale,
                gp,
                (int) Math.floor( 2.5 + offset + penWidth / 2.0 ), new PointD( offset, 0 ), new RectD( 0, -5, 5, 10 ), type
            );
            break;
          }
        case NONE:
          arrow = new k( 0, cropLength * scale );
          break;
        case CIRCLE:
          {
            // The circle lies in a 6 by 6 box starting at the origin, so the tip is moved down by
            // half its height to sit on the axis; width 2 gives length floor(6 + 2) = 8.
            double offset = 0.5 * penWidth;
            RectD b = new RectD( 0, 0, 6, 6 );
            arrow = new DefaultArrow.ShapeArrow(
                pen, paint, cropLength, scale,
                new Ellipse2D.Double( b.x, b.y, b.width, b.height ),
                (int) Math.floor( b.width + 2 * offset ), new PointD( offset, -b.height / 2 ), b, type
            );
            break;
          }
        case CROSS:
          {
            // The offset is only nonzero for a non-null pen whose end cap value is nonzero; the
            // cross has length 0 and no fill.
            double offset = pen != null && pen.getEndCap() != 0 ? 0.5 * penWidth : 0.0;
            Path2D.Double gp = new Path2D.Double();
            gp.moveTo( 0, 0 );
            gp.lineTo( 10, 0 );
            gp.moveTo( 5, -5 );
            gp.lineTo( 5, 5 );
            arrow = new DefaultArrow.ShapeArrow(
                pen, null, cropLength, scale,
                gp, 0, new PointD( offset, 0 ), new RectD( 0, -5, 10, 10 ), type
            );
            break;
          }
      }
    }
    return arrow;
  }

  /**
   * Initializes the arrow.
   * @param length The length via which the arrow should stick out.
   * @param cropLength The length via which the inner arrow should be cropped.
   * @param scale The scale of the arrow; must be positive.
   */
  protected DefaultArrow( double length, double cropLength, double scale )
  {
    // Zero or negative scale throws before any field is set.
    if( scale <= 0 )
    {
      throw com.syvoto.yfiles.utils.t.ā( "scale", "The scale must be positive." );
    }
    this.cropLength = cropLength;
    // Example: length 12 and scale 2 store 24, while a crop length of 5 stays 5.
    this.length = length * scale;
    this.scale = scale;
  }


  /**
   * An arrow that draws a shape and can be written to GraphML.
   */
  @GraphML( singletonContainers = IArrow.class )
  static final class ShapeArrow extends DefaultArrow implements com.syvoto.yfiles.graphml.$A
  {
    private final Pen pen;
    private final Paint paint;
    private final Shape shape;
    private final RectD bounds;
    private final PointD tip;
    private final ArrowType type;
    /**
     * These shared instances are reused on the event thread, so a returned creator or provider
     * stays valid only until the next call on that thread.
     */
    private DefaultArrow.ShapeArrow.BoundsProvider boundsProvider = new DefaultArrow.ShapeArrow.BoundsProvider();
    private DefaultArrow.ShapeArrow.VisualCreator visualCreator;

    private PointD origin = new PointD();
    private PointD offset = new PointD();

    public ShapeArrow(
        Pen pen,
        Paint paint,
        double cropLength,
        double scale,
        Shape shape,
        int length,
        @Nonnull PointD tip,
        @Nonnull RectD bounds,
        @Nonnull ArrowType type )
    {
      super( length, cropLength, scale );
      this.pen = pen;
      this.bounds = bounds;
      this.type = type;
      this.tip = tip;
      this.paint = paint;
      this.shape = shape;
      this.visualCreator = new DefaultArrow.ShapeArrow.VisualCreator( pen, paint, scale, shape, tip, bounds );
    }

    /**
     * {@inheritDoc}
     */
    public TB getVisualCreator( EC pp, boolean source, @Nonnull PointD tip, @Nonnull PointD direction )
    {
      TB vc;
      // The parameter tip is the position on the edge, while this.tip is the shape's local tip
      // offset.
      if( SwingUtilities.isEventDispatchThread() )
      {
        this.visualCreator.position = tip;
        this.visualCreator.direction = direction;
        vc = this.visualCreator;
      }
      else
      {
        // Here the shape offset goes in as tip and the edge position as position, matching the
        // reused creator's fields.
        vc = new DefaultArrow.ShapeArrow.VisualCreator( pen, paint, scale, shape, this.tip, bounds, tip, direction );
      }
      return vc;
    }

    /**
     * {@inheritDoc}
     */
    public com.syvoto.yfiles.view.T getBoundsProvider( EC pp, boolean source, @Nonnull PointD tip, @Nonnull PointD direction )
    {
      // Computed on every call before the thread check, so both branches get the same bounds.
      final RectD rectD = bounds.ā( createTransform( this.tip, tip, direction, scale ) );
      com.syvoto.yfiles.view.T bp;
      if( SwingUtilities.isEventDispatchThread() )
      {
        boundsProvider.bounds = rectD;
        bp = boundsProvider;
      }
      else
      {
        bp = new DefaultArrow.ShapeArrow.BoundsProvider( rectD );
      }
      return bp;
    }

    /**
     * Both branches build the same matrix entries from scale and direction, with tipVector last;
     * the second branch also passes tip to matrix.ā with PREPEND.
     */
    private static com.syvoto.yfiles.geometry.K createTransform( PointD tip, PointD tipVector, PointD direction, double scale )
    {
      // compute a matrix based on the current target's direction as transform for the arrow
      if( PointD.ċ( tip, PointD.ORIGIN ) )
      {
        return new com.syvoto.yfiles.geometry.K(
            scale * -direction.x, scale * direction.y,
            -scale * direction.y, scale * -direction.x,
            tipVector.x, tipVector.y
        );
      }
      else
      {
        // apply the tip offset before rotating and scaling
        com.syvoto.yfiles.geometry.K matrix = new com.syvoto.yfiles.geometry.K(
            scale * -direction.x, scale * direction.y,
            scale * -direction.y, scale * -direction.x,
            tipVector.x, tipVector.y
        );
        matrix.ā( tip, com.syvoto.yfiles.geometry.O.PREPEND );
        return matrix;
      }
    }

    /**
     * {@inheritDoc}
     */
    public final boolean Ă( RB context, Object instance )
    {
      // Any ShapeArrow instance qualifies for this writer.
      return instance instanceof DefaultArrow.ShapeArrow;
    }

    /**
     * {@inheritDoc}
     */
    public final com.syvoto.yfiles.graphml.L ā( RB context, Object instance )
    {
      // The crop length is written unscaled and the scale separately, matching the factory's
      // inputs.
      ArrowExtension e = new ArrowExtension();
      e.setBrush( paint );
      e.setCropLength( getCropLength() );
      e.setScale( scale );
      e.setType( type );
      e.setPen( pen );
      return e;
    }


    private static class VisualCreator implements TB
    {
      private final Pen pen;
      private final Paint paint;
      private final Shape shape;
      private final PointD tip;
      private final RectD bounds;
      private final double scale;

      /**
       * Both start at the origin until getVisualCreator sets them or the second constructor
       * supplies them.
       */
      PointD position = new PointD();
      PointD direction = new PointD();

      public VisualCreator( Pen pen, Paint paint, double scale, Shape shape, PointD tip, RectD bounds )
      {
        this.pen = pen;
        this.paint = paint;
        this.scale = scale;
        this.shape = shape;
        this.tip = tip;
        this.bounds = bounds;
      }

      public VisualCreator( Pen pen, Paint paint, double scale, Shape shape, PointD tip, RectD bounds, PointD position, PointD direction )
      {
        this.pen = pen;
        this.paint = paint;
        this.scale = scale;
        this.shape = shape;
        this.tip = tip;
        this.bounds = bounds;
        this.position = position;
        this.direction = direction;
      }

      /**
       * Always builds a new wA holding one HA for the shape, styled with this arrow's paint and
       * pen, and passes it the matrix built from the current position and direction.
       */
      public final com.syvoto.yfiles.view.K ā( EB context )
      {
        wA gvi = new wA();
        com.syvoto.yfiles.view.HA shapeVisual = new com.syvoto.yfiles.view.HA( shape );

        shapeVisual.ą( paint );
        shapeVisual.Ć( pen );

        gvi.ă( shapeVisual );

        final com.syvoto.yfiles.geometry.K matrix = createTransform( tip, position, direction, scale );
        gvi.Ă( matrix.ଛ() );
        return gvi;
      }

      public final com.syvoto.yfiles.view.K ā( EB context, com.syvoto.yfiles.view.K oldVisual )
      {
        // An old visual is reused only when it is a wA with exactly one child and that child is an
        // HA; anything else is rebuilt from scratch.
        if( oldVisual instanceof wA )
        {
          wA gvi = (wA) oldVisual;
          if( gvi.Ƃ().size() == 1 )
          {
            if( gvi.Ƃ().get( 0 ) instanceof com.syvoto.yfiles.view.HA )
            {
              final com.syvoto.yfiles.geometry.K matrix = createTransform( tip, position, direction, scale );
              gvi.Ă( matrix.ଛ() );
              com.syvoto.yfiles.view.HA shapeVisual = (com.syvoto.yfiles.view.HA) gvi.Ƃ().get( 0 );
              shapeVisual.ą( paint );
              shapeVisual.Ć( pen );
              return gvi;
            }
          }
        }
        return ā( context );
      }
    }

    private static class BoundsProvider implements com.syvoto.yfiles.view.T
    {

      /**
       * Null after the no-argument constructor until getBoundsProvider assigns it.
       */
      RectD bounds;

      public BoundsProvider()
      {
      }

      public BoundsProvider( RectD bounds )
      {
        this.bounds = bounds;
      }


      public RectD getBounds( com.syvoto.yfiles.view.DA context )
      {
        return bounds;
      }
    }
  }
}
