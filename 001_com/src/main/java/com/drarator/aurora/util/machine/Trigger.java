package com.drarator.aurora.util.machine;

import java.io.Serializable;

/**
 * Represents the logic for a transitioning from one state to another state in the state machine
 */
public interface Trigger extends Serializable{

	/**
	 * Returns true when the machine should follow this transition, given the value the current
	 * state's update() returned.
	 */
	public boolean activate(Object data);

}
