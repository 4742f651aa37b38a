/*
 * Walks the PERT plot's vertical axis one configured section at a time, using an iterator over the
 * configuration's sections as the cursor. setIndex restarts the iterator and advances it to the
 * section under a pixel position; incrementIndex then steps through the later sections until the
 * iterator runs out. Each current section yields a divider at the pixel of its minimum offset and
 * a label of its headers spanning its minimum to maximum offset, all placed through
 * PertYAxisLogic.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.util.Iterator;

public class PertYAxisDisplayLogic implements AxisDisplayLogic
{
    private final PertPlotLogic _plotLogic;

    /**
     * Null means no current section, which ends both division and label iteration.
     */
    private PlotSectionDescriptor _currentSection;
    private Iterator<? extends PlotSectionDescriptor> _sectionIterator;

    public PertYAxisDisplayLogic(PertPlotLogic plotLogic)
    {
        _plotLogic = plotLogic;
    }
    
    public void reinit()
    {
        // not used
    }

    public int getDivisionSize()
    {
        return 100;
    }
    
    public void setIndex(int positionPixels)
    {
        // Restarts from the first section on each call, so setIndex must come before
        // incrementIndex.
        _sectionIterator = _plotLogic.getConfiguration().getSections().iterator();
        _currentSection = null;
        PertYAxisLocation axisLocation = getLogic().getAxisLocation(positionPixels);
        if (axisLocation != null)
        {
            PlotSectionDescriptor section = axisLocation.getSection();

            // Advances until the reference matches the section under the position; if none
            // matches, it stops on the last section, and with no sections or no location the
            // current section stays null.
            while (_sectionIterator.hasNext() && _currentSection != section)
            {
                _currentSection = _sectionIterator.next();
            }
        }
    }

    public void incrementIndex()
    {
        // Past the last section this becomes null, ending the walk.
        _currentSection = _sectionIterator.hasNext() ? _sectionIterator.next() : null;
    }

    public int getNextDivision()
    {
        if (_currentSection == null)
        {
            // With no current section the division is reported at pixel 0.
            return 0;
        }
        double minOffset = getLogic().getSectionMinOffset(_currentSection);
        return getLogic().getScreenLocation(new PertYAxisLocation(_currentSection, minOffset));
    }

    public String getDivisionLabel()
    {
        return null;
    }

    public AxisDivider getNextDivider()
    {
        AxisDivider divider = new AxisDivider(1, 0);
        return divider;
    }

    public Object getNextLabelObject()
    {
        return (_currentSection == null) ? null : _currentSection.getHeaders();
    }

    public boolean hasNextDivision()
    {
        if (_currentSection != null)
        {
            return true;
        }
        return false;
    }

    public boolean hasNextLabel()
    {
        if (_currentSection != null)
        {
            return true;
        }
        return false;
    }
    
    public int getLabelStart()
    {
        double minOffset = getLogic().getSectionMinOffset(_currentSection);
        return getLogic().getScreenLocation(new PertYAxisLocation(_currentSection, minOffset));
    }
    
    public int getLabelEnd()
    {
        double maxOffset = getLogic().getSectionMaxOffset(_currentSection);
        return getLogic().getScreenLocation(new PertYAxisLocation(_currentSection, maxOffset));
    }
    
    public AxisLabelAlignment getLabelAlignment()
    {
        return AxisLabelAlignment.CENTER;
    }

    public int getSize()
    {
        return getLogic().getSize();
    }

    /**
     * Looked up from the plot logic on every call rather than cached.
     */
    public PertYAxisLogic getLogic()
    {
        return _plotLogic.getYAxisLogic();
    }
}
