package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.SingleEnumerable;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.input.ClickEventArgs;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IBendCreator;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IHandleProvider;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer implementation for the {@link ArcEdgeStyle} to paint edges as arcs.
 */
public class ArcEdgeStyleRenderer extends PathBasedEdgeStyleRenderer<ArcEdgeStyle>
{

  /**
   * Stores the source point of the edge.
   */
  private final MutablePoint sourcePoint = new MutablePoint( 0, 0 );
  /**
   * Stores the target point of the edge.
   */
  private final MutablePoint targetPoint = new MutablePoint( 0, 0 );
  /** Internal size representation. */
  private double curvature;


  /**
   * Initializes a new instance of the <see cref="ArcEdgeStyleRenderer"/> class.
   */
  public ArcEdgeStyleRenderer()
  {
    super(ArcEdgeStyle.class);
  }

  /**
   * Sets or resets the rendering parameters after <em>style</em>, <em>edge</em>, or <em>port</em> changes.
   */
  @Override
  protected void updatePath()
  {
    updateGeometry();
    super.updatePath();
  }

  /**
   * Updates internal fields and computations.
   */
  private void updateGeometry()
  {
    // Only the port locations shape the arc. Bends never contribute, which is why lookup refuses
    // bend creation.
    PointExtensions.relocate( sourcePoint, GraphExtensions.getLocation( getEdge().getSourcePort() ) );
    PointExtensions.relocate( targetPoint, GraphExtensions.getLocation( getEdge().getTargetPort() ) );

    double sx = sourcePoint.getX();
    double sy = sourcePoint.getY();
    double tx = targetPoint.getX();
    double ty = targetPoint.getY();

    double dx = tx - sx;
    double dy = ty - sy;

    // The quadratic control point lies at twice the wanted bulge, because the curve's midpoint
    // lies halfway between the chord midpoint and the control point. Example: source (0,0), target
    // (100,0), fixed height 10. The norm is 100 and curvature = 20/100 = 0.2. The control point is
    // (50,-20) and the arc midpoint is (50,-10).
    curvature = getStyle().getHeight() * 2;
    // Without fixed height, curvature stays 2*height. The perpendicular (dy,-dx) has the chord's
    // length, so the bulge scales with that length.
    if( isFixedHeightEnabled() )
    {
      double norm = Math.sqrt( dx * dx + dy * dy );
      if( norm > 0 )
      {
        curvature = curvature / norm;
      }
      else
      {
        // Coincident ports would divide by zero, so the arc degenerates to a point.
        curvature = 0.0;
      }
    }
  }

  /**
   * Gets the height of this edge within this style.
   */
  public double getHeight()
  {
    return getStyle().getHeight();
  }


