/*
 * Compares a primary model with a loaded secondary model, driven by messages. A trigger message
 * makes the helper derive a load method from its "ioStrategy" and "filename" fields.
 * runComparison(loadMethod) marks processing, loads the secondary model and dispatches the
 * load-complete and start-processing messages. When start-processing arrives while processing is
 * set, the model in _domainModel is indexed by the matcher and optionally released. Each primary
 * element is then paired with its match, or null, for performComparison; leftover secondary
 * elements go to runUnmatchedComparison, and a completion message carrying the comparison type is
 * sent.
 */
package com.drarator.boeing.analysis.comparison;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class abstracts much of the boilerplate code used by comparison functions; it keeps handles for the comparison model 
 * (which is potentially released from memory once it has been indexed) and is responsible for sending out comparison messages.
 * 
 */
public abstract class ModelComparisonManager extends SecondaryDomainModelManager {
	public static final String COMPLETE_LOAD_MESSAGE = "CompleteComparisonLoad";
	public static final String START_PROCESSING_MESSAGE = "StartComparisonProcessing";// analysis's cue to do stuff if comparing two already-loaded models
	public static final String COMPLETE_PROCESSING_MESSAGE = "CompleteComparisonProcessing";
	public static final String DEFAULT_VIEW_PARAM = "default results view";
	public static final String FILE_COMPARISON_INITIATION_MESSAGE = "SendFileComparisonMessage";

	protected static final String COMPARISON_INFO_PROP = "comparison info";
	
	/**
	 * Holds its own references to the indexed elements, so lookups still work after the secondary
	 * model is released.
	 */
	protected MatchableModel _secondaryModelMatcher;
	/**
	 * True from the start of runComparison(loadMethod) until completeComparison; start-processing
	 * messages received while it is false are ignored.
	 */
	protected boolean _processing;

	public ModelComparisonManager(DomainModel primaryModel, Dispatcher dispatcher, String targetMsg) {
		super(primaryModel, dispatcher, targetMsg);
		_secondaryModelMatcher = createMatchableModel();
		_processing = false;
	}

	/**
	 * Subclasses override this to change the match criteria.
	 */
	protected MatchableModel createMatchableModel() {
		return new MatchableModel();
	}
	
	@Override
	protected SecondaryModelMessagingHelper createMessenger(Dispatcher dispatcher, String targetMsg) {
		return new ComparisonMessagingHelper(dispatcher, targetMsg);
	}
	
	/**
	 * The start-processing message is what triggers the actual comparison, through the helper's
	 * subscription.
	 */
	public void runComparison(DomainLoadMethod loadMethod) {
		_processing = true;
		loadSecondaryModel(loadMethod);
		_messenger.dispatchMessage(COMPLETE_LOAD_MESSAGE, new HashMap<String, Object>());
		_messenger.dispatchMessage(getStartProcessingMessage(), new HashMap<String, Object>());
	}
	
	/**
	 * Overridable; the helper both subscribes to and tests against this name, so an override
	 * changes both together.
	 */
	protected String getStartProcessingMessage() {
		return START_PROCESSING_MESSAGE;
	}
	
	public void runComparison() {
		if (_domainModel != null) {
			System.out.println("Running comparison");
			// Indexing comes before the primary loop so every lookup in runComparison(el) sees the
			// whole secondary index.
			preComparisonProcessing();

			ModelElement[] currModelElements = _primaryModel.getModelElements();
			for (ModelElement el : currModelElements) {
				runComparison(el);
			}

			// Read only after all primary elements are looked up, because the matched keys are
			// complete only then.
			Collection<ModelElement> unmatched = _secondaryModelMatcher.getUnmatchedElements();
			System.out.println("Processing " + (unmatched == null ? 0 : unmatched.size()) + " unmatched elements");
			for (ModelElement unmatchedEl : unmatched) {
				runUnmatchedComparison(unmatchedEl);
			}
			System.out.println("Done processing unmatched els");
			
			completeComparison();
			System.out.println("Comparison complete");
		}
		else {
			System.out.println("Not running comparison on null domain model.");
		}
	}

	protected void completeComparison() {
		sendComparisonCompletionMsg();
		// Clearing resets the matched keys so the next comparison does not inherit this run's
		// matches.
		_secondaryModelMatcher.clear();
		_processing = false;
	}

	protected void sendComparisonCompletionMsg() {
		Map<String, Object> data = initCompletionParams();
		_messenger.dispatchMessage(COMPLETE_PROCESSING_MESSAGE, data);
	}

	protected Map<String, Object> initCompletionParams() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", getComparisonType());
		return data;
	}

	protected void runComparison(ModelElement el) {
		// Passing the primary model makes a primary element's flow attribute resolve within the
		// primary model.
		ModelElement compEl = _secondaryModelMatcher.getComparisonElement(el, _primaryModel);
		// compEl is null when the element's type has no match attributes or no secondary element
		// shares its key; implementations must accept null.
		performComparison(el, compEl);
	}

	protected void runUnmatchedComparison(ModelElement unmatchedEl) {
		System.out.println("Process unmatched element: " + unmatchedEl.getName());
	}
		
	protected abstract void performComparison(ModelElement element, ModelElement comparisonElement);
	protected abstract String getComparisonType();
	
	protected void preComparisonProcessing() {
		_secondaryModelMatcher.processDomainModel(_domainModel);
		// Release comes only after indexing, since the index is built from this model's elements.
		if (_releaseModel) {
			releaseSecondaryModel();
		}
	}
	
	public void releaseComparison(DomainModel domainModel) {
		_primaryModel = domainModel;
	}
	
	public class ComparisonMessagingHelper extends SecondaryModelMessagingHelper {
		public ComparisonMessagingHelper(Dispatcher dispatcher, String targetMessage) {
			super(dispatcher, targetMessage);
			// Subscribing here lets this helper's receiveMsg also get the cue to begin the
			// comparison.
			_dispatcher.subscribe(this, ModelComparisonManager.this.getStartProcessingMessage());
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			if (msgName.equals(_targetMsg)) {
				runComparison(msg);
			}
			else if (_processing && msgName.equals(ModelComparisonManager.this.getStartProcessingMessage())) {
				ModelComparisonManager.this.runComparison();
			}
			// Returns true for every message, including ones it does not act on.
			return true;
		}

		protected void runComparison(AuroraMessage msg) {
			ModelComparisonManager.this.runComparison(deriveLoadMethod(msg));
		}

		protected DomainLoadMethod deriveLoadMethod(AuroraMessage msg) {
			// The message must carry an IoStrategy under "ioStrategy" and a String under
			// "filename"; other types fail the casts.
			SelectedPreferences.IoStrategy strategy = (SelectedPreferences.IoStrategy) msg.getField("ioStrategy");
			String filename = (String) msg.getField("filename");
			return ModelComparisonManager.this.deriveLoadMethod(strategy, filename);
		}
	}
	
	/**
	 * Whether the secondary model is released after it has been indexed
	 */
	protected boolean _releaseModel = true;
}
