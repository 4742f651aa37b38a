package com.drarator.aurora.util.machine;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A transition represents an edge that can connect two states
 * edges represent a directional relationship between the states
 * that the edges connects.
 */

public final class Transition implements Externalizable{

	/**
	 * Public no-argument constructor required by Externalizable; fields stay null until
	 * readExternal fills them.
	 */
	public Transition(){
		
	}
	
	/**
	 * Constructor
	 * @param trigger The condition that causes the machine to transition
	 * @param state The state to transition to
	 * @throws StateMachineException Throws when the state or the trigger is null
	 */
	public Transition(Trigger trigger,State state) throws StateMachineException{
		// Both checks run before any field is set, so a rejected transition is never partly built.
		if(state == null){
			throw new StateMachineException("State cannot be null!");
		}
		if(trigger == null){
			throw new StateMachineException("Trigger cannot be null!");
		}
		_trigger = trigger;
		_state = state;
	}

	public State getState(){
		return _state;
	}

	public Trigger getTrigger(){
		return _trigger;
	}

	public void writeExternal(ObjectOutput stream) throws IOException{
		// Trigger and target state are written in this order; readExternal must read them in the
		// same order.
		stream.writeObject(_trigger);
		stream.writeObject(_state);
	}

	public void readExternal(ObjectInput stream) throws IOException,ClassNotFoundException{
		_trigger = (Trigger)stream.readObject();
		_state = (State)stream.readObject();
	}

	private Trigger _trigger;
	private State _state;
	
	public static final long serialVersionUID = 2245457500517148776L;
}
