package com.drarator.aurora.util.identifiers;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This is a simple class that remembers the next unique identifier number to give to a new unique identifier
 * in the system.
 */
@SuppressWarnings("serial")
public class IdDispenser implements Externalizable {

	
	public static final long serialVersionUID = -416987559L;
	
	public IdDispenser() {}
	
	
	/**
	 * @param counter sets the current count in the dispenser
	 */
	public IdDispenser(int counter) {
		_idCounter = counter;
	}
	
	
	/**
	 * Create and return a dispenser that has the same '_idCounter' as the toCopy dispenser
	 * 
	 * @param toCopy
	 */
	public IdDispenser(IdDispenser toCopy) {
		// Copies only the counter; the two dispensers then hand out overlapping ids independently.
		this(toCopy._idCounter);
	}

	
	/**
	 * Set the current count in the dispenser.
	 * 
	 * Use this method carefully!
	 * 
	 * @param counter
	 */
	public void setCount(int counter) {
		_idCounter = counter;
	}
	
	
	/**
	 * @return the current index in the dispenser 
	 */
	public int getCount() {
		return _idCounter;
	}

	
	/**
	 * Reverts the id dispenser to count 0.
	 * 
	 * Careful with the use of this!
	 */
	public void resetCount() {
		_idCounter = 0;
	}
	
	
	/**
	 * Dispense and return a new unique identifier from the dispenser.
	 * @return a new unique identifier from the dispenser.
	 */
	public Identifier getNewId() {
		// Returns the current count, then increments it; a dispenser at 5 gives id 5 and moves to
		// 6.
		return new Identifier(_idCounter++);
	}


	/**
	 * Update the maximum id that this dispenser has, by comparing and setting it according to the argument.
	 *  
	 * @param id
	 */
	public void updateMaximumId(Identifier id) {
		// Keeps the counter past any id already in use. Example: counter 4 and id 9 make the
		// counter 10; id 2 leaves it at 4.
		_idCounter = Math.max(_idCounter, id.getValue()+1);
	}
	
	
	@Override
	public void writeExternal(ObjectOutput stream) throws IOException {
		// Only the counter is written; readExternal reads the same single int.
		stream.writeInt(_idCounter);
	}

	
	@Override
	public void readExternal(ObjectInput stream) throws IOException,	ClassNotFoundException {
		_idCounter = stream.readInt();
	}



	//////// DATA /////////////////////////
	private int _idCounter = 0; 
	
}
