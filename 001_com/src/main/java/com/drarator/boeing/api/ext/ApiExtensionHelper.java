package com.drarator.boeing.api.ext;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.api.BoeingAuroraApi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for running the API extensions.  Reads the configurations from a folder.
 * In the config, the following are required:
 * EXTENSION_FOLDER_PARAM: {path to extension folder}
 * - This extension folder MUST contain a file extensions.txt which at least
 * holds the .class-file names of the API extension classes.  If it contains
 * other parameters, those can be used by the extensions and also should be
 * accessible by the ApiExtension TODO (NOT YET)
 * 
 * Optionally, in extensions.txt the user can add the following parameters:
 * JARS_PARAM: {path to jar(s) to add to classpath of extension methods}
 * - Files can be local to the extension directory or absolute path.  If using
 * local path, apparently will start at the directory where you are running from!
 * unknown if it will support being in sub-directories.  NOTE: they are not added
 * to the global classpath.
 * 
 *
 */
public class ApiExtensionHelper {
	
	public static String EXTENSION_FOLDER_PARAM = "ExtensionFolder", //Name of extension folder variable (which should point to some Aurora Extensions directory)
						EXTENSION_CONFIGURATIONS = "extensions.txt", //Name of extension configuration file (should be in the Extension directory)
						JARS_PARAM = "ADD_JAR", //The variable that holds the name of jars to add to classpath to the extensions
						CLASSES_PARAM = "API_EXT"; //The variable that hods the names of .class files that act as extensions
	
	protected BoeingAuroraApi _api; //The API to apply the extensions to
	protected Map<String, ApiExtension> _extensionsByName; //Extensions by their class-file names
	
	protected List<URL> _urls; //Urls of the class paths
	protected URLClassLoader _classLoader; //The classLoader that loads the extension classes
	
	/**
	 * Constructor.  Sets up the helper to be ready for actual running the extensions
	 * @param api
	 * @param config
	 */
	public ApiExtensionHelper(BoeingAuroraApi api, ConfigObject config) {
		_extensionsByName = new HashMap<String, ApiExtension>();
		_api = api;
		_urls = new ArrayList<URL>();
		_classLoader = null;
		String extFolder = config.getFullPath(EXTENSION_FOLDER_PARAM);
		if (extFolder != null) {
			File extFolderFile = new File(extFolder);
			if (extFolderFile.exists()) {
				loadExtensions(extFolderFile);
			}
		}
	}
	
	/**
	 * Loads the extensions from an extension folder
	 * @param folder
	 */
	@SuppressWarnings("deprecation")
	public void loadExtensions(File folder) {
		// Path is built with a backslash separator, so the lookup assumes Windows style paths.
		String extConfigurations = folder.getAbsolutePath()+"\\"+EXTENSION_CONFIGURATIONS;
		File extConfigurationFile = new File(extConfigurations);
		if (!extConfigurationFile.exists()) {
			System.out.println("Has an extension folder parameter ("+folder+") but no configuration file ("+
									EXTENSION_CONFIGURATIONS+")");
			return;
		}
		ConfigObject extConfigurationObj = new ConfigObject();
		try {
			extConfigurationObj.load(extConfigurations);
		} catch (IOException e) {
			System.out.println("Received error loading extension configurations:");
			e.printStackTrace();
			return;
		}
		// Jars are added before classes because addClass loads through the class loader that
		// addJarsToClasspath creates.
		List<String> extJars = getListConfig(extConfigurationObj, JARS_PARAM);
		addJarsToClasspath(extJars != null ? extJars : new ArrayList<String>(), folder);
		List<String> extClasses = getListConfig(extConfigurationObj, CLASSES_PARAM);
		// With no ADD_JAR entry the class loader holds no extra jars and finds classes through
		// its parent class loader only.
		if (extClasses != null) {
			addExtClasses(extClasses, extConfigurationObj);
		}
	}
	
