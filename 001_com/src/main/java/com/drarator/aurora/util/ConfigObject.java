/*
 * Holds one service's name/value parameters through the superclass and adds three ways to fill it:
 * from a stream, from a named file, or from command-line arguments. loadConfigurations and
 * parseCommandLine both return a ready ConfigObject. parseCommandLine loads the file first and
 * then applies `-name value` overrides, so the overrides win. The static flags and DOMAIN are
 * public, mutable globals shared by the whole process rather than stored per instance. The KEY_
 * constants are the parameter names. getFullPath and prependConfigDir resolve relative parameter
 * values against the RootDir parameter.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.filing.filer.FileManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-memory structure of a config file for an Aurora service.  Supports arbitrary params (name, values) and loading
 * from file.  Use setParam and getParam (or their variants) to read/write values in the config file.
 * <p>
 * <b>Loading a ConfigObject</b><br>
 * <ul>
 *   <li>{@link #loadConfigurations(String)} - Loads the specified file; returns null if it cannot be found.
 * </ul>
 * You may also use {@link #parseCommandLine(String[], String)} to read the file specified on the command line, and then fall
 * back to a default file if needed.
 */
public class ConfigObject extends AbstractConfigObject
{
private static final long serialVersionUID = 494988545876877172L;

/**
 * Public static and not final, so any code can change this switch at run time, and every reader
 * sees the change.
 */
public static boolean DEMO_VERSION = false;

public static boolean PERMIT_SCHED_DND = true;
public static boolean PERMIT_SPATIAL_DND_TEMPORAL = true;
public static boolean PERMIT_SPATIAL_DND_RESOURCE = true;

/**
 * Starts as one of the Domains constants, but it is a plain String, so any value can be assigned.
 */
public static String DOMAIN = Domains.BOEING;

public static boolean ALLOW_FLOW_RSRC_REQS = false;
public static boolean ALLOW_FLOW_CONSTRAINTS = false;

public static boolean SUPPORT_ADDL_SLOTS = false;
public static boolean SUPPORT_DND = false;

public static boolean ALLOW_NAME_PANEL_EDIT = true;

public ConfigObject()
{

}

public ConfigObject(ConfigObject dupme)
{
super(dupme);
}

/**
 * The superclass reads the parameters from the stream; loadConfigurations closes the stream after
 * this returns.
 */
public ConfigObject(InputStream ioStream)
{
super(ioStream);
}


/**
 * Open and load in the name/value pairs specified in the supplied file.
 *
 * @return load the config file into memory as a ConfigObject, or null if the file was not found.
 */
public static ConfigObject loadConfigurations(String file)
{
    InputStream input = FileManager.generalizedGetStream(file);
    // A null stream counts as "not found": a message goes to standard output and null is returned,
    // so callers must check for null.
    if (input == null)
	{
	System.out.println(file + " not found");
	return null;
	}

    ConfigObject config = new ConfigObject(input);
	try
	{
	// A failed close is only printed, because the configuration has already been read and is still
	// returned.
	input.close();
	}
	catch (IOException e)
	{
	e.printStackTrace();
	}
	
	return config;
}


public static ConfigObject parseCommandLine(String[] args, String defaultConfigFile)
{
return parseCommandLine(args, defaultConfigFile, false);
}

/**
 * Process the command line.
 */
public static ConfigObject parseCommandLine(String[] args, String defaultConfigFile, boolean debug)
{
	// Starts empty, so if no file loads, the result holds only the command-line overrides.
	ConfigObject config = new ConfigObject();
	// Replaced by each `-config` argument, so the last one wins.
	String configFilename = defaultConfigFile;
	
	// Overrides are collected here and applied only after the file loads, so a command-line value
	// replaces the file's value whatever order the arguments come in.
	List<Pair<String, String>> overrides = new ArrayList<Pair<String, String>>();
	
	for (int i = 0; i < args.length; i++)
		{
        String param = args[i];
		try {
			// Example: {"-config","a.ini","-LogFile","x.log"} gives configFilename "a.ini" and
			// overrides [(LogFile, x.log)].
			if (param.equals("-config"))
				{
				configFilename = args[++i];
				}
			else if (param.startsWith("-"))
				{
				String value = param.substring(1);
				String paramToCache = value;
				// The next argument is always taken as the value, even if it starts with "-":
				// {"-A","-B","v"} gives (A, -B), and "v" is then reported as unknown.
				String valToCache = args[++i];
				
				overrides.add(new Pair<String, String>(paramToCache, valToCache));
				}
			else
				{
				System.err.println("Unknown command-line parameter '" + param  + "'");	
				}
		}
		//if String[] args is not set up properly 
		catch (ArrayIndexOutOfBoundsException e) {
			// Reached when a flag is the last argument and ++i runs past the end; i is now past
			// the length, so the loop ends and no override is added for that flag.
			System.err.println("Malformed command-line parameter '" + param  + "'");	
		}
		
		}
	
	// With a null default and no `-config`, no file is read. A load failure is only reported, and
	// processing continues with the overrides alone.
	if (configFilename != null)
		{
		try 
			{
			if (debug) System.out.println("Loading config file " + configFilename);
			config.load(configFilename);
			}
		catch (IOException ioe)
			{
			System.err.println("Unable to load config file " + configFilename);
			}
		}
	
	for (Pair<String, String> override : overrides)
		{
		if (debug)
			{
	    	if (config.hasParam(override.first))
	    		System.out.println("Updating " + override.first + " from " + config.getParam(override.first) + " to " + override.second);
	    	else
	    		System.out.println("Adding param " + override.first + " with value " + override.second);
			}	    	
		// Overrides are applied in argument order, so for a repeated name the later value wins.
		config.setParam(override.first, override.second);
		}
    
    return config;
}


/**
 * Parameter names to pass to getParam/setParam and their variants.
 */
public static final String KEY_VERSION_NUMBER = "Version";



public static final String KEY_MASTER_LOADER = "MasterLoader";
public static final String KEY_CLIENT_LOADER = "ClientLoader";
public static final String KEY_SERVER_LOADER = "ServerLoader";
public static final String KEY_LOG_VERBOSITY = "LogVerbosity";
public static final String KEY_LOG_TRACES = "LogTraces";
public static final String KEY_LOG_FILE = "LogFile";
public static final String KEY_VERIFY_MESSAGES = "VerifyMessages";
public static final String KEY_AUTOSAVE = "AutoSave";
public static final String KEY_AUTO_LOAD_FILE = "file";

public static final String KEY_INTERVENTIONS = "InterventionModule";


public static final String KEY_WINDOW_WIDTH = "WindowWidth";
public static final String KEY_WINDOW_HEIGHT = "WindowHeight";
public static final String KEY_DEFAULT_TAB_EXTENSION = "defaultTabExtension";
public static final String KEY_TAB_EXTENSIONS = "tabExtension";
public static final String KEY_CALC_EXTENSTIONS = "calcExtension";

public static final String KEY_GLOBALS = "globals";
public static final String KEY_USER = "user";
public static final String KEY_USERNAME_LONG = "long_username";
public static final String KEY_ROLE_ID = "role_id"; 
public static final String KEY_LARGE_MODEL_VERSION = "largeModel";

public static final String KEY_ROOT_ACTIVITY = "rootActivity";
public static final String KEY_ROOT_FLOW = "rootFlow";
public static final String KEY_ROOT_RESOURCE = "rootResource";
public static final String KEY_ROOT_RESOURCE_SET = "rootResourceSet";
public static final String KEY_ROOT_CALENDAR = "rootCalendar";


public static final String KEY_RUNTIME_DIR = "RuntimeConfigDir";
public static final String KEY_BASEAPP_DIR = "BaseAppDir";
public static final String KEY_ROOT_DIR = "RootDir";
public static final String KEY_DEBUG_DLLS = "DebugDlls";

public static final String KEY_ENGINE_LIBRARY_DIR = "EngineLibraryDir";
public static final String KEY_ENGINE_CONFIG_DIR = "EngineConfigDir";
public static final String KEY_ENGINE_CONFIG_FILE = "EngineConfigFile";
public static final String KEY_ENGINE_LOG_DIR = "EngineLogDir";
public static final String KEY_PREDEFINED_SETTINGS_DIR = "PredefinedSettingsDir";
public static final String KEY_LOAD_LIBRARIES_BY_NAME = "LoadLibrariesByName";

public static final String KEY_TEMP_DIR = "TempDir";
public static final String KEY_DAYS_TO_KEEP_LOGS = "DaysToKeepLogs";
public static final String KEY_DAYS_TO_KEEP_BACKUPS = "DaysToKeepBackups";
public static final String KEY_DAYS_TO_KEEP_APPROVED_BACKUPS = "DaysToKeepApprovedBackups";

public static final String KEY_FRAME_EXTENSIONS = "frameExtension";

public static final String KEY_PARTNUM_CONFIG_FILE = "PartNumConfigFile";
public static final String KEY_PROPCODE_CONFIG_FILE = "PropCodeConfigFile";

public static final String KEY_HELP_SYSTEM_URL = "HelpSystemUrl";

public static final String KEY_ENVIRONMENT = "Environment";

public static final String KEY_EMAIL_USERNAME = "EmailUser";
public static final String KEY_EMAIL_PASSWORD = "EmailPassword";
public static final String KEY_EMAIL_SERVER = "EmailServer";
public static final String KEY_SUPPORT_EMAIL = "SupportEmail";

/**
 * Every other parameter's value is treated as a path relative to RootDir.
 */
public String getFullPath(String paramName) {
	// Asking explicitly for the root dir must not prepend the root dir a second time.
	if (ConfigObject.KEY_ROOT_DIR.equals(paramName)) {
		return getStringParam(paramName);
	}
	return prependConfigDir(getStringParam(paramName));
}

/**
 * Joins RootDir and dir: null dir gives null, and a missing RootDir returns dir unchanged. "/" is
 * added only when both parts are non-empty: ("app","logs") gives "app/logs", ("","logs") gives
 * "logs", ("app","") gives "app".
 */
public String prependConfigDir(String dir)
{
	if (dir == null)
		{
		return null;
		}
	
	StringBuilder sb = new StringBuilder();
	
	String base = getStringParam(KEY_ROOT_DIR);
	
	if (base == null)
		{
		return dir;
		}
	
	sb.append(base);
	
	if (base.length() > 0 && dir.length() > 0)
		{
		sb.append("/");
		}
	sb.append(dir);

	return sb.toString();
}


/**
 * Accepted string values for DOMAIN.
 */
public interface Domains
{
public static final String BOEING = "Avionix";
public static final String NUAMP = "Corvane";
public static final String CAMCAR = "Fastenra";
public static final String LEAR = "Seatwell";
public static final String SPIRIT = "Aerostruct";
public static final String MGH = "Clinica Nova";
public static final String SAT_COMM = "OrbitLink";
public static final String HONDA = "Motorwerk";
public static final String PFIZER = "Pharmacorp";
public static final String MHI = "Heavy Works";
public static final String TENACO = "Delta Partners, LLC";
public static final String ALASKA = "Northern Skyways";
public static final String NYU = "Metro State College";

public static final String GROUND = "Ground";
public static final String CCPM = "CCPM";
public static final String ELECTRIC_BOAT = "Harbor Shipworks";
public static final String NSSF = "PSGA";

public static final String TRIAL = "Trial";
public static final String NAVY = "Fleet";
public static final String LANL = "Mesa Research Labs";
}



}
