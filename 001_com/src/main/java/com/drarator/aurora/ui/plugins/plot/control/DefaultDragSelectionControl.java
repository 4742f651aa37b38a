package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects the plot elements that intersect the rectangle drawn by a mouse
 * drag.
 */
public class DefaultDragSelectionControl extends DragSelectionControl
{
    /**
     * Create a plot control that selects elements by dragging a rectangle
     * over the panel.
     *
     * @param panel
     */
    public DefaultDragSelectionControl(PlotPanel panel)
    {
        super(panel);
    }

    @Override
    public void selectRect(Rectangle win, MouseEvent mEvent)
    {
        List<PlotElement> selection = new ArrayList<PlotElement>();
        // Selects every element whose bounds touch the rectangle, not only those wholly inside it.
        for (PlotElement element : _panel.getPlotElements())
        {
            if (win.intersects(element.getBounds()) && shouldSelectElement(element))
            {
                selection.add(element);
            }
        }
        // Control adds to the existing selection; otherwise the selection is replaced, so an empty
        // rectangle clears it.
        if (mEvent.isControlDown())
        {
            _panel.getSelectionModel().appendSelection(selection);
        } else
        {
            _panel.getSelectionModel().setSelection(selection);
        }
    }

    /**
     * Hook for subclasses to exclude elements from rectangle selection.
     */
    protected boolean shouldSelectElement(PlotElement element)
    {
        return true;
    }
}
