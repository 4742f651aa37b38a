/*
 * Holds one resource demand as a resource name and a quantity, both fixed at construction and
 * exposed through getters.
 */
package com.drarator.boeing.filing.fileimport;

import com.drarator.aurora.util.identifiers.Identifier;

public class ResourceRequirement {
	public ResourceRequirement(String rsrcName, double quantity) {
		_rsrcName = rsrcName;
		_quantity = quantity;
	}
	double _quantity;
	Identifier _rsrcSet;
	String _rsrcName;
	
	public double getQuantity() {
		return _quantity;
	}
	public String getRsrcName() {
		return _rsrcName;
	}
}
