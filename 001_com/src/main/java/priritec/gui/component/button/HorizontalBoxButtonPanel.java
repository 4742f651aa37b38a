package priritec.gui.component.button;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;

/** Panneau de boutons disposés horizontalement dans une boîte ayant des dimensions
  * horizontales non fixes.
  */

public class HorizontalBoxButtonPanel extends AbstractButtonPanel {


// Class variable
public static final int DEFAULT_GAP = 10;

//=============================================================================

/** Construction.
  * @param theActionListener action associée aux boutons
  * @param theButtonDecorumList décorum des boutons
  */
public HorizontalBoxButtonPanel (ActionListener theActionListener,
                                 String[] theButtonDecorumList) {
  this (theActionListener, theButtonDecorumList, DEFAULT_BUTTON_SIZE, DEFAULT_GAP);
}
//.............................................................................
/** Construction.
  * @param theActionListener action associée aux boutons
  * @param theButtonDecorumList décorum des boutons
  * @param theButtonSize dimension commune aux boutons
  */
public HorizontalBoxButtonPanel (ActionListener theActionListener,
                                 String[] theButtonDecorumList,
                                 Dimension theButtonSize) {
  this (theActionListener, theButtonDecorumList, theButtonSize, DEFAULT_GAP);
}
//.............................................................................
/** Construction.
  * @param theActionListener action associée aux boutons
  * @param theButtonDecorumList décorum des boutons
  * @param theButtonSize dimension commune aux boutons
  * @param theButtonGap séparation entre les boutons
  */
public HorizontalBoxButtonPanel (ActionListener theActionListener,
                                 String[] theButtonDecorumList,
                                 Dimension theButtonSize,
                                 int theButtonGap) {
  super();
  initializeContents (theButtonDecorumList, theActionListener, theButtonSize,
                      theButtonGap);
}      
//=============================================================================
public JButton[] getButtons () {
  // Overridden because the buttons sit inside the single Box child rather than directly in the
  // panel; this relies on the box being the first component.
  return getButtonsInContainer((Box)getComponents()[0]);  
}
//=============================================================================
private void initializeContents (String[] theButtonDecorumList,
                                 ActionListener theActionListener,
                                 Dimension theButtonSize,
                                 int theButtonGap) {
  Box theBox = Box.createHorizontalBox();
  // For an empty label list this is -1, so the loop is skipped and the box holds only the two
  // glues.
  int theLastIndex = theButtonDecorumList.length-1;
  // Glue on both sides centres the row of buttons and takes up the extra width.
  theBox.add (Box.createGlue());  
  for (int ii=0; ii<=theLastIndex; ii++) {
    theBox.add (createButton (theButtonDecorumList[ii], theActionListener, theButtonSize));
    // Struts go only between buttons: n buttons get n-1 gaps, with no gap after the last one.
    if (ii < theLastIndex) 
      theBox.add (Box.createHorizontalStrut (theButtonGap));
  }
  theBox.add (Box.createGlue());  
  add (theBox);
}
}
