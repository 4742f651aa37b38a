/*
 * Computes one path per edge and uses it for painting, bounds, visibility, hit, marquee and lasso
 * tests, and obstacle queries. Each get…(edge, style) method checks the style against styleType,
 * stores the style and edge in shared fields, usually rebuilds the path through updatePath, and
 * returns the renderer itself, so the queries that follow read whatever edge was configured last.
 * updatePath takes the subclass's createPath result, passes it through adjustForPorts and a
 * smoothing step, and keeps both the adjusted path and a PathVisual used for hit tests and bounds.
 * createVisual and updateVisual build or refresh a PathVisual group that holds the path shape at
 * child 0, the target arrow at 1 and the source arrow at 2. Static helpers build the loop, step,
 * polyline and arc-smoothed paths that subclasses return from createPath.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SmoothingPolicy;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.IObstacleProvider;
import com.syvoto.yfiles.view.dA;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.ILassoTestable;
import com.syvoto.yfiles.utils.DoubleReference;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.vA;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract base class for edge style renderers that use paths for edge drawing.
 * This class supports arrow rendering and port adaption.
 * External code can use {@link #Ʃ()} to retrieve the edge path of this style.
 *
 * @param <TStyle>	The actual edge style implementation.
 */
 @com.syvoto.yfiles.utils.T(ă = false, Ă = true, ā = false)
 public abstract class PathBasedEdgeStyleRenderer<TStyle extends IEdgeStyle> implements IEdgeStyleRenderer, IPathGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, ILassoTestable, IHitTestable, ILookup, IVisualCreator, IObstacleProvider {
   /**
    * Incoming styles are tested with isInstance against this class; a style of another type, or
    * null, makes the getters return their no-op fallbacks.
    */
   private final Class<TStyle> styleType;
   /**
    * Set by updatePath and cleared by getHitTestable and by an IObstacleProvider lookup, so isHit
    * and getObstacles can tell whether the path is current for the configured edge.
    */
   private boolean updated;
   /**
    * Built in updatePath from the smoothed path and null when a ଢ() check fails; isHit, isInBox,
    * isInPath and getBounds delegate to it and report false or RectD.EMPTY while it is null.
    */
   private PathBasedEdgeStyleRenderer.PathVisual<TStyle> visual;
   /** Holds the edge path that is calculated by {@link #updatePath()}.  */
   @Nullable
   protected com.syvoto.yfiles.geometry.S path;
   /**
    * Offset, in world units, by which createLoopPath routes a self loop outside the node bounds.
    */
   private double selfLoopDistance = 20.0;
   private TStyle style;
   /**
    * The edge most recently passed to a getter; createLoopPath, adjustForPorts and the arrow code
    * read its ports, so each new getter call redirects every later query to the new edge.
    */
   private IEdge oldEdge;
   /**
    * Passed to the smoothing call in updatePath; changing it takes effect at the next updatePath.
    */
   private SmoothingPolicy smoothingPolicy = SmoothingPolicy.SYMMETRIC;
   /**
    * Third argument of the smoothing call in updatePath; false unless set.
    */
   private boolean usingStraightEnds;

   public PathBasedEdgeStyleRenderer(Class<TStyle> styleType) {
     this.styleType = styleType;
   }

   @Nonnull
   protected final TStyle getStyle() {
     return this.style;
   }

   protected final void setStyle(@Nonnull TStyle value) {
     this.style = value;
   }

   @Nonnull
   protected final IEdge getEdge() {
     return this.oldEdge;
   }

   protected final void setEdge(@Nonnull IEdge value) {
     this.oldEdge = value;
   }

   /** Returns the renderer itself, configured for the edge, if the style has the expected type. */
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisualCreator getVisualCreator(IEdge edge, IEdgeStyle style) {
     // Class.isInstance is false for null, so a null style also ends in VoidVisualCreator. Style
     // and edge are stored before updatePath because createPath and adjustForPorts read them.
     TStyle oldStyle = (TStyle)(this.styleType.isInstance(style)?style:null);
     if(oldStyle != null) {
       this.setStyle(oldStyle);
       this.setEdge(edge);
       this.updatePath();
       return this;
     } else {
       return VoidVisualCreator.INSTANCE;
     }
   }

   /**
    * Returns the bounds provider for the edge.
    */
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(IEdge edge, IEdgeStyle style) {
     // The path is rebuilt here so that getBounds, which reads the visual, describes this edge and
     // not the one configured before.
     TStyle oldStyle = (TStyle)(this.styleType.isInstance(style)?style:null);
     if(oldStyle != null) {
       this.setStyle(oldStyle);
       this.setEdge(edge);
       this.updatePath();
       return this;
     } else {
       return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
     }
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IMarqueeTestable getMarqueeTestable(IEdge edge, IEdgeStyle style) {
     // isInBox uses the visual built by this updatePath call and does not rebuild it itself.
     TStyle oldStyle = (TStyle)(this.styleType.isInstance(style)?style:null);
     if(oldStyle != null) {
       this.setStyle(oldStyle);
       this.setEdge(edge);
       this.updatePath();
       return this;
     } else {
       return IMarqueeTestable.NEVER;
     }
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisibilityTestable getVisibilityTestable(IEdge edge, IEdgeStyle style) {
     // Skips updatePath because isVisible rebuilds the path on each call.
     TStyle oldStyle = (TStyle)(this.styleType.isInstance(style)?style:null);
     if(oldStyle != null) {
       this.setStyle(oldStyle);
       this.setEdge(edge);
       return this;
     } else {
       return IVisibilityTestable.NEVER;
     }
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public ILookup getContext(IEdge edge, IEdgeStyle style) {
     // No path update here; lookup rebuilds the path when one of the renderer's own interfaces is
     // requested.
     TStyle oldStyle = (TStyle)(this.styleType.isInstance(style)?style:null);
     if(oldStyle != null) {
       this.setStyle(oldStyle);
       this.setEdge(edge);
       return this;
     } else {
       return ILookup.EMPTY;
     }
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD clip) {
     // getBounds reads the visual, which only updatePath refreshes, so the path is rebuilt before
     // the clip test against the bounds including arrows.
     this.updatePath();
     return clip.Ď(this.getBounds(context));
   }

   public final IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style) {
     // Configures the renderer for the edge and rebuilds the path so that the subclass's tangent
     // and segment queries read the current edge.
     this.setStyle((TStyle)style);
     this.setEdge(edge);
     this.updatePath();
     return this;
   }

   @Nullable
   public abstract com.syvoto.yfiles.geometry.Tangent getTangent(double distance);

   @Nullable
   public abstract com.syvoto.yfiles.geometry.Tangent getTangent(int segmentIndex, double ratio);

   public abstract int getSegmentCount();

   /**
    * To be implemented by subclasses.
    */
   @Nullable
   protected abstract IArrow getTargetArrow();

   /**
    * To be implemented by subclasses.
    */
   @Nullable
   protected abstract IArrow getSourceArrow();

   /**
    * Determines the start and end points of the path's source arrow.
    */
   @Nullable
   protected com.syvoto.yfiles.geometry.a getSourceArrowSegment(@Nonnull IArrow a) {
     // The two references are out parameters filled by c.ā; the segment is built from their values
     // only when that call returns true, otherwise the result is null. It reads this.path, so it
     // is only meaningful after updatePath.
     ObjectReference<PointD> ptS = new ObjectReference<>(new PointD());
     ObjectReference<PointD> ptT = new ObjectReference<>(new PointD());
     return c.ā(this.path, a, ptS, ptT)?new com.syvoto.yfiles.geometry.a(ptS.value, ptT.value):null;
   }

   /**
    * Determines the start and end points of the path's target arrow.
    */
   @Nullable
   protected com.syvoto.yfiles.geometry.a getTargetArrowSegment(@Nonnull IArrow a) {
     // Same as getSourceArrowSegment but filled by c.Ă for the target end of this.path.
     ObjectReference<PointD> ptS = new ObjectReference<>(new PointD());
     ObjectReference<PointD> ptT = new ObjectReference<>(new PointD());
     return c.Ă(this.path, a, ptS, ptT)?new com.syvoto.yfiles.geometry.a(ptS.value, ptT.value):null;
   }

   /**
    * Adapts the ends of the unadjusted path to the source and target port, respectively.
    */
   @Nonnull
   protected com.syvoto.yfiles.geometry.S adjustForPorts(@Nonnull com.syvoto.yfiles.geometry.S path) {
     // Each port's lookup is asked for an S; when one is returned, its ā replaces the path. The
     // source side runs first with true and the source arrow, then the target side receives that
     // result with false and the target arrow. A port without an S leaves the path unchanged.
     S tp = this.oldEdge.getSourcePort().lookup(S.class);
     if(tp != null) {
       path = tp.ā(this.oldEdge, true, this.getSourceArrow(), path);
     }

     tp = this.oldEdge.getTargetPort().lookup(S.class);
     if(tp != null) {
       path = tp.ā(this.oldEdge, false, this.getTargetArrow(), path);
     }

     return path;
   }

   /**
    * To be implemented by subclasses.
    */
   @Nonnull
   protected abstract com.syvoto.yfiles.geometry.S createPath();

   /**
    * Adjusts the path to connect to the source and target ports, respectively, and smoothes the adjusted path.
    */
   protected void updatePath() {
     // Marked before building so isHit and getObstacles do not rebuild the path again for this
     // edge.
     this.updated = true;
     com.syvoto.yfiles.geometry.S unadjustedPath = this.createPath();
     // When ଢ() is false the raw path is stored without port adjustment and the visual is dropped,
     // so hit tests report false and bounds are empty.
     if(!unadjustedPath.ଢ()) {
       this.visual = null;
       this.path = unadjustedPath;
     } else {
       com.syvoto.yfiles.geometry.S adjustedPath = this.adjustForPorts(unadjustedPath);
       // The same check after port adjustment: a failing adjusted path is stored, but no visual is
       // built.
       if(!adjustedPath.ଢ()) {
         this.visual = null;
         this.path = adjustedPath;
       } else {
         // The smoothed result feeds only the visual; this.path keeps the adjusted, unsmoothed
         // path, so arrow segments and getObstacles work on that geometry.
         com.syvoto.yfiles.geometry.S finalPath = adjustedPath.ā(this.getSmoothingLength(), this.getSmoothingPolicy(), this.isUsingStraightEndsForSmoothingEnabled());
         // The customizer is requested only when customizing is enabled; otherwise the visual
         // receives null.
         boolean useCustomizer = this.isCustomizerEnabled();
         this.visual = new PathBasedEdgeStyleRenderer.PathVisual(finalPath, this.getPen(), useCustomizer, useCustomizer?this.getCustomizer():null, this.getSourceArrow(), this.getTargetArrow());
         this.path = adjustedPath;
       }
     }
   }

   /**
    * Returns the customizer that is applied to the path geometry if customizing is enabled.
    */
   @Nullable
   protected vA getCustomizer() {
     // No customizer by default, so with customizing enabled PathVisual.getGeometry still passes
     // null to the dA it finds.
     return null;
   }

   /**
    * Returns whether customizing of the path geometry is enabled for this edge style.
    */
   protected boolean isCustomizerEnabled() {
     // Enabled by default, which makes PathVisual consult the render context's dA for geometry and
     // key.
     return true;
   }

   /** Resets the update state for {@link IObstacleProvider} lookups and updates the path for the interfaces this renderer implements. */
    public <TLookup> TLookup lookup(Class<TLookup> type) {
     if(type == IObstacleProvider.class) {
       // An IObstacleProvider lookup only resets the update flag. The next hit test or shape query then
       // recalculates the path once, on demand.
       this.updated = false;
       return (TLookup)this;
     } else {
       // Any other interface the renderer implements rebuilds the path first, which needs a style
       // and edge stored by an earlier getter; unrelated types yield null.
       if(type.isInstance(this)) {
         this.updatePath();
         return (TLookup)this;
       } else {
         return (TLookup)null;
       }
     }
   }

    public com.syvoto.yfiles.geometry.S getObstacles(IRenderContext iCanvasObject) {
     // Returns null when the edge's bounds miss the context clip; isVisible rebuilds the path, so
     // the returned path belongs to the configured edge.
     if(!this.isVisible(iCanvasObject, iCanvasObject.getClip())) {
       return null;
     } else {
       if(!this.updated) {
         this.updatePath();
       }

       return this.path;
     }
   }

    public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext iCanvasObject) {
     // Builds a new PathVisual, separate from this.visual, from this.path.Ŏ with the smoothing
     // length. this.path must already be set by updatePath, because it is dereferenced here.
     com.syvoto.yfiles.geometry.S path = this.path.Ŏ(this.getSmoothingLength());
     PathBasedEdgeStyleRenderer.PathVisual pathImpl = new PathBasedEdgeStyleRenderer.PathVisual(path, this.getPen(), this.isCustomizerEnabled(), this.isCustomizerEnabled()?this.getCustomizer():null, this.getSourceArrow(), this.getTargetArrow());
     pathImpl.updateVisuals(iCanvasObject, this);
     return pathImpl;
   }

    public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext iCanvasObject, com.syvoto.yfiles.view.IVisual oldInstance) {
     // Only a PathVisual can be reused; any other old instance yields null. The key starts as the
     // visual's stored lastKey and is replaced by the dA's key when the context provides a dA. The
     // key lets updateVisuals skip rewriting the geometry when neither key nor path changed.
     if(oldInstance instanceof PathBasedEdgeStyleRenderer.PathVisual) {
       PathBasedEdgeStyleRenderer.PathVisual pathImpl = (PathBasedEdgeStyleRenderer.PathVisual)oldInstance;
       long currentKey = pathImpl.lastKey;
       if(iCanvasObject != null) {
         dA gra = iCanvasObject.lookup(dA.class);
         if(gra != null) {
           currentKey = gra.ā(iCanvasObject);
         }
       }

       com.syvoto.yfiles.geometry.S path = this.path.Ŏ(this.getSmoothingLength());
       pathImpl.updateVisuals(iCanvasObject, this, this.getPen(), currentKey, path, this.getSourceArrow(), this.getTargetArrow());
       return pathImpl;
     } else {
       return null;
     }
   }

   protected double getSmoothingLength() {
     // Zero by default; subclasses return a positive length to change what Ŏ produces in
     // createVisual and updateVisual.
     return 0.0;
   }

   @Nullable
   protected abstract Pen getPen();

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
     // Without a pen nothing is drawn, so no point can hit the edge.
     if(this.getPen() == null) {
       return false;
     } else {
       if(!this.updated) {
         // Prefilter box around the point. For example, hit radius 3 and pen thickness 2 give
         // delta = 3·3 + 2·0.5 = 10, a 20×20 square centered on p. Points whose square misses the
         // edge bounds are rejected here.
         double delta = context.getHitTestRadius() * 3.0 + this.getPen().getThickness() * 0.5;
         if(!this.isVisible(context, new RectD(p.x - delta, p.y - delta, delta + delta, delta + delta))) {
           return false;
         }

         if(!this.updated) {
           this.updatePath();
         }
       }

       // The visual tests against its path with half the pen thickness plus the hit radius as
       // tolerance.
       return this.visual == null?false:this.visual.isHit(context, p);
     }
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
     // Uses the visual from the last updatePath without rebuilding, so getMarqueeTestable or
     // lookup must have configured this edge first.
     return this.visual == null?false:this.visual.isInBox(context, box);
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isInPath(com.syvoto.yfiles.view.input.IInputModeContext context, GeneralPath path) {
     return this.visual == null?false:this.visual.isInPath(context, path);
   }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IHitTestable getHitTestable(IEdge edge, IEdgeStyle style) {
     // Clears the flag so that the next isHit rebuilds the path lazily, and only for points near
     // the edge.
     this.updated = false;
     if(this.styleType.isInstance(style)) {
       this.setStyle((TStyle)style);
       this.setEdge(edge);
       return this;
     } else {
       return IHitTestable.NEVER;
     }
   }

    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
     // No visual means no drawable path, hence empty bounds.
     if(this.visual == null) {
       return RectD.EMPTY;
     } else {
       // The path's box, enlarged by the pen width, is merged through RectD.ą with each arrow's
       // own bounds, computed at the arrow segment's end points. Null or NONE arrows, and arrows
       // whose segment cannot be found, add nothing.
       RectD bounds = this.visual.getBounds(context);
       IArrow a = this.getSourceArrow();
       if(a != null && a != IArrow.NONE) {
         com.syvoto.yfiles.geometry.a match = this.getSourceArrowSegment(a);
         if(match != null) {
           PointD p1 = match.ऐ();
           PointD p2 = match.ऑ();
           bounds = RectD.ą(bounds, a.getBoundsProvider(this.oldEdge, true, p1, p2).getBounds(context));
         }
       }

       a = this.getTargetArrow();
       if(a != null && a != IArrow.NONE) {
         com.syvoto.yfiles.geometry.a match = this.getTargetArrowSegment(a);
         if(match != null) {
           PointD p1 = match.ऐ();
           PointD p2 = match.ऑ();
           bounds = RectD.ą(bounds, a.getBoundsProvider(this.oldEdge, false, p1, p2).getBounds(context));
         }
       }

       return bounds;
     }
   }

   /**
    * Creates a loop path for the edge.
    * The loop shape is influenced by the selfLoopDistance property; if smoothed is set,
    * the loop is built from arcs instead of straight segments.
    */
   @Nonnull
   protected com.syvoto.yfiles.geometry.S createLoopPath(boolean smoothed) {
     boolean $z = P.z;
     PointD start = this.oldEdge.getSourcePort().getLocation();
     double startX = start.x;
     double startY = start.y;
     PointD end = this.oldEdge.getTargetPort().getLocation();
     double endX = end.x;
     double endY = end.y;
     // True when both ports sit at identical coordinates, for example a loop from a port back to
     // itself; this steers the end direction choice below.
     boolean samePos = startX == endX && startY == endY;
     double midX;
     double midY;
     double[] coords;
     // Without bends the loop is routed around the source node; with bends, the first bend becomes
     // the loop's corner.
     if(this.oldEdge.getBends().size() <= 0) {
       INode vertexListCollapsedItemShape = this.oldEdge.getSourceNode();
       double dist = this.getSelfLoopDistance();
       if(vertexListCollapsedItemShape != null) {
         RectD bounds = com.syvoto.yfiles.geometry.b.Ć(vertexListCollapsedItemShape.getLayout());
         double cx = bounds.ڵ();
         double cy = bounds.ڲ();
         double centerX = bounds.getCenterX();
         double centerY = bounds.getCenterY();
         // Half-widths of a central band: a quarter of the size plus 0.03. For example, width 40
         // gives dtx = 10.03, so a port within 10.03 of the center in x counts as in range.
         double dtx = bounds.width / 4.0 + 0.03;
         double dty = bounds.height / 4.0 + 0.03;
         boolean sxInRange = Math.abs(startX - centerX) < dtx;
         boolean syInRange = Math.abs(startY - centerY) < dty;
         boolean txInRange = Math.abs(endX - centerX) < dtx;
         boolean tyInRange = Math.abs(endY - centerY) < dty;
         double sl = startX - bounds.x;
         double sr = cx - startX;
         double st = startY - bounds.y;
         double sb = cy - startY;
         double tl = endX - bounds.x;
         double tr = cx - endX;
         double tt = endY - bounds.y;
         double tb = cy - endY;
         double x1;
         double y1;
         double x2;
         double y2;
         // direction signs: -1/1 leave at the top/bottom, -2/2 leave at the left/right side
         int dirStartSgn;
         int dirEndSgn;
         // The start leaves vertically when its x lies in the central band or it is nearer to st
         // or sb than to both side distances; it goes up, to bounds.y - dist, when its y is
         // central or st <= sb. For example, with bounds (0,0,40,40), dist 20 and a port at
         // (20,20), both bands match, so y1 = -20 and dirStartSgn = -1.
         if(sxInRange || sb < sl && sb < sr || st < sl && st < sr) {
           x1 = startX;
           if(syInRange || st <= sb) {
             y1 = bounds.y - dist;
             dirStartSgn = -1;
             if($z) {
               y1 = bounds.y + bounds.height + dist;
               dirStartSgn = 1;
             }
           } else {
             y1 = bounds.y + bounds.height + dist;
             dirStartSgn = 1;
           }
         } else {
           y1 = startY;
           if(sl < sr) {
             x1 = bounds.x - dist;
             dirStartSgn = -2;
             if($z) {
               x1 = bounds.x + bounds.width + dist;
               dirStartSgn = 2;
             }
           } else {
             x1 = bounds.x + bounds.width + dist;
             dirStartSgn = 2;
           }
         }

         // The end leaves sideways when its y is central, or when it is nearer a side than top and
         // bottom and either the ports differ or the start left vertically, or when the ports
         // coincide and the start left vertically. Continuing the example, the end at (20,20) has
         // tyInRange true, so y2 = 20, x2 = -20 and dirEndSgn = -2.
         if(tyInRange || (tl <= tt && tl <= tb || tr <= tt && tr <= tb) && (!samePos || dirStartSgn == 1 || dirStartSgn == -1) || samePos && dirStartSgn != 2 && dirStartSgn != -2) {
           y2 = endY;
           if(txInRange || tl <= tr) {
             x2 = bounds.x - dist;
             dirEndSgn = -2;
             if($z) {
               x2 = bounds.x + bounds.width + dist;
               dirEndSgn = 2;
             }
           } else {
             x2 = bounds.x + bounds.width + dist;
             dirEndSgn = 2;
           }
         } else {
           x2 = endX;
           if(tt < tb) {
             y2 = bounds.y - dist;
             dirEndSgn = -1;
             if($z) {
               y2 = bounds.y + bounds.height + dist;
               dirEndSgn = 1;
             }
           } else {
             y2 = bounds.y + bounds.height + dist;
             dirEndSgn = 1;
           }
         }

         // Opposite directions give six points: the route goes around a third side, chosen by the
         // smaller of sl and sr for a vertical start, or of st and sb for a horizontal start.
         if(dirStartSgn == -dirEndSgn) {
           // opposite sides: route around one of the remaining sides
           coords = new double[12];
           coords[0] = startX;
           coords[1] = startY;
           coords[2] = x1;
           coords[3] = y1;
           if(dirStartSgn == 1 || dirStartSgn == -1) {
             midX = sl < sr?bounds.x - dist:bounds.x + bounds.width + dist;
             midY = y2;
             coords[4] = midX;
             coords[5] = y1;
             coords[6] = midX;
             coords[7] = y2;
           } else {
             midY = st < sb?bounds.y - dist:bounds.y + bounds.height + dist;
             midX = x2;
             coords[4] = x1;
             coords[5] = midY;
             coords[6] = x2;
             coords[7] = midY;
           }
           coords[8] = x2;
           coords[9] = y2;
           coords[10] = endX;
           coords[11] = endY;
         } else if(dirStartSgn == dirEndSgn) {
           coords = new double[8];
           midX = x1;
           midY = y1;
           coords[0] = startX;
           coords[1] = startY;
           coords[2] = x1;
           coords[3] = y1;
           coords[4] = x2;
           coords[5] = y2;
           coords[6] = endX;
           coords[7] = endY;
         } else {
           // Perpendicular directions give five points, with the corner at (x1, y2) for a
           // horizontal start or (x2, y1) for a vertical one. In the example this is (-20,-20),
           // giving (20,20), (20,-20), (-20,-20), (-20,20), (20,20).
           coords = new double[10];
           coords[0] = startX;
           coords[1] = startY;
           coords[2] = x1;
           coords[3] = y1;
           coords[6] = x2;
           coords[7] = y2;
           coords[8] = endX;
           coords[9] = endY;
           if(Math.abs(dirStartSgn) == 2) {
             coords[4] = x1;
             midX = x1;
             coords[5] = y2;
             midY = y2;
           } else {
             coords[4] = x2;
             midX = x2;
             coords[5] = y1;
             midY = y1;
           }
         }

         if($z) {
           midX = startX + dist;
           midY = end.y + dist;
           coords = new double[]{startX, startY, startX, midY, midX, midY, midX, endY, endX, endY};
         }
       } else {
         // Without a source node the loop is a step path through a point offset by dist in both
         // axes. For example, start and end at (0,0) with dist 20 give (0,0), (0,20), (20,20),
         // (20,0), (0,0).
         midX = startX + dist;
         midY = end.y + dist;
         coords = new double[]{startX, startY, startX, midY, midX, midY, midX, endY, endX, endY};
       }
     } else {
       // Only the first bend is used, as the step path's corner; any further bends do not shape
       // the loop.
       IBend firstBend = this.oldEdge.getBends().getItem(0);
       midX = firstBend.getLocation().getX();
       midY = firstBend.getLocation().getY();
       coords = new double[]{startX, startY, startX, midY, midX, midY, midX, endY, endX, endY};
     }

     // The smoothed variant uses only the start, the middle point and the end; the polyline uses
     // every collected coordinate.
     return smoothed?createSmoothedPath(startX, startY, midX, midY, endX, endY):createPolyline(coords);
   }

   /**
    * Creates an orthogonal polyline from the first point via the second point to the third point.
    */
    @Nonnull
  protected static final com.syvoto.yfiles.geometry.S createStepPath(double x1, double y1, double x2, double y2, double x3, double y3) {
     // A vertical move to y2, a horizontal move to x2, a vertical move to y3, then a horizontal
     // move to x3. For example, (0,0), (10,5), (20,30) give (0,0), (0,5), (10,5), (10,30),
     // (20,30).
     return createPolyline(new double[]{x1, y1, x1, y2, x2, y2, x2, y3, x3, y3});
   }

   /**
    * Creates a path for the given coordinates.
    * The coordinates of every even index indicate an x-value, those with odd indices indicate a y-value.
    * The amount of coordinates should be at least four to build at least a single line segment.
    */
    @Nonnull
  protected static final com.syvoto.yfiles.geometry.S createPolyline(@Nonnull double[] coords) {
     boolean $z = P.z;
     // The first pair goes through ė and each later pair through Ė. A two-element array yields a
     // single point, and an odd length makes coords[i + 1] index past the end, throwing
     // ArrayIndexOutOfBoundsException.
     com.syvoto.yfiles.geometry.S ret = new com.syvoto.yfiles.geometry.S(coords.length / 2 + 1);
     ret.ė(coords[0], coords[1]);

     for(int i = 2; i < coords.length; i += 2) {
       if($z) {
         break;
       }
       ret.Ė(coords[i], coords[i + 1]);
     }

     return ret;
   }

   /**
    * Creates a smoothed loop path of arcs that runs from the first point through the middle point to the last point.
    *
    * @param x1	The x coordinate of the source port.
    * @param y1	The y coordinate of the source port.
    * @param x2	The x coordinate of the position between source and target.
    * @param y2	The y coordinate of the position between source and target.
    * @param x3	The x coordinate of the target port.
    * @param y3	The y coordinate of the target port.
    */
    @Nonnull
  protected static final com.syvoto.yfiles.geometry.S createSmoothedPath(double x1, double y1, double x2, double y2, double x3, double y3) {
     boolean $z = P.z;
     com.syvoto.yfiles.geometry.S path = new com.syvoto.yfiles.geometry.S(13);
     path.ė(x1, y1);
     DoubleReference centerX = new DoubleReference();
     DoubleReference centerY = new DoubleReference();
     double distX = Math.abs(x3 - x1);
     double distY = Math.abs(y3 - y1);
     double midX;
     double midY;
     double p1x;
     double p1y;
     double p2x;
     double p2y;
     double radius;
     // Ends closer than 1 unit in both axes are treated as one point. The circle then has start
     // and middle as opposite ends of a diameter, and p1 and p2 are the ends of the perpendicular
     // diameter. For example, start (0,0) and middle (20,20) give center (10,10), p1 (0,20), p2
     // (20,0) and radius √200 ≈ 14.14.
     if(distX < 1.0 && distY < 1.0) {
       // source and target coincide: use the circle through them and the middle point
       midX = x2;
       midY = y2;
       centerX.value = (x1 + midX) * 0.5;
       centerY.value = (y1 + midY) * 0.5;
       p1x = centerX.value + 0.5 * (y1 - midY);
       p1y = centerY.value + 0.5 * (midX - x1);
       p2x = centerX.value - 0.5 * (y1 - midY);
       p2y = centerY.value - 0.5 * (midX - x1);
       radius = Math.sqrt((x1 - centerX.value) * (x1 - centerX.value) + (y1 - centerY.value) * (y1 - centerY.value));
     } else {
       // The middle point is replaced by č applied to it with the chord's midpoint and normal. The
       // circle center is found by intersecting the line through that point along the chord normal
       // with the perpendicular bisector of start and middle.
       PointD center = new PointD((x3 + x1) * 0.5, (y3 + y1) * 0.5);
       PointD normal = new PointD(-(y1 - y3), x1 - x3);
       PointD mittel2 = new PointD(x2, y2).č(center, normal);
       midX = mittel2.x;
       midY = mittel2.y;
       intersectLines(midX, midY, -(y1 - y3), x1 - x3, (midX + x1) * 0.5, (midY + y1) * 0.5, -(midY - y1), midX - x1, centerX, centerY);
       radius = Math.sqrt((x1 - centerX.value) * (x1 - centerX.value) + (y1 - centerY.value) * (y1 - centerY.value));
       // Adding the center-to-start and center-to-middle vectors gives the direction halfway
       // between them; scaling it to the radius puts p1 on the circle between start and middle. p2
       // is found the same way between end and middle.
       double dx2p1x = x1 - centerX.value + (midX - centerX.value);
       double dx2p1y = y1 - centerY.value + (midY - centerY.value);
       double dmit2p1 = Math.sqrt(dx2p1x * dx2p1x + dx2p1y * dx2p1y);
       p1x = centerX.value + radius * (dx2p1x / dmit2p1);
       p1y = centerY.value + radius * (dx2p1y / dmit2p1);
       double dx2p2x = x3 - centerX.value + (midX - centerX.value);
       double dx2p2y = y3 - centerY.value + (midY - centerY.value);
       double dmit2p2 = Math.sqrt(dx2p2x * dx2p2x + dx2p2y * dx2p2y);
       p2x = centerX.value + radius * (dx2p2x / dmit2p2);
       p2y = centerY.value + radius * (dx2p2y / dmit2p2);
     }

     // Four arcs, start→p1→middle→p2→end, keep each arc short enough for one cubic curve to
     // approximate it closely.
     addArc(path, centerX.value, centerY.value, radius, x1, y1, p1x, p1y);
     addArc(path, centerX.value, centerY.value, radius, p1x, p1y, midX, midY);
     addArc(path, centerX.value, centerY.value, radius, midX, midY, p2x, p2y);
     addArc(path, centerX.value, centerY.value, radius, p2x, p2y, x3, y3);
     com.syvoto.yfiles.geometry.S newPath = path.ő(0.7);
     if(y.A.E.ĉ != 0) {
       P.z = !$z;
     }

     return newPath;
   }

   private static void addArc(com.syvoto.yfiles.geometry.S generalPath, double centerX, double centerY, double radius, double x1, double y1, double m2x, double m2y) {
     boolean $z = P.z;
     // det is the cross product of center→start and center→end, so its sign gives the turning
     // direction. (cx, cy) is the circle point perpendicular to the chord on the side matching
     // that direction, which addCurve treats as the arc's midpoint.
     double dxt = x1 - m2x;
     double dyt = y1 - m2y;
     double det = (x1 - centerX) * (m2y - centerY) - (y1 - centerY) * (m2x - centerX);
     double cx;
     double cy;
     if(det < 0.0) {
       double dist = Math.sqrt(dxt * dxt + dyt * dyt);
       dxt /= dist;
       dyt /= dist;
       cx = centerX + radius * dyt;
       cy = centerY - radius * dxt;
       if(!$z) {
         addCurve(generalPath, centerX, centerY, cx, cy, x1, y1, m2x, m2y);
         return;
       }
     }

     // A zero det, which occurs when both points lie on a line through the center or coincide,
     // adds the end point with Ė, the same call createPolyline uses after its first point.
     if(!(det > 0.0)) {
       generalPath.Ė(m2x, m2y);
     } else {
       double dist = Math.sqrt(dxt * dxt + dyt * dyt);
       dxt /= dist;
       dyt /= dist;
       cx = centerX - radius * dyt;
       cy = centerY + radius * dxt;
       if($z) {
         generalPath.Ė(m2x, m2y);
         return;
       }

       addCurve(generalPath, centerX, centerY, cx, cy, x1, y1, m2x, m2y);
     }
   }

   /**
    * Adds an arc consisting of a single bezier curve to the provided
    * path.
    */
   private static void addCurve(com.syvoto.yfiles.geometry.S generalPath, double centerX, double centerY, double cx, double cy, double x1, double y1, double m2x, double m2y) {
     double packFactor = 1.3333333;
     double cx1 = (m2x + x1) * 0.5;
     double cy1 = (m2y + y1) * 0.5;
     double dcx = cx1 + (cx - cx1) * packFactor;
     double dcy = cy1 + (cy - cy1) * packFactor;
     // Each control point is where the tangent at an end point meets the pushed parallel line. For
     // example, a quarter circle of radius 10 from (10,0) to (0,10) around the origin has chord
     // midpoint (5,5) and arc midpoint (7.07,7.07), which give dcx = dcy ≈ 7.76. The tangent x =
     // 10 then meets x + y = 15.52 at (10, 5.52).
     double dx1p1x = x1 - centerX;
     double dx1p1y = y1 - centerY;
     DoubleReference p1 = new DoubleReference();
     DoubleReference p1y = new DoubleReference();
     intersectLines(x1, y1, -dx1p1y, dx1p1x, dcx, dcy, m2x - x1, m2y - y1, p1, p1y);
     double dx2p1x = m2x - centerX;
     double dx2p1y = m2y - centerY;
     DoubleReference p2 = new DoubleReference();
     DoubleReference p2y = new DoubleReference();
     intersectLines(m2x, m2y, -dx2p1y, dx2p1x, dcx, dcy, m2x - x1, m2y - y1, p2, p2y);
     generalPath.cubicTo(p1.value, p1y.value, p2.value, p2y.value, m2x, m2y);
   }

   private static boolean intersectLines(double x1, double y1, double dx1, double dy1, double x2, double y2, double dx2, double dy2, DoubleReference result1, DoubleReference result2) {
     double det = dy2 * dx1 - dx2 * dy1;
     double t1;
     if(det != 0.0) {
       t1 = (dx1 * (y1 - y2) - dy1 * (x1 - x2)) / det;
       result1.value = x2 + dx2 * t1;
       result2.value = y2 + dy2 * t1;
       return true;
     } else {
       result1.value = x1;
       result2.value = y1;
       return false;
     }
   }

    @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getSelfLoopDistance() {
     return this.selfLoopDistance;
   }

    @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setSelfLoopDistance(double selfLoopDistance) {
     // Stored without validation or path rebuild; the new distance affects loops built at the next
     // updatePath.
     this.selfLoopDistance = selfLoopDistance;
   }

    @Nonnull
    @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final SmoothingPolicy getSmoothingPolicy() {
     return this.smoothingPolicy;
   }

    @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setSmoothingPolicy(@Nonnull SmoothingPolicy smoothingPolicy) {
     // Like the other setters, it does not rebuild the path; the value is read at the next
     // updatePath.
     this.smoothingPolicy = smoothingPolicy;
   }

    @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final boolean isUsingStraightEndsForSmoothingEnabled() {
     return this.usingStraightEnds;
   }

    @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setUsingStraightEndsForSmoothingEnabled(boolean usingStraightEnds) {
     this.usingStraightEnds = usingStraightEnds;
   }

    public com.syvoto.yfiles.geometry.S getPath() {
     // The adjusted, unsmoothed path from the last updatePath; it is null before any update.
     return this.path;
   }

   /**
    * A group whose children keep fixed slots: 0 holds the path shape, 1 the target arrow and 2 the
    * source arrow, with EmptyVisual placeholders filling missing slots so the indices stay stable
    * across updates.
    */
   private static class PathVisual<TStyle extends IEdgeStyle> extends com.syvoto.yfiles.view.VisualGroup implements com.syvoto.yfiles.view.IBoundsProvider, IHitTestable, IMarqueeTestable, ILassoTestable, IVisibilityTestable {
     private com.syvoto.yfiles.geometry.S path;
     private Pen pen;
     private final boolean customizerEnabled;
     private final vA customizer;
     /**
      * Key under which the current geometry was produced; updateVisual compares it to decide
      * whether the shape must be rewritten.
      */
     private long lastKey;
     private IArrow sourceArrow;
     private IArrow targetArrow;
     /**
      * Cached arrow segments, recomputed only when the geometry or an arrow changes.
      */
     private com.syvoto.yfiles.geometry.a targetArrowSegment;
     private com.syvoto.yfiles.geometry.a sourceArrowSegment;

     public PathVisual(com.syvoto.yfiles.geometry.S path, Pen pen, boolean customizerEnabled, vA customizer, IArrow sourceArrow, IArrow targetArrow) {
       this.path = path;
       this.pen = pen;
       this.customizerEnabled = customizerEnabled;
       this.customizer = customizer;
       this.sourceArrow = sourceArrow;
       this.targetArrow = targetArrow;
     }

     private void updateVisuals(IRenderContext ctx, PathBasedEdgeStyleRenderer<TStyle> painter) {
       boolean $z = P.z;
       // First build: the children are cleared, and a ShapeVisual is added from the Path2D
       // returned by Ą(null) when both a pen and a path exist. The arrow segments come from the
       // painter's own path, not this visual's smoothed one.
       com.syvoto.yfiles.geometry.S currentPath = this.getGeometry(ctx);
       this.getChildren().clear();
       if(this.pen != null && currentPath != null) {
         com.syvoto.yfiles.view.ShapeVisual gp = new com.syvoto.yfiles.view.ShapeVisual(currentPath.Ą(null));
         gp.setPen(this.pen);
         this.getChildren().add(gp);
       }

       IArrow a = this.targetArrow;
       if(a != IArrow.NONE) {
         com.syvoto.yfiles.geometry.a match = painter.getTargetArrowSegment(a);
         if(match != null) {
           PointD p1 = match.ऐ();
           PointD p2 = match.ऑ();
           com.syvoto.yfiles.view.IVisual arrowVisual = a.getVisualCreator(painter.oldEdge, false, p1, p2).createVisual(ctx);
           if(arrowVisual != null) {
             // Without a path shape, a placeholder takes slot 0 so the target arrow lands in slot
             // 1.
             if(this.getChildren().size() == 0) {
               this.getChildren().add(new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
             }

             this.getChildren().add(arrowVisual);
           }
         }
       }

       a = this.sourceArrow;
       if(a != IArrow.NONE) {
         com.syvoto.yfiles.geometry.a match = painter.getSourceArrowSegment(a);
         if(match != null) {
           PointD p1 = match.ऐ();
           PointD p2 = match.ऑ();
           com.syvoto.yfiles.view.IVisual arrowVisual = a.getVisualCreator(painter.oldEdge, true, p1, p2).createVisual(ctx);
           if(arrowVisual != null) {
             // Pads with placeholders up to two children so the source arrow lands in slot 2.
             while(this.getChildren().size() < 2) {
               this.getChildren().add(new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
               if($z) {
                 return;
               }

               if($z) {
                 break;
               }
             }

             this.getChildren().add(arrowVisual);
             return;
           }
         }
       }

     }

     private void updateVisuals(IRenderContext ctx, PathBasedEdgeStyleRenderer<TStyle> painter, Pen pen, long key, com.syvoto.yfiles.geometry.S path, IArrow s, IArrow t) {
       boolean $z = P.z;
       boolean updatePath = false;
       Path2D.Double pathImp = null;
       com.syvoto.yfiles.view.ShapeVisual gp = null;
       // Slot 0 is reused only if it is a ShapeVisual whose shape is a Path2D.Double, which can be
       // rewritten in place.
       if(this.getChildren().size() > 0 && this.getChildren().get(0) instanceof com.syvoto.yfiles.view.ShapeVisual) {
         gp = (com.syvoto.yfiles.view.ShapeVisual)this.getChildren().get(0);
         pathImp = gp.getShape() instanceof Path2D.Double?(Path2D.Double)gp.getShape():null;
       }

       if(path != null && pen != null && pathImp != null) {
         this.pen = pen;
         gp.setPen(pen);
         // The shape is rewritten only when the key differs or path.Ċ(this.path) is false;
         // getGeometry also overwrites lastKey as a side effect.
         if(this.lastKey != key || !path.Ċ(this.path)) {
           this.lastKey = key;
           this.path = path;
           this.getGeometry(ctx).ā(pathImp, null);
           updatePath = true;
         }
       } else {
         // A missing pen, path or reusable shape stores the new values and rebuilds slot 0; a null
         // pen turns an existing shape into a placeholder so slots 1 and 2 keep their indices.
         this.lastKey = key;
         this.pen = pen;
         this.path = path;
         if(this.pen != null) {
           com.syvoto.yfiles.geometry.S currentPath = this.getGeometry(ctx);
           if(currentPath != null) {
             if(pathImp != null) {
               currentPath.ā(pathImp, null);
             } else {
               Path2D s5 = currentPath.Ą(null);
               com.syvoto.yfiles.view.ShapeVisual gp2 = new com.syvoto.yfiles.view.ShapeVisual(s5);
               gp2.setPen(this.pen);
               if(this.getChildren().size() > 0) {
                 this.getChildren().set(0, gp2);
                 if($z) {
                   this.getChildren().add(gp2);
                 }
               } else {
                 this.getChildren().add(gp2);
               }
             }
           }
         } else if(pathImp != null) {
           this.getChildren().set(0, new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
         }

         updatePath = true;
       }

       // The arrow segments are recomputed when the geometry was touched or when either arrow
       // differs from the stored one by equals.
       updatePath = updatePath || !this.sourceArrow.equals(s) || !this.targetArrow.equals(t);

       IArrow a = t;
       com.syvoto.yfiles.view.IVisual arrowVisual = this.getChildren().size() > 1?this.getChildren().get(1):null;
       // A NONE target arrow is replaced by a placeholder instead of being removed, so the source
       // arrow stays at index 2.
       if(a == IArrow.NONE) {
         this.targetArrow = a;
         if(this.getChildren().size() > 1 && !(arrowVisual instanceof PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual)) {
           this.getChildren().set(1, new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
         }
       } else {
         if(this.targetArrowSegment == null || updatePath) {
           this.targetArrowSegment = painter.getTargetArrowSegment(t);
         }

         if(this.targetArrowSegment != null) {
           PointD p1 = this.targetArrowSegment.ऐ();
           PointD p2 = this.targetArrowSegment.ऑ();
           IVisualCreator creator = a.getVisualCreator(painter.oldEdge, false, p1, p2);
           // A new arrow visual is created when there is none, only a placeholder, or a different
           // arrow instance; otherwise the creator updates the existing visual in place.
           if(arrowVisual == null || arrowVisual instanceof PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual || this.targetArrow != a) {
             this.targetArrow = a;
             com.syvoto.yfiles.view.IVisual newVisual = creator.createVisual(ctx);
             if(newVisual != null) {
               if(this.getChildren().size() > 1) {
                 this.getChildren().set(1, newVisual);
               } else {
                 if(this.getChildren().size() == 0) {
                   this.getChildren().add(new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
                 }

                 this.getChildren().add(newVisual);
               }
             } else if(this.getChildren().size() > 1 && !(arrowVisual instanceof PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual)) {
               this.getChildren().set(1, new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
             }
           } else {
             this.getChildren().set(1, creator.updateVisual(ctx, arrowVisual));
           }
         } else {
           this.targetArrow = a;
           if(this.getChildren().size() > 1 && !(arrowVisual instanceof PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual)) {
             this.getChildren().set(1, new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
           }
         }
       }

       a = s;
       // Slot 2 is the last slot, so when the source arrow has no segment or no visual, the
       // trailing children are removed instead of being replaced.
       arrowVisual = this.getChildren().size() > 2?this.getChildren().get(2):null;
       if(a == IArrow.NONE) {
         this.sourceArrow = a;
         if(this.getChildren().size() > 2 && !(arrowVisual instanceof PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual)) {
           this.getChildren().set(2, new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
         }
       } else {
         if(this.sourceArrowSegment == null || updatePath) {
           this.sourceArrowSegment = painter.getSourceArrowSegment(s);
         }

         if(this.sourceArrowSegment != null) {
           PointD p1 = this.sourceArrowSegment.ऐ();
           PointD p2 = this.sourceArrowSegment.ऑ();
           IVisualCreator creator = a.getVisualCreator(painter.oldEdge, true, p1, p2);
           if(arrowVisual == null || arrowVisual instanceof PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual || this.sourceArrow != a) {
             this.sourceArrow = a;
             com.syvoto.yfiles.view.IVisual newVisual = creator.createVisual(ctx);
             if(newVisual != null) {
               if(this.getChildren().size() > 2) {
                 this.getChildren().set(2, newVisual);
               } else {
                 // Pads to two children, then appends the source arrow at index 2.
                 do {
                   if(this.getChildren().size() >= 2) {
                     this.getChildren().add(newVisual);
                     break;
                   }

                   this.getChildren().add(new PathBasedEdgeStyleRenderer.PathVisual.EmptyVisual());
                 } while(!$z);
               }
             } else {
               while(this.getChildren().size() > 2) {
                 this.getChildren().remove(2);
                 if($z) {
                   return;
                 }
               }
             }
           } else {
             this.getChildren().set(2, creator.updateVisual(ctx, arrowVisual));
           }
         } else {
           this.sourceArrow = a;
           while(this.getChildren().size() > 2) {
             this.getChildren().remove(2);
             if($z) {
               break;
             }
           }
         }

       }
     }

     private com.syvoto.yfiles.geometry.S getGeometry(IRenderContext ctx) {
       // Without customizing, or without a dA in the context, the stored path is returned
       // unchanged and lastKey becomes 42; otherwise both the key and the geometry come from the
       // dA.
       com.syvoto.yfiles.geometry.S result = this.path;
       this.lastKey = 42L;
       if(this.customizerEnabled && ctx != null) {
         dA gra = ctx.lookup(dA.class);
         if(gra != null) {
           this.lastKey = gra.ā(ctx);
           result = gra.ā(ctx, result, this.customizer);
         }
       }

       return result;
     }

      @Override
      public final boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
       // The tolerance is half the pen thickness plus the hit radius; for example, thickness 2 and
       // radius 3 give 4. The test runs on the stored path, not on the customized geometry.
       return this.pen != null && this.path.ę(p, this.pen.getThickness() * 0.5 + context.getHitTestRadius());
     }

      @Override
      public final boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
       // Unlike isHit, the tolerance adds the full pen thickness to the hit radius.
       return this.pen != null?this.path.Ą(box, context.getHitTestRadius() + this.pen.getThickness()):false;
     }

      @Override
      public final boolean isInPath(com.syvoto.yfiles.view.input.IInputModeContext context, GeneralPath selection) {
       return this.pen != null?this.path.ă(selection, context.getHitTestRadius() + this.pen.getThickness()):false;
     }

      @Nonnull
      @Override
      public final RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
       if(this.pen != null) {
         double penWidth = this.pen.getThickness();
         // The path's box from ଞ() is passed with the pen width to į; without a pen the bounds are
         // empty.
         return this.path.ଞ().į(penWidth);
       } else {
         return RectD.EMPTY;
       }
     }

      @Override
      public final boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD clip) {
       // Without a pen nothing is drawn, so the visual counts as invisible.
       return this.pen != null && this.path.ă(clip, this.pen.getThickness());
     }

     /**
      * Paints nothing; it only occupies a child slot so that the arrow visuals keep their indices
      * 1 and 2.
      */
     private static final class EmptyVisual<TStyle extends IEdgeStyle> implements com.syvoto.yfiles.view.IVisual {
        public void paint(IRenderContext context, Graphics2D g) {
       }
     }
   }
}
