package com.drarator.aurora.filing.fileimport.config;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.EnumerationConfigurations;
import com.drarator.aurora.util.EnumerationTranslator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumerationImport {
	private static final Logger LOGGER = LoggerFactory.getLogger(EnumerationImport.class);
	
	ConfigImportHelpers _importHelper = new ConfigImportHelpers();
	
	public void readEnumerationInformation(ConfigObject config, ConfigImportMessagingHelper messenger) {
	    String filename = _importHelper.getFullImportFile("enumerations.txt", config);
		EnumerationConfigurations enumConfig = loadEnumConfig(filename);
		if (enumConfig == null)
			return;
		
		// this pulls the complete data from the translator
		EnumerationTranslator pctInst = EnumerationTranslator.getInstance();
		
		// now get a list of all the special varieties, and put those in the config object
		for (String propName: pctInst.getPropertyNames()) {
			// Values are joined with ";", e.g. A and B give "A;B".
			String valueList = "";

			// now concatenate those properties together on delims
			for (String propValue: pctInst.getFullNames(propName)) {
				valueList = valueList.concat(propValue + ";");
			}
			
			// trim off last delim
			valueList = valueList.substring(0, valueList.length() - 1);
			
			// now add it
			enumConfig.setParam(propName, valueList);
		}
		
		// now to send a message so the rest of the system (web and back end) knows
		AuroraMessage toClientMsg = new AuroraMessage("SetEnumerationInformation");
		toClientMsg.setField("enumerations", enumConfig);
		messenger.sendMessageToFrontEnd(toClientMsg);
		
		LOGGER.info("Sending enumeration configurations");
		// The same configuration is also registered on the back end after being sent.
		CoreFacade.setEnumerationConfigurations(enumConfig);
	}
	
	/**
	 * Returns null when the file cannot be read, so callers must check.
	 */
	public EnumerationConfigurations loadEnumConfig(String filename) {
		EnumerationConfigurations enumConfig = null;
		
		try {
			enumConfig = new EnumerationConfigurations();
			enumConfig.load(filename);
		} catch (IOException ioe) {
			System.err.println("Unable to load enumeration config file " + filename);
			enumConfig = null;
		}
		
		return enumConfig;
	}
}
