/*
 * Draws labels whose style is an AbstractJComponentLabelStyle by hosting a Swing component from
 * the style inside a JComponentVisual. Each ILabelStyleRenderer getter stores the style and label
 * in shared fields, usually refreshes the cached oriented layout through configure, and returns
 * this same object as the requested capability, so the result reflects only the most recent
 * binding. Other styles get inert defaults. Rendering, bounds, marquee and hit tests all read that
 * cached layout, and hit tests also consult an optional normalized outline scaled to the label's
 * size.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.annotations.Obfuscation;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * An implementation of {@link ILabelStyleRenderer} enabling to create and update an {@link JComponentVisual}
 * for displaying a Swing component inside a label.
 * <p>
 * Use subclasses of {@link AbstractJComponentLabelStyle} to add Swing components in {@link ILabel}
 * instances to decorate the graph. The actual painting is performed by instances of this class.
 * The subclasses should implement creating their own Swing components to display by overriding
 * {@link AbstractJComponentLabelStyle#createComponent}.
 * </p>
 */
public class JComponentLabelStyleRenderer implements ILabelStyleRenderer, IVisualCreator, IBoundsProvider, IHitTestable, IMarqueeTestable, IVisibilityTestable, ILookup{
  @Override
  @Obfuscation(stripAfterObfuscation =false, exclude=true)
   public IVisualCreator getVisualCreator(ILabel label, ILabelStyle style){
    // Anything other than an AbstractJComponentLabelStyle, including null, falls through to the
    // no-op creator below.
    AbstractJComponentLabelStyle jcompStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle)style : null;
    if(jcompStyle!=null){
      setStyle(jcompStyle);
      setLabel(label);
      // configure must follow setLabel, since it reads the label field; createLayoutTransform
      // later depends on the layout it caches.
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Obfuscation(stripAfterObfuscation =false, exclude=true)
  public IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style){
    AbstractJComponentLabelStyle jcompStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle)style : null;
    if(jcompStyle!=null){
      setStyle(jcompStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Obfuscation(stripAfterObfuscation =false, exclude=true)
  public IHitTestable getHitTestable(ILabel label, ILabelStyle style){
    AbstractJComponentLabelStyle jcompStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle)style : null;
    if(jcompStyle!=null){
      setStyle(jcompStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation =false, exclude=true)
  public IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style){
    AbstractJComponentLabelStyle jcompStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle)style : null;
    if(jcompStyle!=null){
      setStyle(jcompStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation =false, exclude=true)
  public IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style){
    AbstractJComponentLabelStyle jcompStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle)style : null;
    if(jcompStyle!=null){
      // configure is skipped here; isVisible reads the label's layout directly, so a stale cached
      // layout does not affect it.
      setStyle(jcompStyle);
      setLabel(label);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation =false, exclude=true)
  public ILookup getContext(ILabel label, ILabelStyle style){
    AbstractJComponentLabelStyle jcompStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle)style : null;
    if(jcompStyle!=null){
      // Not configured either; lookup calls configure itself before returning this.
      setStyle(jcompStyle);
      setLabel(label);
      return this;
    }
    return ILookup.EMPTY;
  }

  /**
   * Oriented layout cached by configure; null until the first configuring call.
   */
  private IOrientedRectangle layout;
  protected final IOrientedRectangle getLayout(){ return layout;}
  private void setLayout(IOrientedRectangle value){ layout=value; }
  private AbstractJComponentLabelStyle style;
  protected final AbstractJComponentLabelStyle getStyle(){ return style;}
  protected final void setStyle(AbstractJComponentLabelStyle value) {style=value;}
  private ILabel label;
  protected final ILabel getLabel() {return label;}
  protected final void setLabel(ILabel value) {label=value;}

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // The style's context lookup takes precedence, so a style can replace any capability this
    // renderer provides.
    Object context = lookupContext(style, label, type);
    if(context!=null) return (TLookup) context;

    if (type.isInstance(this)) {
      // Refreshes the cached layout, because the preceding getContext call did not.
      configure();
      return (TLookup) this;
    }
    
    return null;
  }

  @Override
  public boolean isHit(IInputModeContext context,PointD p){
    IOrientedRectangle orientedRectangle = getLayout();
    GeneralPath oldOutline = getNormalizedOutline(style);
    // Without an outline the oriented rectangle, widened by the hit-test radius, decides alone;
    // with one, this test is only a necessary first filter.
    if(oldOutline == null){
      //just the layout
      return OrientedRectangleExtensions.contains(orientedRectangle,p,context.getHitTestRadius());
    }else{
      //test for intersection with the actual layout
      if(!OrientedRectangleExtensions.contains(orientedRectangle,p,context.getHitTestRadius())){
        return false;
      }
    }
    // The outline is scaled into a box at the origin with the label's size, matching the local
    // coordinates computed below rather than world coordinates.
    GeneralPath transformedOutline = UIElementHelpers.createScaledOutline(
            oldOutline, new MutableRectangle(0,0,orientedRectangle.getWidth(),orientedRectangle.getHeight()));

    // test whether we have a valid layout
    double x = orientedRectangle.getAnchorX();
    double y = orientedRectangle.getAnchorY();
    double w = orientedRectangle.getWidth();
    double h = orientedRectangle.getHeight();
    // A negative width or height is treated as no valid layout, so nothing is hit.
    if(w < 0 || h < 0) return false;
    PointD rc = PointD.subtract(p, new PointD(x,y));
    // Cheap rejection before rotating: any point of the rectangle lies within w + h of the anchor
    // on each axis, plus the radius as margin.
    double sumWH = w + h + context.getHitTestRadius();
    // quick bounds check
    if(rc.x < -sumWH || rc.x > sumWH || rc.y < -sumWH || rc.y > sumWH)
      return false;
    
    // transform the position into the local coordinate system
    double ux = orientedRectangle.getUpX();
    // Projects the offset from the anchor onto the label's right and up directions. With the
    // default up vector (0,-1), a point 5 right of and 3 above the anchor, rc = (5,-3), maps to
    // local (5,3).
    double uy = orientedRectangle.getUpY();
    x = rc.x*-uy + rc.y*ux;
    y = rc.x*ux + rc.y*uy;

    //test whether it is inside the outline
    return transformedOutline.areaContains(new PointD(x,y), context.getHitTestRadius()) || transformedOutline.pathContains(new PointD(x,y), context.getHitTestRadius());

  }

