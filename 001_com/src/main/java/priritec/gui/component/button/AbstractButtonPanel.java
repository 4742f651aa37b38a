package priritec.gui.component.button;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import priritec.gui.constant.ButtonConstant;
import priritec.gui.utility.UIUtility;

/** Classe mère d'un panneau de boutons.
  */

public abstract class AbstractButtonPanel extends JPanel {

// Hide parent button event listener class
protected class HideParentButtonEventListener implements ActionListener {
    /**
     * Hides the parent dialog without disposing of it; it does nothing when the panel was built
     * without a parent.
     */
    public void actionPerformed (ActionEvent theEvent) {
        if (parentDialog != null) parentDialog.setVisible (false);
    }
}

// Class variable
public static final Dimension DEFAULT_BUTTON_SIZE = ButtonConstant.BIG_BUTTON_SIZE;

// Class variable
public static final Dimension DEFAULT_ICON_SIZE = ButtonConstant.SMALL_ICON_BUTTON_SIZE;

// Parent dialog associated with button panel
private JDialog parentDialog = null;

//=============================================================================
  
/** Construction.
  */
public AbstractButtonPanel () {
  super();  
}
//.............................................................................
/** Construction.
  * @param theParent boîte de dialogue parente.
  */
public AbstractButtonPanel (JDialog theParent) {
  super();
  parentDialog = theParent;
}
//.............................................................................
/** Création d'un bouton standard.
  * @param theLabel décorum du bouton
  * @param theActionListener action déclenchée sur commande
  */
public static JButton createBigButton (String theLabel, ActionListener
                                       theActionListener) {
  return createButton (theLabel, theActionListener, ButtonConstant.BIG_BUTTON_SIZE);  
}
//.............................................................................
/** Création d'un bouton standard.
  * @param theLabel décorum du bouton
  * @param theActionListener action déclenchée sur commande
  * @param theButtonSize dimensions du bouton
  */
public static JButton createButton (String theLabel, ActionListener theActionListener,
                                    Dimension theButtonSize) {
  JButton theButton = new JButton (theLabel);
  // A null size leaves the button at its natural size.
  if (theButtonSize != null) UIUtility.setFixedSize (theButton, theButtonSize);
  theButton.addActionListener (theActionListener);
  return theButton;
}
//.............................................................................
/** Création d'un bouton standard.
  * @param theLabel décorum du bouton
  * @param theActionListener action déclenchée sur commande
  */
public static JButton createMediumButton (String theLabel, ActionListener
                                          theActionListener) {
  return createButton (theLabel, theActionListener, ButtonConstant.MEDIUM_BUTTON_SIZE);  
}
//.............................................................................
/** Création d'un bouton standard.
  * @param theLabel décorum du bouton
  * @param theActionListener action déclenchée sur commande
  */
public static JButton createSmallButton (String theLabel, ActionListener
                                         theActionListener) {
  return createButton (theLabel, theActionListener, ButtonConstant.SMALL_BUTTON_SIZE);  
}
//=============================================================================
/** Accesseur direct vers la liste des boutons.
  * @return liste des boutons.
  */
public JButton[] getButtons () {
  return getButtonsInContainer (this);  
}
//.............................................................................
/** Accesseur direct vers la liste des boutons d'un conteneur.
  * @return liste des boutons du conteneur.
  */
public static JButton[] getButtonsInContainer (Container theContainer) {
  // Only direct children are scanned, so buttons inside nested containers are not found.
  Component[] theComponentList = theContainer.getComponents();
  JButton theButton = null;
  Vector theButtonList = new Vector (6);
  for (int ii=0; ii<theComponentList.length; ii++) // Scan children.
    if (theComponentList[ii] instanceof JButton)
      theButtonList.add ((JButton)theComponentList[ii]);
  return 
  (JButton[])theButtonList.toArray (new JButton[theButtonList.size()]);
}
//.............................................................................
/** Activation/gel d'un bouton.
  * @param theButtonLabel décorum du bouton
  * @param theEnableFlag rafraichir ou geler le bouton.
  */
public void setButtonEnabled (String theButtonLabel, boolean theEnableFlag) {
  // Only the first button whose text equals the label is changed; labels are compared with
  // Objects.equals, so null matches a null label.
  JButton[] theButtonList = getButtons();
  for (int ii=0; ii<theButtonList.length; ii++)
    if (Objects.equals (theButtonList[ii].getText(), theButtonLabel)) {
      theButtonList[ii].setEnabled (theEnableFlag);
      break;
    }  
}
//.............................................................................
/** Activation/gel de tous les boutons.
  * @param theEnableFlag rafraichir ou geler les boutons.
  */
public void setEnabled (boolean theEnableFlag) {
  JButton[] theButtonList = getButtons();  
  // The panel and each of its direct button children are enabled or disabled together.
  super.setEnabled (theEnableFlag);
  for (int ii=0; ii<theButtonList.length; ii++)
    theButtonList[ii].setEnabled (theEnableFlag);
}
//.............................................................................
/** Activation/gel d'un bouton.
  * @param theButtonToolTip décorum du bouton
  * @param theEnableFlag rafraichir ou geler le bouton.
  * @param theBorderAffectedFlag le bord est-il affecté.
  */
public void setIconButtonEnabled (String theButtonToolTip,
                                  boolean theEnableFlag,
                                  boolean theBorderAffectedFlag) {
  // Buttons are matched on their tooltip text, because icon buttons may have no label; only the
  // first match is changed.
  JButton[] theButtonList = getButtons();
  for (int ii=0; ii<theButtonList.length; ii++)
    if (Objects.equals (theButtonList[ii].getToolTipText(), theButtonToolTip)) {
      theButtonList[ii].setEnabled (theEnableFlag);
      // When the flag is set, a disabled icon button also loses its border and an enabled one gets
      // it back.
      if (theBorderAffectedFlag)
        theButtonList[ii].setBorderPainted (theEnableFlag);
      break;
    }  
}
}
