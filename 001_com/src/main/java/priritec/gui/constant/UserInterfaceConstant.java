package priritec.gui.constant;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This class is currently used for common gui appearance
 * constants, like borders.  
 *
 * Name the constant with the context of the border it will draw 
 * (i.e. ETCHED border for status line) as opposed to the appearance 
 * of the border, in case it is changed later.
 */
public class UserInterfaceConstant
{
    public static final Border DEFAULT_BORDER =
        new EtchedBorder(EtchedBorder.RAISED, Color.white, Color.black);

    public static final Border EMPTY_BORDER =
        new EmptyBorder(0, 0, 0, 0);
        
    public static final int DEFAULT_FIELD_HEIGHT = 25;
    
      // This is not easy due to defaults.  Use an empty dialog for getting an
      // approximation (hopefully the LookAndFeel is preserved in the approximation).
    public static final int DIALOG_DECORATION_HEIGHT;
    
    /**
     * This runs when the class is first loaded, so the look and feel should be set before then or
     * the measured height belongs to the old one.
     */
    static
    {
      JDialog theDialog = new JDialog();
      
      theDialog.pack();
      // Preferred height of an empty packed dialog, taken as the height the title bar and frame
      // add.
      DIALOG_DECORATION_HEIGHT = theDialog.getPreferredSize().height;
    }
}
