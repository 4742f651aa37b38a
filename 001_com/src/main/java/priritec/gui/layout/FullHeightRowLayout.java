package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.SwingConstants;

//=============================================================================
/**
 * A FullHeightRowLayout is a horizontal dense layout. The components will be
 * resized to the entire height of the container and the width will
 * be their preferred width. The preferred height of the layout is the height
 * of the highest component and the preferred width is the sum of the widths
 * of all components plus inter-component spacing.<br>
 *
 * Only components set visible will be laid out. A component set invisible does
 * not change position in the list.<br>
 *
 * The vertical position of the component is top-aligned.<br>
 */
public class FullHeightRowLayout extends AbstractLayoutManager {

  //---------------------------------------------------------------------------
  /**
   * The horizontal alignment.
   *
   * @see #getHorizontalAlignment
   * @see #setHorizontalAlignment
   */
  private int horizontalAligment = SwingConstants.CENTER;

  //-------------------------------------------------------------------------
  /**
   * The horizontal gap.
   *
   * @see #getHorizontalGap
   * @see #setHorizontalGap
   */
  private int horizontalGap = 0;

  //-------------------------------------------------------------------------
  /**
   * Creates a new full horizontal layout manager. The manager will use
   * center alignment and a default horizontal gap of 0.
   */
  public FullHeightRowLayout() {
    this(SwingConstants.CENTER, 0);
  }

  //-------------------------------------------------------------------------
  /**
   * Creates a new full horizontal layout manager. The manager will use
   * the specified alignment and a default horizontal gap of 0.
   *
   * @param theHorizontalAlignment the horizontal alignment
   */
  public FullHeightRowLayout(int theHorizontalAlignment) {
    this(theHorizontalAlignment, 0);
  }

  //-------------------------------------------------------------------------
  /**
   * Creates a new full horizontal layout manager. The manager will use
   * the specified alignment and horizontal gap.
   *
   * @param theHorizontalAlignment the horizontal alignment
   * @param theHorizontalGap the intercomponent spacing
   */
  public FullHeightRowLayout(int theHorizontalAlignment, int theHorizontalGap) {
    // The gap is set before the alignment, but neither setter depends on the other.
    setHorizontalGap(theHorizontalGap);
    setHorizontalAlignment(theHorizontalAlignment);
  }

  //-------------------------------------------------------------------------
  /**
   * Returns the horizontal alignment to use.
   *
   * @return the current horizontal alignment
   */
  public int getHorizontalAlignment() {
    return horizontalAligment;
  }

  //-------------------------------------------------------------------------
  /**
   * Returns the horizontal gap used when positioning the components.
   *
   * @return the current horizontal gap
   */
  public int getHorizontalGap() {
    return horizontalGap;
  }

  //-------------------------------------------------------------------------
  @Override
  public void layoutContainer(Container theContainer) {
    synchronized (theContainer.getTreeLock()) {
      Component[] theComponentList = theContainer.getComponents();
      Dimension thePreferredSize = null;
      Insets theInsets = theContainer.getInsets();
      int theMaxHeight =
        theContainer.getHeight() - (theInsets.top + theInsets.bottom);
      int theMaxWidth =
        theContainer.getWidth() - (theInsets.left + theInsets.right);
      int theUsedWidth = 0;
      int theRowHeight = 0;

      /*
       * Loop through all (visible) components and resize them to maximum
       * height.
       */
      for (int ii = 0; ii < theComponentList.length; ii++) {
        if (theComponentList[ii].isVisible()) {
          thePreferredSize = theComponentList[ii].getPreferredSize();
          // Every visible component is stretched to the inner container height. theRowHeight still
          // tracks the largest preferred height and is passed on for subclasses.
          theComponentList[ii].setSize(thePreferredSize.width, theMaxHeight);
          // A gap is added only after a visible component of non-zero width. Leading zero-width
          // components get no gap.
          if (theUsedWidth > 0) {
            theUsedWidth += horizontalGap;
          }
          theUsedWidth += thePreferredSize.width;
          theRowHeight = Math.max(theRowHeight, thePreferredSize.height);
        }
      }
      /*
       * Position the components according to the horizontal alignment.
       */
      moveComponents(theComponentList,
                     theInsets,
                     theMaxWidth,
                     theMaxWidth - theUsedWidth,
                     theRowHeight);
    }
  }

  //-------------------------------------------------------------------------
  @Override
  public Dimension minimumLayoutSize(Container theContainer) {
    synchronized (theContainer.getTreeLock()) {
      Component[] theComponentList = theContainer.getComponents();
      Dimension theRequiredSize = new Dimension(0, 0);
      Dimension theMinimumSize = null;
      Insets theInsets = theContainer.getInsets();

      /*
       * Loop through all visible components to find the minimum (allowed)
       * container size.
       */
      for (int ii = 0; ii < theComponentList.length; ii++) {
        if (theComponentList[ii].isVisible()) {
          theMinimumSize = theComponentList[ii].getMinimumSize();
          theRequiredSize.height = Math.max(theRequiredSize.height,
                                            theMinimumSize.height);
          if (theRequiredSize.width > 0) {
            theRequiredSize.width += horizontalGap;
          }
          theRequiredSize.width += theMinimumSize.width;
        }
      }
      // Insets are added after the loop, so a container with no visible components still reports
      // its insets as its size.
      theRequiredSize.width += theInsets.left + theInsets.right;
      theRequiredSize.height += theInsets.top + theInsets.bottom;
      return theRequiredSize;
    }
  }

