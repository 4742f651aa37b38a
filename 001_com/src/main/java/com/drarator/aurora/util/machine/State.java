package com.drarator.aurora.util.machine;

/**
 * Represents a state that the state machine can be in.
 * Derived state classes must implement the update() and enter() function.
 * Since state implementations are prescribed by the client,
 * this class can optionally implement the serializable interface to provide
 * persistant storage of state machines.
 */
public abstract class State{
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Renders as State<id>: "<description>", e.g. State3: "Idle" for the fourth State created
		// in this class loader.
		return new StringBuilder("State").append(id).append(":").append(" ").append("\"").append(_description).append("\"").toString();
	}	

	/**
	 * Default constructor
	 */
	public State() {

	}

	/**
	 * Constructor
	 * @param description
	 */
	public State(String description) {
		_description = description;
	}

	/**
	 * Invoked when this becomes the current state in the state machine
	 * @param data
	 */
	public abstract void enter(Object data);

	/**
	 * Invoked continously when this is the current state in the state machine
	 * @param data
	 * @return data that will be processed by the state's transition trigger conditions.
	 */
	public abstract Object update(Object data);

	/**
	 * Subclasses built with the no-argument constructor keep this default text.
	 */
	protected String _description = "State of confusion";
	/**
	 * Each instance takes the next value of the shared counter, so ids follow creation order
	 * starting at 0; the counter is not synchronized, so concurrent construction can repeat an id.
	 */
	private final int id = numStates++;
	private static int numStates = 0;

}
