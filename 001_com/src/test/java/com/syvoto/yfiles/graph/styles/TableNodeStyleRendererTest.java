/*
 * Builds a table node style over a minimal table whose root row holds one child row and whose root
 * column has none, then creates a visual for a node with it. The test expects updating that visual
 * to return the same instance. Stripe supplies fixed answers for both root types, and the
 * anonymous table returns the two roots and answers lookup only for BA.
 */
package com.syvoto.yfiles.graph.styles;

import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.BA;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.H;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.TC;
import com.syvoto.yfiles.graph.o;
import com.syvoto.yfiles.graph.wB;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.SimpleRenderContext;

import java.util.Arrays;

import org.junit.Test;

public class TableNodeStyleRendererTest {
  /** A row or column without a visual creator of its own. */
  static class Stripe implements wB, H {
    /**
     * The child stripes; both child accessors return this same list.
     */
    final GA children;
    Stripe(TC... children) { this.children = GA.ā(Arrays.asList(children)); }
    public InsetsD ӂ() { return InsetsD.EMPTY; }
    public N ҿ() { return null; }
    public Q Ӏ() { return null; }
    /**
     * Each stripe reports a fixed 10 here and 0 from the next accessor.
     */
    public double ӕ() { return 10; }
    public double ӈ() { return 0; }
    public o ӌ() { return null; }
    public IListEnumerable<ILabel> getLabels() { return null; }
    /**
     * lookup answers null for every type, so nothing can be looked up on a stripe.
     */
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object tag) { }
    public wB Ә() { return null; }
    public GA<wB> ә() { return children; }
    public H ӗ() { return null; }
    public GA<H> Ӗ() { return children; }
  }

  /**
   * A table whose last row has no visual creator is updated without reading a visual that was
   * never added for that row.
   */
  @Test
  public void updatingATableWhoseLastRowHasNoVisualKeepsTheVisual() {
    // The root row's single child is the table's last row; the root column has no children.
    final Stripe rootRow = new Stripe(new Stripe());
    final Stripe rootColumn = new Stripe();
    o table = new o() {
      public wB প() { return rootRow; }
      public H থ() { return rootColumn; }
      public void ā(H item, H newParent, int index) { }
      public void ā(wB item, wB newParent, int index) { }
      public H ā(H parent, double size, double min, InsetsD insets, Q style, Object tag, int index) { return null; }
      public wB ā(wB parent, double size, double min, InsetsD insets, Q style, Object tag, int index) { return null; }
      public void ā(TC stripe, double size) { }
      public N ব() { return null; }
      public InsetsD ভ() { return InsetsD.EMPTY; }
      // Only BA is answered, with a lambda returning 1L; every other type gets null.
      public <T> T lookup(Class<T> type) { return type == BA.class ? type.cast((BA) () -> 1L) : null; }
    };
    TableNodeStyle style = new TableNodeStyle(table);
    INode node = new DefaultGraph().createNode(new RectD(0, 0, 100, 50), style, null);
    SimpleRenderContext context = new SimpleRenderContext(null);
    IVisualCreator creator = style.getRenderer().getVisualCreator(node, style);
    IVisual visual = creator.createVisual(context);
    // updateVisual must return the visual it was given rather than a new one.
    assertSame(visual, creator.updateVisual(context, visual));
  }
}
