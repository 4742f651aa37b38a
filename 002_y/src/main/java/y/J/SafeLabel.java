package y.J;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JToolTip;

/**
 * Swing label whose tool tip is a uB.
 */
class SafeLabel extends JLabel
{
 /*
  * A JLabel that quietly ignores a ClassCastException thrown while
  * setting or painting the text, as long as the tool tip can
  * render that text itself.  Otherwise the exception is rethrown.
  */

 public void setText( String text ) {
  try {
   super.setText( text );
  } catch( ClassCastException cce ) {
   // same restrictions as in paintComponent
   try {
    // The exception is swallowed only when uB reports it can render the text; otherwise the
    // original is rethrown.
    if( canRender( getText() ) )
     return;
   } catch( ClassCastException cce2 ) {
    throw cce2;
   }
   throw cce;
  }
 }

 protected void paintComponent( Graphics g ) {
  try {
   super.paintComponent( g );
  }  catch( ClassCastException cce ) {
     try {
       if( canRender( getText() ) )
        return;
     } catch( ClassCastException cce2 ) {
      throw cce2;
     }
     throw cce;
  }
 }

  public JToolTip createToolTip() {
    uB tip = new uB();
    tip.setComponent(this);
    return tip;
  }
  /**
   * Delegates the renderability check to uB so both paths apply the same rule.
   */
  private static boolean canRender( String text ) {
    return uB.ā( text );
  }
}
