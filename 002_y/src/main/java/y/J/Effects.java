/*
 * Animates graph elements and their painted images over a progress value that the code treats as
 * running from 0 to 1. The effects share a call order: ā() captures start state, may register
 * temporary painters and runs an optional Hook's prepare; ā(double) is then called with rising
 * progress to interpolate positions, sizes, colors, zoom or transforms; ă() unregisters and runs
 * the Hook's restore. Painters implementing y.J.e wrap labels, nodes, edges and groups and can be
 * stacked: rotated, transformed, cached as an offscreen image, shattered, or blurred with Gaussian
 * ConvolveOps built once. Small progress-driven values such as Tween, Ramp, Lerp and Constant are
 * advanced through ă(progress) and read back each frame by TransformEffect.apply.
 */
package y.J;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class Effects {

  /**
   * Implements y.E.d with both setters ignoring their value; EdgeSplit passes it as the tangent
   * sink, so the tangent that PathAnimation computes is discarded there.
   */
  static final y.E.d NO_OP = new y.E.d() {
    public void Ă( final double v ) {
      // empty
    }

    public void ā( final double v ) {
      // empty
    }
  };

  /**
   * Neutral factor 1.0, used as full progress, full opacity and identity scale; multiplying or
   * dividing by it leaves values unchanged, as in createScreenImage and TransformEffect's scale
   * wrapper.
   */
  static final double UNIT = 1.0d;

  private Effects() {
    super();
  }

  /**
   * Applies op from src into dst. If ConvolveOp.filter throws ImagingOpException, it falls back to
   * drawInto, so the caller still gets an image holding src, only unfiltered. With a null dst,
   * filter allocates the destination itself.
   */
  static BufferedImage convolve( final ConvolveOp op, final BufferedImage src, final BufferedImage dst ) {
    try {
      return op.filter( src, dst );
    } catch ( final ImagingOpException e ) {
      return drawInto( src, dst );
    }
  }

  /**
   * Draws src into dst, or into a new image of src's size built from src's ColorModel and
   * premultiplication flag when dst is null. The Graphics is disposed in finally even if drawImage
   * throws.
   */
  private static BufferedImage drawInto( final BufferedImage src, final BufferedImage dst ) {
    final BufferedImage tmp;
    if ( null == dst ) {
      final ColorModel colorModel = src.getColorModel();
      tmp = new BufferedImage( colorModel, colorModel.createCompatibleWritableRaster( src.getWidth(), src.getHeight() ), colorModel.isAlphaPremultiplied(), null );
    } else {
      tmp = dst;
    }
    final Graphics2D g = tmp.createGraphics();

    try {
      g.drawImage( src, 0, 0, null );
    } finally {
      g.dispose();
    }
    return tmp;
  }

  /**
   * Walks the edges of element's node with the cursor from getNode().edges() and hands listener.Ă
   * the value that element.Č()'s ę returns for each edge. Move, ResizeBase and Morph call it right
   * after passing the element itself, so the listener also receives the attached edges.
   */
  private static void notifyEdgesStart( final LA element, final y.J.B_2 listener ) {
    final gA map = element.Č();
    for ( y.A.X cursor = element.getNode().edges(); cursor.ă(); cursor.Ă() ) {
      listener.Ă( map.ę( cursor.ċ() ) );
      if ( y.J.LA.ĵ ) return;
    }
  }

  /**
   * Counterpart of notifyEdgesStart using listener.ā; callers run it before passing the element
   * itself in their ă(), the reverse of the start order.
   */
  private static void notifyEdgesEnd( final y.J.LA element, final y.J.B_2 listener ) {
    final gA map = element.Č();
    for ( y.A.X cursor = element.getNode().edges(); cursor.ă(); cursor.Ă() ) {
      listener.ā( map.ę( cursor.ċ() ) );
      if ( y.J.LA.ĵ ) return;
    }
  }

  /**
   * Gaussian blur operators built once at class load: ten strength levels, each as a horizontal
   * and a vertical one-dimensional pass in SEPARABLE and as a full square kernel in SQUARE. Blur
   * uses only the SEPARABLE pair of the level it picks.
   */
  static final class Kernels {
    static ConvolveOp[][] SEPARABLE;
    static ConvolveOp[] SQUARE;
    static {
      // Level i uses kernel width sizes[i] and standard deviation sigmas[i]; both arrays must keep
      // the same length, because SEPARABLE's length drives the loop and Blur's range of levels.
      final int[] sizes = new int[] { 5, 7, 9, 9, 11, 11, 13, 13, 15, 15 };
      final double[] sigmas = new double[] { 0.5d, 1.0d, 1.5d, 2.0d, 2.33d, 2.66d, 3.0d, 3.33d, 3.66d, 4.0d };

      SEPARABLE = new ConvolveOp[sizes.length][2];
      SQUARE = new ConvolveOp[sizes.length];
      for ( int i = 0; i < SEPARABLE.length; ++i ) {
        // Index 0 is a size×1 row kernel for the horizontal pass, index 1 a 1×size column kernel
        // for the vertical pass, both from the same normalized weights.
        SEPARABLE[i][0] = new ConvolveOp( new Kernel( sizes[i], 1, kernel1D( sigmas[i], sizes[i] ) ) );
        SEPARABLE[i][1] = new ConvolveOp( new Kernel( 1, sizes[i], kernel1D( sigmas[i], sizes[i] ) ) );
        SQUARE[i] = new ConvolveOp( new Kernel( sizes[i], sizes[i], kernel2D( sigmas[i], sizes[i] ) ) );
      }
    }

    /**
     * Approximates the Gaussian density averaged over the unit interval around center: samples are
     * taken every 0.1 from center−0.5 while below center+0.6, summed and divided by 11. The
     * leading factor and the division cancel once kernel1D scales the weights to sum 1, so only
     * the relative shape matters.
     */
    static double gaussian1D( final double sigma, final double center ) {
      final double norm = 1.0d / ( Math.sqrt( 2 * Math.PI ) * sigma );
      double value = 0.0d;
      for ( double t = center - 0.5d; t < center + 0.6d; t += 0.1d ) {
        value += norm * Math.pow( Math.E, -t * t / ( 2 * sigma * sigma ) );
      }
      return value / 11.0d;
    }

    /**
     * Two-dimensional form of gaussian1D: samples on a 0.1 grid around (centerx, centery) are
     * summed and divided by 11·11; as in 1D, constant factors cancel after kernel2D normalizes.
     */
    static double gaussian2D( final double sigma, final double centerx, final double centery ) {
      final double norm = 1.0d / ( 2 * Math.PI * sigma * sigma );
      double value = 0.0d;
      for ( double t = centery - 0.5d; t < centery + 0.6d; t += 0.1d ) {
        for ( double s = centerx - 0.5d; s < centerx + 0.6d; s += 0.1d ) {
          value += norm * Math.pow( Math.E, -( s * s + t * t ) / ( 2 * sigma * sigma ) );
        }
      }
      return value / ( 11.0d * 11.0d );
    }

    /**
     * Sample centers are j − size/2, so for size 5 they are −2.5, −1.5, −0.5, 0.5 and 1.5. Each
     * weight is then divided by the float sum, making the weights add to 1 so uniform areas keep
     * their brightness.
     */
    static float[] kernel1D( final double sigma, final int size ) {
      final float[] kernel = new float[size];
      float total = 0.0f;
      for ( int j = 0; j < size; ++j ) {
        kernel[j] = ( float ) gaussian1D( sigma, j - ( size * 0.5 ) );
        total = total + kernel[j];
      }
      for ( int k = 0; k < kernel.length; ++k ) {
        kernel[k] /= total;
      }
      return kernel;
    }

    /**
     * Row-major size×size grid: entry k*size+j holds the weight at (j − size/2, k − size/2), and
     * all entries are divided by their sum.
     */
    static float[] kernel2D( final double sigma, final int size ) {
      final float[] kernel = new float[size * size];
      float total = 0.0f;
      for ( int k = 0; k < size; ++k ) {
        for ( int j = 0; j < size; ++j ) {
          kernel[j + ( k * size )] = ( float ) gaussian2D( sigma, j - ( size * 0.5 ), k - ( size * 0.5 ) );
          total = total + kernel[j + ( k * size )];
        }
      }
      for ( int i = 0; i < kernel.length; ++i ) {
        kernel[i] /= total;
      }
      return kernel;
    }
  }

  /**
   * Draws another painter rotated about a movable center so that the painter's own middle sits on
   * that center, with the angle taken from a movable direction vector. Center starts at the
   * painter's bounds center and direction at y.E.r.Ą(); callers move them through the y.E.d values
   * that getCenter and getDirection return.
   */
  static final class Rotated implements y.J.e {

    private static final double HALF_PI = Math.PI / 2.0;

    /**
     * When true, angle() turns angles beyond ±π/2 by half a revolution.
     */
    private final boolean normalize;

    private final y.J.e painter;

    /**
     * Reused result of getBounds, seeded with the painter's bounds; callers get this same object
     * back each time.
     */
    private final Rectangle bounds;

    private y.E.U center;
    private y.E.U direction;

    Rotated( final y.J.e drawable, final boolean normalize ) {
      super();
      this.painter = drawable;
      this.normalize = normalize;
      final Rectangle bounds = drawable.getBounds();
      center = y.E.r.ā( bounds.getCenterX(), bounds.getCenterY() );
      direction = y.E.r.Ą();
      this.bounds = new Rectangle( bounds );
    }

    /**
     * Rotates a box of the painter's rounded-up size centered on center, not on the painter's own
     * position, and passes it with the rotation transform and this.bounds to y.I.Q.ā; that field
     * is then returned.
     */
    public Rectangle getBounds() {
      final Rectangle bounds = painter.getBounds();

      final double width = Math.ceil( bounds.getWidth() );
      final double height = Math.ceil( bounds.getHeight() );
      final double centerx = center.Ă();
      final double centery = center.ā();

      final AffineTransform transform = new AffineTransform();
      transform.translate( centerx, centery );
      transform.rotate( angle() );
      transform.translate( -centerx, -centery );
      y.I.Q.ā( centerx - width * 0.5d, centery - height * 0.5d, width, height, transform, this.bounds );
      return this.bounds;
    }

    public void paint( final Graphics2D g ) {
      paintTransformed( g, false );
    }

    public void č( final Graphics2D g ) {
      paintTransformed( g, true );
    }

    /**
     * Moves the origin to center, rotates, then shifts so the painter's bounds midpoint lands on
     * the origin; painter bounds (10,20,40,30) have midpoint (30,35), which ends up drawn at
     * center. The transform saved first is set back afterwards so later drawing on g is
     * unaffected.
     */
    private void paintTransformed( final Graphics2D g, final boolean sloppy ) {
      final AffineTransform transform = g.getTransform();

      final Rectangle bounds = painter.getBounds();

      g.translate( center.Ă(), center.ā() );
      g.rotate( angle() );
      g.translate( -bounds.x - bounds.getWidth() * 0.5d, -bounds.y - bounds.getHeight() * 0.5d );

      if ( sloppy ) {
        painter.č( g );
        if ( y.J.LA.ĵ ) painter.paint( g );
      } else {
        painter.paint( g );
      }

      g.setTransform( transform );
    }

    y.E.d getCenter() {
      return center;
    }

    y.E.d getDirection() {
      return direction;
    }

    /**
     * atan2 of direction's ā over its Ă component, in −π…π. With normalize, 3π/4 becomes −π/4 and
     * −3π/4 becomes π/4, keeping the result within −π/2…π/2.
     */
    private double angle() {
      double angle = Math.atan2( direction.ā(), direction.Ă() );
      if ( !normalize ) return angle;
      if ( angle < -HALF_PI ) {
        angle += Math.PI;
        if ( !y.J.LA.ĵ ) return angle;
      }
      if ( angle > HALF_PI ) {
        angle -= Math.PI;
      }
      return angle;
    }
  }

  /**
   * Adapts a label to y.J.e and paints it even while it is hidden: visibility is forced on for
   * each paint call and the earlier flag put back afterwards.
   */
  static final class LabelPainter implements y.J.e {

    private final y.J.LA label;

    private final Rectangle bounds;

    LabelPainter( final y.J.LA label ) {
      super();
      this.label = label;
      this.bounds = new Rectangle();
    }

    public void č( final Graphics2D g ) {
      final boolean v = label.isVisible();
      label.setVisible( true );
      label.paintSloppy( g );
      label.setVisible( v );
    }

    public void paint( final Graphics2D g ) {
      final boolean v = label.isVisible();
      label.setVisible( true );
      label.paint( g );
      label.setVisible( v );
    }

    public Rectangle getBounds() {
      // Width and height of −1 make the reused rectangle one that java.awt.Rectangle treats as
      // non-existent before it goes to calcUnionRect.
      bounds.width = -1;
      bounds.height = -1;
      label.calcUnionRect( bounds );
      return bounds;
    }
  }

  /**
   * Node counterpart of LabelPainter; its sloppy paint draws nothing at all.
   */
  static final class NodePainter implements y.J.e {

    private final y.J.Y node;

    private final Rectangle bounds;

    NodePainter( final y.J.Y node ) {
      super();
      this.node = node;
      this.bounds = new Rectangle();
    }

    public void č( final Graphics2D g ) {
    }

    public void paint( final Graphics2D g ) {
      final boolean v = node.isVisible();
      node.setVisible( true );
      node.paint( g );
      node.setVisible( v );
    }

    public Rectangle getBounds() {
      bounds.width = -1;
      bounds.height = -1;
      node.calcUnionRect( bounds );
      return bounds;
    }
  }

  /**
   * Edge counterpart of LabelPainter, with the same forced-visible painting and bounds reset.
   */
  static final class EdgePainter implements y.J.e {

    private final y_2 edge;

    private final Rectangle bounds;

    EdgePainter( final y_2 edge ) {
      super();
      this.edge = edge;
      this.bounds = new Rectangle();
    }

    public void č( final Graphics2D g ) {
      final boolean v = edge.isVisible();
      edge.setVisible( true );
      edge.paintSloppy( g );
      edge.setVisible( v );
    }

    public void paint( final Graphics2D g ) {
      final boolean v = edge.isVisible();
      edge.setVisible( true );
      edge.paint( g );
      edge.setVisible( v );
    }

    public Rectangle getBounds() {
      bounds.width = -1;
      bounds.height = -1;
      edge.calcUnionRect( bounds );
      return bounds;
    }
  }

  /**
   * A gA with NodeElement and EdgeElement as realizers, used by EdgeSplit to hold its helper
   * handles and edge halves. As a painter it walks the cursor from ą() and paints, or sloppily
   * paints, the element that ę returns for each entry; its bounds come from ĥ().
   */
  static final class Group extends gA implements y.J.e {
    Group() {
      super();
      setNodeRealizer( new NodeElement() );
      setEdgeRealizer( new EdgeElement() );
    }

    public void paint( final Graphics2D g ) {
      for ( y.A.X cursor = ą(); cursor.ă(); cursor.Ă() ) {
        ę( cursor.ċ() ).paint( g );
        if ( y.J.LA.ĵ ) return;
      }
    }

    public void č( final Graphics2D g ) {
      for ( y.A.X cursor = ą(); cursor.ă(); cursor.Ă() ) {
        ę( cursor.ċ() ).paintSloppy( g );
        if ( y.J.LA.ĵ ) return;
      }
    }

    public Rectangle getBounds() {
      return ĥ();
    }

    y.A.V nodeAt( final Point2D pointAt ) {
      return ā( pointAt.getX(), pointAt.getY() );
    }

    /**
     * Node realizer whose paintNode is empty, so EdgeSplit's handles draw no body.
     */
    static final class NodeElement extends y.J.LA {
      NodeElement() {
        super();
      }

      NodeElement( final y.J.LA element ) {
        super( element );
      }

      public y.J.LA createCopy( final y.J.LA node ) {
        return new NodeElement( node );
      }

      /**
       * When the segment starts inside this node, its center is reported as the intersection and
       * true returned; otherwise the inherited search runs.
       */
      public boolean findIntersection( final double sourcex, final double sourcey, final double targetx, final double targety, final Point2D intersection ) {
        if ( contains( sourcex, sourcey ) ) {
          intersection.setLocation( getCenterX(), getCenterY() );
          return true;
        }
        return super.findIntersection( sourcex, sourcey, targetx, targety, intersection );
      }

      protected void paintNode( final Graphics2D g ) {
      }
    }

    /**
     * Edge realizer with an empty ă(Graphics2D); createCopy returns the same subtype so copies
     * keep that behavior.
     */
    static final class EdgeElement extends y.J.AA {
      EdgeElement() {
        super();
      }

      EdgeElement( final y_2 edge ) {
        super( edge );
      }

      public y_2 createCopy( final y_2 edge ) {
        return new EdgeElement( edge );
      }

      protected void ă( final Graphics2D g ) {
      }
    }
  }

  /**
   * Shows a prerendered image of a painter at the painter's current center, while sloppy painting
   * goes to the painter itself. The top-left is recomputed on every getBounds from a BoundsCenter
   * that reads painter.getBounds() live, minus half the cached size; a 40×20 image whose painter
   * is centered at (100,50) is drawn at (80,40).
   */
  static class CachedImage implements y.J.e {

    private final y.J.e painter;
    private final BufferedImage image;

    private final Rectangle bounds;
    private final y.E.A_2 offset;
    private y.E.A_2 position;

    CachedImage( final y.J.e painter, final BufferedImage image, final Rectangle bounds ) {
      super();
      this.painter = painter;
      this.image = image;
      // Own rectangle, so the caller's is not changed; only x and y are rewritten later.
      this.bounds = new Rectangle( bounds.x, bounds.y, bounds.width, bounds.height );
      this.offset = y.E.r.ā( bounds.getWidth() * 0.5, bounds.getHeight() * 0.5 );
      this.position = new BoundsCenter( painter );
    }

    int width() {
      return bounds.width;
    }

    int height() {
      return bounds.height;
    }

    public void paint( final Graphics2D g ) {
      // Refreshes bounds.x and bounds.y before drawing, so the image follows the painter if it
      // moved.
      getBounds();
      g.drawImage( image, bounds.x, bounds.y, null );
    }

    public void č( final Graphics2D g ) {
      painter.č( g );
    }

    public Rectangle getBounds() {
      // The int cast truncates toward zero, so 80.7 becomes 80.
      bounds.x = ( int ) ( position.Ă() - offset.Ă() );
      bounds.y = ( int ) ( position.ā() - offset.ā() );
      return bounds;
    }
  }

  /**
   * Draws a painter through an affine transform built about the painter's bounds center, at an
   * alpha taken from params, which TransformEffect.apply refreshes each frame. params is indexed
   * by the six constants; the constructor's defaults leave SCALE_X and SCALE_Y at 0, so nothing is
   * painted until apply sets them.
   */
  static final class Transformed implements y.J.e {

    static final int OPACITY = 0;
    static final int ROTATION = 1;
    static final int SHEAR_X = 2;
    static final int SHEAR_Y = 3;
    static final int SCALE_X = 4;
    static final int SCALE_Y = 5;

    private final y.J.e painter;
    private final double[] params;
    private final Rectangle bounds;

    public Transformed( final y.J.e painter ) {
      super();
      this.painter = painter;
      this.params = new double[] { UNIT, 0, UNIT, UNIT, 0, 0 };
      bounds = new Rectangle( painter.getBounds() );
    }

    /**
     * Applied to points right to left: move the center to the origin, scale, shear, rotate, move
     * back, so scaling and shearing act about the center. The painter's bounds, this transform and
     * the reused bounds field go to y.I.Q.ā, and that field is returned.
     */
    public Rectangle getBounds() {
      final Rectangle rectangle = painter.getBounds();

      final double centerx = rectangle.getCenterX();
      final double centery = rectangle.getCenterY();

      final AffineTransform transform = new AffineTransform();
      transform.translate( centerx, centery );
      transform.rotate( params[ROTATION] );
      transform.shear( params[SHEAR_X], params[SHEAR_Y] );
      transform.scale( params[SCALE_X], params[SCALE_Y] );
      transform.translate( -centerx, -centery );
      y.I.Q.ā( rectangle.getX(), rectangle.getY(), rectangle.width, rectangle.height, transform, bounds );
      return bounds;
    }

    public void paint( final Graphics2D g ) {
      paintWith( g, false );
    }

    public void č( final Graphics2D g ) {
      paintWith( g, true );
    }

    private void paintWith( final Graphics2D g, final boolean sloppy ) {
      // A zero scale on either axis draws nothing and leaves g untouched.
      if ( ( 0 == params[SCALE_X] ) || ( 0 == params[SCALE_Y] ) ) {
        return;
      }

      final AffineTransform transform = g.getTransform();
      final Composite composite = g.getComposite();
      // Opacity must lie within 0…1, as AlphaComposite.getInstance throws IllegalArgumentException
      // otherwise; the old composite and transform saved here are put back after painting.
      g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, ( float ) params[OPACITY] ) );

      final Rectangle rectangle = painter.getBounds();
      final double centerx = rectangle.getCenterX();
      final double centery = rectangle.getCenterY();

      final AffineTransform matrix = new AffineTransform();
      matrix.translate( centerx, centery );
      matrix.rotate( params[ROTATION] );
      matrix.shear( params[SHEAR_X], params[SHEAR_Y] );
      matrix.scale( params[SCALE_X], params[SCALE_Y] );
      matrix.translate( -centerx, -centery );
      g.transform( matrix );

      if ( sloppy ) {
        painter.č( g );
        if ( y.J.LA.ĵ ) {
          painter.paint( g );
        }
      } else {
        painter.paint( g );
      }

      g.setComposite( composite );
      g.setTransform( transform );
    }
  }

  /**
   * Moves target linearly from the point target.ř() reports at start to endPos, passing each point
   * to target.Ą; from (0,0) to (100,40), progress 0.25 gives (25,10).
   */
  static final class Slide extends Animation {

    private final y.J.U target;

    private final y.E.A_2 endPos;
    private final B_2 listener;

    private y.E.A_2 startPos;

    public Slide( final y.E.A_2 endPos, final y.J.U target, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.target = target;
      this.endPos = endPos;
      this.listener = listener;
    }

    public void ā() {
      // Read at start, not at construction, so moves made before the run are included; ā(progress)
      // needs this to have run.
      startPos = y.E.r.Ă( target.ř() );
      super.ā();
    }

    public void ā( final double progress ) {
      final double bias = UNIT - progress;
      target.Ą( bias * startPos.Ă() + progress * endPos.Ă(), bias * startPos.ā() + progress * endPos.ā() );
      if ( null != listener ) {
        listener.Ą();
      }
    }

    /**
     * super.ă() comes first because Animation.ă may call onEnd, which reads startPos before it is
     * cleared here.
     */
    public void ă() {
      super.ă();
      startPos = null;
    }

    @Override
    void onEnd() {
      // Puts target back at its start point.
      target.Ą( startPos.Ă(), startPos.ā() );
    }
  }

  /**
   * Fades an edge's line color alpha while keeping its RGB: the y.E.F target gets the progress,
   * then alpha.ą() is read as a fraction and scaled to 0…255.
   */
  static final class EdgeFade extends Animation {

    private final y_2 edge;

    private final y.E.b alpha;

    private final y.E.F target;

    private final B_2 listener;

    private Color originalColor;

    private boolean originalVisible;

    public EdgeFade( final y_2 edge, final y.E.b alpha, final y.E.F target, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.edge = edge;
      this.alpha = alpha;
      this.target = target;
      this.listener = listener;

      originalColor = edge.getLineColor();
      originalVisible = edge.isVisible();
    }

    /**
     * Color and visibility are read again here so onEnd restores the state the edge had when the
     * run actually began.
     */
    public void ā() {
      originalColor = edge.getLineColor();
      originalVisible = edge.isVisible();
      if ( null != listener ) {
        listener.Ă( edge );
      }
      super.ā();
    }

    public void ā( final double progress ) {
      target.ă( progress );
      // alpha 0.5 gives 127 after the int cast; alpha must stay within 0…1, since Color rejects
      // components outside 0…255.
      edge.setLineColor( new Color( originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), ( int ) ( alpha.ą() * 255 ) ) );
    }

    public void ă() {
      if ( null != listener ) {
        listener.ā( edge );
      }
      super.ă();
    }

    @Override
    void onStart() {
      // Makes the edge visible but fully transparent before the first frame.
      edge.setLineColor( new Color( originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), 0 ) );
      edge.setVisible( true );
    }

    @Override
    void onEnd() {
      edge.setLineColor( originalColor );
      edge.setVisible( originalVisible );
    }
  }

  /**
   * Animates zoom and view center together. Zoom is interpolated in log2 space, so equal progress
   * steps multiply it by the same factor: from 1 to 4, progress 0.5 gives 2. The center moves in
   * proportion to the change of 1/zoom rather than of progress, through weight().
   */
  static class Zoom implements y.C.B_2 {

    private static final double LN2 = Math.log( 2 );

    private final double zoomTarget;
    private double zoomStart;

    private Point2D startPoint;
    private final y.E.A_2 endPoint;

    private final U target;
    private final long duration;
    private final B_2 listener;

    private double logTarget;
    private double logStart;
    private double log2Target;
    private double log2Start;
    private double weightAt0;
    private double weightRange;
    private boolean sameZoom;

    public Zoom( final U target, final double zoomTarget, final y.E.A_2 endPoint, final long duration, final B_2 listener ) {
      super();
      this.zoomTarget = zoomTarget;
      this.endPoint = endPoint;
      this.target = target;
      this.duration = duration;
      this.listener = listener;

      logTarget = Math.log( zoomTarget );
      log2Target = logTarget / LN2;
    }

    public long Ă() {
      return duration;
    }

    /**
     * Reads the start zoom and point from target; weightAt0 and weightRange normalize the center's
     * local progress so it runs from 0 at t=0 to 1 at t=1.
     */
    public void ā() {
      zoomStart = target.getZoom();
      startPoint = target.ř();

      logStart = Math.log( zoomStart );
      log2Start = logStart / LN2;

      weightAt0 = weight( 0 );
      weightRange = weight( UNIT ) - weightAt0;

      // With equal zooms logStart − logTarget is 0 and weight() would divide by zero, so the
      // straight-line branch is used instead.
      sameZoom = ( Math.abs( zoomStart - zoomTarget ) < 0.00000001 );
    }

    public void ā( final double progress ) {
      final double bias = UNIT - progress;

      // Rebuilds the zoom as 2 to the interpolated log2 and passes it to target.ċ.
      target.ċ( Math.pow( 2d, bias * log2Start + progress * log2Target ) );

      if ( sameZoom ) {
        target.Ą( bias * startPoint.getX() + progress * endPoint.Ă(), bias * startPoint.getY() + progress * endPoint.ā() );
      }

      if ( !sameZoom || y.J.LA.ĵ ) {
        // With start zoom 1 and target 4, 1/zoom is 1, 0.5 and 0.25 at progress 0, 0.5 and 1, so
        // at 0.5 local = (0.5−1)/(0.25−1) ≈ 0.667 and the center has covered two thirds of its
        // way.
        final double local = ( weight( progress ) - weightAt0 ) / weightRange;
        final double localBias = 1 - local;
        target.Ą( localBias * startPoint.getX() + local * endPoint.Ă(), localBias * startPoint.getY() + local * endPoint.ā() );
      }

      if ( null != listener ) {
        listener.Ą();
      }
    }

    public void ă() {
    }

    /**
     * Equals 1/zoom(t) divided by (logStart − logTarget), since zoom(t) = 2^((1−t)·log2Start +
     * t·log2Target); the divisor cancels in the local ratio.
     */
    private double weight( final double t ) {
      return Math.pow( 2, ( log2Start - log2Target ) * t - log2Start ) / ( logStart - logTarget );
    }
  }

  /**
   * Zoom-only variant of Zoom, interpolating log2 of the zoom; at progress exactly 1 it passes
   * endZoom itself, so the last value carries no pow rounding.
   */
  static final class ZoomLevel extends Animation {

    private static final double LN2 = Math.log( 2.0d );

    private final U target;

    private final double endZoom;

    private final double log2End;

    private final B_2 listener;

    private double log2Start;

    private double startZoom;

    public ZoomLevel( final U target, final double endZoom, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.target = target;
      this.endZoom = endZoom;
      this.listener = listener;
      log2End = Math.log( endZoom ) / LN2;
      // Read here too, so onEnd has a value even if ā() never ran; ā() reads it again at start.
      startZoom = target.getZoom();
    }

    public void ā() {
      startZoom = target.getZoom();
      log2Start = Math.log( startZoom ) / LN2;
      super.ā();
    }

    public void ā( final double progress ) {
      if ( progress < 1 ) {
        target.ċ( Math.pow( 2, ( UNIT - progress ) * log2Start + progress * log2End ) );
        if ( y.J.LA.ĵ ) {
          return;
        }
      }
      if ( progress == 1 ) {
        target.ċ( endZoom );
      }
      if ( null != listener ) {
        listener.Ą();
      }
    }

    @Override
    void onEnd() {
      target.ċ( startZoom );
    }
  }

  /**
   * Animates an edge being split at a point that travels along it: the real edge is hidden and
   * replaced by two styled halves in a private Group, joined at a middle handle that PathAnimation
   * moves along the edge's path. The path's bends start on the second half and are moved one at a
   * time to the end of the first half as the handle passes them, so together the halves follow the
   * original route.
   */
  static final class EdgeSplit extends PathAnimation {

    private static final int MIDDLE_INDEX = 2;

    private final Group group;

    private final int firstIdx;

    private final int secondIdx;

    private final LA[] handles;

    private final y_2 edge;

    private final y_2 firstEdge;

    private final y_2 secondEdge;

    private final B_2 listener;

    private y_2[] halves;

    private final boolean flipped;

    private gA state;

    private int bendsMoved;

    private boolean wasVisible;

    EdgeSplit( final y_2 edge, final y_2 edge1, final y_2 edge2, final boolean flipped, final Hook hook, final long duration, final B_2 listener ) {
      // No fixed path is passed; currentPath() reads it from the edge at start. Walking is
      // reversed when not flipped, the position sink is a CenterSetter whose element is set below,
      // and NO_OP drops the tangent.
      super( null, !flipped, new CenterSetter( null ), NO_OP, hook, duration );
      this.edge = edge;
      this.firstEdge = edge1.createCopy();
      this.secondEdge = edge2.createCopy();
      this.listener = listener;
      this.group = new Group();
      this.flipped = flipped;
      // flipped swaps which halves and outer handles play the first and second roles; index 2 is
      // the joint in both cases.
      this.firstIdx = this.flipped ? 0 : 1;
      this.secondIdx = this.flipped ? 1 : 0;
      this.handles = new LA[3];
      for ( int i = 0; i < handles.length; ++i ) {
        // Each handle is the element group.Ģ returns for group.ć(), sized 1×1.
        handles[i] = group.Ģ( group.ć() );
        handles[i].setSize( UNIT, UNIT );
        if ( y.J.LA.ĵ ) {
          return;
        }
      }
      // From here on, the position PathAnimation writes moves the middle handle's center.
      final CenterSetter setter = ( CenterSetter ) position;
      setter.setElement( handles[MIDDLE_INDEX] );

      halves = new y_2[2];
      // First half runs from the first handle to the middle handle, second half from the middle to
      // the second handle, both as group elements.
      halves[firstIdx] = group.ę( group.ā( handles[firstIdx].getNode(), handles[MIDDLE_INDEX].getNode() ) );
      halves[secondIdx] = group.ę( group.ā( handles[MIDDLE_INDEX].getNode(), handles[secondIdx].getNode() ) );
    }

    @Override
    protected GeneralPath currentPath() {
      // Returns the edge's path as is when both arrows are already y.J.E.ģ; otherwise both arrows
      // are set to y.J.E.ģ only while getPath runs and then put back. Either way the result is
      // also stored in path.
      if ( edge.getSourceArrow() == y.J.E.ģ && edge.getTargetArrow() == y.J.E.ģ ) {
        return path = edge.getPath();
      }
      final y.J.E sa = edge.getSourceArrow();
      final y.J.E ta = edge.getTargetArrow();
      edge.setSourceArrow( y.J.E.ģ );
      edge.setTargetArrow( y.J.E.ģ );
      final GeneralPath p = edge.getPath();
      path = p;
      edge.setSourceArrow( sa );
      edge.setTargetArrow( ta );
      return p;
    }

    @Override
    public void ā() {
      // A path without a current point has no segments: setup is skipped and points remains null
      // from construction or the last ă(), which ā(progress) and ă() check.
      if ( currentPath().getCurrentPoint() == null ) {
        return;
      }
      wasVisible = edge.isVisible();
      if ( wasVisible ) {
        edge.setVisible( false );
      }
      // Without flipped, where the path is also walked in reverse, each style source has its
      // source and target arrows swapped before copying.
      if ( !flipped ) {
        final y.J.E tmp = firstEdge.getSourceArrow();
        firstEdge.setSourceArrow( firstEdge.getTargetArrow() );
        firstEdge.setTargetArrow( tmp );
        final y.J.E tmp2 = secondEdge.getSourceArrow();
        secondEdge.setSourceArrow( secondEdge.getTargetArrow() );
        secondEdge.setTargetArrow( tmp2 );
      }

      copyStyle( firstEdge, halves[firstIdx] );
      copyStyle( secondEdge, halves[secondIdx] );
      // super.ā() flattens the path into points and moves the middle handle to points[0] through
      // the CenterSetter.
      super.ā();
      // Outer handles sit on the path's ends and the middle one starts on the first, so the first
      // half starts at zero length and the second covers the whole path.
      handles[firstIdx].setCenter( points[0].Ă(), points[0].ā() );
      handles[secondIdx].setCenter( points[points.length - 1].Ă(), points[points.length - 1].ā() );
      handles[MIDDLE_INDEX].setCenter( handles[firstIdx].getCenterX(), handles[firstIdx].getCenterY() );
      // Each interior point becomes a bend of the second half in walking order; the endpoints are
      // left out because the handles supply them.
      for ( int i = 1, len = points.length - 1; i < len; ++i ) {
        halves[secondIdx].appendBend( points[i].Ă(), points[i].ā() );
        if ( y.J.LA.ĵ ) {
          break;
        }
      }

      bendsMoved = 0;
      // state is the gA that edge.ć() returns; the group is passed to its ā here and to its Ă in
      // ă().
      state = edge.ć();
      state.ā( group );
      if ( listener != null ) {
        listener.Ă( group );
      }
    }

    /**
     * After the base class advances index, the segment the handle is on, one bend per segment
     * passed since the last frame (counted by bendsMoved) is taken from the front of the second
     * half and reinserted into the first half relative to its lastBend(). At progress 1 all
     * remaining bends move, leaving the second half without bends.
     */
    public void ā( final double progress ) {
      if ( points == null ) {
        return;
      }

      super.ā( progress );

      if ( progress < 1.0d ) {
        while ( bendsMoved < index ) {
          final QB bend = halves[secondIdx].removeBend( halves[secondIdx].getBend( 0 ) );
          halves[firstIdx].reInsertBend( bend, halves[firstIdx].lastBend(), 0 );
          ++bendsMoved;
          if ( y.J.LA.ĵ ) {
            return;
          }
        }
        return;
      }
      while ( halves[secondIdx].bendCount() > 0 ) {
        final QB bend = halves[secondIdx].removeBend( halves[secondIdx].getBend( 0 ) );
        halves[firstIdx].reInsertBend( bend, halves[firstIdx].lastBend(), 0 );
        if ( y.J.LA.ĵ ) {
          return;
        }
      }
    }

    /**
     * If setup was skipped only the base cleanup runs. Otherwise the edge's visibility from start
     * returns, the group goes to state.Ă, and both halves lose their bends so a later run starts
     * from empty halves.
     */
    public void ă() {
      if ( points == null ) {
        super.ă();
        return;
      }
      edge.setVisible( wasVisible );
      if ( null != listener ) {
        listener.ā( group );
      }
      state.Ă( group );
      state = null;

      for ( int i = 0; i < halves.length; ++i ) {
        halves[i].clearBends();
        if ( y.J.LA.ĵ ) {
          return;
        }
      }
      super.ă();
    }

    /**
     * Copies color, line type, both arrows, visibility and selection from one edge realizer to
     * another.
     */
    private static void copyStyle( final y_2 from, final y_2 to ) {
      to.setLineColor( from.getLineColor() );
      to.setLineType( from.getLineType() );
      to.setSourceArrow( from.getSourceArrow() );
      to.setTargetArrow( from.getTargetArrow() );
      to.setVisible( from.isVisible() );
      to.setSelected( from.isSelected() );
    }
  }

  /**
   * Moves a position sink along a GeneralPath at constant speed and reports the unit direction of
   * travel to a tangent sink. ā() flattens the path once into points and precomputes, per point,
   * the fraction of total length reached there (offsets) and each segment's unit direction
   * (tangents); ā(progress) then finds the segment and interpolates within it.
   */
  static class PathAnimation extends Animation {
    /**
     * Segment currently walked; it only moves forward, so progress passed to ā(double) must not
     * decrease until ā() resets it to 0.
     */
    int index;

    final boolean reversed;

    final y.E.d position;
    final y.E.d tangent;

    GeneralPath path;
    y.E.A_2[] points;
    double[] offsets;

    y.E.A_2[] tangents;

    /**
     * Scratch buffer for PathIterator.currentSegment, which writes up to six coordinates.
     */
    final double[] coords;

    PathAnimation( final GeneralPath path, final boolean reversed, final y.E.d position, final y.E.d tangent, final Hook hook, final long duration ) {
      super( hook, duration );
      this.path = path;
      this.reversed = reversed;
      this.position = position;
      this.tangent = tangent;
      coords = new double[6];
    }

    public void ā() {
      final GeneralPath p = currentPath();
      if ( p == null || p.getCurrentPoint() == null ) {
        points = null;
        return;
      }

      index = 0;
      double pathLength = 0;
      double segmentLength = 0;
      double length = 0;
      y.E.A_2 last = null;
      y.E.A_2 moveTo = null;
      final List list = new ArrayList();

      // A flatness of 0.5 replaces curves by line segments that stray at most half a unit, so only
      // move, line and close segments appear.
      for ( final PathIterator iterator = p.getPathIterator( null, UNIT * 0.5 ); !iterator.isDone(); iterator.next() ) {

        final int type = iterator.currentSegment( coords );
        final boolean first = list.isEmpty();
        if ( y.J.LA.ĵ ) break;
        // Length grows by the distance from the previously added point; the first point has no
        // predecessor.
        if ( !first ) {
          pathLength += hypot( coords[0] - last.Ă(), coords[1] - last.ā() );
        }

        // When reversed each point goes to the front, so the list ends in the opposite order of
        // the path.
        if ( !reversed ) {
          list.add( last = y.E.r.ā( coords ) );
          if ( y.J.LA.ĵ ) {
            list.add( 0, last = y.E.r.ā( coords ) );
          }
        } else {
          list.add( 0, last = y.E.r.ā( coords ) );
        }

        // Type 0 is PathIterator.SEG_MOVETO and 4 is SEG_CLOSE. A close writes no coordinates, so
        // the point added above repeats the previous one at zero length; the closing distance back
        // to the subpath start is then counted and that start appended.
        if ( 0 == type ) {
          moveTo = last;
        } else if ( 4 == type ) {
          pathLength += distance( moveTo, last );
          if ( !reversed ) {
            list.add( moveTo );
            if ( y.J.LA.ĵ ) {
              list.add( 0, moveTo );
            }
          } else {
            list.add( 0, moveTo );
          }
          last = moveTo;
        }
      }

      // offsets[0] is 0; lengths follow the list order, whether reversed or not.
      offsets = new double[list.size()];
      offsets[0] = 0;
      points = ( y.E.A_2[] ) list.toArray( new y.E.A_2[list.size()] );

      // One tangent per segment; a single point gets one zero tangent so the array is never empty.
      if ( points.length > 1 ) {
        tangents = new y.E.A_2[points.length - 1];
        if ( y.J.LA.ĵ ) {
          tangents = new y.E.A_2[1];
          tangents[0] = y.E.r.ā( 0, 0 );
        }
      } else {
        tangents = new y.E.A_2[1];
        tangents[0] = y.E.r.ā( 0, 0 );
      }

      // offsets[i] is the share of the total reached at points[i], clamped into 0…1. Points (0,0),
      // (30,0), (30,40) give length 70, offsets 0, 3/7 ≈ 0.429 and 1, and tangents (1,0) and
      // (0,1). Zero-length segments keep a zero tangent.
      for ( int i = 1; i < points.length; ++i ) {
        final y.E.U tangent = difference( points[i], points[i - 1] );
        segmentLength = segmentLength( tangent );
        length += segmentLength;
        offsets[i] = length / pathLength;
        if ( 0.0 > offsets[i] ) {
          offsets[i] = 0.0;
          if ( y.J.LA.ĵ ) {
            break;
          }
        }
        if ( UNIT < offsets[i] ) {
          offsets[i] = UNIT;
        }
        if ( 0.0 < segmentLength ) {
          tangent.Ă( tangent.Ă() / segmentLength );
          tangent.ā( tangent.ā() / segmentLength );
        }
        tangents[i - 1] = tangent;
      }
      // Set to exactly 1 so rounding in the sum cannot leave the end unreachable.
      offsets[offsets.length - 1] = 1;

      // Starts the sinks at the first point, with the unnormalized first segment vector as
      // tangent, or zero for a single point.
      if ( points.length > 0 ) {
        position.Ă( points[0].Ă() );
        position.ā( points[0].ā() );
        if ( points.length == 1 ) {
          tangent.Ă( 0 );
          tangent.ā( 0 );
          if ( y.J.LA.ĵ ) {
            tangent.Ă( points[1].Ă() - points[0].Ă() );
            tangent.ā( points[1].ā() - points[0].ā() );
          }
        } else {
          tangent.Ă( points[1].Ă() - points[0].Ă() );
          tangent.ā( points[1].ā() - points[0].ā() );
        }
      }

      super.ā();
    }

    protected GeneralPath currentPath() {
      return path;
    }

    public void ă() {
      points = null;
      super.ă();
    }

    public void ā( final double progress ) {
      // Precondition: ā() ran; null points means no path. A single point pins the position and
      // reports a zero tangent.
      if ( points == null ) {
        return;
      }
      if ( points.length == 1 ) {
        position.Ă( points[0].Ă() );
        position.ā( points[0].ā() );
        tangent.Ă( 0 );
        tangent.ā( 0 );
        if ( !y.J.LA.ĵ ) {
          return;
        }
      }

      if ( 0 < progress && UNIT > progress ) {
        // Advances index until progress lies within offsets[index]…offsets[index+1]. In the
        // example above, progress 0.5 passes 0.429 to index 1, localProgress =
        // (0.5−0.429)/(1−0.429) = 0.125, and the position becomes (30,5), 35 units along.
        while ( progress > offsets[index + 1] ) {
          ++index;
          if ( y.J.LA.ĵ ) {
            return;
          }
          if ( y.J.LA.ĵ ) {
            break;
          }
        }
        double localProgress = ( progress - offsets[index] ) / ( offsets[index + 1] - offsets[index] );
        if ( 0.0 > localProgress ) {
          localProgress = 0.0;
        }
        if ( localProgress > 1.0 ) {
          localProgress = 1.0;
        }
        final double bias = 1 - localProgress;
        position.Ă( bias * points[index].Ă() + localProgress * points[index + 1].Ă() );
        position.ā( bias * points[index].ā() + localProgress * points[index + 1].ā() );

        // Inside a segment the tangent is that segment's direction; exactly at its start or end it
        // is the mean of the neighboring segments' directions, or the first or last tangent when
        // there is no neighbor.
        if ( 0 < localProgress && UNIT > localProgress ) {
          tangent.Ă( tangents[index].Ă() );
          tangent.ā( tangents[index].ā() );
          if ( !y.J.LA.ĵ ) {
            return;
          }
        }
        if ( 0 == localProgress ) {
          if ( 0 < index ) {
            final y.E.A_2 t = midpoint( tangents[index], tangents[index - 1] );
            tangent.Ă( t.Ă() );
            tangent.ā( t.ā() );
            if ( !y.J.LA.ĵ ) {
              return;
            }
          }
          tangent.Ă( tangents[0].Ă() );
          tangent.ā( tangents[0].ā() );
          if ( !y.J.LA.ĵ ) {
            return;
          }
        }
        if ( UNIT == localProgress ) {
          if ( tangents.length > index + 1 ) {
            final y.E.A_2 t = midpoint( tangents[index + 1], tangents[index] );
            tangent.Ă( t.Ă() );
            tangent.ā( t.ā() );
            if ( y.J.LA.ĵ ) {
              tangent.Ă( tangents[tangents.length - 1].Ă() );
              tangent.ā( tangents[tangents.length - 1].ā() );
            }
          } else {
            tangent.Ă( tangents[tangents.length - 1].Ă() );
            tangent.ā( tangents[tangents.length - 1].ā() );
          }
        }
        if ( !y.J.LA.ĵ ) {
          return;
        }
      }

      // At or before 0, and at or after 1, the path's ends are used with the first or last
      // tangent.
      if ( 0 >= progress ) {
        position.Ă( points[0].Ă() );
        position.ā( points[0].ā() );
        tangent.Ă( tangents[0].Ă() );
        tangent.ā( tangents[0].ā() );
        if ( !y.J.LA.ĵ ) {
          return;
        }
      }

      if ( UNIT <= progress ) {
        position.Ă( points[points.length - 1].Ă() );
        position.ā( points[points.length - 1].ā() );
        tangent.Ă( tangents[tangents.length - 1].Ă() );
        tangent.ā( tangents[tangents.length - 1].ā() );
      }
    }

    private static y.E.A_2 midpoint( final y.E.A_2 p1, final y.E.A_2 p2 ) {
      return y.E.r.ā( ( p1.Ă() + p2.Ă() ) * 0.5, ( p1.ā() + p2.ā() ) * 0.5 );
    }

    private static y.E.U difference( final y.E.A_2 p1, final y.E.A_2 p2 ) {
      return y.E.r.ā( p1.Ă() - p2.Ă(), p1.ā() - p2.ā() );
    }

    private static double segmentLength( final y.E.A_2 tangent ) {
      return hypot( tangent.Ă(), tangent.ā() );
    }

    private static double hypot( final double x, final double y ) {
      return Math.sqrt( x * x + y * y );
    }

    private static double distance( final y.E.A_2 p1, final y.E.A_2 p2 ) {
      return hypot( p1.Ă() - p2.Ă(), p1.ā() - p2.ā() );
    }
  }

  /**
   * Replaces a painter with a shatter effect for the run: at start the painter is rendered into an
   * image 10 pixels larger on each side, cut into a grid of shards, and the resulting Shards
   * painter is handed to map.ā; frames only set its progress, and at the end it goes to map.Ă and
   * is dropped.
   */
  static final class Shatter extends Animation {

    private final y.J.e painter;
    private final gA map;
    /**
     * Created in ā() and cleared in ă(); ā(progress) needs it set.
     */
    private Shards effect;
    private final boolean reverse;
    private final B_2 listener;
    private final U target;

    public Shatter( final y.J.e painter, final gA map, final boolean reverse, final Hook hook, final long duration, final B_2 listener, final U target ) {
      super( hook, duration );
      this.painter = painter;
      this.map = map;
      this.reverse = reverse;
      this.listener = listener;
      this.target = target;
    }

    public void ā() {
      final Rectangle box = new Rectangle( painter.getBounds() );
      box.grow( 10, 10 );
      // Grid size is the larger side divided by 4 and rounded, capped at 16: a 30×20 box gives
      // max(8,5) = 8, a 100×40 box gives 16. Shards.create halves it further when the image is too
      // small.
      effect = Shards.create( createLayer( painter, box, target ), box, Math.min( 16, Math.max( ( int ) Math.rint( box.getWidth() / 4 ), ( int ) Math.rint( box.getHeight() / 4 ) ) ), reverse );
      map.ā( effect );
      if ( null != listener ) {
        listener.Ă( effect );
      }
      super.ā();
    }

    public void ā( final double progress ) {
      effect.setProgress( progress );
    }

    public void ă() {
      if ( null != listener ) {
        listener.ā( effect );
      }
      map.Ă( effect );
      effect = null;
      super.ă();
    }

    /**
     * Paints image pieces flying away from a rectangle's center while turning and fading.
     * params[i] holds per shard: slots 0 and 1 the offset of its top-left from the center, slots 2
     * and 3 its velocity, slot 4 the progress at which it begins to fade.
     */
    static final class Shards implements PA {

      private static final int SLOT_0 = 0;
      private static final int SLOT_1 = 1;
      private static final int SLOT_2 = 2;
      private static final int SLOT_3 = 3;
      private static final int SLOT_4 = 4;

      private static final Random RANDOM = new Random();

      /**
       * Box the source image covers; its center is the origin of the shard offsets.
       */
      private final Rectangle rect;
      private final BufferedImage[] parts;
      private final double[][] params;
      private final boolean reverse;

      private double progress;

      Shards( final Rectangle rect, final BufferedImage[] parts, final double[][] params, final boolean reverse ) {
        super();
        this.rect = rect;
        this.parts = parts;
        this.params = params;
        this.reverse = reverse;
        this.progress = 0.0;
      }

      public double getProgress() {
        return this.progress;
      }

      public void setProgress( final double progress ) {
        this.progress = progress;
      }

      public void paint( final Graphics2D g ) {
        final double cx = rect.getCenterX();
        final double cy = rect.getCenterY();
        // Progress is mirrored for reverse and scaled by 55, so at full travel a shard lies 55
        // velocity units from its start and has turned 55·0.035 ≈ 1.93 radians about its own
        // middle. At travel 0 its top-left is center plus offset, its place in the unbroken image.
        final double progress = ( reverse ? 1.0 - this.progress : this.progress ) * 55.0;

        for ( int i = 0; i < parts.length; ++i ) {
          final int px = ( int ) ( cx + ( progress * params[i][SLOT_2] + params[i][SLOT_0] ) );
          final int py = ( int ) ( cy + ( progress * params[i][SLOT_3] + params[i][SLOT_1] ) );
          final AffineTransform transform = g.getTransform();
          g.rotate( progress * 0.035, px + parts[i].getWidth() * 0.5, py + parts[i].getHeight() * 0.5 );
          final Composite composite = g.getComposite();
          // Going forward a shard stays opaque until progress reaches its slot 4 threshold, then
          // fades linearly to 0 at progress 1; threshold 0.8 and progress 0.9 give alpha
          // (1−0.9)/(1−0.8) = 0.5.
          if ( !reverse ) {
            if ( this.progress >= params[i][SLOT_4] ) {
              g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, ( 1.0 > params[i][SLOT_4] ) ? ( ( float ) ( ( 1 - this.progress ) / ( 1 - params[i][SLOT_4] ) ) ) : ( 0 ) ) );
            }
          } else if ( this.progress <= params[i][SLOT_4] ) {
            g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, ( 0 >= params[i][SLOT_4] ) ? ( ( float ) ( ( params[i][SLOT_4] - this.progress ) / params[i][SLOT_4] ) ) : ( 1 ) ) );
          }
          g.drawImage( parts[i], px, py, null );
          g.setComposite( composite );
          g.setTransform( transform );
        }
      }

      public Rectangle getBounds() {
        // Starts from an empty rectangle at the origin and grows it to cover each shard's
        // top-left, shifted by 10 on both axes, plus the shard's size.
        final Rectangle bounds = new Rectangle();

        final double cx = rect.getCenterX();
        final double cy = rect.getCenterY();
        final double progress = ( reverse ? 1.0 - this.progress : this.progress ) * 55.0;

        for ( int i = 0; i < parts.length; ++i ) {
          final int px = ( int ) ( cx + ( progress * params[i][SLOT_2] + params[i][SLOT_0] ) ) + 10;
          final int py = ( int ) ( cy + ( progress * params[i][SLOT_3] + params[i][SLOT_1] ) ) + 10;
          if ( px < bounds.x ) {
            bounds.x = px;
          }
          if ( py < bounds.y ) {
            bounds.y = py;
          }
          final int x = px + parts[i].getWidth();
          if ( x > bounds.x + bounds.width ) {
            bounds.width += x - bounds.x - bounds.width;
          }
          final int y = py + parts[i].getHeight();
          if ( y > bounds.y + bounds.height ) {
            bounds.height += y - bounds.y - bounds.height;
          }
          if ( LA.ĵ ) break;
        }

        return bounds;
      }

      /**
       * Cuts source's image into an n×n grid and draws random motion and fade threshold for each
       * piece.
       */
      static Shards create( final CachedImage source, final Rectangle rect, final int size, final boolean reverse ) {
        int px = source.width();
        int py = source.height();

        int n = size; // number of rows, columns to create
        // Halves n until both sides give at least one pixel per cell; a 30×6 image with size 8
        // fails on 6/8 = 0 and continues with 4.
        do {
          if ( 0 != px / n && 0 != py / n ) {
            break;
          }
          n /= 2;
        } while ( !LA.ĵ );

        // Remainders go as one extra pixel to the first cells: 30 pixels in 4 columns give widths
        // 8, 8, 7, 7.
        final int miniDx = px % n;
        final int deltaX = px / n;
        final int miniDy = py % n;
        final int deltaY = py / n;

        final double ox = rect.getWidth() * 0.5;
        final double oy = rect.getHeight() * 0.5;

        final BufferedImage[] parts = new BufferedImage[n * n];
        final double[][] params = new double[parts.length][5];

        final BufferedImage image = source.image;
        for ( int y = 0, sy = 0; y < n; ++y ) {
          final int ph = ( y < miniDy ) ? ( deltaY + 1 ) : deltaY;
          for ( int x = 0, sx = 0; x < n; ++x ) {
            final int pw = ( x < miniDx ) ? ( deltaX + 1 ) : deltaX;
            final int idx = y * n + x;
            parts[idx] = image.getSubimage( sx, sy, pw, ph );
            params[idx][SLOT_0] = sx - ox;
            params[idx][SLOT_1] = sy - oy;

            // Velocity on each axis is a random fraction of the shard's offset from the center, so
            // it points away from the center; an offset of exactly 0 gets a random ±1 so the shard
            // still moves.
            for ( int j = 0;; ++j ) {
              if ( j < 2 ) {
                params[idx][j + 2] = RANDOM.nextDouble() * params[idx][j];
                if ( 0.0 == params[idx][j] ) {
                  params[idx][j + 2] = RANDOM.nextBoolean() ? UNIT : -UNIT;
                }
              } else {
                break;
              }
              if ( LA.ĵ ) {
                break;
              }
            }
            // Threshold is random in 0…0.5; forward runs use 1 minus it, between 0.5 and 1, so
            // shards start fading only in the second half.
            params[idx][SLOT_4] = RANDOM.nextDouble() * 0.5;
            if ( !reverse ) {
              params[idx][SLOT_4] = UNIT - params[idx][SLOT_4];
            }

            sx += pw;
          }
          sy += ph;
        }

        return new Shards( rect, parts, params, reverse );
      }

      static double hypot( final double x, final double y ) {
        return Math.sqrt( x * x + y * y );
      }
    }
  }

  /**
   * Interpolates width and height linearly from the size at start to targetSize; 40×20 to 80×60 at
   * progress 0.5 gives 60×40.
   */
  static final class ResizeTo extends ResizeBase {

    public ResizeTo( final LA element, final y.E.A_2 size, final Hook hook, final long duration, final B_2 listener ) {
      super( element, size, hook, duration, listener );
    }

    public void ā( final double progress ) {
      double bias = UNIT - progress;
      element.setSize( bias * startWidth + progress * targetSize.Ă(), bias * startHeight + progress * targetSize.ā() );
    }
  }

  /**
   * targetSize is read as factors of the start size: factors (2, 0.5) on 40×20 give 60×15 at
   * progress 0.5 and 80×10 at 1.
   */
  static final class ResizeBy extends ResizeBase {

    public ResizeBy( final LA element, final y.E.A_2 factor, final Hook hook, final long duration, final B_2 listener ) {
      super( element, factor, hook, duration, listener );
    }

    public void ā( final double progress ) {
      final double bias = UNIT - progress;
      element.setSize( bias * startWidth + progress * ( targetSize.Ă() * startWidth ), bias * startHeight + progress * ( targetSize.ā() * startHeight ) );
    }
  }

  /**
   * Shared part of the resize effects: start size, listener calls for the element and its node's
   * edges, and the size reset in onEnd.
   */
  private static abstract class ResizeBase extends Animation {

    final LA element;

    final y.E.A_2 targetSize;

    private final B_2 listener;

    double startWidth;

    double startHeight;

    ResizeBase( final LA element, final y.E.A_2 size, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.element = element;
      this.targetSize = size;
      this.listener = listener;

      // Read at construction and again in ā(); frames use the second reading.
      this.startWidth = element.getWidth();
      this.startHeight = element.getHeight();
    }

    public void ā() {
      // super.ā() runs first, so any size change made by the hook or onStart is part of the
      // captured start size.
      super.ā();
      this.startWidth = element.getWidth();
      this.startHeight = element.getHeight();
      if ( listener != null ) {
        listener.Ă( element );
        notifyEdgesStart( element, listener );
      }
    }

    public void ă() {
      if ( null != listener ) {
        notifyEdgesEnd( element, listener );
        listener.ā( element );
      }
      super.ă();
    }

    @Override
    void onEnd() {
      element.setSize( startWidth, startHeight );
    }
  }

  /**
   * Moves the element's center linearly from where it is at start to targetPos; unlike ResizeBase,
   * the start is read before super.ā() runs the hook.
   */
  static final class Move extends Animation {

    private final LA element;
    private final y.E.A_2 targetPos;
    private double startX;
    private double startY;

    private final B_2 listener;

    Move( final LA element, final y.E.A_2 targetPos, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.element = element;
      this.targetPos = targetPos;
      this.listener = listener;
    }

    public void ā() {
      this.startX = element.getCenterX();
      this.startY = element.getCenterY();
      if ( null != listener ) {
        listener.Ă( element );
        notifyEdgesStart( element, listener );
      }
      super.ā();
    }

    public void ā( final double progress ) {
      final double bias = UNIT - progress;
      element.setCenter( bias * startX + progress * targetPos.Ă(), bias * startY + progress * targetPos.ā() );
    }

    public void ă() {
      if ( null != listener ) {
        notifyEdgesEnd( element, listener );
        listener.ā( element );
      }
      super.ă();
    }

    @Override
    void onEnd() {
      element.setCenter( startX, startY );
    }
  }

  /**
   * Linear interpolation of all four RGBA channels, each truncated to int.
   */
  private static final class ColorRange {
    static final int RED = 0;
    static final int GREEN = 1;
    static final int BLUE = 2;
    static final int ALPHA = 3;

    final int[] from;
    final int[] to;

    public ColorRange( final Color start, final Color end ) {
      from = new int[] { start.getRed(), start.getGreen(), start.getBlue(), start.getAlpha() };
      to = new int[] { end.getRed(), end.getGreen(), end.getBlue(), end.getAlpha() };
    }

    /**
     * Progress 0.5 from (255,0,0,255) to (0,0,255,255) gives (127,0,127,255). Progress outside 0…1
     * can push channels outside 0…255, which Color rejects with IllegalArgumentException.
     */
    public Color at( final double progress ) {
      final double bias = UNIT - progress;
      return new Color( ( int ) ( bias * from[RED] + progress * to[RED] ), ( int ) ( bias * from[GREEN] + progress * to[GREEN] ), ( int ) ( bias * from[BLUE] + progress * to[BLUE] ), ( int ) ( bias * from[ALPHA] + progress * to[ALPHA] ) );
    }

    /**
     * A missing color on one side becomes the other color with alpha 0, so the transition fades in
     * or out; with both null there is nothing to blend and null is returned, which callers check.
     */
    static ColorRange of( final Color start, final Color end ) {
      final ColorRange result;
      if ( null != start ) {
        if ( null != end ) {
          result = new ColorRange( start, end );
        } else {
          final Color other = transparent( start );
          result = new ColorRange( start, other );
        }
      } else if ( null != end ) {
        final Color other = transparent( end );
        result = new ColorRange( other, end );
      } else {
        result = null;
      }
      return result;
    }

    private static Color transparent( final Color color ) {
      return new Color( color.getRed(), color.getGreen(), color.getBlue(), 0 );
    }
  }

  /**
   * Blends an element's center, size, fill colors and line color from those of the value
   * element.createCopy() gave at construction to those of target.
   */
  static final class Morph extends Animation {

    private final LA source;
    private final LA target;
    private final LA element;

    private final boolean animateBounds;
    private ColorRange[] colors;

    private final B_2 listener;

    public Morph( final LA element, final LA target, final boolean animateBounds, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.listener = listener;
      this.source = element.createCopy();
      this.target = target;
      this.element = element;
      this.animateBounds = animateBounds;
      this.colors = null;
    }

    public void ā() {
      final Color sourceFill1 = source.getFillColor();
      final Color sourceFill2 = source.getFillColor2();

      final Color targetFill1 = target.getFillColor();
      final Color targetFill2 = target.getFillColor2();

      // A second fill counts only when its first fill exists. If either side has one, the second
      // fill blends between the second fills, substituting a side's first fill where it has none:
      // source (red, none) and target (blue, green) blend it from red to green. With neither,
      // colors[1] is null and the second fill is left alone during frames.
      final Color alphaFill1 = sourceFill1 == null ? null : sourceFill2;
      final Color alphaFill2 = targetFill1 == null ? null : targetFill2;

      final Color fill1;
      final Color fill2;
      if ( alphaFill1 != null || alphaFill2 != null ) {
        fill1 = alphaFill1 == null ? sourceFill1 : alphaFill1;
        fill2 = alphaFill2 == null ? targetFill1 : alphaFill2;
      } else {
        fill1 = null;
        fill2 = null;
      }

      // colors[0] is the first fill, colors[1] the second fill, colors[2] the line color; each may
      // be null.
      colors = new ColorRange[] { ColorRange.of( sourceFill1, targetFill1 ), ColorRange.of( fill1, fill2 ), ColorRange.of( source.getLineColor(), target.getLineColor() ) };
      if ( null != listener ) {
        listener.Ă( element );
        if ( animateBounds ) {
          notifyEdgesStart( element, listener );
        }
      }
      super.ā();
    }

    public void ā( final double progress ) {
      if ( animateBounds ) {
        element.setCenterX( ( UNIT - progress ) * source.getCenterX() + progress * target.getCenterX() );
        element.setCenterY( ( UNIT - progress ) * source.getCenterY() + progress * target.getCenterY() );

        element.setWidth( ( UNIT - progress ) * source.getWidth() + progress * target.getWidth() );
        element.setHeight( ( UNIT - progress ) * source.getHeight() + progress * target.getHeight() );
      }

      if ( null != colors[0] ) {
        element.setFillColor( colors[0].at( progress ) );
      }
      if ( null != colors[1] ) {
        element.setFillColor2( colors[1].at( progress ) );
      }
      if ( null != colors[2] ) {
        element.setLineColor( colors[2].at( progress ) );
      }
    }

    public void ă() {
      if ( null != listener ) {
        if ( animateBounds ) {
          notifyEdgesEnd( element, listener );
        }
        listener.ā( element );
      }
      colors = null;
      // Colors end at target's even if the last frame fell short of progress 1; bounds are not set
      // here.
      element.setFillColor( target.getFillColor() );
      element.setFillColor2( target.getFillColor2() );
      element.setLineColor( target.getLineColor() );
      super.ă();
    }

    @Override
    void onEnd() {
      if ( animateBounds ) {
        element.setCenterX( source.getCenterX() );
        element.setCenterY( source.getCenterY() );
        element.setWidth( source.getWidth() );
        element.setHeight( source.getHeight() );
      }
      element.setFillColor( source.getFillColor() );
      element.setFillColor2( source.getFillColor2() );
      element.setLineColor( source.getLineColor() );
    }
  }

  /**
   * Blends an edge's line color from its color at start to targetColor, and ă() sets targetColor
   * exactly.
   */
  static final class EdgeColor extends Animation {

    private final y_2 edge;

    private final Color targetColor;

    private Color originalColor;

    private ColorRange colorRange;

    private final B_2 listener;

    EdgeColor( final y_2 edge, final Color targetColor, final Hook hook, final long duration, final B_2 listener ) {
      super( hook, duration );
      this.edge = edge;
      this.targetColor = targetColor;
      this.listener = listener;
    }

    public void ā() {
      originalColor = edge.getLineColor();
      colorRange = ColorRange.of( originalColor, targetColor );
      if ( null != listener ) {
        listener.Ă( edge );
      }
      super.ā();
    }

    public void ā( final double progress ) {
      if ( null != colorRange ) {
        edge.setLineColor( colorRange.at( progress ) );
      }
    }

    public void ă() {
      if ( null != listener ) {
        listener.ā( edge );
      }
      colorRange = null;
      edge.setLineColor( targetColor );
      super.ă();
    }

    @Override
    void onEnd() {
      edge.setLineColor( originalColor );
    }
  }

  /**
   * Blurs a painter's image more or less strongly as progress runs, shown through a Transformed
   * with rotation 0, shear 0, scale 1 and the given opacity. At start the painter is rendered
   * once, 20 pixels larger on each side, into blurred; each frame convolves that image into the
   * layer's own image.
   */
  static final class Blur extends TransformEffect {

    private BufferedImage blurred;

    private final boolean reverse;

    Blur( final y.J.e painter, final gA map, final y.E.b opacity, final y.E.F ramp, final boolean reverse, final Hook hook, final long duration, final B_2 listener, final U target ) {
      super( painter, map, opacity, Factor.ZERO, Constant.ZERO, Constant.ONE, ramp, hook, duration, listener, target );
      this.reverse = reverse;
    }

    public void ā() {
      final Rectangle box = new Rectangle( painter.getBounds() );
      box.grow( 20, 20 );
      this.blurred = renderImage( this.painter, box, target );
      // This layer's image starts empty and is overwritten every frame, while blurred stays the
      // sharp source.
      final CachedImage image = createLayer( painter, box );
      this.transformed = new Transformed( image );
      apply( transformed );
      map.ā( transformed );
      if ( null != listener ) {
        listener.Ă( transformed );
      }
      super.ā();
    }

    public void ā( final double progress ) {
      super.ā( progress );

      // Picks one of the ten kernel levels; Math.rint rounds halves to the even neighbor, so
      // progress 0.5 gives rint(4.5) = 4. With reverse the levels run from strongest to none.
      int index = ( int ) Math.rint( progress * ( Kernels.SEPARABLE.length - 1 ) );

      if ( reverse ) {
        index = Kernels.SEPARABLE.length - 1 - index;
      }

      final BufferedImage dst = ( ( CachedImage ) transformed.painter ).image;
      // Horizontal pass into a new image, then the vertical pass into the image Transformed
      // paints; if a filter throws ImagingOpException, convolve copies that pass's input
      // unblurred.
      convolve( Kernels.SEPARABLE[index][1], convolve( Kernels.SEPARABLE[index][0], blurred, null ), dst );
    }

    public void ă() {
      super.ă();
      blurred = null;
    }
  }

  /**
   * Transforms a snapshot of the painter, rendered once at start 10 pixels larger on each side,
   * instead of repainting the painter every frame.
   */
  static class CachedTransform extends TransformEffect {

    CachedTransform( final y.J.e painter, final gA map, final Tween tween, final Hook hook, final long duration, final B_2 listener, final U target ) {
      // Tween parts map onto the transform: ramp to opacity, factor to rotation, startPos to
      // shear, endPos to scale, and the tween itself receives each progress; with Tween(true) that
      // is opacity 0→1, rotation 0, shear 0 and scale 1.
      this( painter, map, tween.ramp, tween.factor, tween.startPos, tween.endPos, tween, hook, duration, listener, target );
    }

    CachedTransform( final y.J.e painter, final gA map, final y.E.b opacity, final y.E.b rotation, final y.E.A_2 shear, final y.E.A_2 scale, final y.E.F ramp, final Hook hook, final long duration, final B_2 listener, final U target ) {
      super( painter, map, opacity, rotation, shear, scale, ramp, hook, duration, listener, target );
    }

    public void ā() {
      final Rectangle box = new Rectangle( painter.getBounds() );
      box.grow( 10, 10 );
      final CachedImage image = createLayer( painter, box, target );
      this.transformed = new Transformed( image );
      apply( transformed );
      map.ā( transformed );
      if ( null != listener ) {
        listener.Ă( transformed );
      }
      super.ā();
    }
  }

  /**
   * Same as CachedTransform, but Transformed wraps the live painter, which is repainted every
   * frame.
   */
  static class LiveTransform extends TransformEffect {

    LiveTransform( final y.J.e painter, final gA map, final Tween tween, final Hook hook, final long duration, final B_2 listener, final U target ) {
      this( painter, map, tween.ramp, tween.factor, tween.startPos, tween.endPos, tween, hook, duration, listener, target );
    }

    LiveTransform( final y.J.e painter, final gA map, final y.E.b opacity, final y.E.b rotation, final y.E.A_2 shear, final y.E.A_2 scale, final y.E.F ramp, final Hook hook, final long duration, final B_2 listener, final U target ) {
      super( painter, map, opacity, rotation, shear, scale, ramp, hook, duration, listener, target );
    }

    public void ā() {
      this.transformed = new Transformed( painter );
      apply( transformed );
      map.ā( transformed );
      if ( null != listener ) {
        listener.Ă( transformed );
      }
      super.ā();
    }
  }

  /**
   * Common frame logic: each progress first goes to ramp.ă, then apply copies the current opacity,
   * rotation, shear and scale into the Transformed's params. Subclasses must create transformed
   * and hand it to map in their ā() before any frame runs.
   */
  private static abstract class TransformEffect extends Animation {

    final y.J.e painter;

    final gA map;

    final y.E.b opacity;

    final y.E.b rotation;

    final y.E.A_2 shear;

    final y.E.A_2 scale;

    final y.E.F ramp;

    final B_2 listener;

    Transformed transformed;

    boolean enabled;

    U target;

    TransformEffect( final y.J.e painter, final gA map, final y.E.b opacity, final y.E.b rotation, final y.E.A_2 shear, final y.E.A_2 scaleFactor, final y.E.F ramp, final Hook hook, final long duration, final B_2 listener, final U target ) {
      super( hook, duration );
      this.painter = painter;
      this.map = map;
      this.opacity = opacity;
      this.rotation = rotation;
      this.shear = shear;
      // Wraps scaleFactor so its values are read fresh on every call, divided by UNIT.
      this.scale = new y.E.A_2() {
        public double Ă() {
          return scaleFactor.Ă() / UNIT;
        }

        public double ā() {
          return scaleFactor.ā() / UNIT;
        }
      };
      this.ramp = ramp;
      this.listener = listener;
      this.enabled = true;
      this.target = target;
    }

    public void ā( final double progress ) {
      ramp.ă( progress );
      apply( transformed );
    }

    public void ă() {
      if ( null != listener ) {
        listener.ā( transformed );
      }
      map.Ă( transformed );
      transformed = null;
      super.ă();
    }

    void apply( final Transformed t ) {
      t.params[Transformed.OPACITY] = opacity.ą();
      t.params[Transformed.ROTATION] = rotation.ą();
      t.params[Transformed.SHEAR_X] = shear.Ă();
      t.params[Transformed.SHEAR_Y] = shear.ā();
      t.params[Transformed.SCALE_X] = scale.Ă();
      t.params[Transformed.SCALE_Y] = scale.ā();
    }
  }

  /**
   * Pulses an element: its fill color moves away from the original and back, and its size grows
   * and returns, peaking at progress 0.5.
   */
  static final class Flash implements y.C.B_2 {

    private final LA element;

    private final long duration;

    private final B_2 listener;

    private Color originalColor;

    private double originalWidth;

    private double originalHeight;

    private int blueDelta;

    private int greenDelta;

    private int redDelta;

    Flash( final LA element, final long duration, final B_2 listener ) {
      super();
      this.element = element;
      this.duration = duration;
      this.listener = listener;
    }

    public void ā() {
      originalWidth = element.getWidth();
      originalHeight = element.getHeight();

      // getFillColor must not return null here.
      originalColor = element.getFillColor();
      final int red = originalColor.getRed();
      final int green = originalColor.getGreen();
      final int blue = originalColor.getBlue();

      // Channels above 128 move down, others up; red 200 peaks at 150, red 50 at 100.
      if ( red > 128 ) {
        redDelta = -100;
        if ( y.J.LA.ĵ ) {
          redDelta = 100;
        }
      } else {
        redDelta = 100;
      }
      if ( green > 128 ) {
        greenDelta = -100;
        if ( y.J.LA.ĵ ) {
          greenDelta = 100;
        }
      } else {
        greenDelta = 100;
      }
      if ( blue > 128 ) {
        blueDelta = -100;
        if ( y.J.LA.ĵ ) {
          blueDelta = 100;
        }
      } else {
        blueDelta = 100;
      }
      if ( null != listener ) {
        listener.Ă( element );
      }
    }

    public void ā( final double progress ) {
      // Triangle shape: progress 0.3 and 0.7 both give 0.3 and the peak 0.5 is at the middle, so
      // channels move at most 50 and each side grows at most 5.
      final double local = ( 0.5 <= progress ) ? ( UNIT - progress ) : progress;
      final Color c = new Color( clamp( originalColor.getRed() + ( int ) ( local * redDelta ) ), clamp( originalColor.getGreen() + ( int ) ( local * greenDelta ) ), clamp( originalColor.getBlue() + ( int ) ( local * blueDelta ) ) );
      element.setFillColor( c );
      element.setSize( originalWidth + local * 10, originalHeight + local * 10 );
    }

    /**
     * Restores color and size exactly, whatever the last frame set.
     */
    public void ă() {
      if ( null != listener ) {
        listener.ā( element );
      }
      element.setFillColor( originalColor );
      element.setSize( originalWidth, originalHeight );
    }

    public long Ă() {
      return duration;
    }

    private int clamp( final int v ) {
      if ( v < 0 ) return 0;
      if ( v > 255 ) return 255;
      return v;
    }
  }

  /**
   * Base of most effects: Ă returns the duration, ā() and ă() run the optional Hook, and
   * subclasses override the rest. onStart and onEnd run only when no hook is set, or after the
   * hook when y.J.LA.ĵ is set, since prepare and restore are otherwise followed by a return.
   */
  private static abstract class Animation implements y.C.B_2 {

    Hook hook;

    long duration;

    Animation( final Hook hook, final long duration ) {
      super();
      this.hook = hook;
      this.duration = duration;
    }

    public long Ă() {
      return duration;
    }

    public void ā() {
      if ( null != hook ) {
        hook.prepare();
        if ( !y.J.LA.ĵ ) {
          return;
        }
      }
      onStart();
    }

    public void ă() {
      if ( null != hook ) {
        hook.restore();
        if ( !y.J.LA.ĵ ) {
          return;
        }
      }
      onEnd();
    }

    void onStart() {
      // default implementation does nothing
    }

    void onEnd() {
      // default implementation does nothing
    }
  }

  /**
   * Pair of actions around an animation: prepare is called from Animation.ā(), restore from
   * Animation.ă().
   */
  interface Hook {
    void prepare();

    void restore();
  }

  /**
   * Hides target during the animation, then gives it the visibility, line color, line type and
   * arrows of source.
   */
  static final class StyleHook implements Hook {

    private final y_2 target;

    private final y_2 source;

    public StyleHook( final y_2 target, final y_2 source ) {
      super();
      this.target = target;
      this.source = source;
    }

    public void prepare() {
      target.setVisible( false );
    }

    public void restore() {
      target.setVisible( source.isVisible() );
      target.setLineColor( source.getLineColor() );
      target.setLineType( source.getLineType() );
      target.setSourceArrow( source.getSourceArrow() );
      target.setTargetArrow( source.getTargetArrow() );
    }
  }

  /**
   * Remembers the element's visibility, sets visibleDuring (hidden by default), and at the end
   * restores the old flag, then passes the element's node to its graph's ă.
   */
  static final class ElementHook implements Hook {

    private final LA element;

    private final boolean visibleDuring;

    private boolean wasVisible;

    ElementHook( final LA element ) {
      this( element, false );
    }

    ElementHook( final LA element, final boolean visibleDuring ) {
      super();
      this.element = element;
      this.visibleDuring = visibleDuring;
    }

    public void prepare() {
      wasVisible = element.isVisible();
      element.setVisible( visibleDuring );
    }

    public void restore() {
      element.setVisible( wasVisible );
      element.getNode().getGraph().ă( element.getNode() );
    }
  }

  static final class EdgeHook implements Hook {

    private final y_2 edge;

    private final gA map;

    private boolean wasVisible;

    EdgeHook( final y_2 edge ) {
      super();
      this.edge = edge;
      // Taken from the edge at construction; restore passes edge.getEdge() to its Ĉ after putting
      // the remembered visibility back.
      this.map = edge.ć();
    }

    public void prepare() {
      wasVisible = edge.isVisible();
      edge.setVisible( false );
    }

    public void restore() {
      edge.setVisible( wasVisible );
      map.Ĉ( edge.getEdge() );
    }
  }

  /**
   * Unlike ElementHook, sets fixed visibility without remembering the earlier one: visibleDuring
   * (false by default) during the run and visibleAfter at the end.
   */
  static final class VisibilityHook implements Hook {

    private final LA element;

    private final boolean visibleDuring;

    private final boolean visibleAfter;

    VisibilityHook( final LA element, final boolean visibleAfter ) {
      this( element, false, visibleAfter );
    }

    VisibilityHook( final LA element, final boolean visibleDuring, final boolean visibleAfter ) {
      super();
      this.element = element;
      this.visibleDuring = visibleDuring;
      this.visibleAfter = visibleAfter;
    }

    public void prepare() {
      element.setVisible( visibleDuring );
    }

    public void restore() {
      element.setVisible( visibleAfter );
    }
  }

  /**
   * Hides the node during the run and sets visibleAfter at the end; EdgeVisibilityHook does the
   * same for an edge.
   */
  static final class NodeVisibilityHook implements Hook {

    private final Y node;

    private final boolean visibleAfter;

    NodeVisibilityHook( final Y node, final boolean visibleAfter ) {
      super();
      this.node = node;
      this.visibleAfter = visibleAfter;
    }

    public void prepare() {
      node.setVisible( false );
    }

    public void restore() {
      node.setVisible( visibleAfter );
    }
  }

  static final class EdgeVisibilityHook implements Hook {

    private final y_2 edge;

    private final boolean visibleAfter;

    EdgeVisibilityHook( final y_2 edge, final boolean visibleAfter ) {
      super();
      this.edge = edge;
      this.visibleAfter = visibleAfter;
    }

    public void prepare() {
      edge.setVisible( false );
    }

    public void restore() {
      edge.setVisible( visibleAfter );
    }
  }

  static class NoHook implements Hook {
    public void prepare() {
      // empty
    }

    public void restore() {
      // empty
    }
  }

  /**
   * Adapts U to y.E.d: each setter moves node through Ą while keeping the other coordinate from
   * ř().
   */
  static final class PositionSetter implements y.E.d {

    private final U node;

    PositionSetter( final U node ) {
      super();
      this.node = node;
    }

    public void Ă( final double newValue ) {
      node.Ą( newValue, node.ř().getY() );

    }

    public void ā( final double newValue ) {
      node.Ą( node.ř().getX(), newValue );
    }
  }

  /**
   * Sends the two y.E.d setters to the element's center x and y; the element is mutable so
   * EdgeSplit can create the setter before its middle handle exists.
   */
  static final class CenterSetter implements y.E.d {

    private LA element;

    public CenterSetter( final y.J.LA element ) {
      this.element = element;
    }

    public void Ă( final double newValue ) {
      element.setCenterX( newValue );
    }

    public void ā( final double newValue ) {
      element.setCenterY( newValue );
    }

    public LA getElement() {
      return element;
    }

    public void setElement( final LA element ) {
      this.element = element;
    }
  }

  /**
   * Center of the drawable's bounds, recomputed from getBounds() on every read so it follows the
   * drawable as it moves.
   */
  static final class BoundsCenter implements y.E.A_2 {

    private final PA drawable;

    BoundsCenter( final PA drawable ) {
      super();
      this.drawable = drawable;
    }

    public double Ă() {
      return drawable.getBounds().getCenterX();
    }

    public double ā() {
      return drawable.getBounds().getCenterY();
    }
  }

  /**
   * Fixed value for both coordinates that ignores progress and both setters; ZERO and ONE are
   * shared because they hold no changing state.
   */
  static final class Constant implements y.E.U, Positioned {
    public static final Constant ZERO = new Constant( 0 );
    public static final Constant ONE = new Constant( UNIT );

    private final double value;

    public Constant( final double value ) {
      this.value = value;
    }

    public void ă( final double progress ) {
      // empty
    }

    public void Ă( final double x ) {
      // empty
    }

    public void ā( final double y ) {
      // empty
    }

    public double Ă() {
      return value;
    }

    public double ā() {
      return value;
    }
  }

  /**
   * Fixed factor that ignores progress; Blur uses ZERO as its rotation.
   */
  static final class Factor implements y.E.f {

    public static final Factor ZERO = new Factor( 0.0d );

    public static final Factor ONE = new Factor( UNIT );

    private final double value;

    public Factor( final double value ) {
      super();
      this.value = value;
    }

    public void ă( final double f ) {
      // empty
    }

    public double ą() {
      return value;
    }
  }

  /**
   * Bundles four progress-driven values and forwards each progress to all of them in one ă call;
   * CachedTransform and LiveTransform read them as opacity, rotation, shear and scale.
   */
  static final class Tween implements y.E.F {

    private final y.E.f ramp;
    private final y.E.f factor;
    private final Positioned startPos;
    private final Positioned endPos;

    public Tween( final boolean atFront ) {
      this( new Ramp( atFront ), Factor.ZERO, Constant.ZERO, Constant.ONE );
    }

    public Tween( final y.E.f ramp, final y.E.f factor, final Positioned startPos, final Positioned endPos ) {
      super();
      this.ramp = ramp;
      this.factor = factor;
      this.startPos = startPos;
      this.endPos = endPos;
    }

    public void ă( final double progress ) {
      ramp.ă( progress );
      factor.ă( progress );
      startPos.ă( progress );
      endPos.ă( progress );
    }
  }

  /**
   * Gives the same interpolated value for both coordinates; from 1 to 3 at progress 0.25 it yields
   * 1.5.
   */
  static final class Lerp implements Positioned {

    private final double from;
    private final double to;

    private double progress;

    public Lerp( final double from, final double to ) {
      super();
      this.progress = 0.0;
      this.from = from;
      this.to = to;
    }

    public void ă( final double progress ) {
      this.progress = progress;
    }

    public double Ă() {
      return ( UNIT - progress ) * from + progress * to;
    }

    public double ā() {
      return ( UNIT - progress ) * from + progress * to;
    }
  }

  interface Positioned extends y.E.A_2, y.E.F {
    // marker
  }

  /**
   * Reports the last value passed to ă times scale; value starts at 0.
   */
  static final class Scaled implements y.E.f {

    private final double scale;

    private double value;

    public Scaled( final double scale ) {
      super();
      this.scale = scale;
    }

    public double ą() {
      return value * scale;
    }

    public void ă( final double value ) {
      this.value = value;
    }
  }

  /**
   * Tracks progress forward (d) or mirrored (1 − d); its initial value matches progress 0 in that
   * direction.
   */
  static final class Ramp implements y.E.f {

    private final boolean forward;

    private double value;

    public Ramp( final boolean forward ) {
      super();
      this.forward = forward;
      this.value = forward ? 0 : UNIT;
    }

    public double ą() {
      return value;
    }

    public void ă( final double d ) {
      value = forward ? d : UNIT - d;
    }
  }

  /**
   * Paints drawable into a new translucent image the size of bounds, with bounds' top-left mapped
   * to the image origin; for bounds at (50,30), a shape drawn at (50,30) lands at pixel (0,0).
   */
  static BufferedImage renderImage( final y.J.e drawable, final Rectangle bounds, final U target ) {
    final BufferedImage image = createScreenImage( bounds );
    final Graphics2D g = image.createGraphics();

    try {
      // Without a target antialiasing is on. With one, it is switched on if
      // target.isAntialiased(), then target.getHints() goes through setRenderingHints, which
      // replaces all preferences set before, so those hints decide in the end.
      if ( null == target ) {
        g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      } else {
        if ( target.isAntialiased() ) {
          g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
          g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        }
        g.setRenderingHints( target.getHints() );
        if ( LA.ĵ ) {
          g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
          g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        }
      }

      g.scale( UNIT, UNIT );
      g.translate( -bounds.x, -bounds.y );

      drawable.paint( g );
    } finally {
      g.dispose();
    }
    return image;
  }

  /**
   * Allocates the image without painting into it; Blur fills it by convolution.
   */
  static CachedImage createLayer( final y.J.e drawable, final Rectangle bounds ) {
    final BufferedImage image = createScreenImage( bounds );
    return new CachedImage( drawable, image, bounds );
  }

  static CachedImage createLayer( final y.J.e drawable, final Rectangle bounds, final U target ) {
    final CachedImage image = new CachedImage( drawable, renderImage( drawable, bounds, target ), bounds );
    return image;
  }

  static BufferedImage createScreenImage( final Rectangle bounds ) {
    // Width and height of bounds are written back multiplied by UNIT, unchanged after the int
    // cast. The image comes from the default screen device, so a headless environment raises
    // HeadlessException here.
    bounds.width *= UNIT;
    bounds.height *= UNIT;
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage( bounds.width, bounds.height, Transparency.TRANSLUCENT );
  }

  /**
   * Returns drawable itself when it already is a y.J.e; otherwise wraps it so both paint and č
   * call its paint and getBounds passes through.
   */
  static y.J.e toPainter( final PA drawable ) {
    y.J.e result;
    try {
      if ( drawable instanceof y.J.e ) {
        result = ( y.J.e ) drawable;
      } else {
        result = new y.J.e() {

          public void č( final Graphics2D g ) {
            drawable.paint( g );
          }

          public void paint( final Graphics2D g ) {
            drawable.paint( g );
          }

          public Rectangle getBounds() {
            return drawable.getBounds();
          }
        };
      }
    } catch ( final ImagingOpException e ) {
      throw e;
    }
    return result;
  }
}
