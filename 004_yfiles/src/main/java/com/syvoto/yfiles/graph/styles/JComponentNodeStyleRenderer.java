package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.annotations.Obfuscation;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.styles.common.VoidShapeGeometry;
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
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;
import com.syvoto.yfiles.view.input.NodeSizeConstraintProvider;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An implementation of an {@link INodeStyleRenderer} that can use a {@link JComponent}.
 * <p>
 * Use subclasses of {@link AbstractJComponentNodeStyle} to add Swing components in
 * {@link INode} instances to decorate the graph. The actual painting is performed by instances
 * of this class. The subclasses should implement creating their own Swing components to display by
 * overriding {@link AbstractJComponentNodeStyle#createComponent}.
 * </p>
 * <p>
 * This implementation creates an {@link JComponentVisual} to display the component.
 * </p>
 */
public class JComponentNodeStyleRenderer implements
        INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {


  /**
   * Style and node are per-call state set by the getters, so a single renderer instance serves one
   * node at a time.
   */
  private AbstractJComponentNodeStyle style;
  protected final AbstractJComponentNodeStyle getStyle(){ return style;}
  protected final void setStyle(AbstractJComponentNodeStyle value){ style = value;}
  private INode node;
  protected final INode getNode(){ return node;}
  protected final void setNode(INode value){ node = value;}

  /**
   * Called after style and node have been set to prepare this instance for its next use.
   */
  protected void configure(){ }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    AbstractJComponentNodeStyle jcomptyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)style : null;
    if (jcomptyle != null) {
      setStyle(jcomptyle); setNode(node); configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * configure is skipped here; isVisible reads the node layout directly through getLayout.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    AbstractJComponentNodeStyle jcomptyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)style : null;
    if (jcomptyle != null) {
      setStyle(jcomptyle); setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(INode node, INodeStyle style) {
    AbstractJComponentNodeStyle jcomptyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle)style : null;
    if (jcomptyle != null) {
      setStyle(jcomptyle); setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }

  @Override
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  public boolean isVisible(ICanvasContext ctx,RectD bounds) {
    return bounds.intersects(new RectD(getLayout()));
  }


  @Override
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  public RectD getBounds(ICanvasContext ctx){
    return ( new RectD(getLayout()) );
  }
  
  // this method finds an intersection with the layout rect, without consideration anything else
  private PointD intersectLayoutBorder(PointD p1, PointD p2){
    RectD r = RectangleExtensions.toRectD(getLayout());
    if (!r.contains(p1)) return p1;
    if (r.contains(p2)) return null;
    
    return r.findLineIntersection(p1, p2);
  }

  /**
   * This reads the node's live layout and never a cached copy, so results follow node moves
   * without calling configure.
   */
  public final IRectangle getLayout(){ return node.getLayout();}

  @Override
  public IVisual createVisual(IRenderContext context){
    JComponent c = getStyle().createComponent(context, getNode());
    final JComponentVisual visual = new JComponentVisual(c,getNode());
    visual.update(context,getNode().getLayout(),getStyle());
    context.setDisposeCallback(visual, (ctx,p0,p1) -> {
            visual.dispose(ctx);
            return visual;
          });
    return visual;
  }


  /**
   * A JComponentVisual is updated in place. Any other old visual is reported as removed and then
   * replaced by a fresh one.
   */
  @Override
  public IVisual updateVisual(IRenderContext context,IVisual oldVisual){
    final JComponentVisual visual = oldVisual instanceof JComponentVisual ? (JComponentVisual)oldVisual : null;
    if(visual != null) {
      visual.update(context,getNode().getLayout(),getStyle());
      return visual;
    } else {
      // try to make sure the nested visual is cleaned up nicely
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
    }
    //there is no old visual but we need one so create a new one
    return createVisual(context);
  }

  protected GeneralPath getNormalizedOutline(AbstractJComponentNodeStyle style) {
    return style.getNormalizedOutline();
  }

  /**
   * An IShapeGeometry from the style's context lookup overrides this renderer. The same precedence
   * applies to the marquee, bounds and hit test getters below.
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode node,INodeStyle style){
    AbstractJComponentNodeStyle jcompStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;

    IShapeGeometry shapeGeometry = (IShapeGeometry) (jcompStyle != null
            ? getContextLookup(jcompStyle).lookup(node, IShapeGeometry.class)
            : null);

    if (shapeGeometry != null) {
      return shapeGeometry;
    }
    if (jcompStyle != null) {
      setStyle(jcompStyle); setNode(node); configure();
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }

  @Override
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  public IMarqueeTestable getMarqueeTestable(INode node,INodeStyle style) {
    AbstractJComponentNodeStyle jcompStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;

    IMarqueeTestable testable = (IMarqueeTestable) (jcompStyle != null
            ? getContextLookup(jcompStyle).lookup(node, IMarqueeTestable.class)
            : null);

    if (testable != null) {
      return testable;
    }
    if (jcompStyle != null) {
      setStyle(jcompStyle); setNode(node); configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }


  @Override
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  public IBoundsProvider getBoundsProvider(INode node,INodeStyle style){
    AbstractJComponentNodeStyle jcompStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;

    IBoundsProvider provider = (IBoundsProvider) (jcompStyle != null
            ? getContextLookup(jcompStyle).lookup(node, IBoundsProvider.class)
            : null);

    if (provider != null) {
      return provider;
    }
    if (jcompStyle != null) {
      setStyle(jcompStyle); setNode(node); configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  public IHitTestable getHitTestable(INode node,INodeStyle style){
    AbstractJComponentNodeStyle jcompStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;

    IHitTestable testable = (IHitTestable) (jcompStyle != null
            ? getContextLookup(jcompStyle).lookup(node, IHitTestable.class)
            : null);

    if (testable != null) {
      return testable;
    }
    if (jcompStyle != null) {
      setStyle(jcompStyle); setNode(node); configure();
      return this;
    }
    return IHitTestable.NEVER;

  }

  /**
   * A point outside the rectangle widened by the hit test radius is rejected cheaply. Without a
   * normalized outline the rectangle test alone decides.
   */
  @Override
  public boolean isHit(IInputModeContext context,PointD p){
    // first a simple point in rect test for the bounds
    if(!RectangleExtensions.rectangleContains(getLayout().getX(), getLayout().getY(),getLayout().getWidth(), getLayout().getHeight(), p.x,p.y, context.getHitTestRadius()))
      return false;
    GeneralPath transformedOutline = UIElementHelpers.createScaledOutline(
            getNormalizedOutline(style), node.getLayout());
    if(transformedOutline != null) {
      return transformedOutline.areaContains(p, context.getHitTestRadius()) || transformedOutline.pathContains(p, context.getHitTestRadius());
    }
    // we don't have an outline, so the rect test is enough
    return true;
  }

  /**
   * When the box fully contains the layout, the result is true without testing the outline.
   */
  @Override
  public boolean isInBox(IInputModeContext context,RectD box){
    // first a simple area intersection test for the layout
    if(!box.intersects(RectangleExtensions.toRectD(getLayout())))
      return false;
    GeneralPath transformedOutline = getNormalizedOutline(style);
    if(transformedOutline == null) {
      // we don't have an outline, so the rect test is enough
      return true;
    }
    IRectangle layout = getLayout();
    if(box.contains(RectangleExtensions.getTopLeft(layout)) && box.contains(RectangleExtensions.getBottomRight(layout))) {
      // the bounds is fully contained in the hit test rect
      return true;
    }

    // need to scale the outline first
    transformedOutline = UIElementHelpers.tryScaleOutline(transformedOutline, node.getLayout());
    // check if we have a valid outline
    if(transformedOutline != null) {
      return transformedOutline.intersects(box, context.getHitTestRadius());
    } else {
      // scaling was not possible, so fall back to the helper's outline
      GeneralPath fallbackOutline = UIElementHelpers.createScaledOutline(
              getNormalizedOutline(style), node.getLayout());
      // without any outline the rect test is enough
      return fallbackOutline == null || fallbackOutline.intersects(box, context.getHitTestRadius());
    }
  }

  /**
   * Without an outline the layout border is intersected instead. Otherwise the outline returns a
   * line parameter, and infinity means there is no hit.
   */
  @Override
  public PointD getIntersection(PointD p1,PointD p2){
    if(getNormalizedOutline(style) == null)
      return intersectLayoutBorder(p1, p2);
    // create the shape for the style

    GeneralPath transformedOutline =
            UIElementHelpers.createScaledOutline(getNormalizedOutline(style), node.getLayout());
    if(transformedOutline != null) {
      double relativeIntersectionCoordinate = transformedOutline.findLineIntersection(p1, p2,1);
      if(relativeIntersectionCoordinate < Double.POSITIVE_INFINITY) {
        // The parameter is interpolated from p1 towards p2. For example, p1=(0,0), p2=(10,20) and
        // t=0.5 give (5,10).
        final double ix = p1.x + (p2.x - p1.x) * relativeIntersectionCoordinate;
        final double iy = p1.y + (p2.y - p1.y) * relativeIntersectionCoordinate;
        return new PointD(ix,iy);
      } else {
        // no intersection so return null
        return null;
      }
    } else {
      return intersectLayoutBorder(p1, p2);
    }
  }

  /**
   * A point outside the layout is never inside. A point inside the layout counts as inside when
   * there is no outline or the outline cannot be scaled.
   */
  @Override
  public boolean isInside(PointD p){
    // first do a quick bounding box point in rect test
    if(!RectangleExtensions.toRectD(getLayout()).contains(p))
      return false;

    final GeneralPath normalizedOutline = getNormalizedOutline(style);
    if(normalizedOutline != null) {
      // compute the actual outline
      node.getLayout();
      GeneralPath transformedOutline = UIElementHelpers.tryScaleOutline(normalizedOutline, node.getLayout());
      // check if the outline could be scaled
      if(transformedOutline != null) {
        return transformedOutline.areaContains(p, 1);
      }
    }
    return true;
  }

  /**
   * Without a scaled outline, the node's layout rectangle serves as the outline.
   */
  @Override
  public GeneralPath getOutline(){
    GeneralPath transformedOutline = UIElementHelpers.createScaledOutline(
            getNormalizedOutline(style), node.getLayout());
    if(transformedOutline != null) {
      return transformedOutline;
    } else {
      GeneralPath path = new GeneralPath(4);
      path.appendRectangle(node.getLayout(), false);
      return path;
    }
  }

  /**
   * Returns the preferred size of the given node for the given style.
   */
  public SizeD getPreferredSize(INode node, INodeStyle style) {
    setNode(node);
    setStyle((AbstractJComponentNodeStyle)style);
    configure();
    return getPreferredSize(null);
  }

  /**
   * Returns the preferred size of the given node for the given style.
   */
  public SizeD getPreferredSize(IRenderContext ctx, INode node, INodeStyle style) {
    setNode(node);
    setStyle((AbstractJComponentNodeStyle)style);
    configure();
    return getPreferredSize(ctx);
  }

  protected InsetsD getInsets(AbstractJComponentNodeStyle style) {
    return style.getInsets();
  }

  protected IContextLookup getContextLookup(AbstractJComponentNodeStyle style) {
    return style.getContextLookup();
  }

  /**
   * The order matters. Context lookup entries win first, then a fresh insets provider. Next comes
   * this renderer for any interface it implements, so a type this class implements never reaches
   * the size constraint branch.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    Object context = getContextLookup(style).lookup(node, type);
    if(context!=null) return (TLookup) context;

    if(type == INodeInsetsProvider.class) {
      return (TLookup) new StyleInsetsProvider(this, style);
    }
    if (type.isInstance(this)) {
      configure();
      return (TLookup) this;
    }
    // A size constraint is returned only when the style defines a minimum size other than EMPTY,
    // and the maximum is left unbounded.
    if(type == INodeSizeConstraintProvider.class) {
      SizeD minSize = getMinimumSize(style);
      if(SizeD.notEquals(minSize, SizeD.EMPTY)) {
        return (TLookup) new NodeSizeConstraintProvider(minSize, SizeD.INFINITE);
      }
    }
    return null;
  }

  /**
   * Returns the minimum size to use for the given style.
   */
  protected SizeD getMinimumSize(AbstractJComponentNodeStyle style) {
    return style.getMinimumSize();
  }

  protected SizeD getPreferredSize(IRenderContext ctx) {
    INode node = getNode();
    JComponent comp = style.createComponent(ctx, node);
    JComponentVisual.prepareComponent(ctx, comp, node, getStyle());
    Dimension d = comp.getPreferredSize();
    return new SizeD(d.getWidth(), d.getHeight());
  }

  /**
   * The renderer and style are captured at lookup time. The node argument is ignored, and insets
   * come from the style alone.
   */
  private static final class StyleInsetsProvider implements INodeInsetsProvider {
    private final JComponentNodeStyleRenderer renderer;
    private final AbstractJComponentNodeStyle style;
    public StyleInsetsProvider(JComponentNodeStyleRenderer renderer, AbstractJComponentNodeStyle style) {
        this.renderer = renderer;
        this.style = style;
    }

    @Override
    public final InsetsD getInsets(INode node) {
      return renderer.getInsets(style);
    }
  }

}
