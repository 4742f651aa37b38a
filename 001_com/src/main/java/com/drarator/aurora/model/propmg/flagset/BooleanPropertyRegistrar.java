package com.drarator.aurora.model.propmg.flagset;

import com.google.common.base.Objects;
import com.drarator.aurora.util.ConfigObject;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Setup class for boolean property registration.
 * 
 * <p>Boolean property registration is used to facilitate setting boolean flags that are embedded
 * within long integer vectors.
 * 
 * <p>Registered classes may declare the following public static fields:
 * 
 * <pre>
 * 	NUM_BOOLEANS_ACTIVE          - number of boolean properties for the class
 * 	NUM_BOOLEANS_FLEX_INTERNAL   - number of boolean properties available for internal flexible use
 * 	NUM_BOOLEANS_EMBEDDED_ACTIVE - number of boolean properties active within the class's embedded longs
 * 	NUM_BOOLEANS_RESERVED        - number of property slots to reserve for properties added later
 * 	NUM_BOOLEANS_USER_AVAIL      - number of boolean properties available for user customization
 * 	BOOL_PROP_NAMES              - names of the properties starting at index 0
 * </pre>
 * 
 * If the embedded count is not declared, it is derived from the active count minus the internal
 * and user counts. Properties without a declared name get default names based on the class name
 * and their index.
 */
public class BooleanPropertyRegistrar
{
	/**
	 * Not final, but assigned only here.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(BooleanPropertyRegistrar.class);
	
	public static final String ROOT_CLASS = "com.drarator.aurora.model.ModelElementPropertyMap";
	
	private static final Map<Class<?>, String> _registrationNameCache = new HashMap<Class<?>, String>();
	

	public static final boolean USE_REGISTRY = true;
	
	/**
	 * Constructing a registrar runs the whole registration at once.
	 */
	public BooleanPropertyRegistrar()
	{
		registerBooleanProperties();
	}
	
	/**
	 * Registers the root property map first with no parent, then every known class that descends
	 * from it, and finally has the manager compute the indices. determineIndices runs even if the
	 * root lookup or the class scan threw, because both exceptions are only printed.
	 */
	public void registerBooleanProperties()
	{
		BooleanPropertyManager propMgr = BooleanPropertyManager.getInstance();
		Class<?> modelElPropClass = null;
		
		//Always register top levels so that we know where it is
		try
		{
			// If the root cannot be loaded, modelElPropClass stays null and is still passed on as
			// the filter target below.
			modelElPropClass = Class.forName(ROOT_CLASS);
			registerBooleanProperties(propMgr, modelElPropClass, null);
		} 
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			// Any exception from scanning, filtering or registering lands in the catch below, so
			// one bad class stops the rest of the list from registering.
			List<Class<?>> propertyClasses = getAllPropertyClasses();
			
			//Filter classes to make sure they match expected
			List<Class<?>> filteredClasses = filterClassesToMatch(propertyClasses, modelElPropClass);
			
			registerBooleanProperties(propMgr, filteredClasses);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		propMgr.determineIndices();
	}
	
	/**
	 * @return All classes found for the known property packages of the current domain
	 * @throws Exception 
	 */
	protected List<Class<?>> getAllPropertyClasses() throws Exception
	{
		// A copy, so the domain packages added below do not change the manager's own list.
		List<String> packageNames = new ArrayList<String>(BooleanPropertyManager._knownPackages);		
		packageNames.add("com.drarator.aurora.model.elements.properties");
		
		// The domain string decides which extra package is searched. An unknown domain adds
		// nothing.
		if (ConfigObject.DOMAIN.equals("Camcar"))
			packageNames.add("com.drarator.camcar.model.elements.properties");
		
		if (ConfigObject.DOMAIN.equals("MGH"))
			packageNames.add("com.drarator.aurora_medres.model.elements.properties");
		
		if (ConfigObject.DOMAIN.equals("SatComm"))
			packageNames.add("com.drarator.satcomm.model.elements.properties");
		
		List<Class<?>> propertyClasses = getClasses(packageNames);
 		return propertyClasses;
	}
	
	/**
	 * Registers the boolean properties of each of the given classes
	 * @param propMgr Property manager to use
	 * @param classes All classes under consideration
	 */
	public void registerBooleanProperties(BooleanPropertyManager propMgr, 
			List<Class<?>> classes)
	{
		for(Class<?> clazz : classes)
		{
			registerBooleanProperties(propMgr, clazz);
		}
	}

