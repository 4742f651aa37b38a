package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Logic to calculate gantt axis divisions and labels.
 */
public class GanttAxisDisplayLogic implements AxisDisplayLogic
{
	protected GanttAxisLogic _logic;
	
	/** Label stripes. */
	protected List<Stripe> _labelStripes;
	/** Separator stripes. */
	protected List<Stripe> _boundaryStripes;
	
	/** Index of next stripe to use for a label. */
	protected int _indexLabels;
	
	/** Index of next stripe to use for end boundary. */
	protected int _indexBoundaries;
	
	/** The start pixel of the viewport. */
	protected int _lastRequestedIndexPosition;
	
	/**
	 * Computes gantt axis divisions and labels.
	 */
	public GanttAxisDisplayLogic(GanttAxisLogic logic)
	{
		_logic = logic;
		_labelStripes = new ArrayList<Stripe>();
		_boundaryStripes = new ArrayList<Stripe>();
		// The stripe lists are built here and must be rebuilt by reinit whenever the stripe tree
		// changes.
		reinit();
	}

	@Override
	public void reinit()
	{
		_labelStripes.clear();
		_boundaryStripes.clear();
		_indexLabels = _indexBoundaries = 0;
		_lastRequestedIndexPosition = 0;
		// With no root stripe the lists stay empty, so there is nothing to draw.
		if (_logic.getRootStripe() != null)
		{
			calculateDivisionMarks();
			calculateLabels();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDivisionSize()
	{
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIndex(int positionPixels) 
	{
		// Remembered so getMaxSize covers the viewport when it is scrolled past the plot end.
		_lastRequestedIndexPosition = positionPixels;
		int ii;
		for (ii = 0; ii < _labelStripes.size(); ii++)
		{
			Stripe stripe = _labelStripes.get(ii);
			GanttAxisLogic.PixelAllocation alloc = _logic.getPixelAllocation(stripe);
			// The first label drawn is the first stripe whose bottom edge is below the viewport
			// start, so a partly visible label is still drawn.
			if (alloc != null && (alloc._offsetPixels + alloc._heightPixels) > positionPixels)
				break;
		}
		_indexLabels = ii;
		for (ii = 0; ii < _boundaryStripes.size(); ii++)
		{
			Stripe stripe = _boundaryStripes.get(ii);
			GanttAxisLogic.PixelAllocation alloc = _logic.getPixelAllocation(stripe);
			// For boundaries only the offset counts; a boundary at exactly the start position is
			// skipped.
			if (alloc != null && alloc._offsetPixels > positionPixels)
				break;
		}
		_indexBoundaries = ii;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void incrementIndex()
	{
		// The label and boundary cursors advance together, although their lists may differ in
		// length.
		_indexLabels++;
		_indexBoundaries++;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNextDivision()
	{
		if (_indexBoundaries < _boundaryStripes.size())
		{
			Stripe stripe = _boundaryStripes.get(_indexBoundaries);
			GanttAxisLogic.PixelAllocation alloc = _logic.getPixelAllocation(stripe);
			if (alloc == null)
				return 0;
			return alloc._offsetPixels;
		}
		// Past the last boundary, report the far end so drawing stops there.
		return getMaxSize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisDivider getNextDivider()
	{
		Stripe stripe = null;
		if (_indexBoundaries < _boundaryStripes.size())
		{
			stripe = _boundaryStripes.get(_indexBoundaries);
			// The separator shown belongs to the boundary stripe's parent; a stripe without a
			// parent yields null.
			stripe = stripe.getParent();
		}
		if (stripe != null) stripe.getSeparator();
		return stripe != null ? stripe.getSeparator() : null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getNextLabelObject()
	{
		if (_indexLabels < _labelStripes.size())
		{
			Stripe stripe = _labelStripes.get(_indexLabels);
			return stripe.getHeaders();
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDivisionLabel()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisLabelAlignment getLabelAlignment()
	{
		return AxisLabelAlignment.CENTER;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNextDivision()
	{
		if (_indexBoundaries < _boundaryStripes.size())
				return true;
		return false;
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNextLabel()
	{
		if (_indexLabels < _labelStripes.size())
				return true;
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLabelStart()
	{
		if (_indexLabels < _labelStripes.size())
		{
			Stripe stripe = _labelStripes.get(_indexLabels);
			GanttAxisLogic.PixelAllocation alloc = _logic.getPixelAllocation(stripe);
			// Assumes every label stripe has an allocation, since a null allocation would throw
			// here.
			return alloc._offsetPixels;
		}
		return getMaxSize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLabelEnd()
	{
		// A label ends where the next label starts; the last label ends at its own bottom edge.
		if (_indexLabels + 1 < _labelStripes.size())
		{
			Stripe stripe = _labelStripes.get(_indexLabels + 1);
			GanttAxisLogic.PixelAllocation next = _logic.getPixelAllocation(stripe);
			return next._offsetPixels;
		}
		if (_indexLabels < _labelStripes.size())
		{
			Stripe stripe = _labelStripes.get(_indexLabels);
			GanttAxisLogic.PixelAllocation next = _logic.getPixelAllocation(stripe);
			return next._offsetPixels + next._heightPixels;
		}
		return getMaxSize();
	}
	
	/**
	 * Get the maximum size allowed for the line.
	 * <p>
	 * This takes into account both the total size of the plot and the current
	 * viewport.
	 * 
	 * @return the maximum size allowed
	 */
	private int getMaxSize()
	{
		// Whichever is larger, the scrolled viewport end or the plot height.
		return Math.max(_logic.getViewportSize() + _lastRequestedIndexPosition, getDimensionSize());
	}

	/**
	 * Get the total pixel size of the root stripe.
	 * 
	 * @return the size, or 0 if there is no root stripe
	 */
	public int getDimensionSize()
	{
		int size = 0;
		if (_logic.getRootStripe() != null)
		{
			GanttAxisLogic.PixelAllocation alloc = _logic.getPixelAllocation(_logic.getRootStripe());
			size = alloc._offsetPixels + alloc._heightPixels;
		}
		return size;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize()
	{
		return _logic.getSize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisLogic<?> getLogic()
	{
		return _logic;
	}
	
	/**
	 * Collect the stripes that mark division boundaries.
	 */
	protected void calculateDivisionMarks()
	{
		// Post-order walk. The first call starts at the root with argument 1 and later calls
		// continue from the previous stripe with 0, until END_STRIPE.
		for (Stripe stripe = _logic.postOrderDFS(_logic.getRootStripe(), 1, GanttAxisLogic.PRED_DIVISION); stripe != GanttAxisLogic.END_STRIPE;
				stripe = _logic.postOrderDFS(stripe, 0, GanttAxisLogic.PRED_DIVISION))
		{
			_boundaryStripes.add(stripe);
		}
	}
	
	/**
	 * Collect the stripes that have headers to show as labels.
	 */
	protected void calculateLabels()
	{
		Stripe stripe = _logic.postOrderDFS(_logic.getRootStripe(), 1, GanttAxisLogic.PRED_LABEL);
		while (stripe != GanttAxisLogic.END_STRIPE)
		{
			// A null result from the walk would not advance the stripe, so the loop would never
			// end.
			if (stripe != null)
			{
				List<String> headers = stripe.getHeaders();
				
				if (headers != null && !headers.isEmpty())
					_labelStripes.add(stripe);
				stripe = _logic.postOrderDFS(stripe, 0, GanttAxisLogic.PRED_LABEL);
			}
		}
	}

}
