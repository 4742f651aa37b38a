package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.trialperiod.TrialPeriodOptions;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The environment that manages the preprocessing steps for the scheduling functions. Supplemental steps may be added for dispatching functions, or new schedulers may
 * have additional requirements.
 */
public class SchedulingPreprocessor implements Subscriber {

	
	public static final String	MANUAL_PREPROCESS_MSG	    = "GuiManualPreprocess";
	public static final String	PREPROCESS_COMPLETE_MSG		= "PreprocessComplete";
	public static final String	PASSED_PARAM			    = "passed";
	public static final String  REPORT_NAME_FIELD		    = "ReportNameField";
	public static final String  RESULTS_FIELD				= "ResultsField";
	public static final String  SUPPRESS_PROBLEM_REPORTS_PARAM = "suppress problem reports";
	
    private final Dispatcher _dispatcher;

    private final List<PreprocessingStep> _preprocessingSteps = new ArrayList<>();
	private final List<PreprocessingStep> _supplementalSteps = new ArrayList<>();
	private int _currentStep = 0;
	
	/** The SchedulingDataModel handling things for us **/
	protected final SchedulingDomainModel _domainModel;
	
	/** Whether to suppress showing reports (probably just the pre-schedule analysis report) **/
	private boolean _suppressProblemReports = false;
	
	private boolean _passed;
	
	protected boolean _sendProgress = true;
	
	private String _currentReportName = null;
	
	private final ConfigObject _config;

	public SchedulingPreprocessor(ConfigObject config) {
		this(MessagingFacade.coreDispatcher(), (SchedulingDomainModel) CoreFacade.getDomainModel(), config);
	}
	
	/**
	 * 
	 * @param dispatcher
	 * @param domainModel
	 * @param config
	 */
	public SchedulingPreprocessor(Dispatcher dispatcher, SchedulingDomainModel domainModel, ConfigObject config) {
		_dispatcher = dispatcher;
		_domainModel = domainModel;
		_config = config;
		initializePreprocessingSteps();
		subscribe();
	}

	/**
	 * Initialize the list of preprocessing steps
	 * @precondition none
	 * @effects adds supplemental steps to the list of preprocessing steps
	 */
	protected void initializePreprocessingSteps()
	{
		// Supplemental steps go first so they survive the clear-and-rebuild done on every
		// runModelCheck; subclasses add their steps after this call.
		_preprocessingSteps.addAll( _supplementalSteps );
		
		if( TrialPeriodOptions.TRIAL_VERSION ) {
			
			// For trial versions, scheduling is limited to 10000 activities. If there are more there, raise an error
			ActivityLimitCheck activityLimitChecker = new ActivityLimitCheck( this, 10000);
			// The limit checker is added on every rebuild, so trial builds always run it first
			// after the supplemental steps.
			addStep( activityLimitChecker );
		}
	}
	
	/**
	 * @return the Aurora dispatcher
	 */
	public Dispatcher getDispatcher(){
		return _dispatcher;
	}
	
	/**
	 * @return the SchedulingDataModel
	 */
	public SchedulingDomainModel getDomainModel(){
		return _domainModel;
	}
	
	/**
	 * @return the configuration settings
	 */
	public ConfigObject getConfiguration() {
		return _config;
	}
	
	
	public boolean isSuppressProblemReports() {
		return _suppressProblemReports;
	}
	
	/**
	 * Adds a preprocessing step to the environment
	 * @param step the preprocessing step to add
	 */
	protected void addStep( PreprocessingStep step, boolean runDespiteFailure ){
		step.setRunDespiteFailure( runDespiteFailure );
		addStep( step );
	}

	/**
	 * Adds a preprocessing step to the environment
	 * @param step the preprocessing step to add
	 */
	protected void addStep( PreprocessingStep step ) {
		_preprocessingSteps.add( step );
	}
	
	/**
	 * Adds a supplemental (added to steps already added in case of job creation)
	 * @param step the preprocessing step to add
	 */
	public void addSupplementalStep( PreprocessingStep step ){
		// Kept in a separate list as well as added now, because _preprocessingSteps is cleared and
		// rebuilt before each run.
		_supplementalSteps.add( step );
		addStep( step );
	}
	
	/**
	 * Subscribes to messages
	 * @effects subscribes to MANUAL_PREPROCESS_MSG
	 */
	protected void subscribe(){
		_dispatcher.subscribe( this, MANUAL_PREPROCESS_MSG );
	}
	
	public void unsubscribe() {
		_dispatcher.unsubscribe( this, MANUAL_PREPROCESS_MSG );
	}
	
