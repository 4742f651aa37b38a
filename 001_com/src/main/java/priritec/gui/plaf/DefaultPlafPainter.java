/*
 * Overrides a few hooks of its parent painter. A combo popup panel gets a lowered bevel border, a
 * hidden divider and a 20 by 20 popup button. The combo arrow is painted as a solid down arrow 6
 * pixels high, and neither focus-rectangle hook paints anything.
 */
package priritec.gui.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import priritec.gui.component.button.AbstractArrowButton;
import priritec.gui.component.popup.AbstractComboPopupPanel;

public class DefaultPlafPainter extends MetalPlafPainter
{
    /**
     * Protected, so only this package and subclasses can create an instance.
     */
    protected DefaultPlafPainter()
    {
    }
    
    @Override
    public void customizeComponent(AbstractComboPopupPanel thePopupPanel)
    {
        Border theBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        thePopupPanel.getDivider().setVisible(false);
        thePopupPanel.getSelectedValuePanel().setBorder(theBorder);
        thePopupPanel.getPopupButton().setPreferredSize(new Dimension(20, 20));        
    }
        
    @Override
    public void paintComboButtonArrow(Graphics theGraphics, AbstractButton theButton)
    {
        // The arrow is black when the button is enabled, otherwise CONTROL_SHADOW_COLOR. On a 20
        // by 20 button it fills rows 7 to 12, with the widest row from x 4 to 14.
        Color theColor = (theButton.isEnabled()) ? Color.BLACK :
            CONTROL_SHADOW_COLOR;
        ArrowDrawer.drawBasicDownArrow(theGraphics, theButton, theColor,
            getStandardArrowHeight());
    }
    
    /**
     * Both focus-rectangle overloads have empty bodies, so no focus outline is painted.
     */
    @Override
    public void paintFocusRectangle(Graphics theGraphics,
        AbstractArrowButton theArrowButton)
    {
    }
    
    @Override
    public void paintFocusRectangle(Graphics theGraphics,
        JComponent theComponent, int theTopOffset, int theLeftOffset,
        int theBottomOffset, int theRightOffset)
    {
    }

    /**
     * Arrow height in pixels that paintComboButtonArrow passes to ArrowDrawer.
     */
    @Override
    protected int getStandardArrowHeight()
    {
        return(6);
    }
}