  //-------------------------------------------------------------------------
  @Override
  public Dimension preferredLayoutSize(Container theContainer) {
    synchronized (theContainer.getTreeLock()) {
      Component[] theComponentList = theContainer.getComponents();
      Dimension theRequiredSize = new Dimension(0, 0);
      Dimension thePreferredSize = null;
      Insets theInsets = theContainer.getInsets();

      /*
       * Loop through all visible components to find the preferered (required)
       * container size.
       */
      for (int ii = 0; ii < theComponentList.length; ii++) {
        if (theComponentList[ii].isVisible()) {
          thePreferredSize = theComponentList[ii].getPreferredSize();
          theRequiredSize.height = Math.max(theRequiredSize.height,
                                            thePreferredSize.height);
          if (theRequiredSize.width > 0) {
            theRequiredSize.width += horizontalGap;
          }
          theRequiredSize.width += thePreferredSize.width;
        }
      }
      theRequiredSize.width += theInsets.left + theInsets.right;
      theRequiredSize.height += theInsets.top + theInsets.bottom;
      return theRequiredSize;
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Sets the horizontal alignment. Legal values are LEFT, CENTER and RIGHT.
   * The layout manager will use center alignment as default.
   *
   * @param theAlignment the new horizontal alignment
   */
  public void setHorizontalAlignment(int theAlignment) {
    this.horizontalAligment = theAlignment;
  }

  //-------------------------------------------------------------------------
  /**
   * Sets the horizontal gap. The horizontal gap is the space left
   * between each component in the horizontal direction.
   *
   * @param theHorizontalGap the new horizontal gap
   */
  public void setHorizontalGap(int theHorizontalGap) {
    this.horizontalGap = theHorizontalGap;
  }

  //-------------------------------------------------------------------------
  /**
   * Returns a descriptive string for this layout manager. The string
   * will contain the class name, the horizontal alignment and the
   * horizontal gap.
   *
   * @return a descriptive string for this layout manager
   */
  @Override
  public String toString() {
    String theAlignmentString = null;

    // Alignment values other than CENTER, LEFT and RIGHT leave the string null, so "null" appears
    // in the text.
    switch (getHorizontalAlignment()) {
    case SwingConstants.CENTER:
      theAlignmentString = ",halign=center";
      break;
    case SwingConstants.LEFT:
      theAlignmentString = ",halign=left";
      break;
    case SwingConstants.RIGHT:
      theAlignmentString = ",halign=right";
      break;
    }
    return  getClass().getName() + "[hgap=" + getHorizontalGap() +
      theAlignmentString + "]";
  }

  //-------------------------------------------------------------------------
  /**
   * Positions components in a row. The vertical aligment is ignored and always
   * positioned in top-alignment.<br>.
   *
   * @param theComponentList
   *   List of components.
   * @param theContainerInsets
   *   Insets of container.
   * @param theTotalWidth
   *   Total width available for layout.
   * @param theExcessWidth
   *   Excess width available for alignment.
   * @param theRowHeight
   *   Largest preferred height of the components.
   */
  protected void moveComponents(Component[] theComponentList,
                                Insets theContainerInsets,
                                int theTotalWidth,
                                int theExcessWidth,
                                int theRowHeight) {

    Dimension theComponentSize = new Dimension();
    int theStartXPos = theContainerInsets.left;
    int theStartYPos = theContainerInsets.top;
    int theXPos = 0;
    int theYPos = 0;

    /*
     * Set start-position of x-coordinate aligned with first component.
     * Align by moving starting point.
     */
    switch (getHorizontalAlignment()) {
    case SwingConstants.CENTER:
      // Example: 30 pixels of slack centre the row 15 pixels past the left inset.
      theXPos = theStartXPos + theExcessWidth / 2;
      break;
    case SwingConstants.LEFT:
      theXPos = theStartXPos;
      break;
    // Alignments other than CENTER, LEFT and RIGHT leave theXPos at 0, which ignores the left
    // inset.
    case SwingConstants.RIGHT:
      theXPos = theStartXPos + theExcessWidth;
      break;
    }

    /*
     * Move components from the top position. Use the aligned x-position as
     * start-point. Update the x-position with the previous components width.
     */
    for (int ii = 0; ii < theComponentList.length; ii++) {
      if (theComponentList[ii].isVisible()) {
        /*
         * The component has already been sized in layoutContainer().
         */
        theComponentList[ii].getSize(theComponentSize);
        // Every component is placed at the top inset. Its height already equals the inner height.
        theComponentList[ii].setLocation(theXPos, theStartYPos);
        theXPos += theComponentSize.width + horizontalGap;
      }
    }
  }

  //-------------------------------------------------------------------------
}
//=============================================================================
