package com.drarator.aurora.engine.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * contains methods for manipulating property values before they are sent to the client
 * property manipulation is controlled by its derived classes
 */
public class AuroraEnginePropertyManipulator {

	protected Set<String> _blockSet;
	
	public AuroraEnginePropertyManipulator() {
		
		initializeBlockSet(new HashSet<String>());
		
	}
	
	public AuroraEnginePropertyManipulator(Set<String> blockSet) {
		
		initializeBlockSet(blockSet);
	}
	
	protected void initializeBlockSet(Set<String> externalBlockSet) {
		
		// The given set is kept, not copied, so the internal block names are added into the
		// caller's own set and a later change to that set changes what is blocked.
		_blockSet = externalBlockSet;
	
		// This runs from the constructor, so an override of getInternalBlockSet sees a subclass
		// whose own fields are not yet initialized.
		_blockSet.addAll(getInternalBlockSet());
		
	}
	
	/**
	 * gets set of names of properties that should be blocked by this rule
	 * used to initialize "_blockSet", which can be overridden during construction
	 * this method is to be implemented by derived classes
	 * @return
	 */
	protected Set<String> getInternalBlockSet() {
		
		return new HashSet<String>();
	}
	
	/**
	 * returns a list of augmented properties to be sent along to the client
	 * private properties won't be returned at all
	 * other properties will generally be returned in itself, but for properties which change form 
	 * or properties which need multiple version for a single value
	 * @param rah
	 * @param roe
	 * @param inValue
	 * @return
	 * @throws DomainException
	 */
	public List<AttributeValue> getManipulatedProperty(RuleActionHandler rah, Identifier roe, 
			AttributeValue inValue) throws DomainException {
		
		/** the property name */
		String propName = inValue.getAttribute();
			
		/** blocked properties are not sent along */
		if(blockPropertyFromAurora(propName)) {
			// A blocked property yields an empty list rather than null, so callers can always
			// iterate the result.
			return new ArrayList<AttributeValue>();
		}
		
		/** take the incoming property to see if
		 * additional values need to be sent along
		 * these values are contained in "manipulatedProp"
		 * for the most part, manipulatedProp will just be the input itself
		 */
		ManipulationResult manipulatedProp = manipulateProperty(rah, roe, inValue);
		
		/** these properties will be sent to the appropriate query to the implementation later */
		List<AttributeValue> outAttributes = manipulatedProp.getPropertiesToSend();
		
		return outAttributes;
	}
	
	/**
	 * performs property manipulation
	 * recursive manipulation is possible with the returned ManipulationResult tree
	 * @param rah
	 * @param roe
	 * @param inValue
	 * @return
	 * @throws DomainException
	 */
	protected ManipulationResult manipulateProperty(RuleActionHandler rah, Identifier roe, 
			AttributeValue inValue) throws DomainException {
		
		/** this is the initial property being manipulated */
		ManipulationResult outAttributes = new ManipulationResult(inValue);
		
		/** this call manipulates the initial attribute and all the others */
		manipulatePropertyRecursive(rah, roe, outAttributes, 0);
		
		return outAttributes;
	}
	
	/**
	 * manipulates the property, and then does it recursively for sub-properties
	 * @param rah
	 * @param roe
	 * @param prop
	 * @param depth
	 * @throws DomainException
	 */
	protected void manipulatePropertyRecursive(RuleActionHandler rah, Identifier roe, 
			ManipulationResult prop, int depth) throws DomainException {
		
		// manipulate the property currently at the front of the list
		manipulateProperty(rah, roe, prop);
		
		// this variable iterates through all of the added properties that still exist, 
		// and manipulates them, too
		for(ManipulationResult subProp : prop._additionalProps) {
			// Depth is passed down but never read, so nothing bounds recursion; a manipulator that
			// adds a child which again gets a child would recurse without end.
			manipulatePropertyRecursive(rah, roe, subProp, depth+1);
		}
		
	}
	
	/**
	 * manipulates a single property
	 * should be implemented by derived classes
	 * @param rah
	 * @param roe
	 * @param prop
	 */
	protected void manipulateProperty(RuleActionHandler rah, Identifier roe, 
			ManipulationResult prop) throws DomainException {
		
		/** the name of the target property */
		String propName = prop.getOriginalProp().getName();
		
		/** for a resource requirement, this translates the special structure into strings */
		if("resource requirement".equals(propName) && prop.isOriginalProp()) {
			// Unchecked cast: a value under this name that is not a list of ResourceCombination
			// fails here with ClassCastException.
			List<ResourceCombination> rsrcCombo = (List<ResourceCombination>) prop.getOriginalProp().getValue();
			// Guarded by isOriginalProp so that the added child, which has the same name, is not
			// converted a second time when it is visited recursively.
			prop.replaceWithProperty(new AttributeValue("resource requirement", 
					ResourceCombination.getConvertedResourceRequirements(rsrcCombo)));
		}
		
	}
	
