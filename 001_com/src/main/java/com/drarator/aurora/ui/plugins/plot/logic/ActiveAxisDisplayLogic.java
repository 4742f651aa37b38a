/*
 * Forwards axis traversal calls (setting the index, checking and reading the next division or
 * divider, stepping on) to one wrapped AxisDisplayLogic, which holds all the position state.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

public class ActiveAxisDisplayLogic {
	/**
	 * Every forwarding method reads this field, so subclasses that reassign it redirect all calls.
	 */
	protected AxisDisplayLogic _primaryLogic;
	
	public ActiveAxisDisplayLogic(AxisDisplayLogic primaryLogic) {
		_primaryLogic = primaryLogic;
	}
	
	public void setIndex(int positionPixels) {
		_primaryLogic.setIndex(positionPixels);
	}
	
	public boolean hasNextDivision() {
		return _primaryLogic.hasNextDivision();
	}
	
	public int getNextDivision() {
		return _primaryLogic.getNextDivision();
	}
	
	public AxisDisplayLogic.AxisDivider getNextDivider() {
		return _primaryLogic.getNextDivider();
	}
	
	public void incrementIndex() {
		_primaryLogic.incrementIndex();
	}
	
	public AxisDisplayLogic getPrimaryLogic() {
		return _primaryLogic;
	}
}
