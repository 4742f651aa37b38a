package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

//=============================================================================
/**
 * The FullColLayout is a vertical dense layout. The components will be
 * resized to fill the entire width of the container and the height will
 * be their preferred height.<br>
 *
 * Only visible components are (re)arranged according to the (current) layout
 * policy. A component set invisible excludes it from the layout until it is
 * enabled again.<br>
 *
 * The layout handles when the container is smaller (any dimension too small)
 * than the preferred size of the components. The horizontal size of
 * the components can be set to the container size. But the vertical size can
 * not be changed and instead the layout will extend below the visible
 * boundary of the container.<br>
 *
 * In case the preferred size of a components is smaller than the container
 * size, the layout will extend the size of the last component to fill the
 * entire size of the container.<br>
 */
public class FullColLayout extends AbstractColLayout {

  //---------------------------------------------------------------------------
  /**
   * Creates a new full vertical layout manager. The manager will use
   * a default vertical gap of 0.
   */
  public FullColLayout() {
    super(0);
  }

  //-------------------------------------------------------------------------
  /**
   * Creates a new full vertical layout manager. The manager will use the
   * specified vertical gap.
   *
   * @param theVerticalGap the inter component vertical gap
   */
  public FullColLayout(int theVerticalGap) {
    super(theVerticalGap);
  }

  //-------------------------------------------------------------------------
  @Override
  public void layoutContainer(Container theContainer) {
    // Holds the tree lock so the component list cannot change while it is being sized and moved.
    synchronized (theContainer.getTreeLock()) {
      Component[] theComponentList = theContainer.getComponents();
      Component theLastComponent = null;
      Dimension thePreferredSize = null;
      Insets theInsets = theContainer.getInsets();
      int theVerticalGap = getVerticalGap();
      int theMaxHeight =
        theContainer.getHeight() - (theInsets.top + theInsets.bottom);
      int theMaxWidth =
        theContainer.getWidth() - (theInsets.left + theInsets.right);
      int theUsedHeight = 0;
      int theColWidth = 0;
      int theExcessHeight = 0;

      /*
       * Loop through all (visible) components and resize them to full width.
       * Calculate the maximum width and components used height
       */
      for (int ii = 0; ii < theComponentList.length; ii++) {
        if (theComponentList[ii].isVisible()) {
          thePreferredSize = theComponentList[ii].getPreferredSize();
          theLastComponent = theComponentList[ii];
          // Width is forced to the inner container width, whatever the component prefers.
          theComponentList[ii].setSize(theMaxWidth, thePreferredSize.height);
          // A gap is added only after the first visible component whose height is above zero.
          // Leading zero-height components therefore add no gap.
          if (theUsedHeight > 0) {
            theUsedHeight += theVerticalGap;
          }
          theUsedHeight += thePreferredSize.height;
          theColWidth = Math.max(theColWidth, thePreferredSize.width);
        }
      }
      theExcessHeight = (theMaxHeight - theUsedHeight);

      /*
       * Adjust size of last component - container size vs. preferred size.
       * Here the last component fills the remaining container space.
       */
      if (theExcessHeight > 0 && theLastComponent != null) {
        theLastComponent.setSize(theLastComponent.getWidth(),
                                 theLastComponent.getHeight() + theExcessHeight);
      }
    
      /*
       * Move components into place.
       */
      moveComponents(theComponentList,
                     theInsets.left,
                     theInsets.top,
                     theMaxWidth,
                     theMaxHeight - theUsedHeight,
                     theColWidth);
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Arrange components in vertical column.
   *
   * @param theComponentList
   *   List of components.
   * @param theStartXPos
   *   Starting x-position of layout area
   * @param theStartYPos
   *   Starting y-position of layout area
   * @param theAvailableWidth
   *   Width of layout
   * @param theExcessHeight
   *   Available extra height excessing 'preferred' height
   * @param theColWidth
   *   Width needed by components = largest component
   */
  private void moveComponents(Component[] theComponentList, int theStartXPos,
                              int theStartYPos, int theAvailableWidth,
                              int theExcessHeight, int theColWidth) {

    Dimension theComponentSize = new Dimension();
    int theVerticalGap = getVerticalGap();
    int theYPos = theStartYPos;

    /*
     * Move components from the visible areas upper left corner. Use the
     * start x-position for all components. Update the y-position with the
     * previous components height.
     */
    for (int ii = 0; ii < theComponentList.length; ii++) {
      // Invisible components keep their position and size and take no vertical space.
      if (theComponentList[ii].isVisible()) {
        theComponentList[ii].getSize(theComponentSize);
        theComponentList[ii].setLocation(theStartXPos, theYPos);
        theYPos += theComponentSize.height + theVerticalGap;
      }
    }
  }

  //-------------------------------------------------------------------------
}
//=============================================================================
