/*
 * Loads a file into a secondary model alongside the live model, checks it, and gathers a short
 * report of failed loads across repeated imports. The messaging helper ignores every message, so
 * loading happens only through direct calls to importModelContentToSecondary. After a successful
 * load, buildOldIdToNewIdTranslationMap pairs incoming and live elements that share a type and
 * name, letting incoming identifiers be translated into live ones. The pairing rules come from
 * getMatchingLogic, which subclasses can override along with the activity match property.
 */
package com.drarator.boeing.analysis.comparison.cmpimport;

import com.drarator.aurora.filing.composite.CompositeModelBuilder;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmpBasisFileLoader extends SecondaryDomainModelManager {
	/**
	 * 0 before any failure, the repeat count while every failure so far has the same text, and -1
	 * once a different failure has moved _baseError into _errorReport.
	 */
	int _baseErrorCounter = 0;
	/**
	 * Text of the first failure since the last reset.
	 */
	String _baseError = null;
	/**
	 * Holds content only when the counter is -1, that is, after a second, different failure.
	 */
	StringBuilder _errorReport = new StringBuilder();
	public static final String TRIGGER_MSG = "LoadBasisFile";
	
	public CmpBasisFileLoader(DomainModel primaryModel, Dispatcher dispatcher) {
		super(primaryModel, dispatcher, TRIGGER_MSG);
	}
	
	public CmpBasisFileLoader(DomainModel primaryModel, Dispatcher dispatcher, String triggerMsg) {
		super(primaryModel, dispatcher, triggerMsg);
	}
	
	/**
	 * Call between import batches, or counts and report carry over.
	 */
	public void resetErrorTracking() {
		_baseErrorCounter = 0;
		_baseError = null;
		_errorReport = new StringBuilder();
	}
	
	@Override
	protected SecondaryModelMessagingHelper createMessenger(Dispatcher dispatcher, String targetMsg) {
		// Replies true to every message without acting, so this loader never starts a load from a
		// message.
		return new SecondaryModelMessagingHelper(dispatcher, targetMsg) {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				return true;
			}
		};
	}
	
	@Override
	/**
	 * Exposes the superclass's load method derivation publicly.
	 */
	public DomainLoadMethod deriveLoadMethod(SelectedPreferences.IoStrategy strategy, String filename) {
		return super.deriveLoadMethod(strategy, filename);
	}
	
	/**
	 * Example: three identical failures give the base line followed by "    x3"; after a fourth,
	 * different failure the counter is -1 and the whole collected report is returned.
	 */
	public String getImportErrorReport() {
		if (_baseError == null) {
			return "";
		}
		else if (_baseErrorCounter > 1) {
			return _baseError + "    x" + _baseErrorCounter + "\n";
		}
		else if (_baseErrorCounter == 1) {
			// a single error has not been copied into the report yet
			return _baseError;
		}
		else {
			return _errorReport.toString();
		}
	}
	
	public boolean importModelContentToSecondary(DomainLoadMethod loadMethod, CompositeModelBuilder.PostSingleImportAction postImportAction) {
		loadSecondaryModel(loadMethod);
		if (!sanityCheckModel()) {
			System.out.println("Sanity check failed; skipping " + loadMethod.getModelName());
			// Each report line is the model name followed by the first recorded import error.
			String errorReport = loadMethod.getModelName() + " " + _importErrors.get(0) + "\n";
			// First failure since a reset: store it with a count of 1.
			if (_baseError == null && _baseErrorCounter == 0) {
				_baseError = errorReport;
				_baseErrorCounter++;
			}
			else if (_baseErrorCounter != -1 && _baseError.equals(errorReport)) {
				_baseErrorCounter++;
			}
			else {
				// First different failure: the stored line, plus its count if above one, moves
				// into the report, and -1 ensures it is not copied again.
				if (_baseErrorCounter != -1) {
					_errorReport.append(_baseError);
					if (_baseErrorCounter > 1) {
						_errorReport.append("    x" + _baseErrorCounter + "\n");
					}
					_baseErrorCounter = -1;
				}
				
				// Past 400 characters, further failures are dropped and "..." is added once; the
				// check comes before appending, so the report can end somewhat over the limit.
				if (_errorReport.length() > 400) {
					if (!_errorReport.toString().endsWith("...")) {
						_errorReport.append("...");
					}
				}
				else {
					_errorReport.append(errorReport);
				}
			}
			return false;
		}
		
		// Runs only after a passing check, with the loaded model first and the live model second.
		if (postImportAction != null) {
			postImportAction.performPostImportAction(this.getSecondaryDomainModel(), this.getRealDomainModel());
		}
		return true;
	}
	
	/**
	 * Identifiers of the loaded model's activities that are instances.
	 */
	protected List<Identifier> getAllActivityInstancesForIncoming() {
		List<Identifier> allActivityInstances = new ArrayList<Identifier>();
		ModelElement[] allEls = this.getSecondaryDomainModel().getModelElements();
		for (ModelElement el : allEls) {
			if (el instanceof Activity && ((Activity) el).getIsInstance()) {
				allActivityInstances.add(el.getId());
			}
		}
		
		return allActivityInstances;
	}
	
	/**
	 * Linear search of a freshly built table; returns null when the type has no rule.
	 */
	public TypeMatchInfo getTypeMatchInfo(String type) {
		TypeMatchInfo[] matchingLogic = getMatchingLogic();
		for (TypeMatchInfo typeMatch: matchingLogic) {
			if (type.equals(typeMatch._elementType)) {
				return typeMatch;
			}
		}
		
		return null;
	}
	
	/**
	 * Each rule reduces both models to name-to-id maps and maps an incoming id to the live id with
	 * the same name. Example: a resource named Crane with id X incoming and id Y live gives X to
	 * Y; incoming names absent from the live model get no entry.
	 */
	protected HashMap<Identifier, Identifier> buildOldIdToNewIdTranslationMap() {
		HashMap<Identifier, Identifier> oldIdToNewIdTranslationMap = new HashMap<Identifier, Identifier>();
		
		TypeMatchInfo[] matchingLogic = getMatchingLogic();
		for (TypeMatchInfo matchInfo : matchingLogic) {
			Map<String, Identifier> activeModelMappings = this.getIdentifiersByName(this.getRealDomainModel(), matchInfo._elementType, matchInfo._nameProp, matchInfo._instancesOnly);
			Map<String, Identifier> incomingModelMappings = this.getIdentifiersByName(this.getSecondaryDomainModel(), matchInfo._elementType, matchInfo._nameProp, matchInfo._instancesOnly);
			for (Map.Entry<String, Identifier> incomingInfo : incomingModelMappings.entrySet()) {
				Identifier correspondingId = activeModelMappings.get(incomingInfo.getKey());
				if (correspondingId != null) {
					oldIdToNewIdTranslationMap.put(incomingInfo.getValue(), correspondingId);
				}
			}
		}
		
		return oldIdToNewIdTranslationMap;
	}
	
	/**
	 * how to match element types across the incoming and local domain models; each entry
	 * names the element type and the property used as its name
	 */
	protected TypeMatchInfo[] getMatchingLogic() {
	    // A new array of new objects is built on every call, so setters used on a returned
	    // TypeMatchInfo do not change later lookups.
	    TypeMatchInfo[] matchingLogic = new TypeMatchInfo[] {
				new TypeMatchInfo("activity", getActivityMatchProperty(), true),
				new TypeMatchInfo("resource", "name", true),
				new TypeMatchInfo("resource_set", "name", false),
				new TypeMatchInfo("calendar", "name", false),
				new TypeMatchInfo("holiday_set", "name", false)
		};
		
		return matchingLogic;
	}
	
	/**
	 * Overridable; the name property used for activities in getMatchingLogic.
	 */
	public String getActivityMatchProperty() {
		return "IP Number";
	}
	
	public Map<String, Identifier> getIdentifiersByName(DomainModel model, String elementType, String nameProp, boolean instancesOnly) {
		List<ModelElement> elements = model.getElementsOfType(elementType);
		Map<String, Identifier> idsByName = new HashMap<String, Identifier>();
		for (ModelElement el : elements) {
			// With instancesOnly, elements whose isInstance is false are skipped.
			if (instancesOnly && !((Boolean) el.getPropertyValue("isInstance"))) {
				continue;
			}
			
			// Elements sharing a name overwrite one another, so the last in list order keeps the
			// name.
			idsByName.put((String) el.getPropertyValue(nameProp), el.getId());
		}
		return idsByName;
	}
	
	/**
	 * One matching rule: an element type, the property read as its name, and whether only
	 * instances count.
	 */
	public class TypeMatchInfo {
		String _elementType;
		String _nameProp;
		boolean _instancesOnly;
		
		public TypeMatchInfo(String elementType, String nameProp, boolean instancesOnly) {
			_elementType = elementType;
			_nameProp = nameProp;
			_instancesOnly = instancesOnly;
		}

		public String getElementType() {
			return _elementType;
		}

		public void setElementType(String elementType) {
			this._elementType = elementType;
		}

		public String getNameProp() {
			return _nameProp;
		}

		public void setNameProp(String nameProp) {
			this._nameProp = nameProp;
		}

		public boolean isInstancesOnly() {
			return _instancesOnly;
		}

		public void setInstancesOnly(boolean instancesOnly) {
			this._instancesOnly = instancesOnly;
		}
	}
}
