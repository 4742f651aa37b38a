package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

public abstract class AuroraInterpretedPropRule extends MessageRule {

	/**
	 * Field initializers run before the body of this constructor and after the superclass
	 * constructor, so overrides of these factory methods must not rely on subclass fields.
	 */
	AuroraEnginePropertyManipulator _propertyManipulator = createPropertyManipulator();
	
	AuroraElementChecker _elChecker = createElementChecker();
	
	public AuroraInterpretedPropRule(String message) {
		super(message);
	}
	
	/**
	 * creates the property manipulator to be used, using additional block set if necessary
	 * @return
	 */
	protected AuroraEnginePropertyManipulator createPropertyManipulator() {
		
		return new AuroraEnginePropertyManipulator(getSkipSet());
	}
	
	/**
	 * the skip set can be used to hard-code certain properties to not be sent along by the property manipulator
	 * this is returned and initialized during construction
	 * @return
	 */
	protected Set<String> getSkipSet() {
		
		Set<String> skipSet = new HashSet<String>();
		
		return skipSet;
	}
	
	/**
	 * element checker can be initialized in derived classes
	 * by default, just the simplest element checker is used, which checks that the element exists
	 * @return
	 */
	protected AuroraElementChecker createElementChecker() {
		
		return new AuroraElementChecker();
	}
	
	/**
	 * true if a message should cause additional interpreted messages to be sent to the client
	 * uses _elChecker as well to determine whether an element is good to pass along
	 */
	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
		
		if(super.isTriggered(rah, msg)) {
			// The element checker runs only after the base rule has matched, so it never sees
			// messages of the wrong type.
			return _elChecker.elPassesAuroraCriteria(rah, getElFromMsg(msg));
		}
		else {
			return false;
		}
	}
	
	/**
	 * gets the element identifier assumed to correspond to the main identifier from the rule
	 * generally will be "uniqueName" by default
	 * @param msg
	 * @return
	 */
	protected Identifier getElFromMsg(AuroraMessage msg) {
		
		// Unchecked cast; a missing field gives null, which is passed to the checker as is.
		return (Identifier)msg.getField("uniqueName");
	}
	
	/**
	 * this is an element checker, which determines if an element should be sent to the client
	 * by default, it only checks for if the element actually exists
	 *
	 */
	protected static class AuroraElementChecker {
		
		protected boolean elPassesAuroraCriteria(RuleActionHandler rah, Identifier elId) throws DomainException {
			
			return rah.hasElement(elId);
		}
	}
	
	/**
	 * an elementchecker focused on instances
	 * 
	 *
	 */
	protected static class AuroraInstanceChecker extends AuroraElementChecker {
		
		protected boolean elPassesAuroraCriteria(RuleActionHandler rah, Identifier elId) throws DomainException {
			
			if(!super.elPassesAuroraCriteria(rah, elId))
				return false;
			
			// An element without an isInstance property passes, so only an explicit false or null
			// value rejects it.
			if(!rah.hasProperty(elId, "isInstance"))
				return true;
			
			Boolean isInstance = (Boolean)rah.getPropertyValueSingle(elId, "isInstance");
			
			// A present but null isInstance rejects the element; the value read again here is not
			// used.
			if(isInstance == null) {
				isInstance = (Boolean)rah.getPropertyValueSingle(elId, "isInstance");
				return false;
			}
			else {
				return isInstance;
			}
			
		}
		
	}
	
	/**
	 * an element focused on a particular type
	 *
	 */
	protected static class AuroraTypeInstanceChecker extends AuroraInstanceChecker {
		
		String _targetType;
		
		/** initializes the type that compared against */
		public AuroraTypeInstanceChecker(String targetType) {
			
			_targetType = targetType;
		}
		
		protected boolean elPassesAuroraCriteria(RuleActionHandler rah, Identifier elId) throws DomainException {
			
			if(super.elPassesAuroraCriteria(rah, elId)) {
				
				String type = (String)rah.getPropertyValueSingle(elId, "elem_type");
				
				// Called on _targetType, so a null target type throws; a null element type simply
				// fails the check.
				return _targetType.equals(type);										
			} else {
				return false;
			}
		}
	
	}
	
}
