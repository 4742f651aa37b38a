/*
 * Turns left-button drags on a component into pixel deltas that a subclass receives through
 * handleDrag. mousePressed records the starting point and arms the drag. mouseDragged reports the
 * change since the last recorded point and then moves that point forward. mouseReleased restores
 * the idle cursor. Points are converted to the source's root component coordinates, so moving the
 * dragged component does not change the measured deltas.
 */
package priritec.gui.mouse;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import priritec.system.manage.BasicResourceManager;

public abstract class AbstractMouseDragger extends MouseInputAdapter
{    
    /**
     * Each dragger builds its own pair of cursors: this one is shown while idle and the next one
     * while a drag is under way.
     */
    public final Cursor DRAGGABLE_CURSOR =
        BasicResourceManager.createDraggableCursor();
    
    public final Cursor DRAGGING_CURSOR =
        BasicResourceManager.createDraggingCursor();       
    
    /**
     * Last reported point in root coordinates, mutated in place by each press and by each drag
     * that moved.
     */
    private final Point LAST_DRAG_POINT = new Point();
    
    private boolean dragStarted = false;       
    
    public AbstractMouseDragger()
    {
    }
    
    @Override
    public void mouseDragged(MouseEvent theEvent)
    {
        Component theSource = null;
        Point theDragPoint = null;
        int theDeltaX = 0;
        int theDeltaY = 0;

        if (isDragStarted())
        {
            theSource = (Component)theEvent.getSource();
            theDragPoint = SwingUtilities.convertPoint(theSource,
                theEvent.getX(), theEvent.getY(), null);
            // Example: a press at (100, 50) and then a drag event at (103, 47) gives handleDrag(3,
            // -3). A drag event at the same point makes no call but is still consumed.
            theDeltaX = theDragPoint.x - LAST_DRAG_POINT.x;
            theDeltaY = theDragPoint.y - LAST_DRAG_POINT.y;
            if (theDeltaX != 0 || theDeltaY != 0)
            {
                handleDrag(theDeltaX, theDeltaY);
                LAST_DRAG_POINT.x = theDragPoint.x;
                LAST_DRAG_POINT.y = theDragPoint.y;
            }
            theEvent.consume();
        }
    }

    @Override
    public void mousePressed(MouseEvent theEvent)
    {
        // Any other button clears the flag, so a right-button drag reports nothing until the next
        // left press.
        boolean isDragStarted = (theEvent.getButton() == MouseEvent.BUTTON1);
        if (isDragStarted)
        {
            recordMouseEventPoint(theEvent);
            ((Component)theEvent.getSource()).
                setCursor(DRAGGING_CURSOR);
        }
        setDragStarted(isDragStarted);
    }

    @Override
    public void mouseReleased(MouseEvent theEvent)
    {
        // Only the cursor changes here; dragStarted keeps its value until the next press.
        if (isDragStarted())
            ((Component)theEvent.getSource()).
                setCursor(DRAGGABLE_CURSOR);
    }
    
    /**
     * Gets the move since the previous report, positive to the right and downward. It is never
     * called with both deltas zero.
     */
    protected abstract void handleDrag(int theDeltaX, int theDeltaY);    
    
    private boolean isDragStarted()
    {
        return(dragStarted);
    }
    
    private void recordMouseEventPoint(MouseEvent theEvent)
    {
        Component theSource = (Component)theEvent.getSource();
        Point thePoint = SwingUtilities.convertPoint(theSource,
                theEvent.getX(), theEvent.getY(), null);
        LAST_DRAG_POINT.x = thePoint.x;
        LAST_DRAG_POINT.y = thePoint.y;
    }

    private void setDragStarted(boolean isDragStarted)
    {
        dragStarted = isDragStarted;
    }
}
