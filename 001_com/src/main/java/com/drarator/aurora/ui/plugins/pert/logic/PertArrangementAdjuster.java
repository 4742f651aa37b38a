package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintElement;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintEntity;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Allows the height, or the width/height ratio, of the pert plot to be adjusted. Requests are
 * achieved by scaling the positions of the nodes and the elbows of the links along one axis.
 * The adjuster also splits the pert into two or more columns when necessary, to allow
 * for the adjustment to be made.
 *
 */
public class PertArrangementAdjuster
{
	// Fields

	private final PertPlotPanel _plotPanel;
	/**
	 * Refreshed from the panel at the start of every public method, so the other methods always
	 * work on the current element set; several of them sort this list in place.
	 */
	private List<PertPlotElement> _plotEls;
	private final ElementColumnSplitter _elColSplitter;


	// Constructor

	public PertArrangementAdjuster(PertPlotPanel plotPanel)
	{
		// The adjuster never copies the panel's elements; every reposition writes straight onto
		// the panel's own element objects.
		_plotPanel = plotPanel;
		// One splitter is reused across splits; its fields are overwritten on each call to
		// splitColumnIntoTwo.
		_elColSplitter = new ElementColumnSplitter();
	}


	// Public methods

	/**
	 * Returns the plot's current height.
	 * @return the plot's height
	 */
	public int getPlotHeight()
	{
		// An empty plot reports height 0, because calculateActualPlotHeight reads the first and
		// last element and needs at least one.
		_plotEls = getPlotElements();
		if(_plotEls.isEmpty()) {
			return 0;
		}

		// Sorts _plotEls by Y as a side effect.
		return calculateActualPlotHeight();
	}

	/**
	 * Returns the plot's width divided by its height.
	 * @return the plot's width/height ratio.
	 */
	public double getWidthHeightRatioOfPlot()
	{
		// An empty plot reports ratio 0.0 rather than dividing by a zero height.
		_plotEls = getPlotElements();
		if(_plotEls.isEmpty()) {
			return 0.0;
		}

		// Width is taken before height; each call re-sorts _plotEls along its own axis, so the
		// list ends up ordered by Y.
		int actualPlotWidth = calculateActualPlotWidth();
        int actualPlotHeight = calculateActualPlotHeight();

        // E.g. width 640 and height 300 give 2.1333..., which the next step rounds to 2.13.
        double actualRatio = (double)actualPlotWidth/actualPlotHeight;
        // round to two decimal places
        double roundedRatio = Math.rint(actualRatio*100)/100;

        return roundedRatio;
	}

	/**
	 * Moves plot elements and constraint elbows to compress/expand the plot to
	 * the requested height, or to a height that is as close as possible to the
	 * requested height.
	 * @param currentHeight the plot's current height
	 * @param requestedHeight the requested height
	 */
	public void adjustPlotHeight(int currentHeight, int requestedHeight)
	{
		// Nothing is moved and no rescale event is posted when the plot has no elements.
		_plotEls = getPlotElements();
		if(_plotEls.isEmpty()) {
			return;
		}

		// determine the required scale factor
		double yScaleFactor = (double)requestedHeight / (double)currentHeight;

        // Columns are rebuilt from current positions, so they reflect any earlier split or scale.
        List<List<PertPlotElement>> elementColumns = generateElementColumns();

        // If we can't compress the plot enough, split the most "problematic" column into two
        // and re-check, repeating until either we can or we cannot compress any further.
        int splitCount = 0;
        // The cap of 500 splits bounds the loop even if splitting never lets the plot fit the
        // requested factor.
        while(!canCompressPlot(yScaleFactor, elementColumns) && splitCount < 500) {
            // try splitting
            List<PertPlotElement> mostProblematicCol = findMostProblematicColumn(elementColumns);
            // Null only when no column needs a factor above 0, i.e. every column has a single
            // element, so there is nothing left to split.
            if(mostProblematicCol == null) {
                break;
            }

            // The split moves elements and elbows but does not edit elementColumns, so the columns
            // are regenerated from the new X positions next.
            _elColSplitter.splitColumnIntoTwo(mostProblematicCol, elementColumns);

            elementColumns = generateElementColumns();
            splitCount++;
        }

        // now scale the elements and constraint elbows
        repositionPlotElementsAndConstraintElbowsUsingScaleFactor(Axis.Y, yScaleFactor);

		// Posted after every element and elbow has moved, so the rescale sees the final layout.
		_plotPanel.getLogic().postEvent(new PlotNeedsRescaleEvent(false));
	}