	/**
	 * Registers the boolean properties of a class, using its direct superclass as parent
	 * @param propMgr Property manager to use
	 * @param clazz Class to register
	 */
	protected void registerBooleanProperties(BooleanPropertyManager propMgr, 
			Class<?> clazz)
	{
		// The raw superclass, so a parameterized superclass is registered as the parent too.
		registerBooleanProperties(propMgr, clazz, clazz.getSuperclass());
	}
	
	/**
	 * Registers the boolean properties of a class
	 * @param propMgr Property manager to use
	 * @param clazz Class for which to register
	 * @param superClass Superclass
	 */
	protected void registerBooleanProperties(BooleanPropertyManager propMgr, 
			Class<?> clazz, 
			Class<?> superClass)
	{
		// A missing field yields RegistrationUtilities.NO_SUCH_PROPERTY (-1), not 0, and that
		// value is passed straight to the manager.
		int numActive = RegistrationUtilities.getIntProp(clazz, "NUM_BOOLEANS_ACTIVE");
		int numReserved = RegistrationUtilities.getIntProp(clazz, "NUM_BOOLEANS_RESERVED");
		int numSys = RegistrationUtilities.getIntProp(clazz, "NUM_BOOLEANS_FLEX_INTERNAL");
		// Derived from the declared fields rather than read directly. See
		// NameManager.getNumExpectedEmbedded.
		int numEmbedded = NameManager.getNumExpectedEmbedded(clazz);

		BooleanPropertyManager.ClassPropertyProfile profile = propMgr.registerClass(
				getRegistrationName(clazz), getRegistrationName(superClass),
				numActive, numSys, numEmbedded, numReserved);

		// Names are registered after registerClass, because they are written into the profile it
		// returns.
		NameManager.registerPropertyNames(profile, clazz);
	}

	/**
	 * @param clazz
	 * @return Name of the object for use in registration
	 */
	public static String getRegistrationName(Class<?> clazz)
	{
		// A null class gives a null name. This is how the root gets registered with no parent.
		if (clazz == null)
			return null;
		
		// The map is a plain HashMap, so concurrent registration needs outside locking. Anonymous
		// and local classes have a null canonical name, so they are never cached and are looked up
		// again on every call.
		String name = _registrationNameCache.get(clazz);
		if(name == null)
		{
			name = clazz.getCanonicalName();
			_registrationNameCache.put(clazz, name);
		}
		return name;
	}

	/**
	 * @param obj Object for which we would like its name
	 * @return Name of specified object
	 */
	public static String getRegistrationName(Object obj)
	{
		if (obj == null)
			return null;
		return getRegistrationName(obj.getClass());
	}
	
	/**
	 * Given a list of classes, returns only those that match the <code>targetClass</code>
	 * @param classes List of classes - initial list
	 * @param targetClass Target class for which all valid class must directly or indirectly
	 * descend.
	 * @return Valid list of classes.
	 */
	protected static List<Class<?>> filterClassesToMatch(List<Class<?>> classes, 
			Class<?> targetClass)
	{
		// Keeps the input order. Duplicates in the input stay duplicated.
		List<Class<?>> matchingClasses = new ArrayList<Class<?>>();
		for(Class<?> clazz : classes)
		{
			if (isSubclass(clazz, targetClass))
				matchingClasses.add(clazz);
		}
		
		return matchingClasses;
	}
	
	/**
	 * @param currClass Class that we're testing
	 * @param targetClass We're checking if it's an ancestor of <code>currClass</code>
	 * @return <code>true</code> if <code>currClass</code> extends <code>targetClass</code>
	 */
	protected static boolean isSubclass(Class<?> currClass, Class<?> targetClass)
	{
		// The walk stops at a class with no superclass (Object, interfaces, primitives). The null
		// check comes before the identity check, so a target of Object never matches.
		Type superClass = currClass.getGenericSuperclass();
		
		if (superClass == null)
			return false;
				
		if (isSameClass(currClass, targetClass))
			return true;
		
		// A parameterized superclass is followed through its raw class.
		if (superClass instanceof Class)
			return isSubclass((Class<?>) superClass, targetClass);
		else
		{
			return isSubclass(currClass.getSuperclass(), targetClass);
		}
	}
	
