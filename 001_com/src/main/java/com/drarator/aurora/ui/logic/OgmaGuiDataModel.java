/*
 * Abstract base for the GUI data model, which holds GuiModelElementWrapper elements and a change
 * handler and can clear itself when the GUI dispatcher asks it to. Subclasses supply element
 * lookup, identifier listing and clear(). getCoreElement builds on getElement to unwrap the core
 * ModelElement.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.datachange.DataChangeHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OgmaGuiDataModel extends CoreModel<GuiModelElementWrapper>

{

	/* static fields **********************************************************/
	private static final Logger LOGGER = LoggerFactory.getLogger(OgmaGuiDataModel.class);

	/* Fields *****************************************************************/

	private Subscriber _clearSubscriber;
	protected DataChangeHandler _changeHandler;

	/* Constructors ***********************************************************/
	public OgmaGuiDataModel(final boolean subscribe) {
		super();

		LOGGER.info("Initializing OgmaGuiDataModel");
		// The overridable createChangeHandler is called during construction, so a subclass
		// override runs before that subclass's own field initializers have run.
		_changeHandler = createChangeHandler();

		// When subscribe is false, no clear subscriber is registered and this instance does not
		// respond to CLEAR_DATA_MODEL messages.
		if (subscribe) {
			_clearSubscriber = new Subscriber() {
				/**
				 * Responds to a clear data model message by clearing the
				 * data model and then signalling that the data model has
				 * been cleared.
				 * 
				 * @param msg
				 * @return true
				 */
				@Override
				public boolean receiveMsg(final AuroraMessage msg) {
					clear();

					// DATA_MODEL_CLEARED is sent only after clear() has returned, so anything
					// reacting to it sees the emptied model.
					GuiFacade.getDispatcher().sendMessage(
							new AuroraMessage(FileManager.DATA_MODEL_CLEARED));

					return true;
				}

			};
			GuiFacade.getDispatcher().subscribeToMessage(FileManager.CLEAR_DATA_MODEL,
					_clearSubscriber);
		}
	}

	public ManualSchedEdits createManualSchedEdits() {
		return new ManualSchedEdits();
	}

	/**
	 * @return Returns all element identifiers in the data model
	 */
	public abstract Set<Identifier> getElementIds();

	/* Methods ****************************************************************/

	protected DataChangeHandler createChangeHandler() {
		// Subclasses may override this to supply their own DataChangeHandler; the default is the
		// empty inner DataModelChangeHandler.
		return new DataModelChangeHandler();
	}

	public DataChangeHandler getChangeHandler() {
		return _changeHandler;
	}

	@Override
	public abstract GuiModelElementWrapper getElement(Identifier id);

	@Override
	public ModelElement getCoreElement(final Identifier elemId) {
		GuiModelElementWrapper guiEl = getElement(elemId);
		// When getElement finds nothing for the id, null is returned instead of being
		// dereferenced.
		if (guiEl == null) {
			return null;
		}
		return guiEl.getModelElement();
	}

	@Override
	public abstract Identifier[] getIdentifiers();

	protected abstract void clear();

	/* inner classes **********************************************************/
	protected class DataModelChangeHandler extends DataChangeHandler {
	}

}
