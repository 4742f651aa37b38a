package com.drarator.boeing.filing.fileimport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraResultContainer;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports resources and named collections from a spreadsheet. Resources are created as rows
 * arrive. Collections are stashed and built only when COMPLETE_SET_IMPORT arrives, because their
 * contents are given by resource name.
 */
public class BoeingResourceImporter extends ImporterBase {

	/**
	 * Converts a list of strings separated by commas into an ArrayList of Strings.
	 */
	protected class ResourceListParsingMethod extends InfoParsingMethod {

		protected ResourceListParsingMethod() {
		}

		/* 
		 * @see com.drarator.boeing.filing.fileimport.ImporterBase$InfoParsingMethod#extractInfo(java.lang.String, java.lang.String)
		 */
		@Override
		public ArrayList<String> extractInfo(String propName, String value) {
			// A value starting with a quote loses its first and last characters, e.g. "A, B"
			// becomes A, B. value must not be null here.
			if (value.startsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}

			ArrayList<String> rsrcNames = new ArrayList<String>();
			if (value == null || "".equals(value)) {
				return rsrcNames;
			}

			// Splits on every comma and cleans each piece, e.g. " a, b ,c" gives [A, B, C]. An
			// empty piece, such as one after a trailing comma, is kept as an empty string.
			int endIndex = 0;
			do {
				endIndex = value.indexOf(',');
				String currResource = value;
				if (endIndex != -1) {
					currResource = value.substring(0, endIndex);
					value = value.substring(endIndex + 1);
				}
				rsrcNames.add(getValidRsrcName(currResource));
			} while (endIndex != -1);

			return rsrcNames;
		}

