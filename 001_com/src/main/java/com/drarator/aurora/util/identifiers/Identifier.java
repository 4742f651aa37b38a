package com.drarator.aurora.util.identifiers;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integer identifier for model objects.
 * 
 * All subclasses must follow the same implementation pattern.
 */
public class Identifier implements Cloneable, Serializable, Comparable<Identifier> {

	private static final Logger LOGGER = LoggerFactory.getLogger(Identifier.class);

	public static final Identifier UNKNOWN_ID = new Identifier(-1);

	public static final long serialVersionUID = 509729589L;

	protected long _longId;
	protected int _id;
	
	/**
	 * Every deserialized identifier is appended here, so this list grows with each read and is
	 * what repairIdentifiers renumbers.
	 */
	public static List<Identifier> ALL_IDENTIFIERS = new LinkedList<Identifier>();

	
	/**
	 * Set by repairIdentifiers; while non-null, identifiers read afterwards are translated through
	 * it.
	 */
	public static Map<Long, Long> IDENTIFIER_MAP = null;
	
	public static void repairIdentifiers(IdDispenser dispenser) {
		System.out.println("Remapping identifiers");
		//Make set of all identifiers
		Set<Identifier> idSet = new HashSet<Identifier>(10000);
		for (Identifier id : ALL_IDENTIFIERS) {
			idSet.add(id);
		}
		
		if (idSet.size() < ALL_IDENTIFIERS.size()) {
			System.out.println("Multiple Identifiers point to same ID; consistent mapping critical\n");
		}
		
		//Sort set into a list
		List<Identifier> sortedIds = new ArrayList<Identifier>();
		sortedIds.addAll(idSet);
		Collections.sort(sortedIds);

		
		long prev = -1;
		long counter = -1;
		
		Map<Long, Long> updateMap = new HashMap<Long, Long>((int) (idSet.size() * 1.5));
		
		// Assigns consecutive values from 0 in sorted order, equal values sharing one. Example: 7,
		// 7, 20, 31 map to 0, 0, 1, 2.
		for (Identifier id : sortedIds) {
			long curr = id._longId;
			if (prev != curr) {
				if (prev > curr) {
					System.out.println("Out of order!");
				}
				counter++;
				prev = curr;
			}
			updateMap.put(id._longId, counter);
		}
		// After the example above the counter becomes 3, the next unused id.
		counter++; //next free id after the highest mapped one
		
		dispenser.setCount((int)counter);
		
		// Rewrites the instances in place, so every holder of these identifiers sees the new
		// values.
		for (Identifier id : ALL_IDENTIFIERS) {
			Long updatedId = updateMap.get(id._longId);
			if (updatedId == null) {
				System.out.println("WARNING: could not map " + id);
			} else {
				id._longId = updatedId;
			}
		}
		IDENTIFIER_MAP = updateMap;		
	}
	
	
	public Identifier(int id) {
		_longId = id;
	}
	
	public Identifier(long id) {
		_longId = id;
	}
	
	public Identifier() {}
	
	
	@Override
	public Object clone() {
		Identifier copy = create();
		copyInto(copy);
		return (Object)copy;
	}

	
	/**
	 * Returns an default initialized Integer Identifier.
	 * Override in subclasses.
	 * @return
	 */
	protected Identifier create() {
		return new Identifier();
	}

	
	/**
	 * Copies this identifier's contents to the object specified.
	 * Override in subclasses as needed.
	 * @param copy Object to copy into.
	 */
	protected void copyInto(Identifier copy) {
		copy._longId = _longId;
	}

	
	/**
	 * Returns the int value of this Identifier.
	 * @return An int
	 */
	public int getValue() {
		// Truncates to int; values beyond the int range wrap.
		return (int)_longId;
	}

	
	/**
	 * Returns the long value of this Identifier.
	 * @return A long
	 */
	public long getLongValue() {
		return _longId;
	}

	
	private int getElementId() {
		return getValue();
	}
	private void setElementId(int id) {
		_longId = id;
	}

	
	/**
	 * Returns the ID of the model this Identifier is currently
	 * running in. Will be null when not in any model.
	 * @return
	 */
	public Long getModelId() {
		DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
		if (dbi != null) {
			return dbi.getCurrentModelId();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Does nothing; the model id is not stored in this Identifier.
	 * 
	 * @param id A long
	 */
	public void setModelId(Long id) {}
	
	
	@Override
	public int hashCode() {
		// Equal ids give equal hashes, keeping hashCode consistent with equals.
		return (int)_longId;
	}

	
	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals a plain Identifier
		// with the same value.
		if (o == null || !(o.getClass().equals(this.getClass()))) {
			return false;
		}
		Identifier id = (Identifier)o;
		if (_longId == id._longId) {
			return true;
		}
		return false;
	}

	
	@Override
	public String toString() {
		return "ID" + _longId;
	}
	
	
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Only the low 32 bits are written, as a boxed Integer; readObject reverses the wrap for
        // large values.
        stream.writeObject((int)_longId);
    }
    
    
    private void readObject(ObjectInputStream stream) throws IOException {
        try {
        	int maxInt = Integer.MAX_VALUE;
        	long maxPlusOne = maxInt+1L;
        	int testInt = (int)maxPlusOne;
        	int minInt = Integer.MIN_VALUE;
        	long amountOverMax = testInt - minInt + 1;
        	long origInt = Integer.MAX_VALUE + amountOverMax;

            Integer val = (Integer)stream.readObject();
            
            long id = (long)(int)val;

        	// large negative values are ids that overflowed the int range when written
        	if (id < -1000) {
        		amountOverMax = id - Integer.MIN_VALUE+ 1;
        		id = Integer.MAX_VALUE+amountOverMax;
        	}
        	
            this._longId = id;
            // Registration happens before remapping, and the instance is the same object, so later
            // repairs still reach it.
            if (ALL_IDENTIFIERS != null) {
            	ALL_IDENTIFIERS.add(this);
            }
            
            if (IDENTIFIER_MAP != null) {
            	Long updatedId = IDENTIFIER_MAP.get(_longId);
            	if (updatedId != null) {
            		this._longId = updatedId;
            	}
            }
      } catch (ClassNotFoundException cnfe) {
            LOGGER.error("Could not find class", cnfe);
      }
    }

	@Override
	public int compareTo(Identifier id2) {
		// Orders by numeric value; this is the order repairIdentifiers sorts into.
		if (_longId == id2._longId) {
			return 0;
		} else if (_longId < id2._longId){
			return -1;
		} else {
			return 1;
		}
		
	}


	public static class Test {
		public static void main(String[] args) {
			boolean passedTests = true;
			final int VAL_A = 10;
			final int VAL_B = 315;
			Identifier a = new Identifier(VAL_A);
			Identifier b = new Identifier(VAL_B);
			
			Identifier c = new Identifier(VAL_A);
			
			if (a.hashCode() != VAL_A || b.hashCode() != VAL_B) {
				passedTests = false;
			}
			
			if (!a.equals(c)) {
				passedTests = false;
			}
			
			System.out.println("Tests passed: " + passedTests);
			
		}
	}	
	

}