	/**
	 * Expands or contracts the plot's height or width to achieve the specified width/height ratio.
	 * @param requestedRatio the requested width/height ratio
	 * @param lockedDimension the dimension to keep fixed, so that only the other is changed.
	 */
	public void adjustWidthHeightRatioOfPlot(double requestedRatio, Dimension lockedDimension)
	{
		// An empty plot leaves the layout as it is and posts no event.
		_plotEls = getPlotElements();
		if(_plotEls.isEmpty()) {
			return;
		}

        // Locking the width means only the Y axis is scaled; any other value, including HEIGHT,
        // scales X instead.
        if(lockedDimension == Dimension.WIDTH) {
            double yScaleFactor = calculateYScaleFactorNeededToAchieveRequestedRatio(requestedRatio);
            repositionPlotElementsAndConstraintElbowsUsingScaleFactor(Axis.Y, yScaleFactor);
        }
        else { // HEIGHT
            double xScaleFactor = calculateXScaleFactorNeededToAchieveRequestedRatio(requestedRatio);
            repositionPlotElementsAndConstraintElbowsUsingScaleFactor(Axis.X, xScaleFactor);
        }

		// Posted once, after the single-axis scale has been applied.
		_plotPanel.getLogic().postEvent(new PlotNeedsRescaleEvent(false));
	}


	// Private methods

	/**
	 * Casts the collection of <tt>PlotElement</tt>s returned by the plot panel into
	 * a list of <tt>PertPlotElement</tt>s.
	 * @return the list of plot elements
	 */
	private List<PertPlotElement> getPlotElements()
	{
		// Every element is cast to PertPlotElement; a non-pert element here would throw
		// ClassCastException.
		Collection<PlotElement> plotElements = _plotPanel.getPlotElements();
		if(plotElements.isEmpty()) {
			return Collections.emptyList();
		}

		List<PertPlotElement> plotElList = new ArrayList<PertPlotElement>();
		for(PlotElement plotEl : plotElements) {
			plotElList.add((PertPlotElement)plotEl);
		}
		return plotElList;
	}

	/**
	 * Calculates the plot's current height.
	 * @return the plot's height
	 */
	private int calculateActualPlotHeight()
	{
		// Sorting in place leaves _plotEls ordered top to bottom for later callers.
		sortElementsByYPosition(_plotEls);

		// first subtract half the height of the first 'node', to get the top
		// of it, because the 'y' coordinate is the centre
		PertPlotElement firstEl = _plotEls.get(0);
		// The half height comes from the first element only and is reused for the last, so all
		// nodes are treated as equally tall; e.g. height 21 gives 21/2f = 10.5, rounded to 11.
		int logicalHalfElHeight = Math.round(firstEl.getRelativeHeight()/2f);
		double logicalPlotTopBound = firstEl.getRelativeY() - logicalHalfElHeight;

		// now add the other half of the last node's height to get the bottom bound
		PertPlotElement lastEl = _plotEls.get(_plotEls.size() - 1);
		double logicalPlotBottomBound = lastEl.getRelativeY() + logicalHalfElHeight;

		double logicalPlotHeight = logicalPlotBottomBound - logicalPlotTopBound;

		// now scale to get the real height
		double yScale = _plotPanel.getLogic().getYAxisLogic().getScale();
		// Rounded up, so a logical height of 40.2 at scale 1.0 gives 41.
		return (int)Math.ceil(yScale * logicalPlotHeight);
	}

