package com.drarator.aurora.model.curator;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraResultContainer;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleActionHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(RuleActionHandler.class);
	
	private static final String MAGIC_RETURN = "_return_";
	private static final String MAGIC_NUM_RETURNS = "_num_returns_";
	private static final String MAGIC_RESULT = "_result_";
		
	protected ModelCurator _curator;
	protected ObjectModel _objectModel;
	
	protected RuleActionHandler() {
	}
	
	protected void initialize(ModelCurator curator, ObjectModel model) {
		_curator = curator;
		_objectModel = model;
	}
	
	public ObjectModel getObjectModel() {
		return _objectModel;
	}
	
	public ModelCurator getModelCurator() {
		return _curator;
	}
	
	public void setGlobal(String varName, Object value) throws DomainException {
		// The global is created on first use with an empty type and as a single value. Later calls
		// then only overwrite the value.
		if(!hasProperty(ObjectModel.GLOBALS, varName)) {
			createProperty(ObjectModel.GLOBALS, varName, "", false);
		}
		setProperty(ObjectModel.GLOBALS, varName, value);
	}
	
	public <T> T getGlobal(String varName) throws DomainException {
		// A missing global returns null instead of throwing, unlike getPropertyValueSingle.
		if(!hasProperty(ObjectModel.GLOBALS, varName)) {
			return null;
		}
		return getPropertyValueSingle(ObjectModel.GLOBALS, varName);
	}
	
	public <T> List<T> sendRuleMessage(String ruleName, AttributeValue... fields) throws DomainException {
		AuroraMessage sendMsg = createMessage("DomainRuleMessage", fields);
		return sendRuleMessage(ruleName, sendMsg);
	}
	
	public List<?> sendRuleMessage(String ruleName, Map<String, Object> fields) throws DomainException {
		AuroraMessage sendMsg = createMessage("DomainRuleMessage", fields);
		return sendRuleMessage(ruleName, sendMsg);
	}
	
	/**
	 * The rule reports results by writing fields into sendMsg itself, so the same message object
	 * must be passed to the rule and then read back. An unknown rule name throws instead of
	 * returning null.
	 */
	public <T> List<T> sendRuleMessage(String ruleName, AuroraMessage sendMsg) throws DomainException {
		// Grab the specified rule and try to fire it
		MessageRule rule = _curator.getRule(ruleName);
		if(rule != null) {
			// Fire the rule with change tracking
			fireRuleWithChangeTracking(rule, sendMsg);
			// Extract and return the return values 
			return extractReturnValues(sendMsg);
		}
		else {
			throw new DomainException("Cannot fire " + ruleName + " - unknown rule.");
		}
	}
	
	/** Fire a particular message rule with change tracking */
	public void fireRuleWithChangeTracking(MessageRule rule, AuroraMessage sendMsg) throws DomainException {
		// Grab the change tracker
		ChangeTracker changeTracker = ChangeTracker.getChangeTracker();
		// Check the outgoing message for a change log username
		String changeLogUsername = (String)sendMsg.getField("change log username");
		// The "change log username" field is optional. When it is absent, the tracker's transient
		// username is left as it was, so a name set by an earlier call may still apply.
		if(changeLogUsername != null) {
			changeTracker.setTransientUsername(changeLogUsername);
		}
		// Initialize a compound event to track the changes from the rule
		changeTracker.initCompoundEvent(rule.toString());
		// Fire the rule
		rule.fire(this, sendMsg);
		// Complete the compound event
		changeTracker.completeCompoundEvent(rule.toString());
	}
	
	/** Get a rule without firing it */
	public MessageRule getRule(String ruleName) throws DomainException {
		// Grab the specified rule
		MessageRule rule = _curator.getRule(ruleName);
		return rule;
	}
	
	/**
	 * Writes "_num_returns_" first, then each value as "_return_0_", "_return_1_" and so on, which
	 * is the layout extractReturnValues reads. A waiting AuroraResultContainer found under
	 * "_result_<i>_" is also handed the value at the same index. An empty list stores a count of
	 * 0, so the caller gets an empty list, not null.
	 */
	public void returnValues(AuroraMessage msg, List<?> values) {
		msg.setField(MAGIC_NUM_RETURNS, values.size());
		// Iterate over the provided return values
		int count = 0;
		for(Object retValue : values) {
			// Insert the value
			msg.setField(MAGIC_RETURN + count + "_", retValue);
			// Add the return result's object to the AuroraResultContainer
			AuroraResultContainer result = null;
			if((result = (AuroraResultContainer)msg.getField(MAGIC_RESULT + count + "_")) != null) {
				result.returnResult(retValue);
			}
			count++;
		}
	}
	
	/**
	 * Single-value form of returnValues: always stores a count of 1 and uses index 0, so the
	 * caller receives a one-element list even when the value is null.
	 */
	public void returnValue(AuroraMessage msg, Object value) {
		msg.setField(MAGIC_NUM_RETURNS, 1);
		msg.setField(MAGIC_RETURN + 0 + "_", value);
		AuroraResultContainer result = null;
		if((result = (AuroraResultContainer)msg.getField(MAGIC_RESULT + 0 + "_")) != null) {
			result.returnResult(value);
		}
	}
	
	public void sendAppMessage(String msgType, AttributeValue[] fields) throws DomainException {
		AuroraMessage sendMsg = createMessage(msgType, fields);
		sendAppMessage(sendMsg);
	}
	
	public void sendAppMessage(String msgType, Map<String, Object> fields) throws DomainException {
		AuroraMessage sendMsg = createMessage(msgType, fields);
		sendAppMessage(sendMsg);
	}
	
	
	/** Send a message upward to the base app */
	public void sendAppMessage(AuroraMessage sendMsg) throws DomainException {
		try {
			EngineInterface.getInterface().sendToApp(sendMsg);
		} catch(EngineException e) {
			throw new DomainException("Unable to send message to base app: " + e.getMessage(), e);
		}
	}
	
	/** Send an aurora message on the aurora core bus */
	public void sendAuroraMessage(String msgType, AttributeValue... fields) {
		AuroraMessage sendMsg = createMessage(msgType, fields);
		MessagingFacade.coreDispatcher().acceptMsg(sendMsg);
	}
	
	/** Send an aurora message on the aurora core bus */
	public void sendAuroraMessage(String msgType, Map<String, Object> fields) {
		AuroraMessage sendMsg = createMessage(msgType, fields);
		MessagingFacade.coreDispatcher().acceptMsg(sendMsg);
	}
	
	/** Send a message on the Aurora Core Bus */
	public void sendAuroraMessage(AuroraMessage sendMsg) {
		MessagingFacade.coreDispatcher().acceptMsg(sendMsg);
	}
	
	/** Send a delayed aurora message - waiting for a given message type to occur
	 *  before this message will make it into the dispatcher proper.  This allows messages to be sent,
	 *  but triggered only if a certain additional message has been sent ("targetMsg") 
	 *  
	 *  This is useful when an operation triggered a sub-process to run, and an additional message
	 *  on the bus should signify the completion of the process (assuming suucessful completion),
	 *  and a particular message be sent on that successful completion)
	 * */
	public void sendAuroraMessageDelayed(String msgType, String targetMsg, AttributeValue[] fields) {
		// The message is created now but handed to the dispatcher only as a delayed entry keyed on
		// targetMsg. If that message type never arrives, this message is never dispatched.
		DelayForMsgCondMessage msg = new DelayForMsgCondMessage(MessagingFacade.coreDispatcher(), 
				createMessage(msgType, fields), targetMsg);
		MessagingFacade.coreDispatcher().acceptDelayedMsg(msg);
	}
	
	
	/** Send a delayed aurora message - waiting for a given message type to occur
	 *  before this message will make it into the dispatcher proper.  This allows messages to be sent,
	 *  but triggered only if a certain additional message has been sent ("targetMsg") 
	 *  
	 *  This is useful when an operation triggered a sub-process to run, and an additional message
	 *  on the bus should signify the completion of the process (assuming suucessful completion),
	 *  and a particular message be sent on that successful completion)
	 * */
	public void sendAuroraMessageDelayed(String msgType, String targetMsg, Map<String, Object> fields) {
		DelayForMsgCondMessage msg = new DelayForMsgCondMessage(MessagingFacade.coreDispatcher(), 
				createMessage(msgType, fields), targetMsg);
		MessagingFacade.coreDispatcher().acceptDelayedMsg(msg);
	}
	
	/** Create a mask (singular with bits corresponding to a given set of flags) */
	public int createMask(int[] flags) {
		int sum = 0;
		for(int i=0; i<flags.length; i++) {
			sum += 1 << flags[i];
		}
		return sum;
	}
	
	/** Copy an element - only handling core elements here */
	public Identifier copyElement(Identifier element) throws DomainException {
		DomainModel.setModelDirty(true);
		Identifier newId = _objectModel.copyElement(element).getId();
		// The creation is recorded after the copy exists, because the element's "elem_type" has to
		// be read from the new element.
		ChangeTracker.getChangeTracker().captureCreation((String)getPropertyValueSingle(newId, "elem_type"), newId,  "name");
		return newId;
	}
	
	public void deleteElement(Identifier element) throws DomainException {
		DomainModel.setModelDirty(true);
		// The deletion is captured before destroyElement, while the element and its "elem_type"
		// can still be read. Reversing the order would make the lookup throw for a missing
		// element.
		ChangeTracker.getChangeTracker().captureDeletion((String)getPropertyValueSingle(element, "elem_type"), _objectModel.getCoreElement(element), element);
		_objectModel.destroyElement(element);
	}
	
	public Identifier insertElement(ModelElement el) throws DomainException {
		DomainModel.setModelDirty(true);
		Identifier newId = _objectModel.insertElement(el);
		// Same ordering as copyElement: the id and type only exist after the insert.
		ChangeTracker.getChangeTracker().captureCreation((String)getPropertyValueSingle(newId, "elem_type"), newId,  "name");
		return newId;
	}
	
	/** Return all identifiers found in the object model */
	public Identifier[] getAllIdentifiers() {
		ModelElement[] elements = _objectModel.getElements();
		// Allocate array
		Identifier[] ids = new Identifier[elements.length];
		// Load identifiers
		for(int i=0; i<elements.length; i++) {
			ids[i] = elements[i].getId();
		}
		return ids;
	}
	
	public void createProperty(Identifier element, String propertyName, String propertyType, boolean isMultiple) throws DomainException {
		createProperty(element, propertyName, propertyType, isMultiple, 0, null);
	}
	
	public void createProperty(Identifier element, String propertyName, String propertyType,
			boolean isMultiple, int flags, Object initialValue) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			// The initial value is set before the flags. With the short overload both are
			// defaults: flags 0 and a null value.
			ElementProperty prop = el.addProperty(propertyName, propertyType, isMultiple);
			prop.setValue(initialValue);
			prop.setFlags(flags);
		}
		else {
			throw new DomainException("Cannot create property for nonexistent domain element " + element);
		}
		DomainModel.setModelDirty(true);
	}
	
	public void deleteProperty(Identifier element, String propertyName) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			el.removeProperty(propertyName);
		}
		else {
			throw new DomainException("Cannot delete property for nonexistent domain element " + element);
		}
		DomainModel.setModelDirty(true);
	}
	
	public Object setProperty(Identifier element, String propertyName, Object value) throws DomainException {
		return setProperty(element, propertyName, value, true);
	}
	
	/**
	 * With trackEdit false the change is not recorded in the change tracker, but the model is
	 * still marked dirty. The previous property object is passed to captureEdit before it is
	 * overwritten.
	 */
	public Object setProperty(Identifier element, String propertyName, Object value, boolean trackEdit) throws DomainException {
		Object result = null;
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			if(trackEdit) {
				ChangeTracker.getChangeTracker().captureEdit(element, el, propertyName, el.getProperty(propertyName), value);
			}
			result = el.setProperty(propertyName, value);
		}
		else {
			throw new DomainException("Cannot set property for nonexistent domain element " + element);
		}
		DomainModel.setModelDirty(true);
		return result;
	}
	
	public void clearFlag(Identifier element, String propertyName, int flagToClear) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			ElementProperty prop = el.getProperty(propertyName);
			// An unknown property is ignored without an error, but the model is still marked
			// dirty. Only a missing element throws.
			if(prop != null) {
			 prop.setFlag(flagToClear, false);
			 // TODO: DOMAIN PROPERTY FLAGS NEED EXTENDED FORM WITH ID
			}
		}
		else {
			throw new DomainException("Cannot clear flags for nonexistent domain element " + element);
		}
		DomainModel.setModelDirty(true);
	}
	
	public void setFlag(Identifier element, String propertyName, int flagToSet) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			ElementProperty prop = el.getProperty(propertyName);
			// As in clearFlag, an unknown property is skipped and the model is still marked dirty.
			if(prop != null) {
			 prop.setFlag(flagToSet, true);
			 // TODO: DOMAIN PROPERTY FLAGS NEED EXTENDED FORM WITH ID
			}
		}
		else {
			throw new DomainException("Cannot set flags for nonexistent domain element " + element);
		}
		DomainModel.setModelDirty(true);
	}
	
	
	public <T> T getPropertyValueSingle(Identifier element, String propertyName) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			if(el.hasProperty(propertyName)) {
				return el.getPropertyValue(propertyName);
			}
			else {
					throw new DomainException("Cannot get property value for nonexistent property " 
							+ propertyName);
			}
		}
		else {
			throw new DomainException("Cannot get property value for nonexistent domain element " 
							+ element);
		}
	}
	
	public <T> List getPropertyValueMultiple(Identifier element, String propertyName, boolean copy) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			if(el.hasProperty(propertyName)) {
				List<T> theList = el.getPropertyValue(propertyName);
				// With copy false the live list is returned, so changes to it bypass change
				// tracking. A null stored value stays null in both modes.
				if(copy) {
					return theList != null ? new ArrayList<>(theList) : null;  
				}
				else {
					return theList;
				}
			}
			else {
					throw new DomainException("Cannot get property value for nonexistent property " 
							+ propertyName);
			}
		}
		else {
			throw new DomainException("Cannot get property value for nonexistent domain element " 
							+ element);
		}
	}
	
	/** Add an item to the end of a list, or create the list and add the item */
	public <T> void addToList(Identifier element, String propertyName, T value) {
		try {
		// The live list is fetched, not a copy, so the add below changes the stored property in
		// place. DomainExceptions are logged and swallowed, so callers get no signal of failure.
		List<T> list = getPropertyValueMultiple(element, propertyName, false);
		if(list == null) {
			// No list exists yet, so an empty one is stored first. The add then lands in the
			// stored list, and the tracker sees this as an edit followed by an addition.
			list = new ArrayList<T>(1);
			setProperty(element, propertyName, list);
		}
		ChangeTracker.getChangeTracker().captureListAddition(element, propertyName, value);
		list.add(value);
		} catch(DomainException de) {
			LOGGER.error("Unexpected exception", de);
		}
	}
	
	/** Insert an item into a list at the given index, or create the list and add the item */
	public <T> void addToList(Identifier element, String propertyName, int insertIndex, T value) {
		try {
		List<T> list = getPropertyValueMultiple(element, propertyName, false);
		if(list == null) {
			list = new ArrayList<T>(1);
			setProperty(element, propertyName, list);
		}
		// The addition is recorded before list.add. An out-of-range index then throws
		// IndexOutOfBoundsException, which is not caught here, after the tracker has already
		// logged the addition.
		ChangeTracker.getChangeTracker().captureListAddition(element, propertyName, value);
		list.add(insertIndex, value);
		} catch(DomainException de) {
			LOGGER.error("Unexpected exception", de);
		}
	}
	
	/** Remove a particular item from a list */
	public void removeFromList(Identifier element, String propertyName, Object value) {
		try {
			List<?> remList = getPropertyValueMultiple(element, propertyName, false);
			// A null or empty list only prints a warning and records nothing. With a non-empty
			// list the removal is recorded even if the value is not present.
			if(remList != null && remList.size() > 0) {
				ChangeTracker.getChangeTracker().captureListRemoval(element, propertyName, value);
				remList.remove(value);
			}
			else {
				System.out.println("WARNING: could not remove " + value + " from " + propertyName + " list; no elements");
			}
		} catch(DomainException de) {
			LOGGER.error("Unexpected exception", de);
		}
	}
	
	
	public Collection<String> getPropertyNames(Identifier element) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			return el.getPropertySet();
		}
		else {
			throw new DomainException("Cannot get property names for nonexistent domain element " + element);
		}
	}
	
	public boolean hasProperty(Identifier element, String propertyName) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			return el.hasProperty(propertyName);
		}
		else {
			throw new DomainException("Cannot check property existence for nonexistent domain element " + element);
		}
	}
	
	public boolean hasPropertyValue(Identifier element, String propertyName, Object value) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			if(!el.hasProperty(propertyName)) {
				return false;
			}
			Object comparisonValue = el.getPropertyValue(propertyName);
			// Check equality for reference and object
			if(comparisonValue == value || (comparisonValue != null && comparisonValue.equals(value))) {
				return true;
			}
			// If equality test fell through, not found
			return false;
		}
		else {
			throw new DomainException("Cannot check property value for nonexistent domain element " + element);
		}
	}
	
	public boolean hasPropertyFlags(Identifier element, String propertyName, int comparisonFlags) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			// A missing property answers false rather than throwing, unlike getFlags.
			if(!el.hasProperty(propertyName)) {
				return false;
			}
			int propertyFlags = el.getPropertyFlags(propertyName);
			return FlagHelpers.getFlags(propertyFlags, comparisonFlags);
		}
		else {
			throw new DomainException("Cannot check property value for nonexistent domain element " + element);
		}
	}
	
	public boolean hasElement(Identifier element) {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public ModelElement getElement(Identifier element) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			return el;
		}
		else {
			throw new DomainException("Cannot retrieve nonexistent ModelElement " + element);
		}
	}
	
	public ElementProperty getElementProperty(Identifier element, String propertyName) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			// May return null for an unknown property, and only throws when the element is
			// missing.
			return el.getProperty(propertyName);
		}
		else {
			throw new DomainException("Cannot retrieve ElementProperty for nonexistent domain element " + element);
		}
	}
	
	public int getFlags(Identifier element, String propertyName) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			if(el.hasProperty(propertyName)) {
				return el.getPropertyFlags(propertyName);
			}
			else {
				throw new DomainException("ElementProperty " + propertyName + " does not exist in element " + element);
			}
		}
		else {
			throw new DomainException("Cannot retrieve ElementProperty for nonexistent domain element " + element);
		}
	}

	public boolean getFlag(Identifier element, String propertyName, int whichBit) throws DomainException {
		return FlagHelpers.getFlag(getFlags(element, propertyName), whichBit);
	}
	
	public PropertyMap getPropertyMap(Identifier element) throws DomainException {
		return getPropertyMap(element, true);
	}
	
	/**
	 * The default overload clones. Passing false returns the element's live map, so edits to it
	 * skip the setProperty dirty marking and change tracking.
	 */
	public PropertyMap getPropertyMap(Identifier element, boolean cloneProperties) throws DomainException {
		ModelElement el = _objectModel.getCoreElement(element);
		if(el != null) {
			if(cloneProperties) {
				return el.getPropertiesClone();
			} else {
				return el.getProperties();
			}
		}
		else {
			throw new DomainException("Cannot retrieve PropertyMap for nonexistent domain element " + element);
		}
	}
	
	public AuroraMessage createMessage(String msgType, AttributeValue[] fields) {
		AuroraMessage sendMsg = null;
		sendMsg = new AuroraMessage(msgType);
		// Fields are applied in array order, so a later attribute with the same name overwrites an
		// earlier one.
		for(AttributeValue av : fields) {
			sendMsg.setField(av.getAttribute(), av.getValue());
		}
		return sendMsg;
	}
	
	private AuroraMessage createMessage(String msgType, Map<String, Object> fields) {
		return new AuroraMessage(msgType, fields);
	}
	
	
	/**
	 * Reads back what returnValue/returnValues stored: the count under "_num_returns_" and each
	 * value under "_return_<i>_". If the rule never set a count, this returns null rather than an
	 * empty list, so callers of sendRuleMessage must handle null.
	 */
	private <T> List<T> extractReturnValues(AuroraMessage msg) {
		List<T> returnValues = null;
		Integer numReturnValues = (Integer)msg.getField(MAGIC_NUM_RETURNS);
		if(numReturnValues != null) {
			returnValues = new ArrayList<>(numReturnValues.intValue());
			for(int i=0; i<numReturnValues.intValue(); i++) {
				T returnValue = (T)msg.getField(MAGIC_RETURN + i + "_");
				returnValues.add(returnValue);
			}
			return returnValues;
		}
		else {
			return returnValues;
		}
	}
	
}
