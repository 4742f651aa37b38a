package com.drarator.aurora.ui.plugins.plot.logic;

public interface AxisDisplayLogic {

	public enum AxisLabelAlignment {
		LEADING, CENTER, TRAILING;
	}
	
	/**
	 * A minimal representation of a division, which carries a weight and a color index.
	 */
	public static class AxisDivider {
		/**
		 * Weight and color index are passed through unchanged; their meaning is set by each axis
		 * implementation.
		 */
		private final int _weight;
		private final int _colorIndex;
		
		public AxisDivider(int weight, int colorIndex) {
			_weight = weight;
			_colorIndex = colorIndex;
		}

		public int getWeight() {
			return _weight;
		}
		
		public int getColorIndex() {
			return _colorIndex;
		}
	}
	
	/**
	 * Retrieves the size of a single scalar division on the associated axis.  Axis divisions are
	 * usually hierarchical; that is, smaller divisions will also be shown as appropriate
	 * if larger ones are removed from the axis.  "Division Size", as provided by this function,
	 * is the smallest possible division represented at the current zoom level.  This can be used
	 * to determine the overall resolution of an axis.
	 * 
	 * @return Division size in whatever native unit this axis uses
	 */
	public int getDivisionSize();
	
	/**
	 * Positions the division iteration at the given pixel before hasNextDivision and
	 * getNextDivision are called.
	 */
	public void setIndex(int y);

	/**
	 * Moves the axis's position to the next division.
	 */
	public void incrementIndex();
	
	/**
	 * Returns the next division's index and is only meaningful while hasNextDivision is true.
	 */
	public int getNextDivision();
	
	public String getDivisionLabel();
	
	public AxisDivider getNextDivider();
	
	public Object getNextLabelObject();
	
	/**
	 * Signals whether this axis has any additional divider levels provide labels.  This is provided separately
	 * to allow this instance to not provide labels.  Note that there is a very tight linkage between this
	 * and {@link #getLabelStart()} / {@link #getLabelEnd()}.  In general, {@link #hasNextDivision()} and
	 * {@link #getNextDivision()} are meant to return valid index values only if {@link #hasNextLabel()}
	 * returns <code>true</code>.  If hasNextLabel is <code>false</code>, then {@link #getLabelStart()} and 
	 * {@link #getLabelEnd()} represent the total range of the labels on this axis.
	 */
	public boolean hasNextDivision();
	
	public boolean hasNextLabel();
	
	public int getLabelStart();
	
	public int getLabelEnd();

	public AxisLabelAlignment getLabelAlignment();
	
	public int getSize();
	
	public AxisLogic<?> getLogic();

	public void reinit();

}
