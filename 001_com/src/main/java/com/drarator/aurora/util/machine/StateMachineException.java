/*
 * Checked exception for the state machine classes, built from either a message or a wrapped cause.
 */
package com.drarator.aurora.util.machine;

public class StateMachineException extends Exception {

	private static final long serialVersionUID = -2207149303476813590L;

	public StateMachineException(String msg) {
		super(msg);
	}

	public StateMachineException(Exception cause) {
		super(cause);
	}

}
