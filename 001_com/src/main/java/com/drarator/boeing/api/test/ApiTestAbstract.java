/*
 * Base for interactive console tests: the constructor opens an API session, can offer a model
 * load, and can run the test at once. runTest fixes the order performTest, waitToCloseout,
 * shutdown, so a subclass supplies only performTest and uses the shared _api and _scanner. One
 * Scanner on System.in serves the load prompt, the closeout prompt and any subclass prompts.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.boeing.api.BoeingAuroraApi;

import java.util.Scanner;

public abstract class ApiTestAbstract {

	BoeingAuroraApi _api;
	Scanner _scanner = new Scanner(System.in);

	/**
	 * initApi runs first, so _api is set or the process has exited before offerToLoadModel or
	 * runTest use it. With autoRunTest the test runs inside this superclass constructor, before
	 * any subclass field initializers or constructor body.
	 */
	public ApiTestAbstract(boolean offerToLoad, boolean autoRunTest) {
		this.initApi();
		if (offerToLoad) {
			this.offerToLoadModel();
		}
		if (autoRunTest) {
			runTest();
		}
	}

	public void runTest() {
		this.performTest();
		this.waitToCloseout();
		this.shutdown();
	}
	
	abstract protected void performTest();
	
	/**
	 * Blocks for one line of input, then ends the session; runTest calls shutdown next.
	 */
	public void waitToCloseout() {
		System.out.println("Test complete. Hit <return> to exit.");
		_scanner.nextLine();
		_api.shutdown(false);
	}

	/**
	 * Waits 10000 ms, then ends the JVM with status 1, so nothing after this call runs in the
	 * calling thread.
	 */
	public void shutdown() {
		System.out.println("Test complete");
		// give a few seconds to clean things up
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		System.exit(1);
	}

	protected boolean initApi() {
		try {
		long time = System.currentTimeMillis();
		// The current millisecond time t makes each run's session ID the string of t and its name
		// 'My Joinable Session t', so repeated runs get distinct values.
		_api = new BoeingAuroraApi("config/apiClient.ini", ""+time, "My Joinable Session " + time, false, "BCA", "whitelistName", "whitelistPass");
		if (!_api.isInitialized()) {
			System.out.println("API initialiation failed: " + _api.getInitializationExplanation());
			System.exit(-1);
		}
		_api.setDebugMode(true);
		System.out.println("API ready");
		return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void offerToLoadModel() {
		System.out.println("Enter model to load, or <return> to continue with a default model (if one is defined/available).");
		String input = _scanner.nextLine();
		String modelToLoad = this.getModelToLoad(input);
		if (modelToLoad != null) {
			System.out.println("Start load " + modelToLoad);
			// The result payload is unboxed as a Boolean; on false 'Load failed' is printed but
			// the test carries on.
			CommResult result = _api.loadModel(modelToLoad, false);
			Boolean success = (Boolean)result.getResult();
			if (success) {
				System.out.println("Complete load");
			} else {
				System.out.println("Load failed");
			}
		} else {
			System.out.println("Test will proceed with no model loaded.");
		}
	}

	/**
	 * Blank or whitespace-only input selects getDefaultModel, which a subclass may override; any
	 * other input is passed on as typed, without trimming.
	 */
	protected String getModelToLoad(String input) {
		if (!"".equals(input.trim())) {
			return input;
		}
		return this.getDefaultModel();
	}

	protected String getDefaultModel() { 
		return "C:\\projects\\client\\sample data\\testing\\API\\small_network_tiny_PERT_example_1_flow.cmp";
	}
}
