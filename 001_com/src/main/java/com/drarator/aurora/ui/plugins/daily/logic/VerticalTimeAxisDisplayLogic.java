package com.drarator.aurora.ui.plugins.daily.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.util.Pair;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of {@link AxisDisplayLogic} for {@link VerticalTimeAxisLogic}.  The time sections are not
 * necessarily of uniform size.
 *
 */
public class VerticalTimeAxisDisplayLogic implements AxisDisplayLogic {
	
	enum TemporalGranularity {
		DAY, HALF_DAY, HOUR, HALF_HOUR, QUARTER_HOUR, SIXTH_HOUR
	}

	/**
	 * The current index into the list of active sections
	 */
	protected int _index = 0;
		
	/**
	 * If more than one section matches the requested time granularity, the dominant granularity represents the 
	 * 'strongest' granularity.
	 */
	protected TemporalGranularity _dominantGranularity;
	
	/**
	 * The minimum granularity to attempt to fit into the visible time range.
	 */
	protected TemporalGranularity _minGranularity;
	
	/**
	 *  List of the sections which match the dominant granularity, and minimum granularity that fit into the visible
	 *  time range.
	 */
	List<TimeAxisSection> _activeSections;
	
	/**
	 * The logic for the vertical time axis.
	 */
	protected VerticalTimeAxisLogic _logic;
	
	/**
	 * Primary constructor for {@link VerticalTimeAxisDisplayLogic}.
	 * 
	 * @param logic the logic for the axis
	 */
	public VerticalTimeAxisDisplayLogic(VerticalTimeAxisLogic logic) {
		_logic = logic;
		
		// Major marks every hour, minor marks every half hour, so a 24-hour span gives 49 sections
		// including the start.
		_dominantGranularity = TemporalGranularity.HOUR;
		_minGranularity = TemporalGranularity.HALF_HOUR;
				
		// now initialize the time sections to display
		initActiveSections(_dominantGranularity, _minGranularity);
		
	}
	
	/**
	 * Builds the list of time sections for the visible time range of the axis logic.  Kept separate from the
	 * constructor so that the sections can be rebuilt through {@link #reinit()}.
	 * @param dominantGranularity the granularity used for major dividers
	 * @param minGranularity the granularity used for minor dividers
	 */
	protected void initActiveSections(TemporalGranularity dominantGranularity, TemporalGranularity minGranularity ) {
		double startTime = _logic._startTime;
		double endTime = _logic._endTime;
		
		int startHrs = (int)startTime;
		int endHrs = (int)endTime;
		// Truncates toward zero, so 9.999 hours gives 59 minutes, not 60; fractions below a minute
		// are dropped.
		int startMinutes = (int) ((startTime - startHrs) * 60);
		int endMinutes = (int)((endTime - endHrs) * 60);
		
		_activeSections = new LinkedList<TimeAxisSection>();
		
		AxisDivider minorAxis = new AxisDivider(1,0);
		AxisDivider majorAxis = new AxisDivider(1,1);
		
		// Add the starting position to the list
		if (matchesGranularity(dominantGranularity, startHrs, startMinutes)) {
			// The first label is not zero-padded, unlike the later ones, so a start of 9.5 gives
			// "9:30" while the next mark gives "10:00".
			_activeSections.add(new TimeAxisSection(startHrs + ":" + startMinutes, 0, majorAxis));
		} else {
			_activeSections.add(new TimeAxisSection(startHrs + ":" + startMinutes, 0, minorAxis));
		}
		
		// Iterate through the time, adding granularity marks to the queue
		while (startHrs < endHrs || (startHrs == endHrs && startMinutes < endMinutes )) {
			Pair<Integer, Integer> majorTimeUpdate = getUpdatedTime(dominantGranularity, startHrs, startMinutes);
			Pair<Integer, Integer> minorTimeUpdate = getUpdatedTime(minGranularity, startHrs, startMinutes);
			
			Pair<Integer, Integer> selectedUpdate = null;
			// When both candidates land on the same time the major one wins, so a shared mark such
			// as 10:00 is drawn with the major divider rather than the minor one.
			if (majorTimeUpdate.getFirst() < minorTimeUpdate.getFirst() || 
				  (majorTimeUpdate.getFirst() == minorTimeUpdate.getFirst() && 
				   majorTimeUpdate.getSecond() <= minorTimeUpdate.getSecond())) {
				selectedUpdate = majorTimeUpdate;
			} else {
				selectedUpdate = minorTimeUpdate;
			}
			
			startHrs = selectedUpdate.getFirst();
			startMinutes = selectedUpdate.getSecond();
			
			// convert the time value into the corresponding axis location value
			AxisDivider selDivider = selectedUpdate == majorTimeUpdate ? majorAxis : minorAxis;
			
			// The position is stored unscaled so a scale change only needs getDivision to multiply
			// again, not a rebuild of the sections.
			Pair<Double, Double> screenLoc = _logic.getScreenRangeSansScale(new VerticalTimeAxisLogic.VerticalTimeAxisLocation(
					startHrs + (startMinutes / 60.0) ));
			
			double dependableStartLoc = screenLoc.getFirst();
			
			String label = String.format("%02d:%02d", startHrs, startMinutes);
			
			_activeSections.add(new TimeAxisSection(label , dependableStartLoc, selDivider));
		}
		
	}

