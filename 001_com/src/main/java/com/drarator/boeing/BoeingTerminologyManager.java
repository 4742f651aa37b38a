package com.drarator.boeing;

import com.drarator.aurora.domain.temporal.TemporalTerminologyManager;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.boeing.domain.BoeingVisibleProperties;

import java.util.Arrays;
import java.util.List;

/**
 * This Terminology manager uses the temporal layer, but translates everything to the customer-specific terminology.
 */
public class BoeingTerminologyManager  extends TemporalTerminologyManager {
	
	
	public BoeingTerminologyManager() {
		super();
	}


	/**
	 * Create an instance of the class translating labels and display labels of temporal and activity elements
	 */
	protected void createTranslationMap() {
		// The translator is created here, ahead of initVisibleProperties, which hands it to
		// BoeingVisibleProperties.
		_translator = new BoeingTranslationMap();
	}
	
	
	protected void initVisibleProperties() {
		new BoeingVisibleProperties(_translator);
	}
	
	/**
	 * Add the display functions and the unique key for activities
	 */
	protected void initKeysByType() {
		try {			
			// Viewers see activities labelled "IP Number: Name" while other roles see the bare IP
			// Number, so the boolean on each call selects the default display function for the
			// role.
			boolean auroraViewer = RoleManager.getInstance().isAuroraViewer();
			addFunctionForType("activity", "IP Number", !auroraViewer);
			addFunctionForType("activity", "Name", false);
			addFunctionForType("activity", "Name (IP Number)", false);
			addFunctionForType("activity", "IP Number: Name", auroraViewer);
		} catch (FunctionException e) {
			e.printStackTrace();
		}
		// Activities are identified by their IP Number, so two activities with the same IP Number
		// count as the same key.
		addUniqueKeyForType("activity", "IP Number");
	}
	

	/**
	 * Initialize temporal translations specific to this domain
	 */
	protected void initTypeTranslations() {
		// The superclass translations go in first, so the entries added here replace any base
		// entry for "flow" or "activity".
		super.initTypeTranslations();
		addTypeTranslation("flow", "Project");		
		addTypeTranslation("activity", "Job");	
	}

	/**
	 * Initialize temporal plural translations specific to this domain
	 */
	protected void initTypePluralTranslations() {
		super.initTypePluralTranslations();
		addTypeTranslationPlural("activity", "Jobs");
	}

	
	/**
	 * Init by-type search keys to include only the name field and the type-specific translated property fields
	 */
	protected void initSearchKeys() {
		super.initSearchKeys();
		// Arrays.asList gives a fixed-size list, and the same instance is shared by all three
		// activity types, so it must not be resized.
		List<String> keys = Arrays.asList(new String[]{"IP Number", "name"});
		addSearchKeys("activity", keys);
		addSearchKeys("activity instance", keys);
		addSearchKeys("activity type", keys);
	}
	
	
	/**
	 * Set the fully-translated properties of all types to be the integer number (IP number) and the name
	 */
	protected void initFullNames() {
		super.initFullNames();
		// The IP Number is listed before the name, so it comes first in each full name.
		List<String> keys = Arrays.asList(new String[]{"IP Number", "name"});
		setFullNameProperties("activity", keys);
		setFullNameProperties("activity instance", keys);
		setFullNameProperties("activity type", keys);
	}
	
}