  @Override
  public boolean isInBox(IInputModeContext context,RectD rect){
    // Marquee selection intersects the oriented layout itself, not its axis-aligned bounds,
    // widened by the hit-test radius.
    return rect.intersects(getLayout(),context.getHitTestRadius());
  }

  @Override
  public RectD getBounds(ICanvasContext context){
    // Axis-aligned box enclosing the possibly rotated label rectangle.
    return OrientedRectangleExtensions.getBounds(getLayout());
  }

  @Override
  public boolean isVisible(ICanvasContext context,RectD bounds){
    // Uses a fixed margin of 2 rather than the context's hit-test radius.
    return bounds.intersects(GraphExtensions.getLayout(label),2);
  }

  @Override
  public SizeD getPreferredSize(ILabel l,ILabelStyle s) {
    // Passes no render context, so the component is created and prepared with a null context.
    return getPreferredSize(null,l,s);
  }

  public SizeD getPreferredSize(IRenderContext ctx, ILabel l, ILabelStyle s) {
    setLabel(l);
    // The cast throws ClassCastException for any other style type, so callers must pass an
    // AbstractJComponentLabelStyle.
    setStyle((AbstractJComponentLabelStyle)s);
    configure();
    return getPreferredSize(ctx);
  }

  protected void configure(){
    setLayout(GraphExtensions.getLayout(label));
  } 

  @Override
  public IVisual createVisual(IRenderContext context){
    ILabel label = getLabel();
    // Written as a negated >= test so that NaN sizes are rejected as well as negative ones;
    // returning null leaves the label undrawn.
    if(!(label.getLayout().getWidth() >= 0 && label.getLayout().getHeight() >= 0))return null;
    //create the swing component
    JComponent component = getStyle().createComponent(context,label);
    //wrap it into a visual
    final JComponentVisual visual = new JComponentVisual(component,label);
    // Positions the component with a transform built from the cached layout and the style's
    // auto-flip setting.
    visual.update(context,createLayoutTransform(),label.getLayout().toSizeD(),getStyle());
    // Lets the render context dispose the visual, and with it the component, when the visual is
    // removed.
    context.setDisposeCallback(visual, (ctx,p0,p1) -> {
            visual.dispose(ctx);
            return visual;
          });
    return visual;
  }

  @Override
  public IVisual updateVisual(IRenderContext context,IVisual oldVisual){
    IOrientedRectangle layout = getLabel().getLayout();
    // The same size guard as createVisual, applied before any reuse.
    if(!(layout.getWidth() >= 0 && layout.getHeight() >= 0))return null;
    final JComponentVisual visual = oldVisual instanceof JComponentVisual ? (JComponentVisual)oldVisual : null;
    // An existing JComponentVisual is updated in place; any other visual is reported as removed
    // and a new one is created.
    if(visual!=null) {
      //update
      visual.update(context, createLayoutTransform(), layout.toSizeD(), getStyle());
      // as we reuse the old visual just return it
      return visual;
    }
    else{
      // try to make sure the nested visual is cleaned up nicely
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
    }
    return createVisual(context);
  }

  protected Object lookupContext(AbstractJComponentLabelStyle style, ILabel label, Class type) {
    // Returns whatever the style's lookup yields for the label; null means the style offers
    // nothing for that type.
    return style.getContextLookup().lookup(label, type);
  }

  protected GeneralPath getNormalizedOutline(AbstractJComponentLabelStyle style) {
    return style.getNormalizedOutline();
  }

  protected SizeD getPreferredSize(IRenderContext context) {
    ILabel l = getLabel();
    // Creates a new component on every call and prepares it the same way a rendered visual would
    // be, so the measured Swing preferred size matches what is drawn.
    JComponent c = style.createComponent(context, l);
    JComponentVisual.prepareComponent(context, c, l, getStyle());
    Dimension d = c.getPreferredSize();
    return new SizeD(d.getWidth(), d.getHeight());
  }

  protected boolean isAutoFlippingEnabled(AbstractJComponentLabelStyle style) {
    return style.isAutoFlippingEnabled();
  }

  protected AffineTransform createLayoutTransform() {
    // Depends on the layout cached by configure; calling it before any configuring getter passes a
    // null layout.
    return UIElementHelpers.createTransformForLayout(layout, isAutoFlippingEnabled(style));
  }

}