	/**
	 * Checks whether the given time falls exactly on a mark of the given granularity.
	 * 
	 * @param granularity the time granularity
	 * @param hours the hour value
	 * @param minutes the minute value
	 * @return true if the time lies on a mark of the granularity
	 */
	private boolean matchesGranularity(TemporalGranularity granularity, int hours, int minutes) {
		switch (granularity) {
		case DAY:
			if( hours % 24 == 0 && minutes == 0) {
				return true;
			}
			return false;
		case HALF_DAY:
			if( hours % 12 == 0 && minutes == 0) {
				return true;
			}
			return false;
		case HOUR:
			if( minutes == 0) {
				return true;
			}
			return false;
		case HALF_HOUR:
			if (minutes % 30 == 0) {
				return true;
			}
			return false;
		case QUARTER_HOUR:
			if (minutes % 15 == 0) {
				return true;
			}
			return false;
		case SIXTH_HOUR:
			if (minutes % 10 == 0) {
				return true;
			}
			return false;
		}
		
		// safety mechanism
		return false;
	}
	
	
	/**
	 * Simple method for retrieving the next time block for a given hour, minute and time granularity.
	 * 
	 * @param granularity the chosen time granularity.
	 * @param hours the current hour marker
	 * @param minutes the current minute marker
	 * @return an updated hour and minute value
	 */
	private Pair<Integer,Integer> getUpdatedTime(TemporalGranularity granularity, int hours, int minutes) {
		Pair<Integer,Integer> updatedTime = getRawUpdatedTime(granularity, hours, minutes);
		
		// Only one carry is applied, which is enough because the minute steps add at most 30 to a
		// value below 60.
		if (updatedTime.getSecond() >= 60) {
			updatedTime.setFirst(updatedTime.getFirst() + 1);
			updatedTime.setSecond(updatedTime.getSecond() % 60);
		}
		
		return updatedTime;
		
	}
	
	/**
	 * Returns the next mark of the given granularity, without carrying minutes of 60 or more into the hours.
	 * 
	 * @param granularity the chosen time granularity
	 * @param hours the current hour marker
	 * @param minutes the current minute marker
	 * @return the next hour and minute value, or null for an unknown granularity
	 */
	private Pair<Integer,Integer> getRawUpdatedTime(TemporalGranularity granularity, int hours, int minutes) {
		switch (granularity) {
		case DAY:
			// Rounds down to the start of the current day or half-day first, so the next mark is
			// aligned: 30 hours gives 24, then 48.
			hours = conformToPattern(hours, 24);
			return new Pair<Integer,Integer>(hours + 24, 0);
		case HALF_DAY:
			hours = conformToPattern(hours, 12);
			return new Pair<Integer,Integer>(hours + 12, 0);
		case HOUR:
			return new Pair<Integer,Integer>(hours + 1, 0);
		case HALF_HOUR:
			minutes = conformToPattern(minutes, 30);
			return new Pair<Integer,Integer>(hours, minutes + 30);
		case QUARTER_HOUR:
			minutes = conformToPattern(minutes, 15);
			return new Pair<Integer,Integer>(hours, minutes + 15);
		case SIXTH_HOUR:
			minutes = conformToPattern(minutes, 10);
			return new Pair<Integer,Integer>(hours, minutes + 10);
		}
		
		// safety
		return null;
	}
	
	/**
	 * Rounds a value to the highest multiple of {@code granularity} which is smaller than or equal to the 
	 * specified number.
	 * 
	 * @param number the original number
	 * @param granularity the granularity to conform to
	 * @return a multiple of granularity, which is x <= number < x + granularity
	 */
	private int conformToPattern(int number, int granularity) {
		// Integer division truncates toward zero, so negative numbers round up, not down: -5 with
		// 10 gives 0.
		return number / granularity * granularity;
	}
	
