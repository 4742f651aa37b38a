package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.graph.IFoldingView;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.annotation.Nonnull;

/**
 * A node style that draws a group node with a wrapped style and adds a small button in the top
 * left corner. In a graph with an {@link IFoldingView}, the button shows "+" for a collapsed node
 * and "-" for an expanded one.
 */
public class CollapsibleNodeStyleDecorator implements INodeStyle, Cloneable {
  /**
   * The width and height of the button.
   */
  static final double BUTTON_SIZE = 14;
  /**
   * The distance of the button from the top left corner of the node.
   */
  static final double BUTTON_INSET = 2;

  /**
   * Never null: every assignment goes through setWrapped, which rejects null.
   */
  private INodeStyle wrapped;
  /**
   * Not final, so clone() can give each copy a Renderer of its own.
   */
  private Renderer renderer = new Renderer();

  /**
   * Creates a decorator for a new {@link ShapeNodeStyle}.
   */
  public CollapsibleNodeStyleDecorator() {
    this(new ShapeNodeStyle());
  }

  /**
   * Creates a decorator for the given style.
   */
  public CollapsibleNodeStyleDecorator(@Nonnull INodeStyle wrapped) {
    // Goes through the setter, so a null style is rejected here too.
    setWrapped(wrapped);
  }

  /**
   * Gets the style that draws the node itself.
   */
  @Nonnull
  public final INodeStyle getWrapped() {
    return wrapped;
  }

  /**
   * Sets the style that draws the node itself.
   */
  public final void setWrapped(@Nonnull INodeStyle value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.wrapped = value;
  }

  @Nonnull
  @Override
  public INodeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public CollapsibleNodeStyleDecorator clone() {
    try {
      CollapsibleNodeStyleDecorator copy = (CollapsibleNodeStyleDecorator)super.clone();
      // Renderer has no fields, so this only keeps the copies from sharing one instance.
      copy.renderer = new Renderer();
      return copy;
    } catch(CloneNotSupportedException e) {
      // Cannot happen while the class implements Cloneable.
      throw new InternalError(e);
    }
  }

  /**
   * Draws the node with the renderer of the wrapped style and adds the button. Bounds, hit tests
   * and geometry are those of the wrapped style.
   */
  private static final class Renderer implements INodeStyleRenderer {
    private static INodeStyle wrappedOf(INodeStyle style) {
      // The cast throws ClassCastException for a style of any other type; only this decorator may
      // be passed.
      return ((CollapsibleNodeStyleDecorator)style).getWrapped();
    }

    @Nonnull
    @Override
    public IVisualCreator getVisualCreator(@Nonnull final INode node, @Nonnull INodeStyle style) {
      // The wrapped style and its creator are fixed when the creator is made; a later setWrapped
      // does not reach creators already handed out.
      final INodeStyle wrappedStyle = wrappedOf(style);
      final IVisualCreator wrappedCreator = wrappedStyle.getRenderer().getVisualCreator(node, wrappedStyle);
      return new IVisualCreator() {
        @Override
        public IVisual createVisual(@Nonnull IRenderContext context) {
          VisualGroup group = new VisualGroup();
          IVisual visual = wrappedCreator.createVisual(context);
          // A null visual of the wrapped style is skipped; the button is still added.
          if(visual != null) {
            group.add(visual);
          }
          // Added after the node's own visual, so it comes later in the group.
          group.add(new ButtonVisual(node));
          return group;
        }

        @Override
        public IVisual updateVisual(@Nonnull IRenderContext context, IVisual oldVisual) {
          // Always builds a new group; the old visual is neither reused nor updated.
          return createVisual(context);
        }
      };
    }

    @Nonnull
    @Override
    public IBoundsProvider getBoundsProvider(@Nonnull INode node, @Nonnull INodeStyle style) {
      INodeStyle wrappedStyle = wrappedOf(style);
      // The button counts for neither bounds, hit tests nor any of the queries below; only the
      // wrapped style answers them.
      return wrappedStyle.getRenderer().getBoundsProvider(node, wrappedStyle);
    }