	/**
	 * Calculates the plot's current width.
	 * @return the plot's width
	 */
	private int calculateActualPlotWidth()
	{
		// Sorting in place leaves _plotEls ordered left to right.
		sortElementsByXPosition(_plotEls);

		PertPlotElement firstEl = _plotEls.get(0);
		// first subtract half the width of the first node, to get the left
		// bound of it, because the 'x' coordinate is the centre
		int logicalHalfElWidth = Math.round(firstEl.getRelativeWidth()/2f);
		// As with height, the first element's half width is applied to both ends.
		double logicalPlotLeftBound = firstEl.getRelativeX() - logicalHalfElWidth;

		// now add the other half of the last node's width to get the right bound
		PertPlotElement lastEl = _plotEls.get(_plotEls.size() - 1);
		double logicalPlotRightBound = lastEl.getRelativeX() + logicalHalfElWidth;

		double logicalPlotWidth = logicalPlotRightBound - logicalPlotLeftBound;

		// now scale to get the real width
		double xScale = _plotPanel.getLogic().getXAxisLogic().getScale();
		// Rounded up, so any fractional pixel counts as a whole one.
		return (int)Math.ceil(xScale * logicalPlotWidth);
	}

	/**
	 * Returns a list of element columns. For each column, there is a list
	 * of nodes in that column, ordered by their X value, the leftmost first.
	 * For example, if there are 3 columns with 2 elements in the first, 3 in
	 * the second, and 1 in the third, the structure would be as follows, noting that
	 * the outer index corresponds to the column, and the nested index to the node within it:
	 *
	 * (	{node00, node01},
	 * 		{node10, node11, node12},
	 * 		{node20}
	 * )
	 *
	 * @return a list of element columns
	 */
	private List<List<PertPlotElement>> generateElementColumns()
	{
		// Left-to-right order is required: a new column starts only when an element lies wholly
		// past everything seen so far.
		sortElementsByXPosition(_plotEls);

		List<List<PertPlotElement>> elementColumns = new ArrayList<List<PertPlotElement>>();
		List<PertPlotElement> currentColumn = null;
		// Starting below any real coordinate makes the first element always open a column, so
		// currentColumn is never null when it is added to.
		double currentColRightBound = Integer.MIN_VALUE;

		for(PertPlotElement plotEl : _plotEls) {
			int logicalHalfElWidth = Math.round(plotEl.getRelativeWidth()/2f);
			double logicalElLeftBound = plotEl.getRelativeX() - logicalHalfElWidth;

			// Touching or overlapping elements (left bound equal to or less than the right bound)
			// join the same column.
			if(logicalElLeftBound > currentColRightBound) {
				// node is to the right of the current column's right boundary, therefore
				// create a new column and add the node to it
				currentColumn = new ArrayList<PertPlotElement>();
				elementColumns.add(currentColumn);
			}

			// add the element to the current column
			currentColumn.add(plotEl);

			// might need to update the column's right bound
			double logicalElRightBound = plotEl.getRelativeX() + logicalHalfElWidth;
			// The running maximum means a wide element keeps later narrow ones in its column even
			// when they clear the previous element.
			currentColRightBound = Math.max(currentColRightBound, logicalElRightBound);
		}

		return elementColumns;
	}

