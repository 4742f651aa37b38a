package com.drarator.aurora.ui.plugins.plot.criteria;

import com.google.common.base.Objects;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A CriteriaTransform is a rule describing a transformation of 
 * the appearance of a model Element. Together, a set of CriteriaTransforms
 * describe the set of appearance modifications that will occur
 * when an Element satisfies the criteria of the parent CriteriaRule.
 */
public class CriteriaTransform implements Externalizable, Cloneable {

	private static final long serialVersionUID = -4533145966455197576L;
		
	/** 
	 * The appearance transform type. This is used to determine
	 * what type of data should be stored in {@link #_value}.
	 */
	private String _transform;
	
	/**
	 * The values associated with this transform. The type of this value
	 * should be governed by _transform.
	 */
	private Object _value;
	
	private CriteriaRule _rule;
	

	/**
	 * Needed by Externalizable, which creates the object this way before calling readExternal.
	 */
	@SuppressWarnings("unused") // All data should be set in readExternal.
   public CriteriaTransform() {
		
	}
	
	public CriteriaTransform(String transform, Object value) {
		_transform = transform;
		_value = value;
	}
	
	public CriteriaRule getRule() {
		return _rule;
	}
	
	public void setRule(CriteriaRule rule) {	
		_rule = rule;
	}
	
	public String getTransform() {
		// A missing type reads as an empty string, so callers can compare it without a null check.
		return _transform == null ? "" : _transform;
	}
	
	public void setTransform(String transform) {
		String prevTransform = _transform;
		_transform = transform;

		// Only fires when an earlier type existed and differs; a first assignment from null sends
		// no event, and _rule must be set in that case.
		if ((prevTransform != null || _transform != null) && prevTransform != null && !prevTransform.equals(_transform)) {
			_rule.sendChangeEvent();
		}
		
	}
	
	public Object getValue() {
		return _value;
	}
	
	public void setValue(Object value) {
		boolean changed = !Objects.equal(_value, value);
		_value = value;
	
		// Unlike setTransform, this tolerates a transform not yet attached to a rule.
		if (_rule != null && changed) {
			_rule.sendChangeEvent();
		}
		
	}
	
	@Override
	public boolean equals(Object o) {
		// Only type and value count; the owning rule is ignored, so transforms from different
		// rules can be equal.
		if (o != null && o instanceof CriteriaTransform) {
			CriteriaTransform t = (CriteriaTransform) o;
			if (Objects.equal(_transform, t._transform) && 
				Objects.equal(_value, t._value)) {
				return true;
			}
			return false;			
		} else {
			return false;
		}
	}
	
   @Override
	public void readExternal(ObjectInput in) throws IOException,
	ClassNotFoundException {
		_transform = (String) in.readObject();			
		_value = in.readObject();		
		_rule = (CriteriaRule) in.readObject();
	}

   @Override
	public void writeExternal(ObjectOutput out) throws IOException {		
		out.writeObject(_transform);
		out.writeObject(_value);
		// Writes the owning rule, which writes its transforms back; stream back-references keep
		// this cycle finite.
		out.writeObject(_rule);		
	}
   
   @Override
   public CriteriaTransform clone() {
      // Shallow on the value and detached from any rule; the copy constructor re-attaches it
      // through addTransform.
      return new CriteriaTransform(_transform, _value);
   }

}
