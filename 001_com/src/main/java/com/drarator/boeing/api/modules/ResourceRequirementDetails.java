/*
 * Holds one resource requirement (combo index, quantity, name, requirement id and resource-or-set
 * id) in a form that can be externalized. readExternal reads the fields back in the same order and
 * with the same types that writeExternal writes them, so any new field must be added at the same
 * position in both methods. Externalizable needs the public no-argument constructor to rebuild
 * instances before readExternal fills them.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ResourceRequirementDetails implements Externalizable {
	private static final long serialVersionUID = 459544461707353042L;
	/**
	 * Defaults to 0 when the no-argument constructor is used.
	 */
	protected int _comboIndex = 0;
	protected double _quantity;
	protected String _reqName;
	protected Identifier _reqId;
	protected Identifier _rsrcOrSetId;
	
	public ResourceRequirementDetails() {
		
	}
	
	public ResourceRequirementDetails(int comboIndex, double quantity, String reqName, Identifier reqId,
			Identifier rsrcOrSetId) {
		super();
		this._comboIndex = comboIndex;
		this._quantity = quantity;
		this._reqName = reqName;
		this._reqId = reqId;
		this._rsrcOrSetId = rsrcOrSetId;
	}
	public int getComboIndex() {
		return _comboIndex;
	}
	public void setComboIndex(int comboIndex) {
		this._comboIndex = comboIndex;
	}
	public double getQuantity() {
		return _quantity;
	}
	public void setQuantity(double quantity) {
		this._quantity = quantity;
	}
	public String getReqName() {
		return _reqName;
	}
	public void setReqName(String reqName) {
		this._reqName = reqName;
	}
	public Identifier getReqId() {
		return _reqId;
	}
	public void setReqId(Identifier reqId) {
		this._reqId = reqId;
	}
	public Identifier getRsrcOrSetId() {
		return _rsrcOrSetId;
	}
	public void setRsrcOrSetId(Identifier rsrcOrSetId) {
		this._rsrcOrSetId = rsrcOrSetId;
	}

	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(_comboIndex);
		out.writeDouble(_quantity);
		// The name and both ids are written as objects, so null values survive the round trip.
		out.writeObject(_reqName);
		out.writeObject(_reqId);
		out.writeObject(_rsrcOrSetId);
		
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_comboIndex = in.readInt();
		_quantity = in.readDouble();
		_reqName = (String) in.readObject();
		_reqId = (Identifier) in.readObject();
		_rsrcOrSetId = (Identifier) in.readObject();
	}	
	
	/**
	 * Prints the quantity, a dash and the name; for example, 2.5 and "Weld" give "2.5-Weld", and a
	 * null name gives "2.5-null".
	 */
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder(String.valueOf(_quantity));
		builder.append("-").append(_reqName);
		
		return(builder.toString());
	}
	
}
