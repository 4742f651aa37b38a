package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

//=============================================================================
public class DividingFlowLayout extends FlowLayout {

  //---------------------------------------------------------------------------
  boolean topAligned = false;

  //-------------------------------------------------------------------------
  public DividingFlowLayout() {
    super();
  }

  //-------------------------------------------------------------------------
  public DividingFlowLayout(int theHorizontalAlignment) {
    super(theHorizontalAlignment);
  }

  //-------------------------------------------------------------------------
  public DividingFlowLayout(int theHorizontalAlignment,
                            int theHGap,
                            int theVGap) {
    super(theHorizontalAlignment, theHGap, theVGap);
  }

  //-------------------------------------------------------------------------
  public DividingFlowLayout(int theHorizontalAlignment,
                            int theHGap,
                            int theVGap,
                            boolean isTopAligned) {
    super(theHorizontalAlignment, theHGap, theVGap);
    setTopAligned(isTopAligned);
  }

  //-------------------------------------------------------------------------
  public boolean isTopAligned() {
    return topAligned;
  }

  //-------------------------------------------------------------------------
  @Override
  public void layoutContainer(Container theTargetContainer) {
    // Holds the tree lock so components cannot be added or removed while indices into the
    // container are in use.
    synchronized (theTargetContainer.getTreeLock()) {
      Insets theInsets = theTargetContainer.getInsets();
      Dimension theComponentSize = null;
      Component theComponent = null;
      boolean isLeftToRight =
        theTargetContainer.getComponentOrientation().isLeftToRight();
      int theHGap = getHgap();
      int theVGap = getVgap();
      int theMaxWidth = 0;
      int theComponentCount = theTargetContainer.getComponentCount();

      int theXPos = theInsets.left;
      int theYPos = theInsets.top;

      int theRowHeight = 0;
      int theFirstRowComponentNo = 0;

      /*
       * Layout components in row-wise.
       *
       * Iterate through components to be layout-ed. Set size to preferred
       * size. Re-use theXPos and theYPos for calculation of component position.
       *
       * Pass one row at a time to the arrangeRowComponents-method. The method
       * will also perform alignment.
       */
      theMaxWidth =
        theTargetContainer.getWidth() - (theInsets.left + theInsets.right);
      // Components are laid out at their preferred size and sent on one row at a time. A row is
      // closed once the next component no longer fits within the container width less its insets.
      for (int ii = 0; ii < theComponentCount; ii++) {
        theComponent = theTargetContainer.getComponent(ii);
        if (theComponent.isVisible()) {
          // Every visible horizontal separator is hidden here. arrangeComponentRow shows it again
          // only if it sits directly before the first component of a wrapped row.
          if (theComponent instanceof JSeparator &&
              ((JSeparator) theComponent).getOrientation() ==
              SwingConstants.HORIZONTAL) {
            /*
             * Hide the separator for now. It is shown again if it precedes
             * a new row.
             */
            theComponent.setVisible(false);
          }
          else {
            theComponentSize = theComponent.getPreferredSize();
            theComponent.setSize(theComponentSize.width,
                                 theComponentSize.height);
            // The first component of a row is never wrapped, even if it is wider than the row, so
            // a row always holds at least one component.
            if ((theXPos > theInsets.left) &&
                (theXPos + theComponentSize.width > theMaxWidth)) {
              /*
               * Arrange components.
               */
              arrangeComponentRow(theTargetContainer,
                                  theInsets.left,
                                  theYPos,
                                  theMaxWidth,
                                  theMaxWidth - theXPos,
                                  theRowHeight,
                                  theFirstRowComponentNo,
                                  ii - 1,
                                  isLeftToRight);
              // The new row starts at zero width plus this component, not at the left inset. This
              // matches preferredLayoutSize, so both methods wrap at the same components.
              theXPos = theComponentSize.width;
              // Rows are stacked with one vertical gap between them. Example: a row 20 high with
              // vgap 5 moves the next row down by 25.
              theYPos += theVGap + theRowHeight;
              theRowHeight = theComponentSize.height;
              theFirstRowComponentNo = ii;
            }
            else {
              if (theXPos > theInsets.left) {
                theXPos += theHGap;
              }
              theXPos += theComponentSize.width;
              theRowHeight = Math.max(theRowHeight, theComponentSize.height);
            }
          }
        }
      } // forEach(components)
      /*
       * Remember to layout the last row spanning end of container -
       * 'theFirstRowComponentNo' is the previous end.
       */
      arrangeComponentRow(theTargetContainer,
                          theInsets.left,
                          theYPos,
                          theMaxWidth,
                          theMaxWidth - theXPos,
                          theRowHeight,
                          theFirstRowComponentNo,
                          theComponentCount - 1,
                          isLeftToRight);
    } // synchronized(...)
  } // layoutContainer()