  /**
   * Determines whether the edge is visible in the given area.
   * @param context the canvas context
   * @param rectangle the visible area in world coordinates
   * @return <code>true</code> if the curve or any of its surrounding control polygon intersects with the given bounds
   */
  @Override
  public boolean isVisible(final ICanvasContext context, @Nonnull final RectD rectangle)
  {
    Pen pen = getPen();
    if (pen == null)
    {
      return false;
    }

    IPort sourcePort = getEdge().getSourcePort();
    IPort targetPort = getEdge().getTargetPort();

    // Loops and edges between ports of the same node skip the quick test below and use the exact
    // base test.
    if (sourcePort == targetPort || sourcePort.getOwner() == targetPort.getOwner())
    {
      // Edges with source node = target node always bypass this approximate test.
      return super.isVisible(context, rectangle);
    }
    // Enlarging by the pen thickness keeps a stroke that only touches the area counted as visible.
    RectD rect = rectangle.getEnlarged(pen.getThickness());

    // if source or target port is in bounds -> repaint required
    if (rect.contains(GraphExtensions.getLocation(sourcePort), 0d) || rect.contains(GraphExtensions.getLocation(targetPort), 0d))
    {
      return true;
    }

    // recompute style parameters (control points ...)
    updateGeometry();

    // if the mid point of the arc is in bounds -> repaint required
    if (rect.contains(new PointD(getArcMidX(), getArcMidY()), 0))
    {
      return true;
    }
    else
    {
      double sx = sourcePoint.getX();
      double sy = sourcePoint.getY();
      double tx = targetPoint.getX();
      double ty = targetPoint.getY();

      double dx = tx - sx;
      double dy = ty - sy;

      double cx = sx + dx * 0.5 + dy * curvature;
      double cy = sy + dy * 0.5 - dx * curvature;

      // These are the quadratic's control points raised to cubic form: each inner point is 1/3 end
      // point plus 2/3 the quadratic control point. The curve lies inside the box of these four
      // points, so the box test below never misses a visible arc.
      double cx1 = sx * .33333333 + cx * .66666666;
      double cy1 = sy * .33333333 + cy * .66666666;
      double cx2 = tx * .33333333 + cx * .66666666;
      double cy2 = ty * .33333333 + cy * .66666666;

      // if the first bezier fragment is in bounds -> repaint required
      if (rect.contains(new PointD(cx1, cy1), 0))
      {
        return true;
      }

        // if the second bezier fragment is in bounds -> repaint required
      else if (rect.contains(new PointD(cx2, cy2), 0))
      {
        return true;
      }

        // if the edge's bounding box intersects -> repaint required
      else
      {
        double px = Math.min(Math.min(sx, cx1), Math.min(cx2, tx));
        double py = Math.min(Math.min(sy, cy1), Math.min(cy2, ty));

        double pw = Math.max(Math.max(sx, cx1), Math.max(cx2, tx)) - px;
        double ph = Math.max(Math.max(sy, cy1), Math.max(cy2, ty)) - py;

        return rect.intersects(new RectD(px, py, pw, ph));
      }
    }
  }

  /**
   * Gets an implementation of the specified service for this renderer in this context.
   * @param type the specified service
   * @return an implementation of <code>serviceType</code>
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // handle the default service types here
    if(type == IBendCreator.class) {
      // Bends would be ignored by createPath, so bend creation is disabled.
      return (TLookup) IBendCreator.NO_BENDS;
    } else if(type == IHandleProvider.class && getStyle() != null && getStyle().isHeightHandleProviderEnabled()) {
      // A new provider is created on every lookup. It keeps the edge and style so that it can
      // reconfigure the shared renderer later.
      return (TLookup) new HeightHandleProvider(getEdge(),getStyle(),this);
    } else {
      // fallback is default behavior of base implementation
      return super.lookup(type);
    }
  }

  /**
   * Returns whether the style's height is an absolute distance.
   * @return the style's {@link ArcEdgeStyle#isFixedHeightEnabled()} value
   */
  public boolean isFixedHeightEnabled()
  {
    return getStyle().isFixedHeightEnabled();
  }

  /**
   * Gets the pen to use for rendering.
   * @return The pen associated to the style.
   */
  @Override
  protected Pen getPen()
  {
    return getStyle().getPen();
  }

  ///#region various calculations of arc geometry

  /**
   * Gets the x-coordinate of the arc's mid point.
   */
  final double getArcMidX()
  {
    double sx = sourcePoint.getX();
    double sy = sourcePoint.getY();
    double tx = targetPoint.getX();
    double ty = targetPoint.getY();

    double dx = tx - sx;
    double dy = ty - sy;

    double cx = sx + dx * 0.5 + dy * (curvature * 0.5);
    return cx;
  }

  /**
   * Gets the y-coordinate of the arc's mid point.
   */
  final double getArcMidY()
  {
    double sx = sourcePoint.getX();
    double sy = sourcePoint.getY();
    double tx = targetPoint.getX();
    double ty = targetPoint.getY();

    double dx = tx - sx;
    double dy = ty - sy;

    double cy = sy + dy * 0.5 - dx * (curvature * 0.5);
    return cy;
  }

