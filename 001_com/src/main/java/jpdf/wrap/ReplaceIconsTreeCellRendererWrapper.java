package jpdf.wrap;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
* A tree cell renderer wrapper which renders the cells with the target
* renderer, but with other leaf, open and closed icons.  An icon given as
* <code>null</code> is not replaced.
*/
public class ReplaceIconsTreeCellRendererWrapper extends DefaultTreeCellRendererWrapper {

  /**
   * The replacement icons; each may be null, and then the target's icon for that state stays as
   * the target set it.
   */
  private final Icon LEAF_ICON, OPEN_ICON, CLOSED_ICON;

  /**
  * Creates a wrapper replacing the icons of the given renderer.
  *
  * @param theTarget The renderer to wrap.
  * @param theLeafIcon The icon for leaf nodes, or null to keep the target's.
  * @param theOpenIcon The icon for expanded nodes, or null to keep the target's.
  * @param theClosedIcon The icon for collapsed nodes, or null to keep the target's.
  */
  public ReplaceIconsTreeCellRendererWrapper(DefaultTreeCellRenderer theTarget, Icon theLeafIcon,
                                             Icon theOpenIcon, Icon theClosedIcon) {
    super(theTarget);
    LEAF_ICON = theLeafIcon;
    OPEN_ICON = theOpenIcon;
    CLOSED_ICON = theClosedIcon;

    // Editors of the tree take the icons from the renderer, so the wrapper reports the icons used.
    setLeafIcon(theLeafIcon != null ? theLeafIcon : theTarget.getLeafIcon());
    setOpenIcon(theOpenIcon != null ? theOpenIcon : theTarget.getOpenIcon());
    setClosedIcon(theClosedIcon != null ? theClosedIcon : theTarget.getClosedIcon());
  }//constructor

  /**
  * Configures the target renderer for the cell and then replaces its icon.
  */
  @Override
  public Component getTreeCellRendererComponent(JTree theTree, Object theNodeValue, boolean isSelected,
                                                boolean isExpanded, boolean isLeafNode, int theRowIndex,
                                                boolean isFocused) {
    // Called first: the target configures the whole cell, its own icon included, and only then is
    // that icon overwritten below.
    Component theComponent = super.getTreeCellRendererComponent(theTree, theNodeValue, isSelected,
                                                                isExpanded, isLeafNode, theRowIndex,
                                                                isFocused);
    Icon theIcon = null;

    // Leaf is tested before expanded, so a leaf that the tree reports as expanded still gets the
    // leaf icon.
    if (isLeafNode) {
      theIcon = LEAF_ICON;
    } else if (isExpanded) {
      theIcon = OPEN_ICON;
    } else {
      theIcon = CLOSED_ICON;
    }

    // Only a default renderer has an icon to replace; a disabled tree shows the disabled form of
    // the new icon.
    if ((theIcon != null) && (theComponent instanceof DefaultTreeCellRenderer)) {
      ((DefaultTreeCellRenderer) theComponent).setIcon(theIcon);
      // Reset only for a disabled tree, where the label paints its disabled icon rather than the
      // icon set just above.
      if (!theTree.isEnabled()) {
        ((DefaultTreeCellRenderer) theComponent).setDisabledIcon(
          UIManager.getLookAndFeel().getDisabledIcon(theTree, theIcon));
      }
    }

    // The component returned is the one the target configured, not this wrapper.
    return theComponent;
  }//getTreeCellRendererComponent

}//class ReplaceIconsTreeCellRendererWrapper
