/*
 * Draws an owner node style stretched along an edge, so that a node style can serve as an edge
 * style. A private proxy edge with no bends and a plain polyline style supplies the path geometry,
 * bounds, visibility and marquee tests. computeTransform crops the line between the first two path
 * points by the source, target and minimum lengths. It then writes the cropped size into a
 * geometry object and returns the transform that places that geometry on the line. Each renderer
 * getter calls prepare first. createVisual, updateVisual and isHit then work on whichever edge the
 * most recent prepare stored in the proxy.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renders the owner style along the straight line between the first two path points of an edge,
 * cropped by the source and target lengths.
 */
class CroppedEdgeStyle implements IEdgeStyleRenderer, IVisualCreator, ILookup, IHitTestable
{
  /**
   * Points the shared proxy at the given edge and syncs its pen with thickness; the style argument
   * is unused, since all drawing geometry comes from the proxy's own polyline style.
   */
  protected void prepare( IEdge edge, IEdgeStyle style )
  {
    proxy.edge = edge;
    // The pen is only replaced when the width differs, so repeated calls with an unchanged
    // thickness reuse the existing pen; the new pen is always black.
    if( ( (PolylineEdgeStyle) proxy.getStyle() ).getPen().getThickness() != thickness )
    {
      ( (PolylineEdgeStyle) proxy.getStyle() ).setPen( new Pen( Colors.BLACK, thickness ) );
    }
  }

  public CroppedEdgeStyle( @Nonnull INodeStyle owner )
  {
    this.owner = owner;
    // graphContext is a field initializer and already exists when the constructor body runs; the
    // geometry assigned here is the same object computeTransform later rewrites, so the owner
    // renderer sees each update through graphContext.
    this.graphContext.setLayout( geometry = new com.syvoto.yfiles.geometry.D_2() );
  }

  /**
   * Forwards tag, ports, labels and lookups to the current edge but reports no bends and carries
   * its own arrowless style, so path queries see only the line between the ports.
   */
  private static final class ProxyEdge implements IEdge
  {
    public ProxyEdge()
    {
      PolylineEdgeStyle localStyle = new PolylineEdgeStyle();
      localStyle.setSourceArrow( IArrow.NONE );
      localStyle.setTargetArrow( IArrow.NONE );
      style = localStyle;
    }

    public <TLookup> TLookup lookup( Class<TLookup> queryType )
    {
      return edge.lookup( queryType );
    }

    IEdge edge;

    public Object getTag()
    {
      return edge.getTag();
    }

    public void setTag( Object value )
    {
      edge.setTag( value );
    }

    public IListEnumerable<IPort> getPorts()
    {
      return edge.getPorts();
    }

    public IListEnumerable<com.syvoto.yfiles.graph.ILabel> getLabels()
    {
      return edge.getLabels();
    }

    public IListEnumerable<com.syvoto.yfiles.graph.IBend> getBends()
    {
      return IListEnumerable.EMPTY;
    }

    public IPort getSourcePort()
    {
      return edge.getSourcePort();
    }

    public IPort getTargetPort()
    {
      return edge.getTargetPort();
    }

    public IEdgeStyle getStyle()
    {
      return style;
    }

    final PolylineEdgeStyle style;

  }

  /**
   * One proxy is shared by all calls on this instance, so every result depends on the edge set by
   * the most recent prepare.
   */
  private final CroppedEdgeStyle.ProxyEdge proxy = new CroppedEdgeStyle.ProxyEdge();
  final @Nonnull
  INodeStyle owner;
  /**
   * Used both as the proxy pen width and as the owner geometry width, which computeTransform may
   * shrink for short edges.
   */
  double thickness = 20;
  /**
   * Crop distances at the start and end of the line, and the shortest drawn length, all zero by
   * default.
   */
  double sourceLength = 0;
  double targetLength = 0;
  double minLength = 0;

  public final IPathGeometry getPathGeometry( IEdge edge, IEdgeStyle style )
  {
    prepare( edge, style );
    return proxy.getStyle().getRenderer().getPathGeometry( proxy, proxy.getStyle() );
  }

  public final IVisualCreator getVisualCreator( IEdge edge, IEdgeStyle style )
  {
    prepare( edge, style );
    return this;
  }

  public final com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider( IEdge edge, IEdgeStyle style )
  {
    prepare( edge, style );
    return proxy.getStyle().getRenderer().getBoundsProvider( proxy, proxy.getStyle() );
  }

  public final IVisibilityTestable getVisibilityTestable( IEdge edge, IEdgeStyle style )
  {
    prepare( edge, style );
    return proxy.getStyle().getRenderer().getVisibilityTestable( proxy, proxy.getStyle() );
  }

  public final IHitTestable getHitTestable( IEdge edge, IEdgeStyle style )
  {
    prepare( edge, style );
    return this;
  }

  public final IMarqueeTestable getMarqueeTestable( IEdge edge, IEdgeStyle style )
  {
    prepare( edge, style );
    return proxy.getStyle().getRenderer().getMarqueeTestable( proxy, proxy.getStyle() );
  }

  /**
   * Unlike the other getters this does not call prepare, so the proxy keeps whatever edge it held
   * before.
   */
  public final ILookup getContext( IEdge edge, IEdgeStyle style )
  {
    return this;
  }


  /**
   * Returns null when computeTransform finds nothing to draw or when the owner renderer yields no
   * visual; otherwise the owner visual sits inside a group that carries the transform.
   */
  public final com.syvoto.yfiles.view.IVisual createVisual( IRenderContext context )
  {
    com.syvoto.yfiles.view.IVisual vi = null;
    AffineTransform af = computeTransform();
    if( af != null )
    {
      com.syvoto.yfiles.view.IVisual rVis = owner.getRenderer().getVisualCreator( graphContext, owner ).createVisual( context );
      if( rVis != null )
      {
        com.syvoto.yfiles.view.VisualGroup vv = new com.syvoto.yfiles.view.VisualGroup();
        vv.setTransform( af );
        vv.getChildren().add( rVis );
        vi = vv;
      }
    }
    else
    {
      vi = null;
    }
    return vi;
  }