  /**
   * Updates the style's height from the given location of the height handle.
   */
  final void updateHeight( double newHandleX, double newHandleY )
  {
    if( getStyle() != null )
    {
      double sx = sourcePoint.getX();
      double sy = sourcePoint.getY();
      double tx = targetPoint.getX();
      double ty = targetPoint.getY();

      double dx = tx - sx;
      double dy = ty - sy;

      // This is the handle's offset from the chord midpoint, projected onto the perpendicular
      // (dy,-dx). The result is scaled by the chord length. Dividing by the norm gives an absolute
      // distance, and dividing by the squared norm gives a fraction of the chord length. This
      // inverts updateGeometry, so a handle dragged to the arc midpoint leaves the height
      // unchanged.
      double h = dy*(newHandleX-(sx + dx*0.5)) - dx*(newHandleY - (sy + dy*0.5));

      double norm;
      if( isFixedHeightEnabled() )
      {
        norm = Math.sqrt( dx * dx + dy * dy );
        if( norm > 0 )
        {
          h = h / norm;
        }
        else
        {
          h = 0.0;
        }
      }
      else
      {
        norm = dx * dx + dy * dy;
        if( norm > 0 )
        {
          h = h / norm;
        }
        else
        {
          h = 0.0;
        }
      }
      // The new height is written to the style, so every edge sharing this style instance changes
      // with it.
      getStyle().setHeight( h );
    }
  }

  ///#endregion

  ///#region Path creation

  /**
   * Returns the tangent vector at the given <tt>ratio</tt>.
   * <tt>ratio</tt> is specified as a parameter in the range
   * [0, <em>SegmentCount</em>], where fractional values denote
   * interpolated tangents between two successive path segments' tangents.
   * @param ratio the parameter of the tangent vector to return
   * @return the tangent vector for the given ratio-value.
   */
  @Nullable
  @Override
  public Tangent getTangent( double ratio )
  {
    // Here ratio is the curve parameter in [0,1], since there is only one segment. The steps below
    // evaluate the cubic form by repeated interpolation. The difference of the last two
    // intermediate points gives the tangent direction at the returned position.
    double u = 1 - ratio;

    double sx = sourcePoint.getX();
    double sy = sourcePoint.getY();
    double tx = targetPoint.getX();
    double ty = targetPoint.getY();

    double dx = tx - sx;
    double dy = ty - sy;

    double cx = sx + dx * 0.5 + dy * curvature;
    double cy = sy + dy * 0.5 - dx * curvature;

    double cx1 = 0.3333333 * sx + 0.66666666 * cx;
    double cy1 = 0.3333333 * sy + 0.66666666 * cy;
    double cx2 = 0.3333333 * tx + 0.66666666 * cx;
    double cy2 = 0.3333333 * ty + 0.66666666 * cy;

    double ax = u * sx + ratio * cx1;
    double ay = u * sy + ratio * cy1;
    double bx = u * cx1 + ratio * cx2;
    double by = u * cy1 + ratio * cy2;
    double cx3 = u * cx2 + ratio * tx;
    double cy3 = u * cy2 + ratio * ty;
    double ex = u * bx + ratio * cx3;
    double ey = u * by + ratio * cy3;

    double dax = u * ax + ratio * bx;
    double day = u * ay + ratio * by;

    double positionX = u * dax + ratio * ex;
    double positionY = u * day + ratio * ey;

    PointD position = new PointD( positionX, positionY );
    Tangent tangent = new Tangent( position, new PointD( ex - dax, ey - day ) );
    return tangent;
  }

  /**
   * Returns the tangent vector at the given <tt>ratio</tt>.
   * <tt>ratio</tt> is specified as a parameter in the range
   * [0, <em>SegmentCount</em>], where fractional values denote
   * interpolated tangents between two successive path segments' tangents.
   * @param segmentcount the segment number of the tangent vector to return
   * @param ratio the parameter of the tangent vector to return, in the range [0...1].
   * @return the tangent vector for the given ratio-value.
   */
  @Nullable
  @Override
  public Tangent getTangent( int segmentcount, double ratio )
  {
    // The segment index is ignored. The tangent is taken from the cropped, flattened path, so it
    // follows the visible part between the arrows.
    return adjustForPorts( createPath() ).flatten( 2 ).getTangent( ratio );
  }

  @Override
  protected com.syvoto.yfiles.geometry.S adjustForPorts( com.syvoto.yfiles.geometry.S path )
  {
    // crop a flattened copy of the path
    return super.adjustForPorts(path.ő(1.0));
  }

  /**
   * Gets the number of segments in the current edge path.
   * @return the number of segments in the path
   */
  @Override
  public int getSegmentCount()
  {
    return 1;
  }