		/**
		 * Convert nasty spreadsheet crap into a valid resource name.  
		 * Eliminates leading and trailing spaces.
		 */
		protected String getValidRsrcName(String name) {
			// Trims one space per call, then upper-cases, so " qa " becomes "QA" and an all-space
			// name becomes "". Only spaces are trimmed, not tabs.
			if (name.startsWith(" ")) {
				return getValidRsrcName(name.substring(1));
			} else if (name.endsWith(" ")) {
				return getValidRsrcName(name.substring(0, name.length() - 1));
			}
			return name.toUpperCase();
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(BoeingResourceImporter.class);

	protected static final String RESOURCE_OR_SET = "Resource or Collection";
	protected static final String NAME = "Resource Name";
	protected static final String RESOURCE_TYPE = "Resource Type";
	protected static final String RESOURCE_DESCRIPTION = "Description";
	protected static final String COLLECTION_NAME = "Collection Name";
	protected static final String COLLECTION_CONTENTS = "Collection Contents";
	protected static final String QUANTITY = "Qty 1st";
	protected static final String COMPLETE_SET_IMPORT = "CompleteSetImport";

	protected static final String ZONE_TYPE = "Zone";
	protected static final String LABOR_TYPE = "Labor";
	protected static final String EQUIP_TYPE = "Equipment";
	protected static final String ERGO_TYPE = "Ergonomic";

	// List of property arrays that define the content of named sets
	protected ArrayList<HashMap<String, Object>> _setAttributes;

	public BoeingResourceImporter(Dispatcher subscribeDispatcher, Dispatcher sendDispatcher,
			DomainModel facade, ConfigObject config) {
		super(subscribeDispatcher, sendDispatcher, facade, config, "ImportResources");
	}

	/* 
	 * @see com.drarator.boeing.filing.fileimport.ImporterBase#receiveMsg(com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();

		// This message comes from importFromFile with a five-cycle delay, so sets are built after
		// the resources they name have been requested.
		if (msgName.equals(COMPLETE_SET_IMPORT)) {
			createNamedSets();
			sendCompleteMsg();

			return true;
		}

		return super.receiveMsg(msg);
	}

	/* 
	 * @see com.drarator.boeing.filing.fileimport.ImporterBase#subscribe(com.drarator.aurora.messaging.Dispatcher)
	 */
	@Override
	protected void subscribe(Dispatcher dispatcher) {
		super.subscribe(dispatcher);

		try {
			dispatcher.subscribe(this, COMPLETE_SET_IMPORT);
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
		}
	}

	@Override
	protected void initParsingMethods() {
		super.initParsingMethods();
		// Same key as QUANTITY. Quantities parse as doubles; collection contents parse as lists of
		// cleaned names.
		_propParsingMethods.put("Qty 1st", new DoubleParsingMethod());
		_propParsingMethods.put(COLLECTION_CONTENTS, new ResourceListParsingMethod());
	}

	/* 
	 * @see com.drarator.boeing.filing.fileimport.ImporterBase#importFromFile(java.lang.String)
	 */
	@Override
	public void importFromFile(String filename) {
		// Reset on every import so sets stashed from an earlier file are not created again.
		_setAttributes = new ArrayList<HashMap<String, Object>>();

		super.importFromFile(filename);

		// Set creation and the completion message both wait for this delayed COMPLETE_SET_IMPORT.
		sendBackEndMessage(new DelayForNCyclesMessage(new AuroraMessage(COMPLETE_SET_IMPORT), 5));
	}

	/* 
	 * @see com.drarator.boeing.filing.fileimport.ImporterBase#createElement(java.util.HashMap)
	 */
	@Override
	protected void createElement(HashMap<String, Object> properties) {
		if (isResourceElement(properties)) {
			createResource(properties);
		} else {
			stashNamedSetInfo(properties);
		}
	}

	/**
	 * @param properties
	 * @return True if properties are the for a resource, otherwise false.
	 */
	protected boolean isResourceElement(HashMap<String, Object> properties) {
		Object isResource = properties.get(RESOURCE_OR_SET);
		// Only a case-insensitive "Resource" counts. Any other value, including a missing one,
		// makes the row a collection.
		return "Resource".equalsIgnoreCase((String) isResource);
	}

	/**
	 * Create a resource with given properties.
	 * 
	 * @param properties Data of the element being created.
	 */
	protected void createResource(HashMap<String, Object> properties) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		initCreateResourceParams(params, properties);

		AuroraMessage msg = new AuroraMessage("GuiCreateResource", params);
		sendBackEndMessage(msg);
	}

	/**
	 * Initialize params for the resource creation message.
	 * 
	 * @param params The HashMap field parameters to be initialized.
	 * @param properties The properties defining the resource to create.
	 */
	protected void initCreateResourceParams(HashMap<String, Object> params,
			HashMap<String, Object> properties) {
		String name = (String) properties.get(NAME);
		// Names are upper-cased, and a Zone resource named QA in any case becomes QA_ZONE. A
		// missing name throws; the type is read only when the name is QA.
		name = name.toUpperCase();
		if (name.equals("QA")
				&& ((String) properties.get(RESOURCE_TYPE)).equalsIgnoreCase("ZONE")) {
			name = name + "_ZONE";
		}
		// Collection contents go through the same transformation in convertResourceNamesToId, so
		// set lookups can match created names.
		name = obfuscateName(name);

		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(new AttributeValue("name", name));
		slotsChanged.add(new AttributeValue("description", properties.get(RESOURCE_DESCRIPTION)));
		slotsChanged.add(new AttributeValue("quantity", properties.get(QUANTITY)));

		String rsrcType = getResourceType(properties);
		slotsChanged.add(new AttributeValue("resource type", rsrcType));
		// Only zone resources are plane specific.
		boolean planeSpecific = ZONE_TYPE.equals(rsrcType);
		slotsChanged.add(new AttributeValue("plane specific", planeSpecific));

		params.put("parent", _rootResource);
		// Imported resources are always created as instances.
		params.put("isInstance", Boolean.TRUE);
		params.put("slotsChangedArray", slotsChanged);
		params.put("_result_0_", new AuroraResultContainer(new CreationNotifier(name)));
	}

