package com.drarator.aurora.model.parallel;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.IdDispenser;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secondary Domain Model Managers (SDMM) are used to load other models next to the primary model
 * so that they can be compared with it.
 *
 */
public abstract class SecondaryDomainModelManager {
	public final static String DEFAULT_ENTRY_NAME = "sca";
	private final static Logger LOGGER = LoggerFactory.getLogger(SecondaryDomainModelManager.class);
	
	protected List<String> _importErrors;
	protected SecondaryDomainModel _domainModel;
	protected DomainModel _primaryModel;
	protected SecondaryModelMessagingHelper _messenger;
	
	public SecondaryDomainModelManager(DomainModel primaryModel, Dispatcher dispatcher, String targetMsg) {
		_importErrors = new ArrayList<String>();
		_primaryModel = primaryModel;
		_messenger = createMessenger(dispatcher, targetMsg);
	}
	
	/**
	 * @return the secondary domain model loaded using this manager
	 */
	public DomainModel getSecondaryDomainModel() {
		return _domainModel;
	}
	
	/**
	 * @return the primary domain model
	 */
	public DomainModel getRealDomainModel() {
		return _primaryModel;
	}
	
	/**
	 * Creates the messenger for this manager.
	 * @param dispatcher
	 * @param targetMessage
	 * @return the messenger used to coordinate loading elements with the rest of the system
	 */
	protected abstract SecondaryModelMessagingHelper createMessenger(Dispatcher dispatcher, String targetMessage);
	
	/**
	 * Make sure that the model that was decided on was "okay" to actually proceed with loading. Okay requires
	 * the calendar baselines to match up, otherwise we could get into trouble with the way relative
	 * time duration calculations are made.
	 * @return whether the model is sane or not
	 */
	protected boolean sanityCheckModel() {
		_importErrors.clear();
		// Guava's Objects.equal treats two null baselines as equal.
		Long currBaseline = (Long) getRealDomainModel().getGlobal("calendarBaseline");
		Long newBaseline = (Long) getSecondaryDomainModel().getGlobal("calendarBaseline");
		if (!Objects.equal(currBaseline, newBaseline)) {
			getRealDomainModel().getModelElementsOfType("calendar");
			// The long is divided by 60 as an integer before the double division, so 7290 becomes
			// 121 and then about 2.02.
			_importErrors.add("had a day baseline of " + 
											currBaseline/60/60. +
											" ; could not import incompatible model with calendar baseline of " +
											newBaseline/60/60.
											);
			return false;
		}
		return true;
	}
	
	/**
	 * Based on the preferences, this method will return a proper derived class of DomainLoadMethod so that we can load in a secondary domain model
	 * @param strategy the IO strategy under which we are currently operating
	 * @param filename the file name (or string, whatever) of the element to be loaded in
	 * @return the derived class for the load method
	 */
	protected DomainLoadMethod deriveLoadMethod(SelectedPreferences.IoStrategy strategy, String filename) {
		// Any strategy other than DATABASE, including null, loads from file.
		if (SelectedPreferences.IoStrategy.DATABASE.equals(strategy)) {
			return new DbDomainLoadMethod();
		} else {
			return new FileDomainLoadMethod(filename, DEFAULT_ENTRY_NAME);
		}
	}
	
	/**
	 * Load the secondary model using the provided load method. The id dispenser and the dirty flag
	 * of the primary model are restored afterwards.
	 * @param loadMethod
	 */
	public void loadSecondaryModel(DomainLoadMethod loadMethod) {
		// Loading replaces the static id dispenser and dirty flag. They are saved here and
		// restored even when the load returns null, but not if it throws.
		IdDispenser primaryDispenser = DomainModel.idDispenser();
		boolean primaryDirty = DomainModel.isModelDirty();
		_domainModel = loadMethod.loadDomainModel();

		if(_domainModel == null) {
			System.out.println("Could not get lock . . .?");
		} else {
			// Only a non-null model has its combination ids reset.
			resetRsrcComboIds(_domainModel);
		}
		DomainModel.setIdDispenser(primaryDispenser);
		DomainModel.setModelDirty(primaryDirty);
	}

	/**
	 * Reset the resource combination ids
	 * @param model
	 */
	protected void resetRsrcComboIds(DomainModel model) {
		List<ModelElement> actEls = model.getElementsOfType("activity");
		for(ModelElement act : actEls) {
			List<ResourceCombination> rsrcCombos = 
					(List<ResourceCombination>)act.getPropertyValue("resource requirement"); 
			for(ResourceCombination combo : rsrcCombos) {
				// Null combinations in the requirement list are skipped.
				if(combo == null) {
					continue;
				}
				combo.resetComboId();
			}
		}
		
	}
	
	/**
	 * Make the secondary model elements available for garbage collection 
	 */
	public void releaseSecondaryModel() {
		// After this, getSecondaryDomainModel returns null until the next load.
		_domainModel = null;		
	}

	public abstract static class DomainLoadMethod {
		
		/**
		 * Load the secondary model.
		 * @return the newly loaded model (note: no dependencies)
		 */
		public abstract SecondaryDomainModel loadDomainModel();

