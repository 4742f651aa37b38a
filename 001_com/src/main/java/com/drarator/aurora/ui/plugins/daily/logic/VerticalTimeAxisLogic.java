package com.drarator.aurora.ui.plugins.daily.logic;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScalingYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.util.Pair;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Y-axis implementation for the daily time plot.
 * 
 * <p/>
 * 
 * Objects of this class hold the start time and end time for the display.  The entire range of time will be
 * illustrated.  They also describe the logic required to bind temporal locations to pixel (i.e. screen)
 * locations.  The default for this class is to display a whole 24hr day.
 * 
 * <p/>
 * 
 * The total virtual length is calculated from the range of displayed time, and multiplied by the
 * {@code _scale} factor.  This can then be extended to pixel locations.
 *
 */
public class VerticalTimeAxisLogic extends ScalingYAxisLogic<VerticalTimeAxisLogic.VerticalTimeAxisLocation> {
	
	/**
	 * The plot logic this axis belongs to.
	 */
	protected PlotLogic _plotLogic;
	
	/**
	 * Creates a new <code>VerticalTimeAxisLogic</code> object.
	 */
	public VerticalTimeAxisLogic(PlotEventHandler eventHandler, PlotLogic plotLogic) {
		super(eventHandler);
		_plotLogic = plotLogic;
	}
	
	public void setPlotLogic(PlotLogic plotLogic) {
		_plotLogic = plotLogic;
	}
	
	double _startTime = 0.0;
	double _endTime = 24.0;
	
	/**
	 * Returns a pair of doubles, the first is the starting time for the visible time span, the second is
	 * the ending time.
	 * 
	 */
	public Pair<Double, Double> getDailyVisibleTimeSpan() {
		return new Pair<Double, Double>(_startTime, _endTime);
	}
	
