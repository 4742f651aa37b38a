package com.drarator.aurora.filing.fileimport.config;

import com.drarator.aurora.filing.fileimport.DirectInvocationAbstractFileImporter;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration;
import com.drarator.aurora.ui.propertymgmt.PropertyInfo;
import com.drarator.aurora.util.ConfigObject;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * parser to pull property configuration information for the properties
 * available on any data type
 */
public class PropertyConfigurationImporter extends DirectInvocationAbstractFileImporter  {
	public static final String DEFAULT_PROP_CONFIG_FILE 	= "properties.txt";
	public static final String START_CONTENT_KEY			= "Start Content";
	public static final String UPDATE_PROPERTY_CONFIGURATION = "UpdatePropertyConfigMsg";	
	public static final String MERGE_PARAM = "merge";
	
	private static final String SPACER_PROP_NAME = "--";
	
	ConfigImportHelpers _importHelper = new ConfigImportHelpers();
	
	protected boolean _reachedContent = false;
	protected boolean _firstLine = true;
	
	/** ordered list of attribute values, one per col */
	protected List<String> _key;
	
	/** 
	 * current index for column read. note that 0 means 0 columns have been
	 * read
	 */
	protected int _columnIndex = 0;
	
	/*
	 * map from the big name for an object to the object prop info.
	 */
	protected Map<String, ElPropertyConfiguration> _propsByType;

	protected ConfigObject _config;
	protected ConfigImportMessagingHelper _sendMessenger;
	protected String _target;
	
	public PropertyConfigurationImporter(Dispatcher dispatcher) {
		// No domain model; results collect in _propsByType.
		super(dispatcher, null);
	}
	
	public void setTarget(String target) {
		_target = target;
	}
	
	public void readPropertyConfigurations(ConfigObject config, ConfigImportMessagingHelper messenger) {
		readPropertyConfigurations(config, messenger, DEFAULT_PROP_CONFIG_FILE, true);
	}
	
	/**
	 * imports the given file if it exists and sends the resulting property
	 * configurations to the front end
	 */
	public void readPropertyConfigurations(ConfigObject config, ConfigImportMessagingHelper messenger, String filename, boolean merge) {
		_config = config;
		_sendMessenger = messenger;
		String fullPath = _importHelper.getFullImportFile(filename, config);
		
		// Refuses paths that resolve outside the config directory, e.g. "../x", and the directory
		// itself.
		if (!isInsideConfigDir(fullPath, config)) {
			return;
		}
		
        // A missing file is skipped silently and no message is sent.
        if (!FileManager.generalizedResourceExists(fullPath)) {
			return;
		}
        
		importFileInfo(fullPath);
		Map<String, ElPropertyConfiguration> propInfo = getPropertiesByType();
		
		Map<String, Object> params = new HashMap<String, Object>();
        // The key must match the one the receiving side reads.
        params.put("prop param", propInfo); //key name should match the key in the ctor that parses for it.
        params.put(MERGE_PARAM, merge);
        params.put("target", _target);
        params.put(FILENAME_PARAM, filename);
        messenger.sendMessageToFrontEnd(new AuroraMessage("SetPropertyInfo", params));
	}
	
	public Map<String, ElPropertyConfiguration> getPropertiesByType() {
		return _propsByType;
	}
	
