package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.J.LA;
import y.J.LC;

/**
 * Decorator node painter that adds a small row of markers on top of the delegate painter which indicate the categories of the decorated container node.
 * The markers are drawn horizontally centered at the bottom of the content area.
 */
public class GroupMarkerPainter extends y_2 implements y.J.TA.M, y.J.TA.F {
  final static double ITEM_SIZE = 15;
  final static double ITEM_GAP = 5;
  final static double MARGIN = 1;
  
  /**
   * Keyed by category item. A category without an entry here gets no marker, since rendererOf
   * returns null and getItems skips it.
   */
  private static final Map renderers;
  
  static {
    renderers= new HashMap();
    renderers.put(AA.ă, RendererDecorators.scale70(new z()));
    renderers.put(AA.Ă, RendererDecorators.identity(new R()));
    renderers.put(AA.Ć, RendererDecorators.scale100x668(new PA()));
    renderers.put(AA.ą, RendererDecorators.inset(new BA()));
    renderers.put(AA.Ą, RendererDecorators.identity(new k()));
    renderers.put(AA.ć, RendererDecorators.identity(new t()));
    renderers.put(AA.ĉ, RendererDecorators.identity(new BarsIcon()));
  }
  
  /**
   * Creates an instance of the group marker painter with a delegate painter.
   * @param delegate the delegate painter to draw the container background
   */
  public GroupMarkerPainter(IA delegate) {
    super(delegate);
  }

  /**
   * Use the contents area of the container node for marker item placement (used for hit test and such).
   */
  protected Rectangle2D ā(LA node, Rectangle2D contentBox) {
    // With 3 drawable items the box is 3*15 + 2*5 = 55 wide and 15 high. It is centered
    // horizontally and sits 1 above the content bottom.
    int itemCount= getItems(node).size();
    return new Rectangle2D.Double(
      itemX(itemCount, contentBox),
      itemY(contentBox),
      itemsWidth(itemCount),
      itemHeight());
  }
  
  /**
   * Creates a renderer that draws the category items contained in the given container <code>node</code> side by side.
   */
  protected T ė(LA node) {
    return new ShapeIcon() {
      public void ā(LA node, Graphics2D g, Rectangle2D bounds) {
        int idx= 0;
        // idx advances once per drawn renderer, so each renderer gets the slot matching its
        // position in getItems.
        for (Iterator it= getItems(node).iterator(); it.hasNext(); ) {
          T renderer = (T)it.next();
          renderer.ā(node, g, itemBounds(node, idx++, bounds));     
        }
      }
    };
  }
  
  /**
   * Returns the concrete renderers for the category item contained in the specified container <code>node</code>.
   */
  private List getItems(LA node) {
    AA[] categories= getCategories(node);
    List result= new ArrayList(categories.length);
    for (int i= 0; i < categories.length; ++i) {
      T renderer = rendererFor(categories[i]);
      if(renderer != null) result.add(renderer);
    }
    return result;
  }

  /**
   * Returns the appropriate renderer for the specified AA item type.
   * Returns <code>null</code> if no proper renderer is registered.
   */
  protected T rendererFor(AA it) {
    return rendererOf(it);
  }

  /**
   * Returns all category items that are displayed for the specified container <code>node</code>.
   */
  private AA[] getCategories(LA node) {
    // The categories come from one of two sources, depending on isCategoryList.
    return isCategoryList(node) ? AA.ā(x.ċ(node)) : x.č(node);
  }

  private boolean isCategoryList(LA node) {
    D_2 category= x.ċ(node);
    return D_2.Č(category) && !D_2.ċ.equals(category);
  }

  /**
   * Returns the x-position of the upper left corner of the marker items.
   */
  private double itemX(int itemCount, Rectangle2D bounds) {
    double w= itemsWidth(itemCount);
    // Centers the row in the bounds. For example, bounds at x=0 and 100 wide with 3 items (55
    // wide) give x = 22.5.
    return bounds.getX() + 0.5 * bounds.getWidth() - 0.5 * w;
  }
  
