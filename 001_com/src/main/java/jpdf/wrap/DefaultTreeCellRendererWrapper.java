package jpdf.wrap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
* A <code>DefaultTreeCellRenderer</code> which is wrapped around a target
* <code>DefaultTreeCellRenderer</code> and delegates the rendering of the
* tree cells to it.  Subclasses change single aspects of the rendering.
*/
public class DefaultTreeCellRendererWrapper extends DefaultTreeCellRenderer {

  /**
  * The wrapped renderer.
  */
  protected final DefaultTreeCellRenderer TARGET_TREE_CELL_RENDERER;

  /**
  * Creates a wrapper around a <code>DefaultTreeCellRenderer</code>.
  *
  * @param theTarget The renderer to wrap.
  */
  public DefaultTreeCellRendererWrapper(DefaultTreeCellRenderer theTarget) {
    // Every method delegates to the target, so a null target would only fail on the first paint or
    // size query. It is rejected here instead.
    if (theTarget == null) {
      throw new IllegalArgumentException("The target renderer must not be null.");
    }
    TARGET_TREE_CELL_RENDERER = theTarget;
  }//constructor

  /**
  * Returns the preferred size of the wrapped renderer.
  */
  @Override
  public Dimension getPreferredSize() {
    // The size comes from the target, because only the target is configured per cell. This
    // wrapper's own label state is never updated by the calls below.
    return TARGET_TREE_CELL_RENDERER.getPreferredSize();
  }//getPreferredSize

  /**
  * Returns the component of the wrapped renderer, configured for the cell.
  */
  @Override
  public Component getTreeCellRendererComponent(JTree theTree, Object theNodeValue, boolean isSelected,
                                                boolean isExpanded, boolean isLeafNode, int theRowIndex,
                                                boolean isFocused) {
    // This returns whatever the target returns, not this wrapper, so a tree using it lays out and
    // paints that component.
    return TARGET_TREE_CELL_RENDERER.getTreeCellRendererComponent(theTree, theNodeValue, isSelected,
                                                                  isExpanded, isLeafNode, theRowIndex,
                                                                  isFocused);
  }//getTreeCellRendererComponent

  /**
  * Paints the wrapped renderer.
  */
  @Override
  public void paint(Graphics theGraphics) {
    TARGET_TREE_CELL_RENDERER.paint(theGraphics);
  }//paint

  /**
  * Sets the bounds of this renderer and of the wrapped renderer, which paints in its place.
  */
  @Override
  public void setBounds(int theX, int theY, int theWidth, int theHeight) {
    // Both are given the same bounds, so paint, which delegates to the target, draws within the
    // area assigned to this wrapper.
    super.setBounds(theX, theY, theWidth, theHeight);
    // The super constructor may set bounds before the target is assigned.
    if (TARGET_TREE_CELL_RENDERER != null) {
      TARGET_TREE_CELL_RENDERER.setBounds(theX, theY, theWidth, theHeight);
    }
  }//setBounds

}//class DefaultTreeCellRendererWrapper