	protected static boolean isSameClass(Class<?> currClass, Class<?> targetClass)
	{
		// Comparing canonical names also matches the same class loaded through a different class
		// loader. The scanner below makes a new URLClassLoader for each class, which gives
		// distinct Class objects.
		if(currClass.equals(targetClass)
				|| Objects.equal(currClass.getCanonicalName(), targetClass.getCanonicalName()))
			return true;
		return false;
	}
	
	/**
	 * @param packageNames List of package names to search, e.g., <code>com.drarator.aurora.model.elements</code>
	 * @return a List of Class objects for all classes in the pathname packages
	 * @throws Exception 
	 */
	public static List<Class<?>> getClasses(List<String> packageNames) throws Exception 
	{
		long start = System.currentTimeMillis();
		// The static type is ClassLoader, so the overload taking a ClassLoader is chosen, not the
		// URLClassLoader scanner. The result comes from BooleanPropertyManager's known classes,
		// and packageNames is not used.
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		List<Class<?>> result = new ArrayList<Class<?>>();

		getClassesFromPackagesWithUrlLoader(result,
				systemClassLoader, packageNames);
	    
		System.out.printf("Took %.2f to load boolean property classes\n", (System.currentTimeMillis()-start)/1000.0);
	    return result;
	}
	
	
	/**
	 * @param result List to which matching classes will be added
	 * @param urlClassLoader URL Class loader to use
	 * @param packageNames Packages for which matches will be returned
	 */
	protected static void getClassesFromPackagesWithUrlLoader(List<Class<?>> result, 
			URLClassLoader urlClassLoader, 
			List<String> packageNames) throws Exception
	{
		// Each directory entry on the class path is probed for every package directory. Jars are
		// matched entry by entry.
		for (URL url : urlClassLoader.getURLs()) 
		{
			LOGGER.debug("getClasses(): Checking path {}", url);

			// Throws for URLs that are not file URLs.
			File file = new File(url.toURI());

			if (!file.getPath().endsWith(".jar"))
			{
				for(String packageName : packageNames)
				{
					String packagePath = packageName.replace('.', '/');
					File packageDirectory = new File(file.getPath() + "/" + packagePath);
					// listFiles returns null when the directory does not exist, so packages
					// missing from this entry are skipped.
					if (packageDirectory != null && packageDirectory.listFiles() != null)
					{
						/* Loop through all files in the package directory to see if they are
						 * .class files. If so, load them and add them to the result list. */
						for (File f : packageDirectory.listFiles()) 
						{
							LOGGER.trace("getClasses(): Checking file {}", f);
							if (f.getPath().endsWith(".class")) 
							{
								String className = packageName + "."
										+ f.getName().substring(0, f.getName().lastIndexOf('.'));
								LOGGER.trace("getClasses(): Loading class {}", className);
								ClassLoader classLoader = new URLClassLoader(new URL[] { url });
								Class<?> clazz = classLoader.loadClass(className);
								LOGGER.trace("getClasses(): Result {}", clazz);
								result.add(clazz);
							}
						}
					}
				}
			}
			else
			{
				try (JarFile jarFile = new JarFile(file))
				{
					Enumeration<JarEntry> e = jarFile.entries();
					while (e.hasMoreElements()) 
					{
						String entryName = e.nextElement().getName();
						for(String packageName : packageNames)
						{
							String packagePath = packageName.replace('.', '/');

							// Matches only classes directly in the package, not in subpackages.
							// '$' is allowed, so nested classes are included.
							if (entryName.matches(packagePath + "/[\\w\\$]*\\.class"))
							{
								ClassLoader classLoader = new URLClassLoader(new URL[] { url });
								// For example, "a/b/C.class" becomes "a.b.C". The cut is made at
								// the last '.' of the original name, which is still the right
								// position after the '/' characters are replaced.
								String className = entryName.replace('/', '.').substring(0, entryName.lastIndexOf('.'));
								Class<?> clazz = classLoader.loadClass(className);
								result.add(clazz);
							}
						}
					}
				}catch(ZipException ex)
				{
					/* Jars or files that cannot be read as zip archives are skipped; only classes
					 * are of interest here. */
				}
			}
		}
	}
	
	/* Uses the classes registered with BooleanPropertyManager instead of scanning the class path. */
	protected static void getClassesFromPackagesWithUrlLoader(List<Class<?>> result, 
			ClassLoader systemClassLoader, 
			List<String> packageNames) throws Exception
	{
		// Returns every registered class whatever packages are asked for.
		result.addAll(BooleanPropertyManager.getKnownClasses());
	}
}
