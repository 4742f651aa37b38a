/*
 * Drives dragging of plot elements through three states. A qualifying press in checkForDrag
 * records the start point and moves to CAN_START_DRAGGING. Each drag event measures the offset
 * from that point; once the offset passes the threshold, the element is selected if needed, the
 * state becomes DRAGGING and the offset goes to moveElements for all selected elements. The
 * release in checkForDragCompletion calls finalizeMove and resets the state. Events not used for
 * dragging are passed on through PlotElementControlUtil.fallThrough, and subclasses supply the
 * actual movement and may change how the reference point is taken through XyDeltaHelper.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.util.ConfigObject;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultPlotElementDragBehavior implements PlotElementDragBehavior
{
    private static Logger LOGGER= LoggerFactory.getLogger(DefaultPlotElementDragBehavior.class);

    public enum DragState
    {
        NOT_DRAGGING, CAN_START_DRAGGING, DRAGGING
    };

    /**
     * Pixels an axis must move past before a drag begins: with a press at (10, 10), a drag to (12,
     * 14) gives dx 2 and dy 4, and 4 exceeds 3, so dragging starts.
     */
    private static final int DRAG_THRESHOLD = 3;
    protected final PlotSelectionModel _selectionModel;
    protected DragState _dragState;
    /**
     * The left button must be down; shift or alt held with it disqualifies the press, while
     * control is allowed.
     */
    private final int _dragMask= MouseEvent.BUTTON1_DOWN_MASK;
    private final int _noDragMask= MouseEvent.SHIFT_DOWN_MASK | 
                                  MouseEvent.ALT_DOWN_MASK;

    public DefaultPlotElementDragBehavior(PlotSelectionModel selectionModel)
    {
        _selectionModel = selectionModel;
    }

    @Override
    public void closing()
    {
    }
    
    protected PlotElement getSourceElement(MouseEvent me) 
    {
        Object source = me.getSource();
        if (source instanceof PlotElement) 
        {
            return (PlotElement) source;
        }
        return null;
    }
    
    
    /**
     * The press point as given by the XyDeltaHelper, in the source component's coordinates; drag
     * offsets are measured from it.
     */
    private Point _pressed;

    @Override
    public void checkForDrag(MouseEvent me)
    {
        // A single left-button press without shift or alt may start a drag
        PlotElement element= PlotElementControlUtil.getSourceElement(me);
        // Masking with both sets and comparing the result to the drag mask alone requires the left
        // button and forbids shift and alt; double clicks and snapshot elements are also excluded.
        if(me.getClickCount() == 1 && (me.getModifiersEx() & (_dragMask | _noDragMask)) == _dragMask && element != null && ! element.isSnapshot())
        {
            canStartDragging(me);
            recordDragStart(me);
        }
        else
        {
            // Any other press cancels a drag and lets the event reach other handlers.
            stopDragging();
            PlotElementControlUtil.fallThrough(me);
        }
    }

    @Override
    public void checkForDragCompletion(MouseEvent me)
    {
        PlotElement element= PlotElementControlUtil.getSourceElement(me);
        if(element == null)
        {
            return;
        }
        // A release during an active drag hands finalizeMove the release coordinates, not an
        // offset, together with the current selection.
        if (_dragState == DragState.DRAGGING)
        {
            finalizeMove(element, _selectionModel.getSelectedElements(), me.getX(), me.getY());
        }
        else if(_dragState == DragState.NOT_DRAGGING)
        {
            // Only a release with no pending drag is passed on; a release after a press that never
            // crossed the threshold is neither finalized nor passed on.
            PlotElementControlUtil.fallThrough(me);
        }
        // The state is reset on every release that has an element, whichever branch ran.
        _dragState= DragState.NOT_DRAGGING;
    }

    protected void canStartDragging(MouseEvent me)
    {
        recordDragStart(me);
        _dragState = DragState.CAN_START_DRAGGING;
    }

    public void recordDragStart(MouseEvent me)
    {
        _pressed= getXyDeltaHelper().getReferencePoint(me);
    }


    protected void startDragging(MouseEvent me)
    {
        _dragState = DragState.DRAGGING;
    }


    protected void stopDragging()
    {
        _dragState= DragState.NOT_DRAGGING;
    }

    protected Point getDragOrigin()
    {
        return _pressed;
    }

    @Override
    public void mouseDragged(MouseEvent me)
    {
        // When dragging is not allowed, drag events go on to other handlers instead of moving
        // anything.
        if (! allowDragging(me))
        {
            PlotElementControlUtil.fallThrough(me);
        }
        else
        {
            performDomainMouseDragBehavior(me);
        }
    }

    /**
     * Check in-app values to see if we need to 'allow' the dragging of elements
     * in the system.
     *
     * @param me
     * @return
     */
    protected boolean allowDragging(MouseEvent me)
    {
        // Reads a global flag from ConfigObject; subclasses can override this to decide per event.
        return ConfigObject.PERMIT_SCHED_DND;
    }

    /**
     * Computes the drag delta from the recorded start point and moves the
     * selected elements once the drag threshold is exceeded.
     *
     * @param me
     */
    protected void performDomainMouseDragBehavior(MouseEvent me)
    {
        // Drags with no recorded press point are ignored.
        if (_pressed == null)
        {
            return;
        }
        Point pt= getXyDeltaHelper().getReferencePoint(me);
        // Both points are offset by the same current element location, so the offset cancels and
        // dx and dy equal the difference of the raw reference points.
        Point correctedPt= getContextCorrectedPoint(me.getSource(), pt);
        Point pressed = getContextCorrectedPressedPoint(me.getSource());
        int dx= (int)correctedPt.getX() - (int)pressed.getX();
        int dy= (int)correctedPt.getY() - (int)pressed.getY();
        LOGGER.info(
                   "performDomainMouseDragBehavior(pt.x={}, pressed.x={}, me.x={}, me.corrected.x={}, dx={}, pt.y={}, pressed.y={}, me.y={} me.corrected.y={} dy={})",
                   pt.x, pressed.x, me.getX(), correctedPt.getX(), dx, pt.y, pressed.y, me.getY(), correctedPt.getY(), dy);
        // Only offsets above 10 pixels on either axis add the second log entries.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
        {
            LOGGER.info(
                       "performDomainMouseDragBehavior(pt.x={}, pressed.x={}, me.x={}, dx={}, pt.y={}, pressed.y={}, me.y={} dy={})",
                       pt.x, pressed.x, me.getX(), dx, pt.y, pressed.y, me.getY(), dy);
            LOGGER.trace("\tDelta calculated with {}", _xyDeltaHelper);
        }
        PlotElement element = PlotElementControlUtil.getSourceElement(me);
        if (element == null)
        {
            return;
        }
        // The threshold is checked only while waiting to start, so once dragging has begun, small
        // offsets still move the elements.
        if (_dragState == DragState.CAN_START_DRAGGING
                && (Math.abs(dx) > DRAG_THRESHOLD || Math.abs(dy) > DRAG_THRESHOLD))
        {
            // An unselected element is added to the selection (with control) or made the selection
            // before dragging, so the moved set includes it.
            if (!_selectionModel.isElementSelected(element))
            {
                /**
                 * Then we must select it before dragging it.
                 */
                if (me.isControlDown())
                {
                    _selectionModel.appendSelection(Arrays.asList(element));
                } else
                {
                    _selectionModel.setSelection(Arrays.asList(element));
                }
            }
            startDragging(me);
        }
        // moveElements gets the total offset from the press point, not the step since the previous
        // drag event.
        if (_dragState == DragState.DRAGGING)
        {
            moveElements(element, _selectionModel.getSelectedElements(), dx, dy);
        } else if (_dragState == DragState.NOT_DRAGGING)
        {
            // With no drag under way, the event is passed on.
            PlotElementControlUtil.fallThrough(me);
        }
    }

    /**
     * Return the point with an appropriate offset based on the component
     * Point is assumed to be a component point.
     *
     * @param source
     * @return
     */
    protected Point getContextCorrectedPressedPoint(Object source)
    {
        return getContextCorrectedPoint(source, _pressed);
    }

    /**
     * Return the point with an appropriate offset based on the component
     * Point is assumed to be a component point.
     * A corrected Point is returned for using with the MouseEvent getX() and getY() values from mouseDragged()
     *
     * @param source
     * @param inPoint - calculated through this class's <code>XyDeltaHelper</code>
     * @return
     */
    protected Point getContextCorrectedPoint(Object source, Point inPoint)
    {
        // An element's event point is relative to the element, so adding the element's location
        // gives the point in its parent: location (100, 50) and point (5, 7) give (105, 57). Other
        // sources get the point back unchanged.
        if (source instanceof PlotElement)
        {
            PlotElement sourceElement= (PlotElement)source;
            Point currLoc = sourceElement.getLocation();
            Point pointLocationInPanel = new Point((int)currLoc.getX() + (int)inPoint.getX(), (int)currLoc.getY() + (int)inPoint.getY());
            LOGGER.trace("getContextCorrectedPoint(inPoint.x={}, currLoc.x={}, pointLocationInPanel.x={}, inPoint.y={}, currLoc.y={} pointLocationInPanel.y={})", inPoint.x, currLoc.x, pointLocationInPanel.x, inPoint.y, currLoc.y, pointLocationInPanel.getY());
            return pointLocationInPanel;
        }
        return inPoint;
    }


    /**
     * Move the elements by the given delta.
     *
     * @param source
     * @param effected
     * @param dx
     * @param dy
     */
    protected abstract void moveElements(PlotElement source, Collection<PlotElement> effected, int dx, int dy);

    /**
     * Called on release after a drag, with the event's release coordinates.
     */
    protected abstract void finalizeMove(PlotElement source, Collection<PlotElement> effected, int x, int y);

    private class DefaultXyDeltaHelper implements XyDeltaHelper
    {
        @Override
        public Point getReferencePoint(MouseEvent me)
        {
            return me.getPoint();
        }
    }

    /**
     * The default helper takes the event point as it is; override getXyDeltaHelper to measure in
     * other coordinates.
     */
    private XyDeltaHelper _xyDeltaHelper= new DefaultXyDeltaHelper();

    protected XyDeltaHelper getXyDeltaHelper()
    {
        return _xyDeltaHelper;
    }

    public interface XyDeltaHelper
    {
        Point getReferencePoint(MouseEvent me);
    }
}