	/**
	 * Returns a constant division size.
	 */
	@Override
	public int getDivisionSize() {
		return 20;
		
	}

	/**
	 * Sets the current index into the section list based on the specified pixel position on the axis.
	 */
	@Override
	public void setIndex(int positionPixels) {
		// Divides by the scale, so a scale of zero gives infinity or NaN here.
		double unscaledPos = positionPixels / _logic.getScale();	
		// Sections are not of uniform height, so pick the last section that starts at or before
		// the unscaled position.
		int index = 0;
		int i = 0;
		for (TimeAxisSection section : _activeSections) {
			if (section._position > unscaledPos) {
				break;
			}
			index = i;
			i++;
		}
		_index = index;
	}

	/**
	 * Increases the current index into the section list by 1.
	 */
	@Override
	public void incrementIndex() {
		_index++;
	}
	
	/**
	 * Returns the pixel position on the axis that the current section begins.
	 */
	@Override
	public int getNextDivision() {
		return getDivision(_index);
	}

	/**	
	 * Returns the pixel position on the axis that the specified section begins.
	 */
	public int getDivision(int index) {
		TimeAxisSection selSection = getSectionSafe(index);
		
		if (selSection == null) {
			return 0;
		}
		
		double pos = selSection._position;
		
		//_position is the unscaled offset; apply the scale
		
		pos *= _logic.getScale(); 
		
		return (int)Math.floor(pos);
	}

	/**
	 * Returns the label for the current section
	 */
	@Override
	public String getDivisionLabel() {
		TimeAxisSection selSection = getSectionSafe(_index);
		
		if (selSection == null) {
			return null;
		}
		
		return selSection._label;
	}

	/**
	 * Returns the divider for the current section
	 */
	@Override
	public AxisDivider getNextDivider() {
		TimeAxisSection selSection = getSectionSafe(_index);
		
		if (selSection == null) {
			return null;
		}
		
		return selSection._divider;
	}

	/**
	 * Returns the specified time section, if available.  Returns null if the specified index does not exist.
	 */
	private TimeAxisSection getSectionSafe(int index) {
		if (index < 0 || index >= _activeSections.size()) {
			return null;
		}
		
		return _activeSections.get(index);
	}

	/**
	 * No label object for the current section
	 */
	@Override
	public Object getNextLabelObject() {
		return null;
	}

	/**
	 * Returns true if there is a further time section to be displayed.
	 */
	@Override
	public boolean hasNextDivision() {
		// Reports true only while a later section exists, so the last section is never reported as
		// a further division.
		if (_index < (_activeSections.size() - 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Labels follow the divisions. 
	 */
	@Override
	public boolean hasNextLabel() {
		return hasNextDivision();
	}

	/**
	 * Gets the start location for the current label.
	 */
	@Override
	public int getLabelStart() {
		return getDivision(_index);
	}

	/**
	 * Gets the end location for the current label.
	 */
	@Override
	public int getLabelEnd() {
		// The label end is a fixed 10 pixels past the division start, whatever the scale.
		return getDivision(_index) + 10;
	}

	/**
	 * Centers the label for the current time section.
	 */
	@Override
	public AxisLabelAlignment getLabelAlignment() {
		return AxisLabelAlignment.CENTER;
	}
	
	/**
	 * Returns the pixel length of the axis
	 */
	@Override
	public int getSize() {
		return _logic.getSize();
	}

	/**
	 * Returns the axis logic
	 */
	@Override
	public VerticalTimeAxisLogic getLogic() {
		return _logic;
	}
	
	/**
	 * Re-inits the class
	 */
	@Override
	public void reinit() {
		// Rebuilds from the stored granularities and the current time span; call after the visible
		// span changes, since positions depend on the start time.
		initActiveSections(_dominantGranularity, _minGranularity);	
	}
	
	/**
	 * Class used to represent the basic time entity within the <code>VerticalTimeAxisDisplayLogic</code>.
	 *
	 */
	
	protected class TimeAxisSection {
		/**
		 * Label text, unscaled offset from the visible start in hours, and the divider to draw at
		 * that offset.
		 */
		protected String _label;
		protected double _position;
		protected AxisDivider _divider;
		
		public TimeAxisSection(String label, double position, AxisDivider divider) {
			_label = label;
			_position = position;
			_divider = divider;
		}
	}
}