	/**
	 * Processes subscribed messages.
	 * @param msg the message to process
	 * @return true if message was processed
	 * @effects runs the manually preprocessing steps when receives MANUAL_PREPROCESS_MSG
	 * @see com.drarator.aurora.messaging.Subscriber#receiveMsg(com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public boolean receiveMsg( AuroraMessage msg )
	{
		runModelCheck( msg );

		return true;
	}

	public boolean runModelCheck( AuroraMessage trigger ) {

		// A missing field gives null, which is treated as false further down.
		Boolean inSuppressReports = (Boolean) trigger.getField( SUPPRESS_PROBLEM_REPORTS_PARAM );
		Boolean criticalOnly = (Boolean) trigger.getField( "lightweight" );
		
		// Stored until the report is shown; showSchedAnalysisReport clears it so it cannot leak
		// into the next run.
		_currentReportName = (String) trigger.getField( REPORT_NAME_FIELD );
		
		return runModelCheck( inSuppressReports,  criticalOnly );
	
	}
	
	/**
	 * Runs the preprocessing steps and sends PREPROCESS_COMPLETE_MSG when done.
	 * @param inSuppressReports whether to suppress all reports after running the model check. If null it is set to false.
	 * @param criticalOnly If set to true only critical model steps will run
	 * @effects puts passed status into the message
	 * @effects sends PREPROCESS_COMPLETE_MSG
	 */
	public boolean runModelCheck( Boolean inSuppressReports, Boolean criticalOnly ) {
		
		ResourceRequirementVerifier.resetFeasibleMin();
		_suppressProblemReports = Boolean.TRUE.equals( inSuppressReports );

		System.out.println( "Running scheduling logic checks" );
		
		// Steps are rebuilt each run so the critical-only filter from a previous run does not
		// stick.
		_preprocessingSteps.clear();
		initializePreprocessingSteps();
		
		if( criticalOnly == null ) {
			criticalOnly = false;
		}
		
		if( criticalOnly ) {
			// Get rid of non-critical steps 
			List<PreprocessingStep> toRemove = new ArrayList<>( _preprocessingSteps.size() );
			
			for( PreprocessingStep step : _preprocessingSteps ) {
				
				if( ! step.isCritical() ) {
					toRemove.add( step );					
				}
			}
			
			_preprocessingSteps.removeAll( toRemove );
		}
		
		displayProgressBar(); // Shown after the steps are created
		
		_currentStep = 0;
		_passed = true;
		// Steps chain through nextStep callbacks; with synchronous steps the whole chain finishes
		// before this returns, so _passed is final here.
		nextStep( true );

		System.out.println( "Logic checks complete" );
		
		AuroraMessage completionMessage = new AuroraMessage( PREPROCESS_COMPLETE_MSG );
		completionMessage.setField( PASSED_PARAM, _passed );		
		
		_dispatcher.acceptMsg( completionMessage );

		return _passed;
	}

	/**
	* Runs the next step in the list of preprocessing steps. 
	* @precondition passed indicates the step process has not failed
	*/
	protected void nextStep(boolean passed) {

		//Log the failure if the step or any previous steps failed
		_passed &= passed;

		//If there's another step, run it
		if( _currentStep < _preprocessingSteps.size() ){

			PreprocessingStep step = _preprocessingSteps.get( _currentStep );
		
			// Update the progress bar (if needed)
			updateProgressBar();

			// Advanced before running the step, because the step's completion re-enters nextStep
			// and must see the following index.
			_currentStep++;

			//Make sure the step is supposed to run regardless of previous failure. If not, move one to the next step
			if( _passed || step.shouldRunDespiteFailure() ){				

				step.preprocess0();
			}
			else{
				// A skipped step counts as failed, which keeps _passed false; this recurses once
				// per skipped step.
				nextStep( false );
			}

		}
		else {
			//Otherwise, we're done

			destroyProgressBar();

			showSchedAnalysisReport();
		}		
	}
	
	
	protected void showSchedAnalysisReport() {

		// Check results from each preprocessing step and show errors and alerts reports if not empty.
		
		boolean hasErrors = false;
		
		String reportName = _currentReportName;
		_currentReportName = null; // reset for the next analysis run
		
		List<AnalysisResults> compiledResults = new ArrayList<>();
		
		for( PreprocessingStep step : _preprocessingSteps ) {
			
			AnalysisResults results = step.getErrorAnalysisResults();
			
			// Errors force the report to show even when reports are suppressed; warnings alone do
			// not.
			if( results != null && results.getResults().size() > 0 ) {
				compiledResults.add( results );
				hasErrors = true;
			}						
			
			AnalysisResults warnings = step.getWarningAnalysisResults();

			if( warnings != null && warnings.getResults().size() > 0 ) {
				compiledResults.add( warnings );
			}
		}

		boolean showResults = hasErrors || ! isSuppressProblemReports();
		
		// A named report is always sent, even with empty results and regardless of suppression.
		if( reportName != null ) {
			
			HashMap<String, Object> params = new HashMap<>();
			
			params.put( TabularReport.REPORT_NAME_FIELD, reportName );
			params.put( RESULTS_FIELD, compiledResults );					
			_dispatcher.acceptMsg( new AuroraMessage( TabularReport.SHOW_REPORT_MESSAGE, params ) );
		} else if( ! compiledResults.isEmpty() && showResults ) {

			HashMap<String, Object> params = new HashMap<>();
			
			params.put( TabularReport.REPORT_NAME_FIELD, "Pre-Schedule Analysis Problem Report" );
			params.put( "results", compiledResults );					
			_dispatcher.acceptMsg( new AuroraMessage( TabularReport.SHOW_REPORT_MESSAGE, params ) );
		}
	}
	
	/**
	 * @return true if the scheduling preprocessor wishes for the PK to be used as the primary identifier
	 */
	public boolean usePrimaryIdentifierProperty(){
		return false;
	}
	
	protected void displayProgressBar()
	{
		if( ! _sendProgress ) {
			return;
		}
		
		Map<Integer, Integer> modules = new HashMap<>();
		modules.put( 0, 100 ); // A single module
		
		ProgressBarKeeper.barKeeper().createProgressBar( "Preschedule Analysis", modules );
	}
	
	protected void updateProgressBar()
	{
		if( ! _sendProgress ) {
			return;
		}

		// Called before _currentStep is incremented, so the index is still valid; with 4 steps the
		// bar shows 0, 25, 50 and 75 percent.
		PreprocessingStep step = _preprocessingSteps.get( _currentStep );
		
		ProgressBarKeeper.barKeeper().updateProgressBar( 0, 100*_currentStep/_preprocessingSteps.size(), String.format( "Preschedule Analysis: %s", step.getName() ), true );
	}
	
	private void destroyProgressBar() {

		if( ! _sendProgress ) {
			return;
		}

		ProgressBarKeeper.barKeeper().destroyProgressBar();
	}
}