	/**
	 * determines if a property should be blocked from the engine
	 * @param propName
	 * @return
	 */
	protected boolean blockPropertyFromAurora(String propName) {
		
		return _blockSet.contains(propName);
	}
	
	/**
	 * this contains a tree of properties that should be sent to the client
	 * it's built up by the manipulator
	 * the starting point is the original property
	 * all properties are contained in a tree where the nodes are the properties
	 * properties are sent to the client by iterating through it in a DFS manner
	 * (visiting children only after their parent itself has been visited)
	 * properties of a specific branch are sent to the client in the same order in which they're visited 
	 */
	public static class ManipulationResult {

		protected AttributeValue _originalProp;
		/**
		 * Children are emitted after this node, in insertion order, so the output order follows
		 * the order of addProperty calls.
		 */
		protected List<ManipulationResult> _additionalProps = new ArrayList<>();
		protected boolean _includeOriginal = true; 
		protected boolean _isOriginalProp = false;
		
		public ManipulationResult(AttributeValue originalProp) {
			
			_originalProp = originalProp;
			
			// Every node built through this constructor starts as original; only the
			// AttributeValue overload of addProperty clears the flag for the node it creates.
			_isOriginalProp = true;
		}
		
		/**
		 * determines if this was the actual original property
		 * no property other than the very first property passed in will return "true"
		 * @return
		 */
		public boolean isOriginalProp() {
			return _isOriginalProp;
		}
		
		/**
		 * allows the manipulator to set whether this is the original property passed in
		 * should generally only be set to "true" if it will, indeed, be the top parent property
		 * @param isOriginalProp
		 */
		public void setOriginalProp(boolean isOriginalProp) {
			
			_isOriginalProp = isOriginalProp;
		}
		
		/**
		 * the value passed in to the "getManipulatedProperty" method
		 * @return
		 */
		public AttributeValue getOriginalProp() {
			return _originalProp;
		}
		
		/**
		 * if true, then the original property will be sent in addition to any added properties 
		 * otherwise, the original initialized property won't be used
		 * by default, this is true, but it can be set
		 * @return
		 */
		public boolean includeOriginal() {
			return _includeOriginal;
		}
		
		/**
		 * sets whether the original property will be sent along with any added properties
		 * @param includeOriginal
		 */
		public void setIncludeOriginal(boolean includeOriginal) {
			
			_includeOriginal = includeOriginal;
		}
		
		/**
		 * adds a child property to this one
		 * property cannot be exactly same as parent property, otherwise it won't be added
		 * @param prop
		 */
		public boolean addProperty(AttributeValue prop) {
			
			ManipulationResult newProp = new ManipulationResult(prop);
			// Clearing the flag keeps name-based conversions that test isOriginalProp from firing
			// again on this child.
			newProp._isOriginalProp = false;
			return addProperty(newProp);
		}
		
		/**
		 * results in a property being added and the original being set to "includeOriginal=false"
		 * @param prop
		 * @return
		 */
		public boolean replaceWithProperty(AttributeValue prop) {
			
			// The original is dropped before the add, so when the replacement equals the original
			// the add turns includeOriginal back on and the net effect is no change.
			_includeOriginal = false;
			return addProperty(prop);
		}
		
		/**
		 * adds the property to the result
		 * if the property is exactly the same as the original, then "includeOriginal" will be set to true
		 * otherwise, the property will be added to the list of manipulated properties
		 * for this, exactly the same means same name and value
		 * @param prop
		 * @return
		 */
		public boolean addProperty(ManipulationResult prop) {
			
			// If two values are equal, the value check only adds meaning when
			// AttributeValue.equals does not already compare values.
			if(prop.getOriginalProp().equals(_originalProp)
					&& Objects.equal(prop.getOriginalProp().getValue(), _originalProp.getValue())) {
				// A duplicate of the node's own property is never stored as a child; it only
				// forces the original back into the output.
				_includeOriginal = true;
				return false;
			}
			else {	
				_additionalProps.add(prop);
				return true;
			}
		}
		
		/**
		 * gets the list of properties to send to the engine
		 * @return
		 */
		public List<AttributeValue> getPropertiesToSend() {
			
			List<AttributeValue> attributes = new ArrayList<>();
			
			getPropertiesToSend(attributes);
			
			return attributes;
		}
		
		/**
		 * gets the list of properties to send to the engine and adds those to the list
		 * @param attributes
		 */
		protected void getPropertiesToSend(List<AttributeValue> attributes) {
			
			// Parent before children gives a pre-order walk, so for a root A with children B and
			// C, where B has child D, the output is A, B, D, C.
			if(_includeOriginal)
				attributes.add(_originalProp);
			
			for(ManipulationResult addition : _additionalProps) {
				addition.getPropertiesToSend(attributes);
			}
			
		}
		
		@Override
		public String toString() {
		
			return _originalProp + " + " + _additionalProps;
		}
		
	}
	
}