	/**
	 * Imagine we have a group of nodes in a column which only expands up to the
	 * specified Y factor, because any more would cause one or more nodes to overlap.
	 * We need to determine whether ALL columns like this would fit in < 100% of the
	 * current height.
	 * @param yScaleFactor the requested scale factor
	 * @return true if the plot can be achieved by simply scaling along the Y axis, or
	 * false if the column needs to be split into two, three, four, etc, in order to be
	 * compressed.
	 */
	private boolean canCompressPlot(double yScaleFactor, List<List<PertPlotElement>> elementColumns)
	{
		// The plot fits only if the requested factor reaches every column's limit; one failing
		// column is enough to reject it.
		for(List<PertPlotElement> elementCol : elementColumns) {
			double yScaleFactorLimitForCol = calculateMinimumYScaleFactorThatAvoidsOverlapping(elementCol);
			// A requested factor equal to the limit is accepted.
			if(yScaleFactor < yScaleFactorLimitForCol) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Finds a column which is preventing the plot's compression.
	 * @return the column that is most problematic
	 */
	private List<PertPlotElement> findMostProblematicColumn(List<List<PertPlotElement>> elementCols)
	{
	    // Here we check to see which element column needs the highest
	    // minimum Y scale factor
	    List<PertPlotElement> mostProblematicCol = null;

	    // Starting at 0.0 skips single-element columns, whose limit is 0, so they are never chosen
	    // for splitting.
	    double minAllowableRatio = 0.0;

	    for(List<PertPlotElement> elementCol : elementCols) {
	        // This call re-sorts each column by Y in place.
	        double minAllowableRatioForColumn = calculateMinimumYScaleFactorThatAvoidsOverlapping(elementCol);

	        // if this column needs a higher ratio, then it is more problematic
	        if(minAllowableRatioForColumn > minAllowableRatio) {
	            // Strictly greater, so on a tie the leftmost column wins.
	            mostProblematicCol = elementCol;
	            minAllowableRatio = minAllowableRatioForColumn;
	        }
	    }

	    // Null when no column needs a factor above 0.
	    return mostProblematicCol;
	}

	// Methods for changing the plot's layout

	private void repositionPlotElementsAndConstraintElbowsUsingScaleFactor(Axis axis, double scaleFactor)
	{
		// Elements move before elbows; the two steps are independent, so each uses the same
		// factor.
		repositionPlotElementsUsingScaleFactor(axis, scaleFactor);
		repositionConstraintElbowsUsingScaleFactor(axis, scaleFactor);
	}

	/**
	 * Calculates the scale factor needed for the plot's height to become the
	 * width divided by the requested ratio.
	 * @param requestedRatio the requested width/height ratio
	 * @return the resulting Y scale factor
	 */
	private double calculateYScaleFactorNeededToAchieveRequestedRatio(double requestedRatio)
	{
	    // Width is fixed here; e.g. width 600 at requested ratio 2.0 gives a desired height of
	    // 300, and a current height of 400 yields factor 0.75.
	    int actualPlotWidth = calculateActualPlotWidth();

        double desiredActualPlotHeight = actualPlotWidth / requestedRatio;
        int actualPlotHeight = calculateActualPlotHeight();

        return desiredActualPlotHeight/actualPlotHeight;
	}

	/**
     * Calculates the scale factor needed for the plot's width to become the
     * height multiplied by the requested ratio.
     * @param requestedRatio the requested width/height ratio
     * @return the resulting X scale factor
     */
    private double calculateXScaleFactorNeededToAchieveRequestedRatio(double requestedRatio)
    {
        // Height is fixed here; e.g. height 300 at requested ratio 2.0 gives a desired width of
        // 600, and a current width of 500 yields factor 1.2.
        int actualPlotHeight = calculateActualPlotHeight();

        double desiredActualPlotWidth = actualPlotHeight * requestedRatio;
        int actualPlotWidth = calculateActualPlotWidth();

        return desiredActualPlotWidth/actualPlotWidth;
    }

	/**
	 * Sorts the specified elements using their logical Y position. The first
	 * is then highest, and the last is the lowest.
	 */
	@SuppressWarnings("synthetic-access")
	private void sortElementsByYPosition(List<PertPlotElement> plotElements)
	{
		// Positions are compared through AuroraUtil rather than raw doubles, so values it treats
		// as equal sort as ties.
		Collections.sort(plotElements, new Comparator<PertPlotElement>() {
			@Override
			public int compare(PertPlotElement plotEl1, PertPlotElement plotEl2) {
				return AuroraUtil.equals(plotEl1.getRelativeY(), plotEl2.getRelativeY()) ? 0 :
						(AuroraUtil.lessThan(plotEl1.getRelativeY(), plotEl2.getRelativeY()) ? -1 : 1);
			}
		});
	}

	/**
     * Sorts the specified elements using their logical X position. The first
     * is then leftmost, and the last is the rightmost.
     */
	@SuppressWarnings("synthetic-access")
	private void sortElementsByXPosition(List<PertPlotElement> plotElements)
    {
        // Same tolerant comparison as the Y sort, applied to X.
        Collections.sort(plotElements, new Comparator<PertPlotElement>() {
            @Override
            public int compare(PertPlotElement plotEl1, PertPlotElement plotEl2) {
                return AuroraUtil.equals(plotEl1.getRelativeX(), plotEl2.getRelativeX()) ? 0 :
                        (AuroraUtil.lessThan(plotEl1.getRelativeX(), plotEl2.getRelativeX()) ? -1 : 1);
            }
        });
    }

	/**
	 * Finds the gap between elements that are vertically closest together, and
	 * determines by how much they should be scaled in order for the smallest
	 * gap to be large enough so that the two elements don't overlap.
	 * E.g. if the smallest gap is 9 units and the height of each node is 21
	 * units, then the minimum scale factor is 21/9 = 2.33.
	 * @param elementCol the list of elements that are in the same column; it is
	 * sorted by Y position here.
	 * @return the minimum vertical scale
	 */
	private double calculateMinimumYScaleFactorThatAvoidsOverlapping(List<PertPlotElement> elementCol)
	{
		// A single element cannot overlap anything, so any factor is allowed. An empty column
		// never arrives here because generateElementColumns only creates non-empty ones.
		if(elementCol.size() == 1) {
			return 0;
		}

		// Sorting lets the smallest gap be found between neighbours only, instead of comparing all
		// pairs.
		sortElementsByYPosition(elementCol);

		// Starts high so the first real gap always replaces it.
		double minYOffsetBetweenElements = Integer.MAX_VALUE;

		for(int i = 1; i < elementCol.size(); i++) {
			// get the previous element and its Y relative value
			double previousElY = elementCol.get(i-1).getRelativeY();
			// get the current element and its Y relative value
			double currentElY = elementCol.get(i).getRelativeY();

			double yOffset = currentElY - previousElY;
			if(yOffset < minYOffsetBetweenElements) {
				minYOffsetBetweenElements = yOffset;
			}
		}

		// now find a scale value that would make this offset larger than the height of
		// the elements, using the height of the first element.
		int logicalElHeight = elementCol.get(0).getRelativeHeight();

		// If two elements share a Y position the gap is 0 and this divides to infinity, which no
		// requested factor can reach.
		return logicalElHeight / minYOffsetBetweenElements;
	}

	/**
	 * Repositions the plot elements using the specified scale factor.
	 * @param axis the axis that is being scaled
	 * @param scaleFactor the scale factor
	 */
	private void repositionPlotElementsUsingScaleFactor(Axis axis, double scaleFactor)
	{
		// Only one axis is scaled; the other coordinate is written back unchanged.
		boolean isXFactor = axis == Axis.X;

		// set the new coordinates for each node
		for(PertPlotElement element : _plotEls) {
			double currentLogicalX = element.getRelativeX();
			// The scaled coordinate is rounded to a whole logical unit, e.g. factor 0.75 on X 130
			// gives 97.5, rounded to 98.
			double newLogicalX = isXFactor ? (int)Math.round(scaleFactor*currentLogicalX) : currentLogicalX;

			double currentLogicalY = element.getRelativeY();
			// Same rounding for Y; repeated scales can therefore drift slightly from the exact
			// product.
			double newLogicalY = isXFactor ? currentLogicalY : (int)Math.round(scaleFactor*currentLogicalY);

			// set the position
			element.setRelativePosition(newLogicalX, newLogicalY);
		}
	}

	/**
	 * Repositions the constraint elbows using the specified scale factor.
	 * @param axis the axis that is being scaled
	 * @param scaleFactor the scale factor
	 */
	private void repositionConstraintElbowsUsingScaleFactor(Axis axis, double scaleFactor)
	{
		// Unlike the elements, elbow coordinates are scaled without rounding.
		boolean isXFactor = axis == Axis.X;

		// scale the elbows
		PertConstraintLayer cLayer = _plotPanel.getConstraintLayer();
		// Points are edited in place through setLocation, so the change reaches each constraint's
		// polyline directly.
		for(ConstraintElement constraintLink : cLayer.getConstraintElements()) {
			// get each elbow
			for(Point2D elbow : constraintLink.getPolylineCoords().getPoints()) {
				// multiply by the scale factor
				double x = elbow.getX();
				// The Y value is kept even when only X is scaled, because setLocation writes both.
				double y = elbow.getY();

				if(isXFactor) {
					x *= scaleFactor;
				}
				else {
					y *= scaleFactor;
				}

				// set the new location
				elbow.setLocation(x, y);
			}
		}
	}

	/**
	 * Inner, not static, so it can use the adjuster's panel and sort helpers.
	 */
	private class ElementColumnSplitter
	{
		// Fields

		private ConstraintLogic _cLogic;
		/**
		 * Taken from the first element and applied to every column's bounds, so all nodes are
		 * treated as equally wide.
		 */
		private double _logicalHalfElWidth;
		/**
		 * Set once per split and used for shifting existing elbows, placing new elbows and moving
		 * elements.
		 */
		private double _shiftAmount;


		// Constructor

		public ElementColumnSplitter()
		{
			// default
		}


		/**
		 * Splits the specified column into two columns. Every second node of the column,
		 * ordered by Y position, is moved into the new column. All columns to the right
		 * are shifted by the average space between columns plus the width of the split
		 * column. The existing constraints' elbows to the right of the column are shifted
		 * by the same amount, and brand new elbows are added as well.
		 * @param mostProblematicCol the most problematic column
		 * @param elementColumns the current column arrangement
		 */
		private void splitColumnIntoTwo(List<PertPlotElement> mostProblematicCol, List<List<PertPlotElement>> elementColumns)
		{
	        // Fetched fresh each split, in case the constraint logic has changed.
	        _cLogic = _plotPanel.getConstraintLayer().getConstraintLogic();

	        //------------ calculate how far the elbows and elements should be shifted -------------

	        PertPlotElement plotEl = elementColumns.get(0).get(0);
	        // Requires at least one column with one element; adjustPlotHeight only runs this on a
	        // non-empty plot.
	        _logicalHalfElWidth = Math.round(plotEl.getRelativeWidth()/2f);

	        // the space before the new column is the average space between columns, or half an
	        // element's width if there is only one column

	        double widthOfNewColumnBuffer = calculateAverageColumnBufferWidth(elementColumns);
	        // The average is 0 only for a single column, or when the gaps happen to cancel out.
	        if(widthOfNewColumnBuffer == 0.0) {
	            widthOfNewColumnBuffer = _logicalHalfElWidth;
	        }

	        // This call sorts the column by X in place, which is why it is re-sorted by Y before
	        // adding elbows.
	        double widthOfMostProblematicCol = calculateLogicalColumnWidth(mostProblematicCol);

	        // the buffer is for the space before the new column, and the width of the column
	        // is included to make room for the new column itself
	        _shiftAmount = widthOfNewColumnBuffer + widthOfMostProblematicCol;

	        // first, shift the X values of the existing elbows to the right of
	        // the most problematic column
	        shiftExistingConstraintElbows(mostProblematicCol);

	        // now add the new elbows, by sorting the elements by their y values so that we can know
            // whether an element needs an elbow at the beginning or end of the list, and adding the
            // new elbows
	        sortElementsByYPosition(mostProblematicCol);
	        // Runs before the elements move, because the new elbows are placed from each element's
	        // unshifted X.
	        addNewConstraintElbows(mostProblematicCol);

	        // finally shift every second element of the column, and all elements to the right of it
	        shiftPlotElementsToTheRight(mostProblematicCol, elementColumns);
		}


		// Private methods

		private int calculateAverageColumnBufferWidth(List<List<PertPlotElement>> elementColumns)
		{
			// Column count is at least 1 here because splitting needs a column.
			int columnCount = elementColumns.size();
			if(columnCount == 1) {
				// No gaps exist with one column; the caller treats 0 as "use half an element's
				// width".
				return 0;
			}

			double bufferTotal = 0;
			for(int colIndex = 1; colIndex < columnCount; colIndex++) {
				// calculate the right bound of the previous element column
				List<PertPlotElement> prevElementCol = elementColumns.get(colIndex - 1);
				// Each bounds call re-sorts that column by X.
				double rightBoundOfPrevCol = calculateLogicalLeftAndRightBounds(prevElementCol)[1];

				// calculate the left bound of the current element column
				List<PertPlotElement> currentElementCol = elementColumns.get(colIndex);
				double leftBoundOfCurrentCol = calculateLogicalLeftAndRightBounds(currentElementCol)[0];

				double buffer = leftBoundOfCurrentCol - rightBoundOfPrevCol;
				bufferTotal += buffer;
			}

			int bufferCount = columnCount - 1;
			// Rounded to a whole unit, e.g. gaps of 10 and 15 average 12.5, which rounds to 13.
			return (int)Math.round(bufferTotal/bufferCount);
		}

		private double calculateLogicalColumnWidth(List<PertPlotElement> elementCol)
		{
			double[] leftAndRightBounds = calculateLogicalLeftAndRightBounds(elementCol);
			// E.g. element centres at X 100 and 160 with half width 20 span 80 to 180, a width of
			// 100.
			return leftAndRightBounds[1] - leftAndRightBounds[0];
		}

		private double[] calculateLogicalLeftAndRightBounds(List<PertPlotElement> elementCol)
		{
			sortElementsByXPosition(elementCol);

			// calculate left bound
			PertPlotElement firstEl = elementCol.get(0);
			// Uses the shared half width, not this element's own width.
			double logicalLeftBound = firstEl.getRelativeX() - _logicalHalfElWidth;

			// calculate right bound
			PertPlotElement lastEl = elementCol.get(elementCol.size() - 1);
			double logicalRightBound = lastEl.getRelativeX() + _logicalHalfElWidth;

			return new double[]{logicalLeftBound, logicalRightBound};
		}

		private void shiftExistingConstraintElbows(List<PertPlotElement> mostProblematicCol)
		{
			// Computed before any element moves, so it is the column's original right edge.
			double rightBoundOfMostProblematicCol = calculateLogicalLeftAndRightBounds(mostProblematicCol)[1];

			// for each constraint link
			for(ConstraintElement cLink : _cLogic.getConstraintLayer().getConstraintElements()) {
				// for each elbow
				for(Point2D elbow : cLink.getPolylineCoords().getPoints())  {
					// if the elbow is to the right of the most problematic column's right bound
					if(AuroraUtil.greaterThan(elbow.getX(), rightBoundOfMostProblematicCol)) {
						// add the width to its X value
						elbow.setLocation(elbow.getX() + _shiftAmount, elbow.getY());
					}
				}
			}
		}

		/**
		 * Assumes mostProblematicCol is sorted by Y, so even indices stay and odd ones move,
		 * matching shiftPlotElementsToTheRight.
		 */
		private void addNewConstraintElbows(List<PertPlotElement> mostProblematicCol)
		{
			// add new elbows for the constraints starting on the even numbered elements, which stay in place
	        for(int i = 0; i < mostProblematicCol.size(); i += 2) {
	            PertPlotElement plotEl = mostProblematicCol.get(i);
	            // An element that stays gets a new first elbow on its outgoing links, placed in
	            // the new column to its right.
	            addConstraintElbows(plotEl, false);
	        }

	        // add new elbows for the constraints finishing on the odd numbered elements, which are shifted
            for(int i = 1; i < mostProblematicCol.size(); i += 2) {
                PertPlotElement plotEl = mostProblematicCol.get(i);
                // An element that will move gets a new last elbow on its incoming links, placed at
                // its current X before it shifts.
                addConstraintElbows(plotEl, true);
            }
		}

		private void addConstraintElbows(PertPlotElement plotEl, boolean isShifting)
		{
		    // the ID of this element, to be matched against the constraints' elements
		    Identifier entityId = plotEl.getEntity().getUniqueName();

            // Only constraints in the arrangement situation are considered.
            Multimap<String, ConstraintWrapper> constraints = _cLogic.getConstraints(plotEl.getGuiModelElement(), PlotConstraintProvider.Situation.ARRANGEMENT);

            for(ConstraintWrapper constraint : constraints.values()) {
                // a shifting element needs elbows on the constraints finishing on it, any other
                // element needs elbows on the constraints starting on it
                Identifier idOfEntityToMatch = isShifting ? constraint.getSecondElement() : constraint.getFirstElement();
                // Constraints whose matching end is another element are skipped, so each link gets
                // at most one new elbow from each end.
                if(entityId.equals(idOfEntityToMatch)) {
                    // get the constraint link
                    PertConstraintEntity cLink = (PertConstraintEntity)_cLogic.getLinkForConstraint(constraint);
                    if(cLink == null) {
                        // Constraints with no drawn link are skipped.
                        continue;
                    }

                    // get the correct endpoint
                    PertConstraintElement constraintElement = (PertConstraintElement)cLink.findConstraintElement(plotEl);
                    if(constraintElement == null) {
                        // A link with no endpoint for this element is skipped.
                        continue;
                    }

                    // if the coordinates are EMPTY, initialise them
                    if(constraintElement.getPolylineCoords() == Polyline.EMPTY) {
                        constraintElement.setPolylineCoords(new Polyline());
                    }

                    Polyline polylineCoords = constraintElement.getPolylineCoords();
                    List<Point2D> elbows = polylineCoords.getPoints();

                    // define the location of the new elbow
                    double newElbowX = isShifting ? plotEl.getRelativeX() : plotEl.getRelativeX() + _shiftAmount;
                    double newElbowY = plotEl.getRelativeY();
                    Point2D newElbow = new Point2D.Double(newElbowX, newElbowY);

                    // elbows for constraints that finish on the element are added to the end of the list
                    // - for constraints that start on the element, they are added to the beginning
                    int newElbowIndex = isShifting ? elbows.size() : 0;

                    // add the elbow
                    polylineCoords.addPoint(newElbowIndex, newElbow);
                }
            }
		}

		/**
		 * Must run after the elbows are added, since they are placed from the unshifted positions.
		 */
		private void shiftPlotElementsToTheRight(List<PertPlotElement> mostProblematicCol, List<List<PertPlotElement>> elementColumns)
		{
			//------------- shift nodes that are in the problematic column -----------------------

			// shift every second element of the column to the right, starting at the 2nd element
			for(int elIndex = 1; elIndex < mostProblematicCol.size(); elIndex += 2) {
				// get the element
				PertPlotElement plotEl = mostProblematicCol.get(elIndex);
				// set its logical X value
				double newLogicalX = plotEl.getRelativeX() + _shiftAmount;
				// Only the X value changes; odd elements keep their Y, which halves each column's
				// crowding.
				plotEl.setRelativePosition(newLogicalX, plotEl.getRelativeY());
			}

			//----------- shift all nodes that are to the right of the most problematic column ------------

			// All nodes that are to the right of the most problematic column
			// need to be shifted over to allow for the new second column,
			// therefore we need to add the shift amount to the X value. To get
			// all subsequent elements, we find the index of the
			// most problematic column, and start from the next one.
			int indexOfMostProblematicCol = elementColumns.indexOf(mostProblematicCol);
			// Relies on elementColumns being in left-to-right order, as generateElementColumns
			// builds it.
			for(int colIndex = indexOfMostProblematicCol + 1; colIndex < elementColumns.size(); colIndex++) {
				List<PertPlotElement> elementCol = elementColumns.get(colIndex);

				for(PertPlotElement plotEl : elementCol) {
					// set its logical X value
					double newLogicalX = plotEl.getRelativeX() + _shiftAmount;
					plotEl.setRelativePosition(newLogicalX, plotEl.getRelativeY());
				}
			}
		}
	}


	// Inner types

	private enum Axis
	{
		X,
		Y
	}

	public enum Dimension
	{
		WIDTH,
		HEIGHT
	}

}
