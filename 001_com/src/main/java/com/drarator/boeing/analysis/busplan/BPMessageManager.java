package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.HashMap;
import java.util.List;

/**
 * Manages messaging for Business Plan reports
 */
public class BPMessageManager implements Subscriber {
	protected Dispatcher _dispatcher;
	protected BusinessPlanDataCompiler _businessPlanCompiler;
	
	public static final String BP_MESSAGE = "GenerateBusinessPlanReport";
	
	/**
	 * Constructor that creates an instance to create business plan data compilations for the input business plan model
	 * @param dispatcher System dispatcher for notification of events and making requests
	 * @param domainModel Model of the scheduling data to compile business plan reports for
	 */
	public BPMessageManager(Dispatcher dispatcher, SchedulingDomainModel domainModel) {
		// The compiler is created before subscribing, so it already exists when a message comes
		// in.
		_businessPlanCompiler = new BusinessPlanDataCompiler(domainModel);
		subscribe(dispatcher);
		_dispatcher = dispatcher;
		// The auto-run subscriber is kept alive only through its registration with the dispatcher.
		new AutoRunSubscriber(dispatcher);
	}

	
	
	/**
	 * Subscribe to the message that initiates the business plan report
	 * @param dispatcher System dispatcher for notification of events and making requests
	 */
	protected void subscribe(Dispatcher dispatcher) {
		dispatcher.subscribe(this, BP_MESSAGE);		
	}

	
	/**
	 * When receiving the business plan report request, compile the business plan data, show the
	 * results report and print the results and the analysis time
	 */
	public boolean receiveMsg(AuroraMessage msg) {
		System.out.println("-------------- Business Plan Results -----------");			
		ShaiCalendar start = new ShaiCalendar();

		_businessPlanCompiler.compileBusinessPlanData();
		showResultsReport();
		System.out.println(_businessPlanCompiler.toString());
		
		// The elapsed time is printed in seconds; for example, 2500 ms prints as 2.5.
		System.out.println("Analysis took " + (((double)start.getMilliDifference(new ShaiCalendar()))/1000));
		System.out.println("------------------------------------------------");			
		return true;
	}

	
	
	/**
	 * Show report with model data
	 */
	protected void showResultsReport() {
		HashMap<String, List<DailyBusinessPlanData>> results = _businessPlanCompiler.getSimpleBusinessData();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(TabularReport.REPORT_NAME_FIELD, "Business Plan Report");
		params.put("results", results);
		_dispatcher.acceptMsg(new AuroraMessage("ShowReport", params));
	}
	
	
	
	/**
	 * Receives messages to be notified when schedule info has been sent - when this occurs, the official business plan data can be compiled
	 */
	protected class AutoRunSubscriber implements Subscriber {

		public AutoRunSubscriber(Dispatcher dispatcher) {
			super();
			subscribe(dispatcher);
		}

		/**
		 * Subscribe to the do-run message
		 * @param dispatcher System dispatcher for notification of events and making requests
		 */
		protected void subscribe(Dispatcher dispatcher) {
			dispatcher.subscribe(this, "DoneSendingScheduleInfo");		
		}


		/**
		 * Process the message notifying that data was added to the schedule, possibly compiling the official business plan data automatically
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			// A completion message with no "success" field is treated as a success.
			boolean scheduled = true;			
			if (msg.hasField("success")) {
				// A "success" field that is not a Boolean throws ClassCastException here.
				scheduled = ((Boolean) msg.getField("success")).booleanValue();
			}
			
			if (scheduled) {
				tryAutoRun();
			}
			return true;
		}
		
		/**
		 * Compile the official business plan data if the file type is a business plan
		 */
		protected void tryAutoRun() {
			if (isBusinessPlanFile()) {
				_businessPlanCompiler.compileOfficialBusinessPlanData();
			}
		}
		
		

		
		/**
		 * @return True if a business plan that has been sent, false otherwise
		 */
		protected boolean isBusinessPlanFile() {
			String fileType =(String) _businessPlanCompiler._domainModel.getGlobal("file type");
			// A missing "file type" global yields null, which never matches, so no compile
			// happens.
			if ("business plan".equals(fileType)) {
				return true;
			}
			return false;
		}

		

	}
	

}