  private double itemsWidth(int itemCount) {
    // With zero items this returns 0; otherwise the gap term would make it -5.
    return itemCount > 0 ? (itemCount * ITEM_SIZE + (itemCount - 1) * ITEM_GAP) : 0.0;
  }

  private double itemY(Rectangle2D bounds) {
    // The row's bottom edge sits MARGIN above the bottom of the bounds.
    return bounds.getY() + bounds.getHeight() - MARGIN - ITEM_SIZE;
  }

  private double itemHeight() {
    return ITEM_SIZE;
  }

  public y.J.x ā(LA node, y.J.U context, double x, double y, LC sv) {
    // Returns null unless the node is a y.J.A.T and the point lies on the marker found by
    // indexOfMarker.
    if(!(node instanceof y.J.A.T)) return null;
    if(!containsPoint((y.J.A.T)node, x, y)) return null;
    return new y.J.A.C_2.A_2(node,context)
    {
      protected void ā(y.A.V renderer, y.J.A.A_2 ctx) {
        // Ğ and č bracket the super call. The finally makes č run even when the super call throws.
        y.A.E canvasCtx = ctx.getRoot();
        canvasCtx.Ğ();
        try {
          super.ā(renderer, ctx);
        } finally {
          canvasCtx.č();
        }
      }

      protected void Ă(y.A.V renderer, y.J.A.A_2 ctx) {
        y.A.E ctxC = ctx.getRoot();
        ctxC.Ğ();
        try {
          super.Ă(renderer, ctx);
        } finally {
          ctxC.č();
        }
      }

      protected boolean ą(LA node, double x, double y) {
        return containsPoint(node, x, y);
      }
    };
  }
  
  /**
   * Checks if a marker item is displayed at the specified coordinates.
   */
  protected boolean containsPoint(LA node, double x, double y) {
    int idx= indexOfMarker(node);
    if(idx < 0) return false;
    return itemBounds(node, idx, Ė(node)).contains(x, y);        
  }

  private int indexOfMarker(LA node) {
    // Counts only categories with a renderer, so the result matches the position in getItems. It
    // returns the index of the first such category accepted by AA.ă, or -1.
    int result= 0;
    AA[] categories= getCategories(node);
    for (int i= 0; i < categories.length; ++i) {
      if(rendererFor(categories[i]) != null)   
        if(AA.ă(categories[i]))
          return result;
        else
          result++;
    }
    return -1;
  }

  private Rectangle2D itemBounds(LA node, int idx, Rectangle2D bounds) {
    int numItems= getItems(node).size();
    if(numItems > 0) {
      double xscale= 1;
      double yscale= 1;
      double totalWidth= itemsWidth(numItems);
      // Scales the nominal row layout onto the given bounds. For bounds 110x30 with 3 items,
      // xscale=2 and yscale=2, so each item is 30x30, the gap is 10, and item 1 starts at x+40.
      if(totalWidth > 0) xscale= bounds.getWidth() / totalWidth;
      double h = itemHeight();
      if(h > 0) yscale= bounds.getHeight() / h;
      double w= ITEM_SIZE * xscale;
      h= ITEM_SIZE * yscale;
      double gap= ITEM_GAP * xscale;
      double x= bounds.getX() + idx * (w + gap);
      return new Rectangle2D.Double(x, bounds.getY(), w, h);
    } else
      return new Rectangle2D.Double(bounds.getCenterX(), bounds.getCenterY(), 0, 0);
    
  }
  
  public y.I.K ę(LA node) {
  	return Ć();
  }

  public y.I.K Ę(LA node) {
    int numItems= getItems(node).size();
    // Reports 1x1 rather than 0x0 when the node has no markers.
    return numItems > 0 ? new y.I.K(itemsWidth(numItems), itemHeight()) : new y.I.K(1,1);
  }

  boolean hasItems(LA node) {
    return getItems(node).size() > 0;
  }

  static T rendererOf(AA type) {
    return (T)renderers.get(type);
  }
}
