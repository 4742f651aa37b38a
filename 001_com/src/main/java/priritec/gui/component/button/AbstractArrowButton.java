/*
 * Base class for a Swing button that paints an arrow on top of the standard button painting, with
 * the arrow supplied by subclasses through paintArrow. On each paint it can switch between an
 * armed and an unarmed border. An optional inner model keeps the button armed while it is held
 * down. The button never paints its own focus, and the shared plaf painter draws a focus rectangle
 * when the button owns focus.
 */
package priritec.gui.component.button;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.border.Border;

import priritec.gui.constant.ButtonConstant;
import priritec.gui.plaf.PlafPainter;

/** Classe mère d'un bouton flèche dont la flèche est dessinée par les
 * sous-classes.
 */
public abstract class AbstractArrowButton extends JButton {

/**
 * Installed only when the constructor flag is true, so the armed border chosen in paint stays
 * while the button is held down.
 */
private class StayArmedButtonModel extends DefaultButtonModel {
    public void setArmed (boolean isArmed) {
        
        // Disarm only while the button is not pressed.
        if (isArmed || !isPressed()) super.setArmed (isArmed);
    }
}
//.............................................................................
  protected static final int MINIMUM_WIDTH = 16;
                     
  protected static final int MINIMUM_HEIGHT = 16; 
                     
  /**
   * Both borders start as the border the button has at construction, so paint swaps nothing until
   * a setter supplies a different instance.
   */
  private Border armedBorder = null;
  
  private Border unarmedBorder = null;

//=============================================================================

/** Construction.
  */
public AbstractArrowButton () {
  this (false);  
}
//.............................................................................
/** Construction.
  * @param theStayArmedFlag la sélection reste en l'état.
  */
public AbstractArrowButton (boolean theStayArmedFlag) {
  // Passing getBorder twice makes armed and unarmed the same object, which the identity check in
  // paint treats as no swap.
  initialize (getBorder(), getBorder(), theStayArmedFlag);
  // Runs after initialize, so its changes apply on top of the size, model and borders set there.
  PlafPainter.getPlafPainter().customizeComponent (this);
}
//=============================================================================
public boolean isFocusPainted () { return false; }
//.............................................................................
public void paint (Graphics theGraphics) {
  // This is a reference comparison. The border is set before super.paint so that the chosen one is
  // drawn in this same frame.
  if (armedBorder != unarmedBorder)
      setBorder (getModel().isArmed() ? armedBorder : unarmedBorder);
  super.paint (theGraphics);
  // Drawn after the standard painting so the arrow sits over the background and border.
  paintArrow (theGraphics);
  
  // Paint focus rectangle if needed.
  if (isFocusOwner())
    PlafPainter.getPlafPainter().paintFocusRectangle (theGraphics, this);
}
//.............................................................................
public void setArmedBorder (Border theArmedBorder) {
  armedBorder = theArmedBorder;
}
//.............................................................................
public void setUnarmedBorder (Border theUnarmedBorder) {
  unarmedBorder = theUnarmedBorder;
  // Installs the border at once, so the button shows it before any swap happens during painting.
  setBorder (theUnarmedBorder);
}
//=============================================================================
/** Dessine la flèche.
  * @param theGraphics contexte graphique.
  */
protected abstract void paintArrow (Graphics theGraphics);
//=============================================================================
private void initialize (Border theArmedBorder, Border theUnarmedBorder,
                         boolean theStayArmedFlag) {
  // The larger adjustment is added to both sides, which keeps the preferred size square. For
  // example, adjustments of 2 and 4 give 20 by 20.
  final int thePlafAdjust = Math.max (ButtonConstant.PLAF_ADJUST_X, ButtonConstant.PLAF_ADJUST_Y);
  setPreferredSize (new Dimension (MINIMUM_WIDTH+thePlafAdjust, MINIMUM_HEIGHT+thePlafAdjust));
  if (theStayArmedFlag) setModel (new StayArmedButtonModel());
  // The armed border is set first because setUnarmedBorder also installs its border, which leaves
  // the unarmed one showing.
  setArmedBorder (theArmedBorder);
  setUnarmedBorder (theUnarmedBorder);
  // Mouse clicks do not take focus, but keyboard traversal still can.
  setRequestFocusEnabled (false); 
}
}