  @Override
  protected boolean isCustomizerEnabled()
  {
    // No bridges are drawn where the arc crosses other edges.
    return false;
  }

  /**
   * Creates a new edge path based on the port, bend coordinates, and line type.
   * @return the path
   */
  @Override
  protected com.syvoto.yfiles.geometry.S createPath()
  {
    com.syvoto.yfiles.geometry.S ret = new com.syvoto.yfiles.geometry.S( 3);
    double sx = sourcePoint.getX();
    double sy = sourcePoint.getY();
    double tx = targetPoint.getX();
    double ty = targetPoint.getY();

    double dx = tx - sx;
    double dy = ty - sy;

    double cx = sx + dx * 0.5 + dy * curvature;
    double cy = sy + dy * 0.5 - dx * curvature;

    ret.moveTo( sx, sy );
    // A single quadratic segment is used. Its control point is the one computed in updateGeometry,
    // and the arrows are placed at its ends.
    ret.quadTo( cx, cy, tx, ty );
    return ret;
  }

  ///#endregion

  ///#region target arrow helper

  /**
   * Gets the target arrow of this edge style renderer.
   */
  @Override
  protected IArrow getTargetArrow()
  {
    return getStyle().getTargetArrow();
  }

  /**
   * Gets the source arrow of this edge style renderer.
   */
  @Override
  protected IArrow getSourceArrow()
  {
    return getStyle().getSourceArrow();
  }

  ///#endregion

  /**
   * An {@link IHandleProvider} implementation providing a single height handle
   * to the user.
   */
  private static class HeightHandleProvider implements IHandleProvider, IHandle, IPoint {
    private final IEdge edge;
    private final ArcEdgeStyle style;
    private final ArcEdgeStyleRenderer renderer;

    public HeightHandleProvider(IEdge edge, ArcEdgeStyle style, ArcEdgeStyleRenderer renderer) {
      this.edge = edge;
      this.style = style;
      this.renderer = renderer;
    }

     /**
     * Gets the handles that allow user interaction in the context of the given input mode.
     * @param context The context.
     * @return the handles for the given input mode context
     */
    @Override
    public final Iterable<IHandle> getHandles( IInputModeContext context)
    {
      return new SingleEnumerable<IHandle>(this);
    }

// region IHandle implementation
    /**
     * Gets the current x-coordinate of this model parameter.
     */
    @Override
    public final double getX()
    {
      // The renderer is shared and may hold another edge's state. It is reconfigured for this edge
      // before the midpoint is read.
      renderer.setStyle(this.style);
      renderer.setEdge(this.edge);
      renderer.updatePath();
      return renderer.getArcMidX();
    }


    /**
     * Gets the current y-coordinate of this model parameter.
     */
    @Override
    public final double getY()
    {
      renderer.setStyle(this.style);
      renderer.setEdge(this.edge);
      renderer.updatePath();
      return renderer.getArcMidY();
    }

    @Override
    public final IPoint getLocation() {
      return this;
    }

    /**
     * Gets the type of the handle.
     * This information gives hints for optimal handler placement and event handling.
     */
    @Override
    @Nonnull
    public final HandleTypes getType()
    {
      // The handle sits on the arc midpoint, so dragging it reshapes the arc directly.
      return HandleTypes.WARP;
    }

    @Override
    public final Cursor getCursor() {
      return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    @Override
    public final void handleClick( ClickEventArgs args ) {}

    @Override
    public final void handleMove( IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation )
    {
      renderer.setStyle(this.style);
      renderer.setEdge(this.edge);
      renderer.updatePath();
      // The height is recomputed from the new handle position against the current port locations.
      renderer.updateHeight( newLocation.x, newLocation.y );
    }

    @Override
    public final void initializeDrag( IInputModeContext context )
    {
    }

    @Override
    public final void cancelDrag( IInputModeContext context, @Nonnull PointD originalLocation )
    {
      renderer.setStyle(this.style);
      renderer.setEdge(this.edge);
      renderer.updatePath();
      // Cancelling feeds the original handle location back through the same computation. This
      // restores the height that matches that location for the current port positions.
      renderer.updateHeight( originalLocation.x, originalLocation.y );
    }

    @Override
    public final void dragFinished( IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation )
    {
    }
    // endregion
  }
}
