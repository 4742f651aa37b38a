package com.drarator.aurora.engine;

import com.drarator.aurora.messaging.AuroraMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * An interface to the external Aurora scheduling and optimization engine. This class does not implement any communications methods that
 * would be specific to a particular engine, instead it loads an application interface class.
 * 
 * When an external engine is specified, this class manages communicating with the engine.
 * 
 *
 */
public abstract class EngineInterface {

	/**
	 * Determines whether to use the new scheduling rule or the new execution rule to run the scheduler.
	 */
	public static final boolean USE_NEW_SCHED_RULE = true;
	
	/**
	 * Message names that might be sent by the model or optimizer server.
	 */
	public static final String EXT_SCHEDULE_MESSAGE = "DomainStartScheduling";
	/**
	 * Both names are for messages that may arrive from the model or optimizer server.
	 */
	public static final String EXT_OPTIMIZE_MESSAGE = "DomainStartOptimizing";
	/**
	 * Name of the first message an interface delivers, carrying the start and end of time.
	 */
	public static final String INIT_MSG = "AurInitParams";
	
	/**
	 * Gets the name of the external library, so that it can be included in log files.
	 * Example names include "doNothing", "null", etc.
	 * @return The short name of this external library, used for labeling log files.
	 */
	public abstract String getLibraryName();


    /**
     * Loads external application interface
     */
    public static EngineInterface loadAppInterface(String interfaceClass)
            throws EngineException {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Unchecked cast; a class that is not an EngineInterface fails later with a
            // ClassCastException, not an EngineException.
            Class<? extends EngineInterface> clazz = (Class<? extends EngineInterface>)loader.loadClass(interfaceClass);
            return loadAppInterface(clazz);
        } catch(ClassNotFoundException cnfe) {
            throw new EngineException("Unable to find class " + interfaceClass);
        }
    }

    /**
     * Loads external application interface by class
     */
    public static EngineInterface loadAppInterface(Class<? extends EngineInterface> interfaceClass)
            throws EngineException {
        try {
            // Needs a public no-argument constructor; exceptions thrown by that constructor pass
            // through unwrapped.
            EngineInterface appInterface = interfaceClass.newInstance();
            return appInterface;
        } catch(InstantiationException ie) {
            throw new EngineException("Unable to instantiate class " + interfaceClass);
        } catch(IllegalAccessException iae) {
            throw new EngineException("Unable to access class " + interfaceClass);
        }
    }

    /**
     * Loads the external application.
     */
    public abstract void loadApp() throws com.drarator.aurora.engine.EngineException;

    /**
     * Unloads the external application.
     */
    public abstract void unloadApp() throws com.drarator.aurora.engine.EngineException;
    
    /**
     * Sends a message to the external application.
     * @param msg The message to be sent to the application.
     */
    public abstract void sendToApp(AuroraMessage msg) throws EngineException;
    
    /**
     * Gets the next message returned by the external application, if available.
     * @return The next message returned by the external application, if one exists.
     */
    public abstract AuroraMessage getFromApp();
    
    /**
     * Determines whether the external engine has messages to be retrieved.
     * @return true if and only if the external engine has a message to be retrieved.
     */
    public abstract boolean callWaiting();
    
    /**
     * Determines whether the external engine has terminated.
     * @return true if and only if the external engine has terminated.
     */
    public abstract boolean appTerminated();
    
    /**
     * Sets whether the external engine has terminated.
     * @param app An id used to determine which external engine has stopped.
     * @param done The termination status of the engine.
     */
    public abstract void setAppTerminated(int app, int done);
    
    /**
     * List of all the engine interfaces that are currently loaded.
     */
    private static Map<String,EngineInterface> _appInterfaces = new HashMap<String,EngineInterface>();
    
    /**
     * The engine interface that is currently used for communication.
     */
    private static EngineInterface _currInterface;
    
    /**
     * Loads a particular external engine interface and adds it to the list of all available engine interfaces.
     * Note that there may be multiple engine interfaces loaded, but only one is active at any time.
     * @param name The name of this engine interface.
     * @param iface The engine interface to be loaded.
     * @throws EngineException If an exception occurs while loading the external engine.
     */
    public static void addInterface(String name, EngineInterface iface)
            throws EngineException {
        // The interface is registered only if loadApp succeeds; a repeated name replaces the
        // earlier entry without unloading it.
        iface.loadApp();
        _appInterfaces.put(name,iface);
    }
    
    /**
     * Unloads a particular engine interface and removes it from the list of all available engine interfaces.
     * Note that there may be multiple engine interfaces loaded, but only one is active at any time.
     * @param name The name of this engine interface.
     * @throws EngineException If an exception occurs while unloading the external engine.
     */
    public static void removeInterface(String name)
    		throws EngineException {
        // An unknown name returns null here and the unload call then throws NullPointerException.
        EngineInterface iface = _appInterfaces.remove(name);
        iface.unloadApp();
    }
    
    /**
     * Sets the current external engine interface to be used in communication.
     * @param name The name of the external engine interface to be used for communication.
     */
    public static void setInterface(String name) {
        // An unknown name sets the current interface to null, and removing an interface does not
        // clear it from here.
        _currInterface = _appInterfaces.get(name);
    }
    
    /**
     * Gets a particular named external engine interface.
     * @param name The name of the desired engine interface.
     * @return The engine interface with the specified name.
     */
    public static EngineInterface getInterface(String name) {
        return _appInterfaces.get(name);
    }
    
    /**
     * Gets the external engine interface that is currently being used.
     * @return The current engine interface used for communication.
     */
    public static EngineInterface getInterface() {
        return _currInterface;
    }
    
	/**
	 * Returns an instance of the calendar analysis class based on the current engine in use.
	 * A different class is returned depending on the type of engine.
	 */
    public abstract CalendarAnalysisInterface getCalendarAnalysisInterface();
    
    /**
	 * Returns an instance of the resource profile interface specific to the current engine in use.
	 * A different class is returned depending on the type of engine.
	 */
	public abstract ProfileInterface getProfileInterface();
    
    /**
     * Gets an object that supports access to the calendar analysis function, which must be implemented differently
     * depending on what type of engine is loaded.
     * @return An object that supports access to the calendar analysis function.
     */
    public AuroraCalcSupport getCalcSupport() {
        // A new support object and new analysis objects are built on every call.
        return new AuroraCalcSupport(getCalendarAnalysisInterface(), getProfileInterface());
    }
}