  private final com.syvoto.yfiles.graph.SimpleNode graphContext = new com.syvoto.yfiles.graph.SimpleNode();
  private final com.syvoto.yfiles.geometry.D_2 geometry;

  /**
   * Updates the geometry for the owner style and returns the transform that maps it onto the line between
   * the first two path points, or null if there is nothing to draw.
   */
  @Nullable private AffineTransform computeTransform()
  {
    AffineTransform af = null;
    // The path comes from the proxy rather than the real edge, so bends on the real edge are
    // ignored.
    IPathGeometry vis = proxy.style.getRenderer().getPathGeometry( proxy, proxy.style );
    if( vis != null )
    {
      com.syvoto.yfiles.geometry.S gp = (com.syvoto.yfiles.geometry.S) vis.getPath();
      if( !( ( gp == null ) || gp.ଣ() ) )
      {
        com.syvoto.yfiles.geometry.S.A_2 ps = gp.ଥ();
        // The path must yield a first and a second point; with fewer, af stays null and nothing is
        // drawn.
        if( ps.Ċ() )
        {
          PointD c2 = ps.ĉ();
          if( ps.Ċ() )
          {
            double dx = sourceLength;
            double dz = targetLength;
            double w = thickness;
            PointD c1 = ps.ĉ();
            PointD c = PointD.Ċ( c2, c1 );
            double len = c.getVectorLength();
            // Only when the line is too short for both crops plus minLength are the crops or the
            // width reduced; otherwise they are used unchanged.
            if( len < dx + dz + minLength )
            {
              // Example: len 20, minLength 30, thickness 20 gives w = 20 * 20 / 30 ≈ 13.3 and both
              // crops 0, so the whole line is drawn at reduced width.
              if( len < minLength )
              {
                w = w * ( len / minLength );
                dx = 0;
                dz = 0;
                if( P.z )
                {
                  double factor = ( len - minLength ) / ( dx + dz );
                  dx = factor * dx;
                  dz = factor * dz;
                }
              }
              else
              {
                // Example: len 50, crops 20 and 20, minLength 30 gives factor 20 / 40 = 0.5, so
                // crops become 10 and 10 and exactly 30 remains. This branch needs len >=
                // minLength, and that implies dx + dz > 0 here.
                double factor = ( len - minLength ) / ( dx + dz );
                dx = factor * dx;
                dz = factor * dz;
              }
            }

            // With zero crops any positive length passes; a zero-length line yields null, which
            // also keeps the division by len below from running.
            if( len > dx + dz )
            {
              geometry.ģ( dx );
              geometry.Ĥ( w );
              geometry.ĥ( len - dx - dz );
              geometry.Ģ( w * -0.5 );
              // c3 is c turned a quarter turn and scaled to unit length. Example: c = (10, 0), len
              // 10 gives c3 = (0, 1) and a transform that flips x, keeps y and moves the origin to
              // c2.
              double lb = 1d / len;
              PointD c3 = new PointD( -c.y * lb,
                                      c.x * lb );
              af = new AffineTransform( -c3.y,
                                        c3.x,
                                        c3.x,
                                        c3.y,
                                        c2.x,
                                        c2.y );
            }
          }
        }
      }
    }

    return af;
  }

  public final com.syvoto.yfiles.view.IVisual updateVisual( IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual )
  {
    // An old group can be reused only when it is a VisualGroup and a transform exists; child 0 is
    // always the owner visual that createVisual placed there.
    final com.syvoto.yfiles.view.VisualGroup vv = oldVisual instanceof com.syvoto.yfiles.view.VisualGroup ? (com.syvoto.yfiles.view.VisualGroup) oldVisual : null;
    if( vv != null )
    {
      AffineTransform af = computeTransform();
      if( af != null )
      {
        vv.setTransform( af );
        com.syvoto.yfiles.view.IVisual old = vv.getChildren().get( 0 );
        com.syvoto.yfiles.view.IVisual rVis = owner.getRenderer().getVisualCreator( graphContext, owner ).updateVisual( context, old );
        if( rVis != null )
        {
          if( rVis != old )
          {
            vv.getChildren().set( 0, rVis );
          }
        }
        else
        {
          // The owner renderer gave no visual, so the group is dropped rather than kept empty.
          return null;
        }
        return vv;
      }
    }

    // Also reached when there is nothing to draw, in which case createVisual returns null.
    return createVisual( context );
  }

  public final <TLookup> TLookup lookup( Class<TLookup> queryType )
  {
    // Answers only a query for the HA type; every other type gets null.
    if( queryType == com.syvoto.yfiles.view.input.HA.class )
    {
      return (TLookup) com.syvoto.yfiles.view.input.HA.ā;
    }
    return (TLookup) null;
  }


  public final boolean isHit( com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p )
  {
    // Two tests must pass: the point must hit the proxy polyline at the current pen width, and the
    // mapped point must then hit the owner style.
    if( proxy.getStyle().getRenderer().getHitTestable( proxy, proxy.getStyle() ).isHit( context, p ) )
    {
      AffineTransform inv = computeTransform();
      if( inv != null )
      {
        // map the point back into the owner's geometry space
        PointD pi = com.syvoto.yfiles.geometry.X.ā( com.syvoto.yfiles.geometry.X.ā( inv ), p );
        return owner.getRenderer().getHitTestable( graphContext, owner ).isHit( context, pi );
      }
    }
    return false;
  }
}
