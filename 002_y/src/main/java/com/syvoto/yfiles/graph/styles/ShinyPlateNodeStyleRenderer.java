/*
 * Draws nodes as rounded plates with a translucent white highlight over the upper-left part and an
 * optional shadow, and answers bounds, visibility, hit, marquee, outline and lookup queries for
 * them. Each get...(node, style) method checks for a ShinyPlateNodeStyle, stores that style and
 * node in this one renderer and returns this; otherwise it returns a do-nothing object. Every
 * later answer therefore uses whichever node and style were bound last. Visuals are built at the
 * origin by ShinyPlateVisual, rebuilt only when their look or size changes, and moved into place
 * at paint time. Shadow images come from one static cache shared by all renderers.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.F;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.ShapeVisual;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.WB;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
public class ShinyPlateNodeStyleRenderer
  implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator
{
  private ShinyPlateNodeStyle style;
  private INode node;
  /**
   * Static, so every renderer and every visual fetches shadow painters from the same cache.
   */
  private static ShadowImageCache shadowHelper = new ShadowImageCache();
  /**
   * Outline cached by getOutline; null means it must be rebuilt from the current layout and
   * radius.
   */
  private S outline;
  
  @Nonnull
  protected final ShinyPlateNodeStyle getStyle() {
    return this.style;
  }
  
  protected final void setStyle(@Nonnull ShinyPlateNodeStyle value) {
    this.style = value;
  }
  
  @Nonnull
  protected final INode getNode() {
    return this.node;
  }
  
  protected final void setNode(@Nonnull INode value) {
    this.node = value;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // The returned object is this renderer, so its answers reflect this node and style only until
    // the next binding call.
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      invalidate();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      invalidate();
      return this;
    }
    return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      invalidate();
      return this;
    }
    return IHitTestable.NEVER;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      invalidate();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    // Unlike most binding methods, this one and getContext do not clear the cached outline.
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public ILookup getContext(INode node, INodeStyle style) {
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }
  
  @Override
  @T(Ă=true,ā=false)
  public boolean isInBox(IInputModeContext context, @Nonnull RectD marquee) {
    // Works on the full layout rectangle, so the rounded corners and the shadow play no part in
    // the marquee test.
    N layout = getNodeLayout();
    return marquee.Ď(new RectD(layout));
  }
  



  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style)
  {
    ShinyPlateNodeStyle shinyPlateStyle = style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null;if (shinyPlateStyle != null) {
      setStyle(shinyPlateStyle);
      setNode(node);
      invalidate();
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }
  

  @Nonnull
  public final N getNodeLayout()
  {
    // Read on every call, so answers follow node moves and resizes; a binding method must have set
    // the node first.
    return this.node.getLayout();
  }
  
  /**
   * Keeps its children in local coordinates with the node's top-left corner at the origin; paint
   * applies the node location as a translation.
   */
  private static class ShinyPlateVisual extends com.syvoto.yfiles.view.VisualGroup
  {
    private Paint paint;
    private Pen pen;
    private SizeD size;
    private double radius;
    private boolean shadowEnabled;
    private PointD location;
    private ShadowImages shadowPainter;
    /**
     * Reused across rebuilds; only its children are replaced.
     */
    private final com.syvoto.yfiles.view.VisualGroup shadowGroup = new com.syvoto.yfiles.view.VisualGroup();
    
    public ShinyPlateVisual(Paint paint, Pen pen, N layout, double radius, boolean shadowEnabled) { this.paint = paint;
      this.pen = pen;
      // Size, radius, paint, pen and the shadow flag are kept so that update can tell whether the
      // children must be rebuilt.
      size = new SizeD(layout.ڛ(), layout.ڜ());
      this.radius = radius;
      this.shadowEnabled = shadowEnabled;
      location = new PointD(layout.ڊ(), layout.ڈ());
      buildVisuals(layout, paint, pen, radius, shadowEnabled);
    }
    
    public void update(Paint paint, Pen pen, N layout, double radius, boolean shadowEnabled) {
      // Location is not part of this test, so a move alone keeps the children and only refreshes
      // the location used in paint.
      if ((this.radius != radius) || (this.shadowEnabled != shadowEnabled) || (!Objects.equals(this.paint, paint)) || (!Objects.equals(this.pen, pen)) || (size.ڛ() != layout.ڛ()) || (size.ڜ() != layout.ڜ())) {
        this.pen = pen;
        this.paint = paint;
        this.radius = radius;
        this.shadowEnabled = shadowEnabled;
        size = new SizeD(layout.ڛ(), layout.ڜ());
        // Children are cleared first so the rebuild does not add a second shadow, plate or
        // highlight.
        getChildren().clear();
        buildVisuals(layout, paint, pen, radius, shadowEnabled);
      }
      this.location = new PointD(layout.ڊ(), layout.ڈ());
    }
    
    private void buildVisuals(N layout, Paint paint, Pen pen, double radius, boolean shadowEnabled) {
      double x = 0.0;
      double y = 0.0;
      double w = layout.ڛ();
      double h = layout.ڜ();
      // The shadow group is added before the plate and highlight, so it is drawn beneath them.
      if (shadowEnabled) {
        updateShadow(shadowGroup, 0.0, 0.0, w, h, radius);
        getChildren().add(shadowGroup);
        if (P.z) {
          shadowGroup.getChildren().clear();
        }
      } else {
        shadowGroup.getChildren().clear();
      }
      RectD bounds = new RectD(x, y, w, h);
      




      // RoundRectangle2D takes arc width and height as full diameters, so the plate corners get
      // twice the radius.
      double diameter = 2.0 * radius;
      
      // The highlight area is 65% of the width and 80% of the height, at least one diameter, at
      // most the full size. Example: w=100, h=40, radius=10 gives mw=65, mh=32, radius stays 10
      // and inset=min(7.5, 26, 12.8)=7.5.
      double mw = Math.max(0.65 * w, diameter);mw = Math.min(w, mw);
      double mh = Math.max(0.8 * h, diameter);mh = Math.min(h, mh);
      // The radius is clamped to half the highlight area so the corner points of the path cannot
      // cross.
      radius = Math.min(radius, Math.min(mw * 0.5, mh * 0.5));
      double inset = Math.min(radius * 0.75, Math.min(mw * 0.4, mh * 0.4));
      
      // highlight shape covering the upper left part of the plate
      S path = new S(12);
      


      // The points run from the left edge at the top corner, around the top-left and top-right
      // corners, down to a point just past the middle of the highlight area, then to the
      // bottom-left corner and back up the left edge.
      path.ė(x + radius - inset, y + radius);
      path.ċ(x + radius - inset, y + radius - inset, x + radius, y + radius - inset);
      

      path.Ė(x + mw - radius, y + radius - inset);
      path.ċ(x + mw - radius + inset, y + radius - inset, x + mw - radius + inset, y + radius);
      


      path.ċ(x + mw - radius + inset, y + radius + inset, x + mw * 0.5 + inset, y + mh * 0.5 + inset);
      


      path.ċ(x + radius + inset, y + mh - radius + inset, x + radius, y + mh - radius + inset);
      


      path.ċ(x + radius - inset, y + mh - radius + inset, x + radius - inset, y + mh - radius);
      

      path.Ė(x + radius - inset, y + radius);
      
      // The size of the highlight area with the inset removed from both sides; with the example
      // above, mw2=50 and mh2=17.
      double mw2 = mw - inset - inset;
      double mh2 = mh - inset - inset;
      double lsq = mw2 * mw2 + mh2 * mh2;
      // Both ratios share lsq, so this is atan(mw2² / mh2²) turned into degrees: 2500/289≈8.65
      // gives about 83.4 degrees.
      double angle = Math.atan(mw2 * mw2 / lsq / (mh2 * mh2 / lsq)) * 360.0 / 6.283185307179586;
      float[] dist = { 0.0F, 0.8F };
      Color[] colors = { new Color(255, 255, 255, 200), new Color(255, 255, 255, 20) };
      
      // Turned back into radians only to take the cosine and sine for the gradient end point.
      double angleInRadians = Math.toRadians(angle);
      double cos = Math.cos(angleInRadians);
      double sin = Math.sin(angleInRadians);
      // The gradient runs from (0,0), white at alpha 200, to an end point scaled by the highlight
      // size, where alpha reaches 20 at 80%; beyond 80% the last color is used. Example:
      // x≈0.115+0.104·65≈6.85, y≈0.993+0.896·32≈29.7.
      LinearGradientPaint lgp = new LinearGradientPaint(0.0F, 0.0F, (float)(cos + mh2 * mh2 / lsq * mw), (float)(sin + mw2 * mw2 / lsq * mh), dist, colors);
      


      Path2D p2d = path.Ą(null);
      ShapeVisual hA = new ShapeVisual(p2d);
      hA.setFill(lgp);
      

      // The plate fills the whole layout size and uses the unclamped diameter, not the radius
      // clamped for the highlight.
      RoundRectangle2D.Double rr = new RoundRectangle2D.Double(0.0, 0.0, bounds.ڛ(), bounds.ڜ(), diameter, diameter);
      ShapeVisual rvisual = new ShapeVisual(rr);
      rvisual.setFill(paint);
      rvisual.setPen(pen);
      
      // Plate first, then highlight, so the highlight is painted on top.
      getChildren().add(rvisual);
      getChildren().add(hA);
    }
    
    private void updateShadow(com.syvoto.yfiles.view.VisualGroup shadowGroup, double x, double y, double w, double h, double radius)
    {
      // A new painter is fetched from the shared helper only when none exists yet or the current
      // one does not match this radius. The group is refilled with the shadow for the new size,
      // moved to (x, y).
      if ((shadowPainter == null) || (!shadowPainter.matchesSize(radius))) {
        shadowPainter = ShinyPlateNodeStyleRenderer.shadowHelper.getShadowImages(radius);
      }
      shadowGroup.getChildren().clear();
      shadowGroup.setTransform(AffineTransform.getTranslateInstance(x, y));
      shadowGroup.getChildren().add(shadowPainter.createVisual(w, h));
    }
    
    @Override
    public void paint(IRenderContext context, Graphics2D g)
    {
      // The original transform is restored in finally, so the translation never leaks to later
      // painting, even on an exception.
      AffineTransform at = g.getTransform();
      try {
        g.translate(location.ڊ(), location.ڈ());
        super.paint(context, g);
      } finally {
        g.setTransform(at);
      }
    }
  }
  

  protected void invalidate()
  {
    // Called by the binding methods and by lookup, so the next getOutline rebuilds from the
    // current layout.
    outline = null;
  }
  
  /**
   * These getters read the bound style on each call, so style changes show up at the next
   * createVisual or updateVisual.
   */
  protected boolean isShadowEnabled() {
    return style.isShadowDrawingEnabled();
  }
  
  @Nullable
  protected Paint getPaint() {
    return style.getPaint();
  }
  
  @Nullable
  protected Pen getPen() {
    return style.getPen();
  }
  
  protected double getRadius() {
    return style.getRadius();
  }
  
  @Override
  public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
    return new ShinyPlateVisual(getPaint(), getPen(), getNodeLayout(), getRadius(), isShadowEnabled());
  }
  



  @Override
  public boolean isVisible(ICanvasContext rectangle, @Nonnull RectD bounds)
  {
    // With shadows on, the visibility test uses a rectangle derived from the layout and expanded
    // by the shadow cache, the same area getBounds reports.
    if (isShadowEnabled()) {
      RectD insets = com.syvoto.yfiles.geometry.b.Ć(getNodeLayout());
      return bounds.Ď(shadowHelper.expandBounds(insets));
    }
    return bounds.Ď(new RectD(getNodeLayout()));
  }
  



  @Override
  public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual)
  {
    // An existing ShinyPlateVisual is updated in place; any other old visual is replaced by a new
    // one.
    ShinyPlateVisual roundRectVisual = oldVisual instanceof ShinyPlateVisual ? (ShinyPlateVisual)oldVisual : null;
    if (roundRectVisual != null) {
      roundRectVisual.update(getPaint(), getPen(), getNodeLayout(), getRadius(), isShadowEnabled());
      return roundRectVisual;
    }
    return createVisual(context);
  }
  



  @Override
  @Nullable
  public PointD getIntersection(@Nonnull PointD p1, @Nonnull PointD p2)
  {
    // The geometry queries below all pass the current layout and the style radius, read at call
    // time; isHit also passes the context's hit test radius.
    return F.ā(p1, p2, getNodeLayout(), getRadius());
  }
  



  @Override
  public boolean isInside(@Nonnull PointD location)
  {
    return F.ā(location, getNodeLayout(), getRadius());
  }
  



  @Override
  public boolean isHit(IInputModeContext context, @Nonnull PointD p)
  {
    return F.ā(p, getNodeLayout(), getRadius(), context.getHitTestRadius());
  }
  


  @Override
  public S getOutline()
  {
    // The outline built on the first request is reused until invalidate runs, even if the layout
    // changes in between.
    if (outline != null) {
      return outline;
    }
    N rect = getNodeLayout();
    outline = S.ă(rect.ڊ(), rect.ڈ(), rect.ڛ(), rect.ڜ(), getRadius());
    return outline;
  }
  





  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // An insets provider is built on each request and keeps the style bound at that moment.
    if (type == WB.class) {
      return (TLookup)new ShinyPlateInsetsProvider(style);
    }
    // Any other type this renderer implements returns this, with the outline cleared first;
    // unknown types return null.
    if (type.isInstance(this)) {
      invalidate();
      return type.cast(this);
    }
    return null;
  }
  

  @Override
  @Nonnull
  public RectD getBounds(ICanvasContext rectangle)
  {
    // Must match isVisible, so that culling and the reported bounds cover the same area, shadow
    // included.
    if (isShadowEnabled()) {
      RectD insets = com.syvoto.yfiles.geometry.b.Ć(getNodeLayout());
      return shadowHelper.expandBounds(insets);
    }
    return new RectD(getNodeLayout());
  }
  
  /**
   * Returns the captured style's insets and ignores the node argument.
   */
  private static class ShinyPlateInsetsProvider
    implements WB
  {
    private final ShinyPlateNodeStyle style;
    
    ShinyPlateInsetsProvider(ShinyPlateNodeStyle style)
    {
      this.style = style;
    }
    




    @Override
    @Nonnull
    public final InsetsD ā(INode node)
    {
      return this.style.getInsets();
    }
  }
}
