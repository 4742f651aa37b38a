/*
 * Walks the PERT plot's horizontal axis in fixed pixel steps so divisions can be placed evenly,
 * with no labels. The step comes from the X axis scale and is cached per scale value; when zoom is
 * on, both the step and the axis size are multiplied by the zoom factor. A caller positions the
 * walk with setIndex, then loops on hasNextDivision, getNextDivision and incrementIndex, all of
 * which share the _index cursor.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;

public class PertXAxisDisplayLogic implements AxisDisplayLogic
{
	/**
	 * Asked on every step whether zoom is on and for its factor.
	 */
	private final PertPlotLogic _plotLogic;
    /**
     * Fetched once at construction, since the field is final.
     */
    private final PertXAxisLogic _logic;
    
    // variables used to cache the division size calculation for a given scale
    private double _prevScale = -1;
    private int _prevDivisionSize = 0;
    
    // current index (next index to display)
    private int _index;
    
    public PertXAxisDisplayLogic(PertPlotLogic plotLogic)
    {
        _plotLogic = plotLogic;
        _logic = plotLogic.getXAxisLogic();
    }
    
    public int getDivisionSize()
    {
        // Recomputes only when the scale changes; _prevScale starts at -1 so the first call
        // normally computes.
        if (_logic.getScale() != _prevScale)
        {
            _prevScale = _logic.getScale();
            // The step is scale times the smallest power of ten that is at least 100/scale, which
            // lands it roughly between 100 and 1000 pixels and makes it a power of ten in axis
            // units. For scale 3: 100/3 ≈ 33.3, log10 ≈ 1.52, ceil 2, so 3 × 100 = 300; for scale
            // 0.5: 200 gives ceil 3, so 500.
            double a = 100.0/_prevScale;
            double logD = Math.log10(a);
            double powTen = Math.pow(10, Math.ceil(logD));
            _prevDivisionSize = (int)(_logic.getScale() * powTen);
            // A zero step would break the modulo and division in setIndex and getNextDivision, so
            // it is raised to 1.
            if(_prevDivisionSize == 0)
            {
                _prevDivisionSize = 1;
            }
        }
        
        return _prevDivisionSize;
    }

    public void setIndex(int positionPixels)
    {
        // This check only reports; the index below is computed from the same remainder regardless.
        int remainder = positionPixels % getRealDivisionSize();
        if (remainder < 0 || remainder > positionPixels)
        {
            System.err.println("Setting pert axis went wrong");
        }
        
        // Snaps the cursor down to the step boundary at or before the position, e.g. 250 with a
        // 100-pixel step gives 200. A negative position keeps a negative remainder in Java, so
        // -150 gives -100, which the check below reports and resets to 0.
        _index = positionPixels - (positionPixels % getRealDivisionSize());
        if (positionPixels < _index || _index < 0)
        {
            System.err.println("Setting pert axis went wrong");
            _index = 0;
        }
    }

    public void incrementIndex()
    {
        _index += getRealDivisionSize();
    }

    public int getNextDivision()
    {
        int divSize = getRealDivisionSize();
        // Returns the boundary after the cursor's one, clamped to the real size: cursor 200, step
        // 100, size 260 gives min(260, 300) = 260.
        int which = (_index / divSize) + 1;
        
        return Math.min(getRealSize(), which * divSize);
    }
    
    public AxisDivider getNextDivider()
    {
        return null;
    }

    public Object getNextLabelObject()
    {
        return null;
    }

    public void reinit()
    {
        // not used
    }
    
    public String getDivisionLabel()
    {
        return null;
    }

    public boolean hasNextDivision()
    {
        // Continues while the cursor hasn't passed the real size, so a boundary exactly at the end
        // still counts; an empty axis gives none.
        if (_index <= getRealSize() && getRealSize() > 0)
        {
            return true;
        }
        return false;
    }

    public boolean hasNextLabel()
    {
        return false;
    }
    
    public int getLabelStart()
    {
        return 0;
    }
    
    public int getLabelEnd()
    {
        return 0;
    }
    
    public AxisLabelAlignment getLabelAlignment()
    {
        return AxisLabelAlignment.CENTER;
    }
    
    public int getSize()
    {
        return _logic.getSize();
    }

    public AxisLogic<?> getLogic()
    {
        return _logic;
    }
    
    private int getRealDivisionSize()
    {
        int divisionSize = getDivisionSize();
        if (_plotLogic.zoomIsOn())
        {
            // Zoom is applied after the cached step is found, and the product is truncated by
            // intValue.
            return _plotLogic.getZoom().multiply(divisionSize).intValue();
        }
        return divisionSize;
    }

    private int getRealSize()
    {
        int size = getSize();
        if (_plotLogic.zoomIsOn())
        {
            // The size gets the same zoom treatment, so cursor and bound stay in the same pixel
            // space.
            return _plotLogic.getZoom().multiply(size).intValue();
        }
        return size;
    }
}
