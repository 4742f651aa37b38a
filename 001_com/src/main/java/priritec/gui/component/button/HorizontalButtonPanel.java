package priritec.gui.component.button;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/** Panneau de boutons disposés horizontalement.
  */

public class HorizontalButtonPanel extends AbstractButtonPanel {

//=============================================================================

/** Construction.
  * @param theActionListener action associée aux boutons
  * @param theButtonDecorumList décorum des boutons par ligne
  */
public HorizontalButtonPanel (ActionListener theActionListener,
                              String[] theButtonDecorumList) {
  this (theActionListener, theButtonDecorumList, DEFAULT_BUTTON_SIZE);
}
//.............................................................................
/** Construction.
  * @param theActionListener action associée aux boutons
  * @param theButtonDecorumList décorum des boutons par ligne
  * @param theButtonSize dimension commune aux boutons
  */
public HorizontalButtonPanel (ActionListener theActionListener,
                              String[] theButtonDecorumList,
                              Dimension theButtonSize) {
  super();
  initializeContents (theButtonDecorumList, theActionListener, theButtonSize);
}
//.............................................................................
/** Construction d'un panneau d'un bouton dont l'action de gestion d'action ferme 
  * la boîte de dialogue parent.
  * @param theParent boîte de dialogue parente.
  * @param theButtonDecorum décorum du bouton
  */
public HorizontalButtonPanel (JDialog theParent, String theButtonDecorum) {
  this (theParent, theButtonDecorum, DEFAULT_BUTTON_SIZE);
}
//.............................................................................
/** Construction d'un panneau d'un bouton dont l'action de gestion d'action ferme 
  * la boîte de dialogue parent.
  * @param theParent boîte de dialogue parente.
  * @param theButtonDecorum décorum du bouton
  * @param theButtonSize dimension commune aux boutons
  */
public HorizontalButtonPanel (JDialog theParent, String theButtonDecorum,
                              Dimension theButtonSize) {
  super (theParent);
  // The listener is an inner class of AbstractButtonPanel that reads parentDialog, so
  // super(theParent) must run first for the button to hide that dialog.
  initializeContents (new String[]{theButtonDecorum}, 
                      new HideParentButtonEventListener(), theButtonSize);
}      
//=============================================================================
private void initializeContents (String[] theButtonDecorumList,
                                 ActionListener theActionListener,
                                 Dimension theButtonSize) {
  // The buttons are centred with a horizontal gap of 20 and a vertical gap of 8; FlowLayout also
  // puts these gaps at the edges of the panel.
  setLayout (new FlowLayout (FlowLayout.CENTER, 20, 8));
  for (int ii=0; ii<theButtonDecorumList.length; ii++)
    add (createButton (theButtonDecorumList[ii], theActionListener, theButtonSize));
}
}