		/**
		 * @return the name of the model as it might appear visible to the user
		 */
		public abstract String getModelName();
	}
	/**
	 * Loads a model from the DB based on the current model id. 
	 * 
	 */
	public static class DbDomainLoadMethod extends DomainLoadMethod {

		@Override
		public SecondaryDomainModel loadDomainModel() {
			SecondaryDomainModel model = new SecondaryDomainModel();
			model.readFromDB(false, false);
			return model;
		}

		@Override
		public String getModelName() {
			Long currId = CoreFacade.getDatabaseInterface().getCurrentModelId();
			try {
				List<ModelInfo> possModels = CoreFacade.getDatabaseInterface().getKnownModels(); 

				for (ModelInfo info : possModels) {
					if (info.getModelId().equals(currId)) {
						return info.getName();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// When there is no current model id, the literal text "null" is returned.
			return currId == null ? "null" : currId.toString();
		}
		
	}
	/**
	 * Loads a model from the file system
	 */
	public static class FileDomainLoadMethod extends DomainLoadMethod {
		String _fullFile;
		String _entryName;
		/**
		 * @param zipFileName reference to the load path/entry on the file system
		 * @param entryName - what an individual model is called in the reference file
		 */
		public FileDomainLoadMethod(String zipFileName, String entryName) {
			_fullFile = zipFileName;
			_entryName = entryName;
		}
		@Override
		public SecondaryDomainModel loadDomainModel() {
			System.out.println("Loading model " + _fullFile);
			File loadFile = new File(_fullFile);
			// A missing file returns null, which loadSecondaryModel treats as a failed load.
			if (loadFile == null || !loadFile.exists()) {
				return null;
			}
			SecondaryDomainModel model = new SecondaryDomainModel();
			// getInputStream registers the streams it opens here, so the finally block can close
			// them.
			List<InputStream> streamsToClose = new ArrayList<>();
			try {
				ObjectInputStream inputStream = getInputStream(streamsToClose);
				model.readExternal(inputStream);
			} catch (Exception e) {
				LOGGER.error("Unexpected exception", e);
				model = null;
			} finally {
				try {
					for (InputStream streamToClose : streamsToClose) {
						streamToClose.close();
					}
					// Cleanup of the unpacked file runs after both success and failure.
					FileManager.performPostLoadCleanup(_fullFile);
				} catch (Exception closeError) {
					closeError.printStackTrace();	
				}
			}
			
			return model;
		}
		
		protected ObjectInputStream getInputStream(List<InputStream> streamToClose) {
			String filename = FileManager.unzipFiles(_fullFile, DEFAULT_ENTRY_NAME);
			InputStream infile = null;
			ObjectInputStream inputStream = null;
			try {
				infile = FileManager.getCurrentVersionInputStream(filename);
				inputStream = new ObjectInputStream(infile);
				
	            /*Skip the leading object and the version long that precede the model*/
	            inputStream.readObject();
	            inputStream.readLong();
	            // Streams are handed over only once the header reads succeed. On failure they are
	            // closed below and null is returned.
	            streamToClose.add(infile);
	            streamToClose.add(inputStream);
	            return inputStream;
	            
			} catch (Exception e) {
				try {
					if (infile != null) {
						infile.close();	
					}
					if (inputStream != null) {
						inputStream.close();
					}
					FileManager.performPostLoadCleanup(_fullFile);
				} catch (IOException ioe) {
					LOGGER.error("Problem while closing input stream", ioe);
				}
	
			}
			return null;
		}
		
		@Override
		public String getModelName() {
			File loadFile = new File(_fullFile);
			return loadFile.getName();
		}
		
	}
	
	public abstract class SecondaryModelMessagingHelper implements Subscriber {
		protected Dispatcher _dispatcher;
		protected String _targetMsg;
		public SecondaryModelMessagingHelper(Dispatcher dispatcher, String targetMessage) {
			_dispatcher = dispatcher;
			// A null target message leaves the helper unsubscribed, but it can still dispatch
			// messages.
			if (targetMessage != null) {
				_dispatcher.subscribe(this, targetMessage);
			}
			_targetMsg = targetMessage;
		}

		public void dispatchMessage(String messageName, Map<String, Object> params) {
			_dispatcher.acceptMsg(new AuroraMessage(messageName, params));
		}
		
		public void dispatchMessage(AuroraMessage msg) {
			_dispatcher.acceptMsg(msg);
		} 
		
		/**
		 * Send a message to the dispatcher but wait on another message occurring first
		 * @param messageToWaitOn
		 * @param messageName
		 * @param params
		 */
		public void dispatchWaitMessage(String messageToWaitOn, String messageName, Map<String, Object> params) {
			// The dispatcher holds the wrapped message until messageToWaitOn occurs.
			DelayForMsgCondMessage delayMessage = new DelayForMsgCondMessage(
					_dispatcher, 
					new AuroraMessage(messageName, params), 
					messageToWaitOn
					);
			_dispatcher.acceptDelayedMsg(delayMessage);
		}
	}
}
