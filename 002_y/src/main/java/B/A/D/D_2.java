package B.A.D;

import java.awt.Graphics2D;

import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Element;

import y.J.ItemPainter;
import y.J.LA;
import y.J.gA;
import y.J.y_2;

/**
 * Paints a graph into an SVG document generator. Subclasses can group the output of each node and
 * edge: the generator's current top level group is taken with {@link #Đ()}, new elements are made
 * with {@link #ā(String)}, and {@link #Ă(Element)} makes an element the group that receives the
 * output painted next.
 * <p>
 * Nodes and edges are painted through the public hooks {@link #ă(Graphics2D, LA)} and
 * {@link #Ą(Graphics2D, y_2)} (and the sloppy variants {@link #Ą(Graphics2D, LA)} and
 * {@link #ă(Graphics2D, y_2)}), which subclasses override.
 * </p>
 */
public class D_2 extends ItemPainter {
  /**
   * Selects the alternative flow of subclasses while it is set.
   */
  public static boolean ĉ;

  /**
   * The generator painted to last, or <code>null</code> before painting or when painting to
   * another kind of graphics.
   */
  private SVGGraphics2D generator;

  /**
   * Paints the graph.
   */
  @Override
  public void ā(Graphics2D g, gA graph) {
    // The generator is stored before painting starts so that the hooks, called during super.ā, can
    // reach it through Đ(), Ă(Element) and ā(String).
    remember(g);
    super.ā(g, graph);
  }

  /**
   * Paints the sloppy representation of the graph.
   */
  @Override
  public void Ă(Graphics2D g, gA graph) {
    // Stored first for the same reason as in ā: the hooks run inside super.Ă.
    remember(g);
    super.Ă(g, graph);
  }

  /**
   * Each protected draw method only stores the graphics and forwards to its public hook. Note the
   * pairing: nodes go to ă and Ą, edges to Ą and ă.
   */
  @Override
  protected void drawNode(Graphics2D g, LA nr) {
    remember(g);
    ă(g, nr);
  }

  @Override
  protected void drawNodeSloppy(Graphics2D g, LA nr) {
    remember(g);
    Ą(g, nr);
  }

  @Override
  protected void drawEdge(Graphics2D g, y_2 er) {
    remember(g);
    Ą(g, er);
  }

  @Override
  protected void drawEdgeSloppy(Graphics2D g, y_2 er) {
    remember(g);
    ă(g, er);
  }

  /**
   * Paints the node realizer.
   */
  public void ă(Graphics2D g, LA realizer) {
    // This calls super and not drawNode, because drawNode would call this hook again and recurse
    // without end.
    super.drawNode(g, realizer);
  }

  /**
   * Paints the sloppy representation of the node realizer.
   */
  public void Ą(Graphics2D g, LA realizer) {
    super.drawNodeSloppy(g, realizer);
  }

  /**
   * Paints the edge realizer.
   */
  public void Ą(Graphics2D g, y_2 realizer) {
    super.drawEdge(g, realizer);
  }

  /**
   * Paints the sloppy representation of the edge realizer.
   */
  public void ă(Graphics2D g, y_2 realizer) {
    super.drawEdgeSloppy(g, realizer);
  }

  /**
   * Returns the group that received the output so far. The generator starts a new group for the
   * output that follows, until a group is set with {@link #Ă(Element)}.
   *
   * @throws IllegalStateException if nothing is painted to an SVG generator
   */
  protected Element Đ() {
    // With false, Batik leaves the definitions subtree out of the returned group.
    return generator().getTopLevelGroup(false);
  }

  /**
   * Makes the given "g" element the group that receives the output painted next.
   *
   * @throws IllegalStateException if nothing is painted to an SVG generator
   */
  protected void Ă(Element group) {
    generator().setTopLevelGroup(group);
  }

  /**
   * Creates an SVG element with the given tag name in the generator's document.
   *
   * @throws IllegalStateException if nothing is painted to an SVG generator
   */
  protected Element ā(String tagName) {
    // The element is created in the SVG namespace, so it belongs to the generator's SVG document
    // like the painted output.
    return generator().getDOMFactory().createElementNS(SVGConstants.SVG_NAMESPACE_URI, tagName);
  }

  /**
   * Only an SVG generator replaces the field; any other graphics leaves it as it was.
   */
  private void remember(Graphics2D g) {
    if (g instanceof SVGGraphics2D) {
      generator = (SVGGraphics2D) g;
    }
  }

  /**
   * This fails with a clear message instead of a NullPointerException in the group and element
   * helpers.
   */
  private SVGGraphics2D generator() {
    if (generator == null) {
      throw new IllegalStateException("not painting to an SVG generator");
    }
    return generator;
  }
}
