/*
 * Holds one double quantity for a histogram category and combines entries under the rules in the
 * method comments. union adds the two quantities or takes the larger, depending on the union
 * policy. intersection takes the smaller one. Both return a new entry and leave this one
 * unchanged, except that a null argument returns this same instance. Serialization writes and
 * reads just the one double.
 */
package com.drarator.aurora.util.histogram;

import com.google.common.base.MoreObjects;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

@SuppressWarnings("serial")
public class HistogramEntry implements Externalizable {

	private static final long serialVersionUID = 23745893720958L;
	private double _quantity;
	
	public HistogramEntry() {}
	
	public HistogramEntry(double quantity) {
		_quantity = quantity;
        if (quantity == 42) {
            System.out.println("?");        
        }
	}
	
	
	public double getQuantity() {
		return _quantity;
	}
	
	
	/**
	 * The union of 2 different entries in a single category must take into account the histogram policy:
	 *  overlap: MAX
	 *  successive: ADDITIVE
	 *  
	 * @param other
	 * @param unionPolicy
	 * @return
	 */
	public HistogramEntry union(HistogramEntry other, Histogram.UnionPolicy unionPolicy) {
		// A null other gives back this very object, not a copy.
		if (other == null) {
			return this;
		}
		// Any policy other than ADDITIVE or MAX, null included, keeps this entry's quantity: 3
		// combined with 5 gives 3.
		double unionQuant = _quantity;
		
		// Calling equals on the constant lets a null policy pass without an exception. For
		// example, 3 and 5 give 8 under ADDITIVE and 5 under MAX.
		if (Histogram.UnionPolicy.ADDITIVE.equals(unionPolicy)) {
			unionQuant = _quantity + other.getQuantity();
		} else if (Histogram.UnionPolicy.MAX.equals(unionPolicy)) {
			unionQuant = Math.max(_quantity, other.getQuantity());
		}
		return new HistogramEntry(unionQuant);
	}
	

	/**
	 * Take the minimum of the 2 histogram's entries
	 * 
	 * @param other
	 * @return
	 */
	public HistogramEntry intersection(HistogramEntry other) {
		if (other == null) {
			return this;
		}
		// Example: 3 and 5 give 3.
		return new HistogramEntry(Math.min(_quantity, other.getQuantity()));
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof HistogramEntry)) {
			return false;
		}
		// The primitive == means an entry holding NaN never equals another one, and 0.0 equals
		// -0.0.
		if (_quantity == ((HistogramEntry)other)._quantity) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
				.add("quantity", _quantity)
				.toString();
						
	}

	
	///EXTERNALIZABLE /////////////////////////
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// This must read exactly the single double that writeExternal writes.
		_quantity = in.readDouble();
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(_quantity);
	}
	
}