	/**
	 * tells whether the given path resolves to a location within the
	 * configuration directory
	 */
	private boolean isInsideConfigDir(String fullPath, ConfigObject config) {
		try {
			Path base = Paths.get(_importHelper.getFullImportFile("", config)).toAbsolutePath().normalize();
			Path full = Paths.get(fullPath).toAbsolutePath().normalize();
			// Compares whole path elements after normalizing, so "cfg2" does not count as inside
			// "cfg".
			return full.startsWith(base) && !full.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
	
	@Override
	public void importFileInfo(String filename) {
		// Resets parse state so the importer can be reused for another file.
		_reachedContent = false;
		_firstLine = true;
		_propsByType = new HashMap<String, ElPropertyConfiguration>();
		super.importFileInfo(filename);
	}
	
	/**
	 * handles business of cleaning up the input line and building out the
	 * results.
	 */
	@Override
	protected void importLineInfo(String line) {
	    if (!_reachedContent) {
			// identify when we've reached the project data
			line = line.replaceAll("\"", "");
			// Lines are ignored until one starting with "Start Content"; the line after it is the
			// header.
			if (line.startsWith(START_CONTENT_KEY))
				_reachedContent = true;
		} else if (_firstLine) {
			_firstLine = false;
			processKey(line);
		} else {
			// reset the index, since it reads columns taking into account
			// what the previous line already read
			_columnIndex = 0;
			// Delimiters are returned as tokens so empty fields keep their column position.
			StringTokenizer tokenizer = new StringTokenizer(line, "\t", true);
			importProperty(tokenizer);
		}
	}
	
	/**
	 * setup for the information contained on the property. This includes the
	 * core property attributes (basically the screen columns) as well as the
	 * various behavior flags (the boolean columns).
	 */
	protected void processKey(String line) {
		_key = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(line, "\t", true);
		String next = null;
		// Header names are stored in column order so getKeyForColumn can map a flag column to its
		// name.
		while((next = getNextPropSansQuotes(tokenizer)) != null) {
			_key.add(next);
		}
	}
	
	/**
	 * takes a given line as a set of property attributes and builds a property
	 * from it. note that properties can be reused if they appear for use by
	 * multiple data types.
	 */
	protected void importProperty(StringTokenizer tokens) {
		String elType = getNextPropSansQuotes(tokens);
		// A missing type gives "null instance" rather than failing.
		elType += " instance";
		elType = elType.toLowerCase();
		
		// the tab the property is listed under
		String propTab = getNextPropSansQuotes(tokens);
		
		String propName = getNextPropSansQuotes(tokens);
		
		/*
		 * order is important here as it controls the default order on the front
		 * end, though a sort may be available if the user so chooses.
		 */
		PropertyInfo property;
		if (SPACER_PROP_NAME.equals(propName)) {
            property = PropertyInfo.SPACER;
        } else {
    		property = new PropertyInfo();
    		property.setInternalName(propName);
    		property.setExternalName(getNextPropSansQuotes(tokens));
    		property.setDescription(getNextPropSansQuotes(tokens));
    		property.setHelpLink(getNextPropSansQuotes(tokens));
        }
		
		ElPropertyConfiguration typeConfig = getOrCreatePropConfig(elType);
		typeConfig.addPropertyToTab(property, propTab);
		
		// Spacers take no attributes and are not copied to containers.
		if (property == PropertyInfo.SPACER)
            return;
		
		// Activity properties are also listed on containers, with the "Properties" tab renamed for
		// jobs.
		if (elType.startsWith("activity")) {
			// also add it to containerlikes
			elType = "container instance";
			if ("Properties".equals(propTab)) {
				propTab = "Properties (Job)";
			}
			typeConfig = getOrCreatePropConfig(elType);
			typeConfig.addPropertyToTab(property, propTab);
		}
		
		importSupplementalProperties(property, tokens);
	}
	
	/**
	 * hook for subclasses
	 */
	protected void importSupplementalProperties(
			PropertyInfo property, StringTokenizer tokens) {
		importSupplementalAttributes(property, tokens);
	}
	
	/**
	 * flags indicate certain behaviors of the property on the end object. walks
	 * through these, looks up the attribute name for each column, and adds the 
	 * attribute to the property if its flag is set. leaves it alone otherwise
	 */
	protected void importSupplementalAttributes(PropertyInfo property,
			StringTokenizer tokens) {
		String next = null;
		// _columnIndex counts fields read so far, so column is the index of the field about to be
		// read.
		int column = _columnIndex;
		while ((next = getNextPropSansQuotes(tokens)) != null) {
			String key = getKeyForColumn(column);
			// A flag is set by any value starting with Y, e.g. "Yes".
			boolean hasAttribute = next.startsWith("Y") || next.startsWith("y");
			
			// legacy handling of create on
			if (next.toLowerCase().contains("on create")) {
				hasAttribute = true;
				// The key may be null for columns beyond the header, giving "null (on create)".
				key = key + " (on create)";
			}
			
			if (hasAttribute)
				property.addAttribute(key);
			column = _columnIndex;
		}
	}
	
	protected String getKeyForColumn(int column) {
		if (column < 0 || column >= _key.size())
			return null;
		
		return _key.get(column);
	}
	
	@Override
	protected String getNextPropValue(StringTokenizer tokens) {
		String token = super.getNextPropValue(tokens);
		// Counts every field read, including blank ones, to keep the column count in step with the
		// header.
		_columnIndex++;
		return token; 
	}
	
	protected ElPropertyConfiguration getOrCreatePropConfig(String type) {
		// One configuration per type name, created when first seen.
		if (!_propsByType.containsKey(type)) {
			_propsByType.put(type, new ElPropertyConfiguration(type));
		}
		return _propsByType.get(type);
	}

    @Override
    protected void createMessenger(Dispatcher dispatcher) {
        _messenger = new PropertyChangeMessenger(dispatcher);
    }
    
    public class PropertyChangeMessenger extends FileImporterMessenger {
    	private boolean _merge;

    	public PropertyChangeMessenger(Dispatcher dispatcher) {
            super(dispatcher, UPDATE_PROPERTY_CONFIGURATION);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
        	// The target and merge flag are captured before the import runs, because
        	// initiateImport reads them.
        	_target = (String) msg.getField("response target");
        	_merge = msg.getBooleanField(MERGE_PARAM, true);
            return super.receiveMsg(msg);
        }
        
        @Override
        protected void initiateImport(String file) {
        	// Uses the config and messenger from the last direct call; before any such call they
        	// are null.
        	readPropertyConfigurations(_config, _sendMessenger, file, _merge);
        }
    }
}