	/**
	 * Adds the jars to the class loader used for the extensions
	 * @param extJars
	 * @param folder
	 */
	protected void addJarsToClasspath(List<String> extJars, File folder) {
		for (String jar : extJars) {
			File jarFile = new File(jar);
			if (!jarFile.exists()) {
				// A relative name that does not resolve from the working directory is retried
				// inside the extension folder.
				jar = folder.getAbsoluteFile()+"\\"+jar;
				jarFile = new File(jar);
			}
			if (!jarFile.exists()) {
				System.out.println("WARNING: could not load unknown jar "+jar+" (tried both . and "+folder);
				continue;
			}
			try {
				_urls.add(new URL("file:"+jarFile.getAbsolutePath()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		URL[] urlArray = new URL[_urls.size()];
		urlArray = _urls.toArray(urlArray);
		// A fresh loader is built from all URLs gathered so far, so repeated calls keep earlier
		// jars but replace the loader.
		_classLoader = new URLClassLoader(urlArray);
	}
	
	/**
	 * Adds the extension classes
	 * @param extClasses
	 * @param extConfigurationObj
	 */
	protected void addExtClasses(List<String> extClasses, ConfigObject extConfigurationObj) {
		for (String extClass : extClasses) {
			addClass(extClass, extConfigurationObj);
		}
	}
	
	/**
	 * Loads and instantiates an extension class and registers it by its class name
	 * @param extClassname
	 * @param extConfigurationObj
	 */
	protected void addClass(String extClassname, ConfigObject extConfigurationObj) {
		try {
			// Failures are logged and skipped, so one bad class never stops the rest from loading.
			Class<?> extClass = _classLoader.loadClass(extClassname);
			Constructor<?> constructor = extClass.getConstructor();
			Object object = constructor.newInstance();
			if (object instanceof ApiExtension) {
				ApiExtension extension = (ApiExtension) object;
				extension.initConfigurations(extConfigurationObj);
				// Registered under the exact name listed in the config; runExtensionByName must
				// use that same string.
				_extensionsByName.put(extClassname, extension);
			}
			else {
				System.out.println("WARNING: was expecting an ApiExtension; "+extClassname+" is not an ApiExtension");
			}
		} catch (ClassNotFoundException e) {
			System.out.println("WARNING: could not load "+extClassname);
		} catch (NoSuchMethodException e) {
			System.out.println("WARNING: could not find no-arg constructor "+extClassname);
		} catch (SecurityException e) {
			System.out.println("WARNING: could not find no-arg constructor "+extClassname);
		} catch (Exception e) {
			System.out.println("WARNING: could not instantiate "+extClassname);
		}
	}
	
	/**
	 * Gets a list associated with the given configuration variable
	 * @param extConfigurations
	 * @param param
	 * @return
	 */
	protected List<String> getListConfig(ConfigObject extConfigurations, String param) {
		Object value = extConfigurations.getParam(param);
		if (value instanceof List) {
			return (List<String>)value;
		}
		if (value instanceof String) {
			// A single value becomes a one element fixed size list, e.g. "A.class" gives
			// ["A.class"].
			return Arrays.asList((String)value);
		}
		// A missing parameter also reaches here and prints a warning with value null.
		System.out.println("WARNING: "+param+" had unknown type "+value);
		return null;
	}

	
	/**
	 * Runs the designated extension method by the name of its .class file
	 * @param name
	 * @param obj
	 * @return
	 * @throws AuroraException
	 */
	public Object runExtensionByName(String name, Object obj) throws Exception{
		ApiExtension extension = _extensionsByName.get(name);
		if (extension == null) {
			// Unknown names fail loudly instead of returning null, unlike the loading path.
			throw new AuroraException("Could not load unknown extension "+name);
		}
		return runExtension(extension, obj);
	}
	
	/**
	 * Runs the given extension on the object
	 * @param extension
	 * @param obj
	 * @return
	 */
	public Object runExtension(ApiExtension extension, Object obj) {
		return extension.performFunction(_api, obj);
	}

}
