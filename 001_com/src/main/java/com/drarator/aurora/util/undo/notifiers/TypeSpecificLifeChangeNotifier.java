/*
 * Defines the two-method contract each element-type notifier fulfils. Given an element and a model
 * mediator, it returns the message announcing that element's creation or deletion.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Abstract class for sending creation and deletion notifications.
 * 
 */
public abstract class TypeSpecificLifeChangeNotifier {
			
	/**
	 * Returns the message that reinserts or announces the element. Implementations may ignore the
	 * mediator.
	 */
	public abstract AuroraMessage constructCreationNotification(ModelElement element,
			                                                   ModelMediationHelper mediator);

	/**
	 * Returns the removal message; implementations may use the mediator to read properties of
	 * related elements.
	 */
	public abstract AuroraMessage constructDeletionNotification(ModelElement element,
			                                                   ModelMediationHelper mediator);				
}
