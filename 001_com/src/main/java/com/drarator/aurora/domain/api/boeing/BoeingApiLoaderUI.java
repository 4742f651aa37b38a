/*
 * Sets up the Boeing variant of the networked API loader. initialize runs the base setup first and
 * then, when asked, loads message types from a messages.txt resource. initGuiDataModel builds the
 * model through the base class and then reads user plot functions from functions.txt in the
 * runtime config directory. Those functions go into a LoadingFunctionModel that is also published
 * through PlotLabelFunctionModel. The meta-server updater hook does nothing here.
 */
package com.drarator.aurora.domain.api.boeing;

import com.drarator.aurora.domain.api.networked.NetworkedApiLoaderUI;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.LoadingFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.BoeingLoaderUI;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingApiLoaderUI extends NetworkedApiLoaderUI {
	private final static Logger LOGGER = LoggerFactory
			.getLogger(BoeingApiLoaderUI.class);
	
	@Override
	public void initialize(ConfigObject config, CommunicationLink link, boolean loadMessages) {
		super.initialize(config, link, loadMessages);
		//Loads the messages.txt file if it is enabled.
		if (loadMessages) {
			URL url = null;
			try {
				url = BoeingLoaderUI.class.getResource("messages.txt");
				MessagingFacade.uiDispatcher().loadMessageTypes(url);
			} catch (IOException e1) {
				LOGGER.error("Could not find messages.txt file.");
		        System.exit(1);
			}
		}
	}	
	
	/**
	 * Empty override, so this loader sets up no meta-server updater.
	 */
	@Override
	protected void initMetaServerUpdater(CommunicationLink requestHandler) {
	}
	/// Do some fancy stuff to initialize Boeing functions
	@Override
	public SchedulingGuiDataModel initGuiDataModel(ConfigObject config) {
		// Functions are loaded only after the base model is built. A FunctionException is only
		// logged, and the model is still returned without the functions.
		SchedulingGuiDataModel dataModel = super.initGuiDataModel(config);
		String filename = config.getFullPath("RuntimeConfigDir") + "/functions.txt";
		try {
			initFunctions(filename);
		} catch (FunctionException e) {
			LOGGER.error("Unexpected exception", e);
		}
		return dataModel;
	}
	
     @Override
         protected void initFunctions(String filename) throws FunctionException {
	// The function model is registered with PlotLabelFunctionModel before the file is read. The
	// functions are then read from the stream that FileManager opens for the given path.
	LOGGER.info("Loading User Functions from '" + filename + "'");
        LoadingFunctionModel functionModel = new LoadingFunctionModel(_guiDataModel);
	InputStream is = FileManager.generalizedGetStream(filename);
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	PlotLabelFunctionModel.setModel(functionModel);
	functionModel.loadFunctions(reader);
    }
	@Override
	protected SchedulingGuiDataModel createGuiDataModel() {
		// Factory for the GUI data model, which is always a BoeingGuiDataModel built with true.
		return new BoeingGuiDataModel(true);
	}
}