	/**
	 * Resource type contained in the population spreadsheet is more verbose than the constants
	 * used in many places in code.  Convert the population spreadsheet representation to the
	 * constant values.
	 * 
	 * @param properties The properties defining the resource to create.
	 * @return The resource type to be used in the model elements as a resource property value.
	 */
	protected String getResourceType(HashMap<String, Object> properties) {
		String name = (String) properties.get(RESOURCE_TYPE);

		if (ZONE_TYPE.equalsIgnoreCase(name)) {
			return ZONE_TYPE;
		}

		if (LABOR_TYPE.equalsIgnoreCase(name)) {
			return LABOR_TYPE;
		}

		if (EQUIP_TYPE.equalsIgnoreCase(name)) {
			return EQUIP_TYPE;
		}

		if (ERGO_TYPE.equalsIgnoreCase(name)) {
			return ERGO_TYPE;
		}

		// Don't expect to get here, but just in case.
		System.out.println("Unknown resource type " + name);
		System.out.println("Recognized types are: Zone, Labor, Equipment, and Ergonomic");
		return null;
	}

	/**
	 * Defer actual set creation until all resources are created.
	 * 
	 * @param properties The properties defining the set to create later.
	 */
	protected void stashNamedSetInfo(HashMap<String, Object> properties) {
		_setAttributes.add(properties);
	}

	/**
	 * Create all the stored named sets.  MUST be invoked after all resources have been created
	 * or else sets will have unknown resources.  This is because set contents are given by
	 * resource name and the corresponding IDs are unknown before all resources exist.
	 */
	protected void createNamedSets() {
		for (HashMap<String, Object> properties : _setAttributes) {
			// Rows with no properties at all are skipped.
			if (properties.size() > 0) {
				createNamedSet(properties);
			}
		}
	}

	/**
	 * Create the named set with the given properties.
	 * 
	 * @param properties The properties defining the set to create.
	 */
	protected void createNamedSet(HashMap<String, Object> properties) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		initCreateSetParams(params, properties);

		AuroraMessage msg = new AuroraMessage("GuiCreateResourceSet", params);
		sendBackEndMessage(msg);
	}

	/**
	 * Initialize params for the set creation message.
	 * 
	 * @param params The HashMap field parameters to be initialized.
	 * @param properties The properties defining the set to create.
	 */
	protected void initCreateSetParams(HashMap<String, Object> params,
			HashMap<String, Object> properties) {
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();

		String name = (String) properties.get(COLLECTION_NAME);
		// Collection names are upper-cased but not otherwise transformed, unlike resource names.
		name = name.toUpperCase();

		slotsChanged.add(new AttributeValue("name", name));

		List<String> contents = (List<String>) AuroraUtil.cast(properties.get(COLLECTION_CONTENTS));
		// Names that cannot be resolved are dropped, so a set may hold fewer resources than its
		// row lists.
		slotsChanged.add(new AttributeValue("resources", convertResourceNamesToId(contents)));

		slotsChanged.add(new AttributeValue("is named set", Boolean.TRUE));

		params.put("root", _rootRsrcSet);
		params.put("slotsChangedArray", slotsChanged);
	}

	/**
	 * Convert a list of resource names to a corresponding list of resource IDs.
	 * Names that cannot be looked up are skipped.
	 * 
	 * @param contents List of resource names to convert.
	 * @return List of IDs of the resources named in contents.
	 */
	protected ArrayList<Identifier> convertResourceNamesToId(List<? extends String> contents) {
		ArrayList<Identifier> ids = new ArrayList<Identifier>();

		for (String rsrc : contents) {
			rsrc = obfuscateName(rsrc);
			Identifier id = lookupElement(rsrc, "resource", true);
			if (id != null) {
				ids.add(id);
			}
		}

		return ids;
	}

}