  //-------------------------------------------------------------------------
  @Override
  public Dimension minimumLayoutSize(Container theTargetContainer) {
    // The minimum size is always the preferred size, so the container never gets less room than a
    // full wrap of its components needs.
    return(preferredLayoutSize(theTargetContainer));
  }

  //-------------------------------------------------------------------------
  @Override
  public Dimension preferredLayoutSize(Container theTargetContainer) {
    // Walks the same wrapping rules as layoutContainer, but only measures and moves nothing.
    synchronized (theTargetContainer.getTreeLock()) {
      Insets theInsets = theTargetContainer.getInsets();
      Dimension theComponentPreferredSize = null;
      Component theComponent = null;
      int theHGap = getHgap();
      int theVGap = getVgap();

      int theMaxWidth = 0;
      int theComponentCount = theTargetContainer.getComponentCount();

      int theXPos = theInsets.left;
      int theYPos = theInsets.top;

      int theRowHeight = 0;
      int theFirstRowComponentNo = 0;
      /*
       * Calculate layout size required for components.
       *
       * Iterate through visible components but disregard size of horizontal
       * separator components. Include 'top' insets.
       *
       * Find next row-start component.
       */
      theMaxWidth =
        theTargetContainer.getWidth() - (theInsets.left + theInsets.right);
      for (int ii = 0; ii < theComponentCount; ii++) {
        theComponent = theTargetContainer.getComponent(ii);
        // Horizontal separators are skipped because they take no row width. Their height lies
        // inside the vertical gap between rows.
        if (theComponent.isVisible() &&
            !(theComponent instanceof JSeparator &&
              ((JSeparator) theComponent).getOrientation() ==
              SwingConstants.HORIZONTAL)) {
          theComponentPreferredSize = theComponent.getPreferredSize();
          if ((theXPos > theInsets.left) &&
              (theXPos + theComponentPreferredSize.width > theMaxWidth)) {
            /*
             * Component do not fit on current row anymore. Go to new row.
             */
            theXPos = theComponentPreferredSize.width;
            theYPos += theVGap + theRowHeight;
            theRowHeight = theComponentPreferredSize.height;
            theFirstRowComponentNo = ii;
          }
          else {
            if (theXPos > theInsets.left) {
              theXPos += theHGap;
            }
            theXPos += theComponentPreferredSize.width;
            theRowHeight = Math.max(theRowHeight,
                                    theComponentPreferredSize.height);
          }
        }
      } // forEach(component)
      /*
       * Include the 'bottom' insets in the required size.
       */
      return(new Dimension(theMaxWidth + theInsets.left + theInsets.right,
                           theYPos + theRowHeight + theInsets.bottom));
    }
  } // preferredLayoutSize()

  //-------------------------------------------------------------------------
  public void setTopAligned(boolean isTopAligned) {
    this.topAligned = isTopAligned;
  }

