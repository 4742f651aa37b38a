/*
 * Lets the user pan a scroll pane by dragging its content. makeDraggable attaches one dragger to
 * the viewport's view, and each reported drag delta moves the scroll bars the opposite way.
 */
package priritec.gui.mouse;

import java.awt.Component;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class ScrollPaneMouseDragger extends AbstractMouseDragger
{
    private final JScrollPane SCROLL_PANE;
    
    public ScrollPaneMouseDragger(JScrollPane theScrollPane)
    {
        SCROLL_PANE = theScrollPane;
    }
    
    /**
     * Throws IllegalArgumentException when the pane has no viewport or the viewport holds no view.
     * The same dragger is added as both mouse and motion listener, because presses and releases
     * arrive through the first and drags through the second.
     */
    public static void makeDraggable(JScrollPane theScrollPane)
    {
        ScrollPaneMouseDragger theDragger = null;
        JViewport theViewport = theScrollPane.getViewport();
        Component theView = null;
        String theMsg = null;

        if (theViewport == null)
        {
            theMsg = "The Scroll Pane must have a Viewport to be made " +
                "draggable.";
            throw new IllegalArgumentException(theMsg);
        }
        
        theView = theViewport.getView();
        if (theView == null)
        {
            theMsg = "The Scroll Pane Viewport must contain something to be " +
                "made draggable.";
            throw new IllegalArgumentException(theMsg);
        }

        theDragger = new ScrollPaneMouseDragger(theScrollPane);
        theView.addMouseListener(theDragger);
        theView.addMouseMotionListener(theDragger);
        theView.setCursor(theDragger.DRAGGABLE_CURSOR);
    }

    @Override
    protected void handleDrag(int theDeltaX, int theDeltaY)
    {
        JScrollBar theScrollBar = null;
        
        // Subtracting makes the content follow the pointer. Dragging 5 pixels right lowers the
        // horizontal value by 5, which shows content further left. The scroll bar's model keeps
        // the value inside its range.
        if (theDeltaX != 0)
        {
            theScrollBar = SCROLL_PANE.getHorizontalScrollBar();
            theScrollBar.setValue(theScrollBar.getValue() - theDeltaX);
        }
        if (theDeltaY != 0)
        {
            theScrollBar = SCROLL_PANE.getVerticalScrollBar();
            theScrollBar.setValue(theScrollBar.getValue() - theDeltaY);
        }
    }
}
