/*
 * A console-driven harness for the aurora api. The constructor starts the api through initApi,
 * then optionally asks on standard input for a model to load, then optionally calls runTest.
 * runTest calls performTest, then waitToCloseout, then shutdown. The default performTest prints
 * the name, duration, start date and end date of each element of type "activity". Subclasses
 * override performTest to add checks. The one Scanner on System.in serves both the load prompt and
 * the final wait for return, so both prompts read lines from the same console.
 */
package com.drarator.aurora.domain.api.impl.test;

import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Scanner;

/** A simple document-based api interface test (no reporting) */
public class AuroraInterfaceTestAbstract {
	
	public static void main(String[] args) {
		new AuroraInterfaceTestAbstract(true, true);
	}
	
	protected AuroraInterfaceImpl _api;
	protected Scanner _scanner = new Scanner(System.in);		

	/**
	 * The api must be started first, because offerToLoadModel and runTest both call methods on
	 * _api.
	 */
	public AuroraInterfaceTestAbstract(boolean offerToLoad, boolean autoRunTest){
		initApi();
		
		if (offerToLoad) offerToLoadModel();
		
		if (autoRunTest) runTest();
	}

	public void runTest(){
		performTest();
		
		waitToCloseout();
		shutdown();
	}

	protected void printTasks() {
		// printTasks gets the identifiers of all "activity" elements and prints one line for each
		// through printTask.
		List<Identifier> taskIds = _api.getElementsOfType("activity", true);
		for (Identifier taskId : taskIds){
			printTask(taskId);
		}		
	}

	protected void printTask(Identifier taskId){
		// The casts assume "name" holds a String and "days duration" holds a Double; a value of
		// another type throws ClassCastException. The two dates are printed as they are.
		String name = (String)_api.getProperty(taskId, "name");
		Double duration = (Double)_api.getProperty(taskId, "days duration");
		Object startDate = _api.getProperty(taskId, "start date");
		Object endDate = _api.getProperty(taskId, "end date");
		
		System.out.println(name + ": " + "duration=" + duration + ", start=" + startDate + ", end=" + endDate);
	}
	
	protected void performTest() {
		printTasks();
	}

	
	public void waitToCloseout(){
		System.out.println("API test complete. Hit <return> to exit.");
		_scanner.nextLine();
		
		// The api is terminated only after the user presses return, so the printed results stay on
		// screen until then.
		_api.terminate(true);
	}
	
	public void shutdown(){
		System.out.println("Test complete");
		
		// wait ten seconds before exiting
		try{
			Thread.sleep(10000);
		} catch (InterruptedException e){
			e.printStackTrace();
		}
		
		// The JVM exits with status 1 whatever the test printed.
		System.exit(1);
	}
	
	/** Instantiates the API under-test */
	protected boolean initApi(){
		try{
			System.currentTimeMillis();
			// The instance is built from the config file under runtime\boeing with a release build
			// type, and it must be started before use. On any exception the stack trace is printed
			// and false is returned, and _api stays unset.
			_api = AuroraInterfaceImpl.getInstance("", "runtime\\boeing\\api.ini", BuildType.RELEASE);
			
			_api.start();
			System.out.println("API ready");
			
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	protected void offerToLoadModel(){
		System.out.println("Enter model to load, or <return> to continue with an empty model.");
		String input = _scanner.nextLine();
		
		// Blank or whitespace-only input keeps the empty model. Other input is passed to load
		// untrimmed.
		if (!"".equals(input.trim())){
			System.out.println("Start load");
			CommResult result = _api.load(input);
			// The load result is expected to carry a Boolean success flag.
			Boolean success = (Boolean)result.getResult();
			if (success){
				System.out.println("Complete load");
			}
			else{
				System.out.println("Load failed");
			}
		}
	}
	
}