	/**
	 * Sets the visible time span.  This can be treated as if it is beginning from '0' (i.e. midnight).
	 * 
	 * @param startTime the time to begin the visible time display
	 * @param endTime the time to end the visible time display
	 */
	public void setDailyVisibleTimeSpan(double startTime, double endTime) {
		_startTime = startTime;
		_endTime = endTime;
		
		// Both setters post a rescale event, and the display logic must be reinitialised for the
		// new span to reach its sections.
		postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, true));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Using the current location logic, returns the start location for the YScreenCoordinates.
	 */
	@Override
	public int getScreenLocation(VerticalTimeAxisLocation location, boolean isStart) {
		return getScreenRange(location).getStart();
	}
	
	/**
	 * Gets the screen range for the given start and end times.
	 * @param startTime start of range
	 * @param endTime end of range
	 * @return the screen range of the given times
	 */
	public ScreenRange getScreenRange(double startTime, double endTime) {
		VerticalTimeAxisLocation location = new VerticalTimeAxisLocation();
		location._startTime = startTime;
		location._endTime = endTime;
		
		return getScreenRange(location);
	}
	
	/**
	 * Gets the scaled screen start and length in pixels for the specified location.
	 * 
	 * @param location the location to calculate
	 * 
	 * @return the screen range of the specified location.
	 */
	@Override
	public ScreenRange getScreenRange(VerticalTimeAxisLocation location)
	{	
		Pair<Double, Double> range = getScreenRangeSansScale(location);
		double startLoc = range.getFirst();
		double endLoc = range.getSecond();
		
		startLoc = startLoc * _scale;
		endLoc = endLoc * _scale;
		
		// Start is floored and length ceiled, so a range always covers every pixel it touches;
		// 0.25 to 0.26 hours at scale 100 gives start 25, length 1.
		return new ScreenRange((int)Math.floor(startLoc), (int)Math.ceil(endLoc-startLoc));
	}
	
	/**
	 * Returns the time location with respect to the visible time span.  No scale factor is applied.
	 * 
	 * @param location the location to calculate.
	 * @return a pair of doubles, the first being the start location, the second the end location.
	 */
	public Pair<Double, Double> getScreenRangeSansScale(VerticalTimeAxisLocation location) {
		// Only locations starting after the visible end are clipped; a start before the visible
		// start gives a negative offset.
		if(location._startTime > _endTime)	{
			// locations starting after the visible end are not displayed
			return new Pair<Double, Double>(0.0, 0.0);
		}
		
		double startLoc = location._startTime - _startTime;
	
		// don't let end locations go past the end of the visible time span
		double endLoc = Math.min(location._endTime, _endTime) - _startTime;
		
		return new Pair<Double, Double>(startLoc, endLoc);
	}

	@Override
	public VerticalTimeAxisLocation getAxisLocationFromOffset(VerticalTimeAxisLocation location, Object offset) {
		@SuppressWarnings("unchecked")
		Pair<Double, Double> offsetInfo = (Pair<Double, Double>)offset;
		
		// The offset pair holds the start difference and the second location's duration, as built
		// by getAxisOffset; this reverses the first part and keeps the length.
		double relativeStart = location._startTime - offsetInfo.getFirst();
		
		double relativeEnd = relativeStart + offsetInfo.getSecond();
		
		return new VerticalTimeAxisLocation(relativeStart, relativeEnd);
	}

	@Override
	public Object getAxisOffset(VerticalTimeAxisLocation location1, VerticalTimeAxisLocation location2) {
		// First is how far location1 starts after location2; second is the length of location2.
		return new Pair<Double, Double>(location1._startTime - location2._startTime, location2._endTime - location2._startTime);
	}



	@Override
	public int getSize() {
		// Length in pixels of the whole visible span: 0 to 24 hours at the default scale of 100
		// gives 2400.
		return (int)Math.ceil((_endTime - _startTime) * _scale);
	}

	protected double _scale = 100.0;

	@Override
	public void changeScale(double percent) {
		// Multiplies by the factor, so 1.1 enlarges by ten percent; unlike setScale, no rescale
		// event is posted here.
		_scale *= percent;	
	}

	@Override
	public PlotConfigEvent.WhichAxis getWhichAxis() {
		return PlotConfigEvent.WhichAxis.Y;
	}

	@Override
	public boolean isValidLocation(VerticalTimeAxisLocation location) {
		double maxStart = Math.max(_startTime, location._startTime);
		double minEnd = Math.min(_endTime, location._endTime);
		
		// Strict comparison, so a zero-length location or one touching only the edge of the span
		// is not valid.
		if (maxStart < minEnd) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public VerticalTimeAxisLocation getAxisLocation(int px) {
		//Take away the offset caused by the scale factor
		double relativeLoc = px / _scale;
		
		double absoluteLoc = relativeLoc + _startTime;
		return new VerticalTimeAxisLocation(absoluteLoc);
	}

	@Override
	public double getScale() {
		return _scale;
	}

	@Override
	public void setScale(double scale) {
		_scale = scale;
		
		postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, true));
	}
	
	/**
	 * Object used to record location on the vertical time axis.
	 * 
	 */
	public static class VerticalTimeAxisLocation extends ResizingAxisControl.AxisLocation {
		private static final long serialVersionUID = 1L;

		/**
		 * Both ends are in hours from midnight; a single-time location has equal start and end.
		 */
		public double _startTime; // in hours
		public double _endTime;
		
		public VerticalTimeAxisLocation() {
			
		}
		
		public VerticalTimeAxisLocation(double time) {
			_startTime = time;
			_endTime = time;
		}
		
		public VerticalTimeAxisLocation(double startTime, double endTime) {
			_startTime = startTime;
			_endTime = endTime;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			// Reads in the same order writeExternal writes; the doubles are boxed as Double
			// objects on both sides.
			_startTime = (Double)in.readObject();
			_endTime = (Double)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startTime);
			out.writeObject(_endTime);
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(getClass())
					.add("startTime", _startTime)
					.add("endTime", _endTime).toString();
		}
	}

}
