package priritec.gui.layout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.SwingConstants;

import priritec.help.HelpButton;

//=============================================================================
/**
 * The HelpRowLayout is a horizontal layout with built-in special handling of
 * any Help-button. A Help-button will always be first or last row component.
 * The first and last component allowed to be a Help-button. A row of
 * components can only contain one help-button.<br>
 *
 * The Help-button is handled following the alignment of the row, meaning that
 * if the row is left-aligned, the button will be the last component right
 * aligned.
 */
public class HelpRowLayout extends RowLayout {

  //-------------------------------------------------------------------------
  /**
   * Creates a new horizontal layout manager with Help-button handling. The
   * manager will use the specified alignment and horizontal gap.
   *
   * @param theHorizontalAlignment
   *   Horizontal alignment.
   * @param theHorizontalGap
   *   Horizontal gap between components.
   */
  public HelpRowLayout(int theHorizontalAlignment, int theHorizontalGap) {
    // The middle argument, 0, is passed unchanged to the RowLayout constructor. The gap argument
    // is given third.
    super(theHorizontalAlignment, 0, theHorizontalGap);
  }

  //-------------------------------------------------------------------------
  @Override
  protected void moveComponents(Component[] theComponentList,
                                Insets theContainerInsets, int theTotalWidth,
                                int theExcessWidth, int theRowHeight) {

    // The empty list is handled before indexing the first and last elements.
    if (theComponentList.length == 0) {
      return;
    }

    Component theComponent = null;
    Dimension theComponentSize = new Dimension();
    int theStartXPos = theContainerInsets.left;
    int theStartYPos = theContainerInsets.top;
    int theVerticalAlignment = getVerticalAlignment();
    int theXPos = 0;
    int theYPos = 0;
    int theFirstIndex = 0;
    int theLastIndex = theComponentList.length - 1;
    int theHelpButtonWidth = 0;
    int theHorizontalGap = getHorizontalGap();
    // Checks the array ends only, whether visible or not.
    boolean isHelpFirst = theComponentList[theFirstIndex] instanceof HelpButton;
    boolean isHelpLast =  theComponentList[theLastIndex] instanceof HelpButton;
    
    /*
     * Handle possible help-button. Components are always vertically centered
     * in the row.
     */
    switch (getHorizontalAlignment()) {
    case SwingConstants.CENTER:
      /*
       * If the first / last component is the Help-button, exclude this
       * component from normal center alignment. We do this by counting
       * the button(s) width.
       */
      if (isHelpFirst) {
        theHelpButtonWidth =
            theComponentList[theFirstIndex].getPreferredSize().width;
        // Adding the button width and one gap back to the slack centres the other components as if
        // the button were not there. Example: slack 10 with a 30-wide button and gap 5 gives 45,
        // so they start 22 in from the inset.
        theExcessWidth += theHelpButtonWidth + theHorizontalGap;
        theFirstIndex = 1;
      }
      else if (isHelpLast) {
        theHelpButtonWidth =
            theComponentList[theLastIndex].getPreferredSize().width;
        theExcessWidth += theHelpButtonWidth + theHorizontalGap;
        theLastIndex--;
      }

      /*
       * Layout components centered.
       */
      theXPos = theStartXPos + theExcessWidth / 2;
      for (int ii = theFirstIndex; ii <= theLastIndex; ii++) {
        if (theComponentList[ii].isVisible()) {
          theComponentList[ii].getSize(theComponentSize);
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponentList[ii].setLocation(theXPos, theYPos);
          theXPos += theComponentSize.width + theHorizontalGap;
        }
      }
      /*
       * Place possible Help-button first, now that all components is laid out
       * properly.
       */
      if (isHelpFirst) {
        theComponent = theComponentList[0];
        if (theComponent.isVisible()) {
          theComponent.getSize(theComponentSize);
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponent.setLocation(theStartXPos, theYPos);
        }
      }
      /*
       * Place possible Help-button last, now that all components is laid out
       * properly.
       */
      else if (isHelpLast) {
        theLastIndex = theComponentList.length - 1;
        theComponent = theComponentList[theLastIndex];
        if (theComponent.isVisible()) {
          theComponent.getSize(theComponentSize);
          // A last button is right-aligned using its preferred width, not its current size.
          theXPos = theStartXPos + theTotalWidth - theHelpButtonWidth;
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponent.setLocation(theXPos, theYPos);
        }
      }
      break;

    // With LEFT alignment, a HelpButton at the first position is laid out with the others, and
    // only a last button is pinned to the right edge.
    case SwingConstants.LEFT:
      /*
       * If the last component is a Help-button, exclude this
       * component from normal alignment. We do this by counting
       * the button(s) width. A first Help-button is laid out normally.
       */
      if (isHelpLast) {
        theHelpButtonWidth =
            theComponentList[theLastIndex].getPreferredSize().width;
        theLastIndex--;
      }

      /*
       * Layout components left aligned.
       */
      theXPos = theStartXPos;
      for (int ii = 0; ii <= theLastIndex; ii++) {
        if (theComponentList[ii].isVisible()) {
          theComponentList[ii].getSize(theComponentSize);
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponentList[ii].setLocation(theXPos, theYPos);
          theXPos += theComponentSize.width + theHorizontalGap;
        }
      }
      /*
       * Place possible Help-button last, now that all components is laid out
       * properly.
       */
      if (isHelpLast) {
        theLastIndex = theComponentList.length - 1;
        theComponent = theComponentList[theLastIndex];
        if (theComponent.isVisible()) {
          theComponent.getSize(theComponentSize);
          theXPos = theStartXPos + theTotalWidth - theHelpButtonWidth;
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponent.setLocation(theXPos, theYPos);
        }
      }
      break;

    // With RIGHT alignment, a HelpButton at the first position is pinned to the left edge and a
    // last button stays in the normal run.
    case SwingConstants.RIGHT:
      /*
       * If the first component is the Help-button, exclude this
       * component from normal alignment. We do this by counting
       * the button(s) width.
       */
      if (isHelpFirst) {
        theHelpButtonWidth = theComponentList[0].getPreferredSize().width;
        theExcessWidth += theHelpButtonWidth + theHorizontalGap;
        theFirstIndex = 1;
      }

      /*
       * Layout components right aligned.
       */
      theXPos = theStartXPos + theExcessWidth;
      for (int ii = theFirstIndex; ii <= theLastIndex; ii++) {
        if (theComponentList[ii].isVisible()) {
          theComponentList[ii].getSize(theComponentSize);
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponentList[ii].setLocation(theXPos, theYPos);
          theXPos += theComponentSize.width + theHorizontalGap;
        }
      }
      /*
       * Place possible Help-button first, now that all components is laid out
       * properly.
       */
      if (isHelpFirst) {
        theComponent = theComponentList[0];
        if (theComponent.isVisible()) {
          theComponent.getSize(theComponentSize);
          theYPos = theStartYPos + (theRowHeight -
                                    theComponentSize.height) / 2;
          theComponent.setLocation(theStartXPos, theYPos);
        }
      }
      break;

    // Alignments other than CENTER, LEFT and RIGHT position nothing, so the components keep their
    // previous locations.
    default:
      break;
    }
  }

  //-------------------------------------------------------------------------
}
//=============================================================================
