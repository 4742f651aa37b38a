package com.drarator.aurora.util.machine;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A state machine manages a collection of states and the transitions that take place between those states. Use it to
 * control the flow of an application. For example, a menu system can be modeled using a machine. Menu items can be modeled
 * as states and states transition to other states (i.e. other menu items) in response to some action (trigger).
 * Clients of this class instantiate States and assign them to the machine via the addTransition() function.
 * Transitions must be instantiated which encode both the trigger condition and the next state when that condition is satisfied.
 * The machine is started using the start() function which takes a blackboard object as a parameter
 * The blackboard is basically a spot for shared data between the machine, the individual states and its transitions.
 * Calling update() will trigger the state machine to transition from the current state to another state.
 * Update polls each transition for logic that decides if the machine has transitioned.
 */

public class StateMachine implements Externalizable{

	/**
	 * Adds a transition to the state mapped via beginState
	 * @param beginState - a state already associated with the machine
	 * @param endState - the state to which the machine transitions given that the trigger condition becomes true
	 * @param trigger - the condition that must be satisfied to execute the transition.
	 * @throws StateMachineException
	 */
	public void addTransition(State beginState,State endState,final Trigger trigger) throws StateMachineException{
		// The end state is registered with an empty transition list, so update() finds a list for
		// it when the machine lands there.
		if(!_states.containsKey(endState)){
			List<Transition> transitions = new ArrayList<Transition>();
			_states.put(endState,transitions);
		}						
		Transition t = new Transition(trigger,endState);
		addTransition(beginState,t);
	}

	public void addTransition(State beginState,Transition transition) throws StateMachineException{
		if(beginState == null){
			throw new StateMachineException("State cannot be null!");
		}
		// The first begin state ever added becomes both the current and the start state; later
		// additions do not change either.
		if(_currentState == null){
			_currentState = beginState;
			/* Default start state is the first one associated with machine */
			_startState = beginState;
		}

		List<Transition> transitions;
		if(_states.containsKey(beginState)){
			transitions = _states.get(beginState);
		}
		else{
			transitions = new ArrayList<Transition>();
			_states.put(beginState,transitions);
		}
		// Transitions are kept in insertion order, and update() tries them in that order, so the
		// earliest added matching trigger wins.
		transitions.add(transition);
	}

	/**
	 * Allows the client to set which state the machine starts iff one is needed other than the first added to the machine
	 */
	public void setStartState(State state) throws StateMachineException{
		// Only states already present as a begin or end state can be chosen; null or unknown
		// states throw.
		if(state != null && _states.containsKey(state)){
			_startState = state;
		}
		else{
			throw new StateMachineException("State not found in machine.");
		}
	}

	/**
	 * Instructs the machine to be ready to transition after the next call to update
	 * @param data the parameter to pass to the current state
	 */
	public State start(Object data){
		// Every start, including the first, resets the machine to the start state.
		if(_startState != null){
			_currentState = _startState;
		}
		// With no transitions added there is no current state: enter() is not called, the machine
		// stays unstarted and null is returned.
		if(_currentState != null){
			_currentState.enter(data);
			_started = true;
		}
		return _currentState;
	}

	/**
	 * The driver to controlling the state machine.
	 * Must be invoked to advance the machine to its next state or to keep the machine running
	 * in the current state.
	 * @param data
	 * @return the proposed next state according to the transition trigger conditions.
	 */
	public State update(Object data){
		// Before start(), or with no states, update() does nothing and returns null.
		if(_currentState != null && _started){
			// Triggers see the value returned by the state's update(), not the caller's data, and
			// the entered state receives that same value.
			Object newData=_currentState.update(data);
			List<Transition> transitions = _states.get(_currentState);
			// A state with no outgoing transitions is terminal: it keeps being updated but never
			// changes.
			if(transitions == null || transitions.isEmpty()){
				return _currentState;
			}
			for(Transition t : transitions){
				if(t.getTrigger().activate(newData)){
					_currentState = t.getState();
					_currentState.enter(newData);
					return _currentState;
				}
			}
			return _currentState;
		}
		return null;
	}

	/**
	 * Returns the current state that the machine is operating in (or 'on').
	 * @return
	 */
	public State getCurrentState(){
		// Returns null until start() has succeeded, even though a current state may already be
		// set.
		if(_started){
			return _currentState;
		}
		else{
			return null;
		}
	}

	public void writeExternal(ObjectOutput stream) throws IOException{
		// The class name is written first so readExternal can reject a stream written by another
		// class, including a subclass.
		stream.writeObject(getClass().getName());
		stream.writeObject(_states);
		stream.writeObject(_currentState);
		stream.writeObject(_startState);
		stream.writeBoolean(_started);
	}

	/**
	 * Called to restore state from the specified input stream.
	 * @param stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput stream) throws IOException,ClassNotFoundException{
		String className = (String)stream.readObject();
		// Check object type
		if(className.equals(getClass().getName())){
			// The map is read back as a HashMap; any other map type written here makes this cast
			// fail.
			_states = (HashMap<State,List<Transition>>)stream.readObject();
			_currentState = (State)stream.readObject();
			_startState = (State)stream.readObject();
			_started = stream.readBoolean();

		} else {
			throw new IOException("Stream object does not match required type");
		}
	}

	public String toString(){
		StringBuilder sb = new StringBuilder("State Machine {");
		for(Iterator<?> it=_states.keySet().iterator();it.hasNext();){
			State state = (State)it.next();
			// Compared by identity, so the current state is bracketed, e.g. {State0: "a",
			// [State1: "b"]  }; order follows the hash map, not insertion.
			if(state == _currentState){
				sb.append("  [");
				sb.append(state);
				sb.append("]  ");
			}
			else{
				sb.append(state);
			}
			if(it.hasNext()){
				sb.append(",");
			}
		}
		sb.append("}");
		return sb.toString();
	}

	private Map<State,List<Transition>> _states = new HashMap<State,List<Transition>>();
	private State _currentState=null;
	private State _startState=null;
	private boolean _started=false;

	public static final long serialVersionUID = -416858599;
}