    @Nonnull
    @Override
    public IVisibilityTestable getVisibilityTestable(@Nonnull INode node, @Nonnull INodeStyle style) {
      INodeStyle wrappedStyle = wrappedOf(style);
      return wrappedStyle.getRenderer().getVisibilityTestable(node, wrappedStyle);
    }

    @Nonnull
    @Override
    public IHitTestable getHitTestable(@Nonnull INode node, @Nonnull INodeStyle style) {
      INodeStyle wrappedStyle = wrappedOf(style);
      return wrappedStyle.getRenderer().getHitTestable(node, wrappedStyle);
    }

    @Nonnull
    @Override
    public IMarqueeTestable getMarqueeTestable(@Nonnull INode node, @Nonnull INodeStyle style) {
      INodeStyle wrappedStyle = wrappedOf(style);
      return wrappedStyle.getRenderer().getMarqueeTestable(node, wrappedStyle);
    }

    @Nonnull
    @Override
    public ILookup getContext(@Nonnull INode node, @Nonnull INodeStyle style) {
      INodeStyle wrappedStyle = wrappedOf(style);
      return wrappedStyle.getRenderer().getContext(node, wrappedStyle);
    }

    @Nonnull
    @Override
    public IShapeGeometry getShapeGeometry(@Nonnull INode node, @Nonnull INodeStyle style) {
      INodeStyle wrappedStyle = wrappedOf(style);
      return wrappedStyle.getRenderer().getShapeGeometry(node, wrappedStyle);
    }
  }

  /**
   * Paints the button of a node; nothing is painted unless the graph shown has a folding view.
   */
  private static final class ButtonVisual implements IVisual {
    /**
     * Only the node is kept; the graph and folding view are found anew at each paint.
     */
    private final INode node;

    ButtonVisual(INode node) {
      this.node = node;
    }

    @Override
    public void paint(@Nonnull IRenderContext context, @Nonnull Graphics2D g) {
      CanvasComponent canvas = context.getCanvasComponent();
      // Each step may yield null, and each null ends painting below.
      IGraph graph = canvas != null ? canvas.lookup(IGraph.class) : null;
      IFoldingView view = graph != null ? graph.lookup(IFoldingView.class) : null;
      // view is only non-null when graph is, so graph.contains cannot be reached with null; a node
      // outside the shown graph gets no button.
      if(view == null || !graph.contains(node)) {
        return;
      }
      boolean expanded = view.isExpanded(node);
      IRectangle layout = node.getLayout();
      // The button spans from 2 to 16 in x and y from the node's top left corner.
      double x = layout.getX() + BUTTON_INSET;
      double y = layout.getY() + BUTTON_INSET;
      // Painting on a copy keeps the color and stroke changes away from g; the finally block
      // disposes of it even on an exception.
      Graphics2D g2 = (Graphics2D)g.create();
      try {
        Rectangle2D box = new Rectangle2D.Double(x, y, BUTTON_SIZE, BUTTON_SIZE);
        g2.setColor(Color.WHITE);
        g2.fill(box);
        g2.setColor(Color.DARK_GRAY);
        g2.setStroke(new BasicStroke(1));
        g2.draw(box);
        // c = 7 is the box center and d = 4, so each bar runs from 3 to 11, 3 inside each side of
        // the 14-wide box.
        double c = BUTTON_SIZE / 2;
        double d = BUTTON_SIZE / 2 - 3;
        g2.draw(new Line2D.Double(x + c - d, y + c, x + c + d, y + c));
        // The vertical bar turns the minus into a plus for a collapsed node.
        if(!expanded) {
          g2.draw(new Line2D.Double(x + c, y + c - d, x + c, y + c + d));
        }
      } finally {
        g2.dispose();
      }
    }
  }
}