  //-------------------------------------------------------------------------
  /**
   * Arrange components in a row. Components included are the ones starting
   * at index 'First' to index 'Last' (inclusive).
   *
   * @param theTargetContainer
   *   The container to layout.
   * @param theXPos
   *   Starting x-position for row layout.
   * @param theYPos
   *   Starting y-position for row layout.
   * @param theMaxWidth
   *   Width of row layout area.
   * @param theRequiredWidth
   *   Width of the row not used by its components.
   * @param theRowHeight
   *   Height of row layout area.
   * @param theFirstRowCompIndex
   *   Starting index of components arranged in row.
   * @param theLastRowCompIndex
   *   Last index of components arranged in row.
   * @param isLeftToRight
   *   Whether the container is oriented left to right.
   */
  private void arrangeComponentRow(Container theTargetContainer,
                                   int theXPos,
                                   int theYPos,
                                   int theMaxWidth,
                                   int theRequiredWidth,
                                   int theRowHeight,
                                   int theFirstRowCompIndex,
                                   int theLastRowCompIndex,
                                   boolean isLeftToRight) {
    // Places the components between the two indices, inclusive, whose sizes were already set.
    // theRequiredWidth is the slack left in the row and is used for alignment.
    synchronized (theTargetContainer.getTreeLock()) {
      Dimension theTargetSize = theTargetContainer.getSize();
      Dimension theComponentSize = null;
      Component theComponent = null;
      int theHGap = getHgap();
      int theVGap = getVgap();
      int theRowAlignment = getAlignment();
      /*
       * Check if a separator component precedes the row.
       */
      if (theFirstRowCompIndex > 0) {
        theComponent =
          theTargetContainer.getComponent(theFirstRowCompIndex - 1);
        if (theComponent instanceof JSeparator &&
            ((JSeparator) theComponent).getOrientation() ==
            SwingConstants.HORIZONTAL) {
          // Make sure separator is visible, and set its size
          theComponent.setVisible(true);
          // The separator spans the full row width and is centred in the gap above this row.
          // Example: vgap 6 at row y 100 puts its top at 100 - 3 - 1 = 96, with height 6.
          theComponent.setBounds(theXPos,
                                 theYPos - theVGap / 2 - 1,
                                 theMaxWidth,
                                 theVGap);
        }
      }
      // Adds the row slack to the start position according to the FlowLayout alignment. LEFT and
      // RIGHT swap roles when the orientation is right to left.
      switch (theRowAlignment) {
      case FlowLayout.LEFT:
        theXPos += (isLeftToRight ? 0 : theRequiredWidth);
        break;
      case FlowLayout.CENTER:
        // Example: 40 pixels of slack under CENTER shift the row right by 20.
        theXPos += (theRequiredWidth / 2);
        break;
      case FlowLayout.RIGHT:
        theXPos += (isLeftToRight ? theRequiredWidth : 0);
        break;
      case FlowLayout.TRAILING:
        theXPos += theRequiredWidth;
        break;
      default:
        // Default is 'LEADING' -> no action
        break;  
      }
      if (isTopAligned()) {
        for (int ii = theFirstRowCompIndex; ii <= theLastRowCompIndex; ii++) {
          theComponent = theTargetContainer.getComponent(ii);
          if (theComponent.isVisible()) {
            theComponentSize = theComponent.getSize();
            // A zero-height JSeparator in the row (a vertical one) is stretched to the row height
            // so it shows as a divider.
            if (theComponentSize.height == 0 &&
                theComponent instanceof JSeparator) {
              theComponent.setSize(theComponentSize.width, theRowHeight);
              theComponentSize = theComponent.getSize();
            }
            if (isLeftToRight) {
              theComponent.setLocation(theXPos, theYPos);
            }
            else {
              // Right-to-left rows are mirrored against the container width. The running x is
              // still counted from the left.
              theComponent.setLocation(theTargetSize.width - theXPos - theComponentSize.width,
                                       theYPos);
            }
            theXPos += theComponentSize.width + theHGap;
          } // endif(visible)
        } // forEach(rowcomponents)
      }
      else {
        for (int ii = theFirstRowCompIndex; ii <= theLastRowCompIndex; ii++) {
          theComponent = theTargetContainer.getComponent(ii);
          if (theComponent.isVisible()) {
            theComponentSize = theComponent.getSize();
            if (isLeftToRight) {
              // Centres the component vertically in its row. Integer division rounds any odd pixel
              // toward the top.
              theComponent.setLocation(theXPos,
                                       theYPos + (theRowHeight - theComponentSize.height) / 2);
            }
            else {
              theComponent.setLocation(theTargetSize.width - theXPos - theComponentSize.width,
                                       theYPos + (theRowHeight - theComponentSize.height) / 2);
            }
            theXPos += theComponentSize.width + theHGap;
          } // endif(visible)
        } // forEach(rowcomponents)
      }
    } // synchronized(treelock)
  } // arrangeComponentRow()

  //-------------------------------------------------------------------------
} // DividingFlowLayout
//=============================================================================
