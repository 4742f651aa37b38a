package com.drarator.boeing.filing.fileimport;

import com.drarator.aurora.engine.QueryNotifier;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraResultContainer;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.DataReader;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the base class for other classes that import data from specific
 * input files.  This allows for addition of more inputs to the system without
 * having to recode the basic file parsing features.  This class has a direct
 * connection to the DomainModel for data queries.
 * 
 * 
 */
public abstract class ImporterBase implements Subscriber
{
  
	private static final Logger LOGGER = LoggerFactory.getLogger(ImporterBase.class);

	/**
	 * creates a new ImporterBase and subscribes to the
	 * importMsg messages on subscribeDispatcher
	 * 
	 * @param 	subscribeDispatcher for receiving messages to start the file parsing
	 * @param 	sendDispatcher for sending messages to the back-end
	 * @param 	facade used for synchronous communication (queries)
	 * @param 	config to retrieve the root elements appropriate for loading objects
	 * @param 	importMsg the name of the message to start the file parsing.
	 */
	public ImporterBase(	Dispatcher subscribeDispatcher, 
	           						Dispatcher sendDispatcher, 
	           						DomainModel facade,
	           						ConfigObject config, 
	           						String importMsg)
	{
		_importMsg = importMsg;
		_domainModel = facade;
		_dispatcher = sendDispatcher;
		// Subscribing happens before the parsing methods and maps exist, so a message delivered
		// during subscription would find them uninitialized.
		subscribe(subscribeDispatcher);
		initParsingMethods();
		// Each root parameter must be present in the config and be a ModelElement; a missing one
		// throws NullPointerException and stops construction.
		initRootData(config);
		initNameMap();
	}
	
	/**
	 * Initializes the parsing methods, with a single, generic parsing method.
	 * Additional parsing methods should be created in extenders, and used
	 * in the parse method (getValue)
	 */
	protected void initParsingMethods()
	{
		_propParsingMethods = new HashMap<String, InfoParsingMethod>();
		// Every property without its own method falls back to this one, which returns the raw
		// string.
		_propParsingMethods.put(DEFAULT_PARSE_METHOD, new InfoParsingMethod());
	}
  
	protected InfoParsingMethod getParsingMethod(String property)
	{
	  InfoParsingMethod method = _propParsingMethods.get(property);
	  if(method == null)
	  {
	    method = _propParsingMethods.get(DEFAULT_PARSE_METHOD);
	  }
	  return method;
	}
	
	/**
	 * Sets the single side message field to true and sends the msg to the back-end
	 */
	protected void sendBackEndMessage(AuroraMessage message)
	{
		// Every message sent through this method is marked as a single side message before
		// dispatch.
		message.setField("single side message", Boolean.TRUE);
		_dispatcher.acceptMsg(message);
	}
	
	/**
	 * sends a complete to the back end 5 cycles after the current set
	 *
	 */
	protected void sendCompleteMsg()
	{
		AuroraMessage constraintMsg = new AuroraMessage("CompleteImportFile");
		// Wrapping the message delays it by 5 cycles, which should let messages queued earlier in
		// the import go out first.
		DelayForNCyclesMessage delayMsg = new DelayForNCyclesMessage(constraintMsg, 5);
		//send the delayed message
		_dispatcher.acceptMsg(delayMsg);	
	}
	
  /*
   * Interprets the values read in as Strings into the appropriate data type,
   * using the parsing method registered for the property.
   */
  protected Object getValue(String property, String value)
  {
    InfoParsingMethod method = getParsingMethod(property);
    return method.extractInfo(property, value);
  }
  
  /**
   * obtains the roots for the activity, flow, rsrc set and resource, for creating new elements
   */
  public void initRootData(ConfigObject config)
  {
  	ModelElement tempRoot;
  	tempRoot = (ModelElement)config.getParam("rootActivity");
  	_rootActivity = tempRoot.getId();
  	tempRoot = (ModelElement)config.getParam("rootFlow");
  	_rootFlow = tempRoot.getId();
  	tempRoot = (ModelElement)config.getParam("rootResourceSet");
  	_rootRsrcSet = tempRoot.getId();
  	tempRoot = (ModelElement)config.getParam("rootResource");
  	_rootResource = tempRoot.getId();
  }
  
  /**
   * Hook for transforming a name before lookup; returns the name unchanged.
   */
  protected String obfuscateName(String name)
  {
  	return name;
  }
  HashMap<String, String> _obMap = new HashMap<String, String>();
  
	/**
	 * Simply initializes the property name map.  This should be
	 * overridden by extensions.
	 */
  protected void initNameMap()
  {
    _propertyNameMap = new HashMap<String, String>();
  }
  
	/**
	 * Looks for the message specified by _importMsg, then imports the file.
	 */
	@Override
	public boolean receiveMsg(AuroraMessage msg)
	{
		String msgName = msg.getMsgName();
		// Handling DomainInitialize refreshes the cached root identifiers whenever the domain is
		// reinitialized.
		if(msgName.equals(_importMsg))
		{
			String filename = (String)msg.getField(FILENAME);
			importFromFile(filename);
		}else if (msgName.equals("DomainInitialize"))
		{
			initRootData((ConfigObject)msg.getField("config"));
		}
		// Every message counts as accepted, including ones that match neither name.
		return true;
	}
  
	/**
	 * Subscribes to the import message and initializes.
	 * 
	 * @param dispatcher the message dispatcher
	 */
	protected void subscribe(Dispatcher dispatcher)
	{
		try
		{
			// A null import message leaves only the DomainInitialize subscription, so
			// importFromFile can then only be called directly.
			if(_importMsg != null)
				dispatcher.subscribe(this, _importMsg);
			//subscribes to domain initialization as well to trigger the caching of the roots
			dispatcher.subscribe(this,"DomainInitialize");
		}
		catch(Exception ex)
		{
			LOGGER.error("Unexpected exception", ex);
		}
	}
  
	/**
	 * Imports elements from the file filename.
	 * 
	 * @param filename the file to import
	 */
	public void importFromFile(String filename)
	{
		// Every per-file cache is reset, so names resolved in an earlier import are looked up
		// again.
		_delayedMsgs = new HashMap<String, List<AuroraMessage>>();
		_idMap = new HashMap<String, Identifier>();
		_elementMap = new HashMap<String, Identifier>();
		_fileReader = new DataReader(filename,false,false);
		// The first line of the file is the header; its tab-separated names give the property for
		// each column of every later line.
		_fileReader.setDelimiters("\t");
		parseKey();
		parseElements();
	}
  
	/**
	 * Parses the key to the file, containing the names of the properties in the 
	 * order they're used in, tab separated.
	 */
	protected void parseKey()
	{
		_properties = _fileReader.processNextLine();
	}
  
  /**
   * returns true if elInfo represents an empty line
   */
  protected boolean emptyLine(List<String> elInfo)
  {
  	for (String el: elInfo)
  	{
  		// A line counts as empty when every cell is "", a single space or a tab, for example ["",
  		// " "].
  		if (!("".equals(el)) && !(" ".equals(el)) && !("\t".equals(el)))
  			return false;
  	}
  	return true;	
  }
  
	/**
	 * Parses all the elements found in the data reader.  When there are no
	 * more elements, parsing stops.
	 */
	protected void parseElements()
	{
		List<String> elInfo = null;
		while((elInfo = _fileReader.processNextLine(TAB)) != null)
		{
			// Lines that are blank or contain only whitespace cells are skipped, so createElement
			// never sees them.
			if((elInfo.size() > 0) && !emptyLine(elInfo))
			{
				parseElement(elInfo);
			}
		}
	}

	/**
	 * Parses the given file and creates a new model element, according to the specification
	 * in the elInfo list.
	 * 
	 * @param elInfo the list of properties pulled from the data file
	 */
	protected void parseElement(List<String> elInfo)
	{
		parseElementProperties(elInfo);
	}

	/**
	 * Maps each value of the line to its property name and creates the element.
	 */
	protected void parseElementProperties(List<String> elInfo)
	{
		HashMap<String, Object> properties = new HashMap<String, Object>();
		// The loop stops at whichever is shorter, the header or the line, so extra cells are
		// dropped and missing trailing properties are simply absent from the map.
		for(int i = 0; i < _properties.size() && i < elInfo.size(); i++)
		{
		String propName = getPropertyName(i);
		properties.put(propName, getValue(propName, elInfo.get(i)));
		}
		createElement(properties);
	}

  /**
   * This method must be implemented in a derived class.
   */
  protected abstract void createElement(HashMap<String, Object> properties);
  
  /**
   * returns the index located property as a string
   */
  protected String getPropertyName(int index)
  {
    String property = _properties.get(index);
    return property;
  }
  
  /**
   * This class tells the _idMap the identifier for a given name/ref pair
   *
   */
  protected class CreationNotifier implements QueryNotifier
  {
	protected String _refName;
  	public CreationNotifier(String name)
  	{
  		_refName = name;
  	}
  	
  	@Override
  	public void handleResult(Object result)
  	{
  		// Names are stored upper-cased, while lookupElement reads _idMap with the name as given,
  		// so mixed-case names will not hit these entries.
  		_idMap.put(_refName.toUpperCase(), (Identifier)result);
  	}
  }
  
  /**
   * Adds the given msg to the list of delayed messages.
   *	
   * 
   * @param msg the Message to send
   * @param name the name of the created element, so future
   *        messages can query for its identifier
   * @param callback adds the created id to the appropriate data structures
   */
  protected void initDelayList(AuroraMessage msg, String name, QueryNotifier callback)
  {
  	AuroraResultContainer result = new AuroraResultContainer(callback);
  	// The container is attached as the message's result so that the callback receives the created
  	// element's identifier.
  	msg.setField("_result_0_",result);
  	List<AuroraMessage> msgList = new ArrayList<AuroraMessage>();
  	msgList.add(msg);
  	// Calling this twice for one name replaces the earlier list, and messages already added to it
  	// are lost.
  	if (_delayedMsgs.get(name) != null)
  		System.out.println("augh! I'm in trouble!");
  	_delayedMsgs.put(name, msgList);
  }
  
  /**
   * Adds the message to the list for name in _delayedMsgs.  It will be added
   * to the completeMessageList of the base message.
   *
   */
  protected void addMsgToDelayList(AuroraMessage msg, String name)
  {
  	List<AuroraMessage> delayedList = _delayedMsgs.get(name);
  	// The name must have been registered with initDelayList first, otherwise delayedList is null
  	// and this throws.
  	AuroraMessage baseMsg = delayedList.get(0);
  	// Follow-up messages ride on the first message as complete messages and are also kept in the
  	// list.
  	baseMsg.addCompleteMessage(msg);
  	delayedList.add(msg);
  }
  
  protected Identifier findRsrcSet(String name, boolean errorOnFailure)
  {
  	return findRsrcSet(name, errorOnFailure, false);
  }
  
  /**
   * returns cached rsrc set if was previously checked, null otherwise
   */
  protected Identifier tryGetCachedSet(String name)
  {
  	String tryName = getSetName(name, true);
  	Identifier tryId = tryGetCachedElement(tryName, "resource_set");
  	if (tryId == null)
  	{
  	  tryName = getSetName(name, false);
  	  tryId = tryGetCachedElement(tryName, "resource_set");
  	}
  	return tryId;
  }
  
  /**
   * Looks up the Resource Set for the given resource, as specified 	
   * by the specification that resource category name + " set" is the name
   * of the appropriate resource set.
   * 
   * @param name the name of the resource
   * @param errorOnFailure prints and error msg if true and lookup fails
   * @param pureName  using pure name as the type, as well as the name.  no 'set' is added to the resource name 
   * 
   * @return Identifier the Resource Set Id, if it's found and unique, null otherwise
   */
  protected Identifier findRsrcSet(String name, boolean errorOnFailure, boolean pureName)
  {
  	
  	
  	String origName = name;
  	if (!pureName && errorOnFailure)
  		name = obfuscateName(name);
  	
  	String setName = getSetName(name, pureName);
  	
  	// The cache is checked under both "name set" and the bare name, so a set cached by either form
  	// is found.
  	Identifier id = tryGetCachedSet(name);
  	if (id != null)
  		return id;
  	
  	Map<String, ElementProperty> params = new HashMap<String, ElementProperty>();
  	params.put("name", new ElementProperty("name", "String", false, setName));
  	params.put("elem_type",new ElementProperty("elem_type","String",false, "resource_set"));
  	List<Identifier> results = _domainModel.getMatchingElements(params);
  	
  	// When there is more than one match the error is logged, but the first one is still cached and
  	// returned.
  	if(results.size() > 1)
  	{
  		LOGGER.error("there is more than one resource set named " + name);
  	}
  	else if (results.size() == 0)
  	{
  		// If "X set" is not found, the lookup is tried again with the bare name X, so a set named
  		// after the resource itself is also accepted.
  		if (!pureName)
  			return findRsrcSet(origName, errorOnFailure, true);
  		if (errorOnFailure) 
  			LOGGER.error("there is no resource set " + name);
  		 return null;
  	}
  	
  		Identifier result = results.get(0);
  		cacheElement(setName, "resource_set", result);
  		return result;
  }
  
  protected String getSetName(String baseRsrc, boolean pureName)
  {
  	if (pureName)
  			return baseRsrc;
  	return baseRsrc + " set";
  }
  
  /**
   * this is a convienence function to reduce the number of
   * queries made to the facade.
   * looks up the given name either in the cache, if already there,
   * or asks the facade if not
   * @return the Identifier Id for supposed element
   */
  protected Identifier lookupElement(String name,String type, boolean giveNoneFoundError)
  {
  	Identifier id = _idMap.get(name);
  	if (id == null)
  	{
  		id = findElement(name, type, giveNoneFoundError);
  		// Misses are cached too, as null, but because of the null check above they are queried
  		// again on every call.
  		_idMap.put(name, id);
  	}
  	return id;
  }
  
	/**
	 * Looks up the Id of the specified object, according to the name
 	* specified by name
	 *  
	 * @param name the name of the resource
 * @param type the type of element an identifier is being sought for
	 * @param giveNoneFoundError prints and error msg if true and lookup fails
	 * 
	 * @return Identifier the Id, if it's found and unique, null otherwise
 	*/
  protected Identifier findElement(String name, String type, boolean giveNoneFoundError)
  {
  	Identifier id = tryGetCachedElement(name, type);
  	if (id != null)
  		return id;
  	Map<String, ElementProperty> params = new HashMap<String, ElementProperty>();
  	params.put("name", new ElementProperty("name", "String", false, name));
  	params.put("elem_type",new ElementProperty("elem_type","String",false,type));
  	List<Identifier> results = _domainModel.getMatchingElements(params);
  	// For duplicate names the error is logged and the first match is used anyway.
  	if(results.size() > 1)
  	{
  		LOGGER.error("there is more than one element named " + name);
  	}
  	else if (results.size() == 0)
  	{
  		if (giveNoneFoundError)
  			LOGGER.error("there is no element " + name);
  		 return null;
  	}
  	
  	Identifier result = results.get(0);
  	cacheElement(name, type, result);
  	return result;
  }
  
  protected Identifier tryGetCachedElement(String name, String type)
  {
  	return _elementMap.get(getCacheName(name, type));
  }
  
  protected void cacheElement(String name, String type, Identifier id)
  {
  	_elementMap.put(getCacheName(name, type),id);
  }
  
  /**
   * caches all elements in domainModel of the given type
   */
  protected void initCacheForType(String type)
  {
  	List<ModelElement> typeEls = _domainModel.getElementsOfType(type);
  	for (ModelElement el:typeEls)
  		cacheElement(el.getName(),type,el.getId());
  }
  
  protected String getCacheName(String name, String type)
  {
  	// The key combines name and type, so "A" of type "resource_set" becomes "A_resource_set";
  	// names containing "_" could collide with one another.
  	return name+"_"+type;
  }
  
  public class InfoParsingMethod
  {
    public Object extractInfo(String propName, String stringInfo)
    {
      return stringInfo;
    }
  }
  
  public class BooleanParsingMethod extends InfoParsingMethod
  {
    @Override
    public Boolean extractInfo(String propName, String stringInfo)
    {
      // Only yes, y or true, in any case, give TRUE; everything else, including null, gives FALSE.
      if(stringInfo != null &&
         (stringInfo.equalsIgnoreCase("yes") || stringInfo.equalsIgnoreCase("y") || stringInfo.equalsIgnoreCase("true")))
      {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
  }
  
  public class DoubleParsingMethod extends InfoParsingMethod
  {
    @Override
    public Double extractInfo(String propName, String stringInfo)
    {
      if(stringInfo != null && !"".equals(stringInfo))
      {
        // Non-numeric text throws NumberFormatException to the caller; null or an empty string
        // gives 0.0.
        return new Double(stringInfo);
      }
      
      return new Double(0.0);
    }
  }
  
  public class IntegerParsingMethod extends InfoParsingMethod
  {
    @Override
    public Integer extractInfo(String propName, String stringInfo)
    {
      if(stringInfo != null && !"".equals(stringInfo))
      {
        return new Integer(stringInfo);
      }
      
      return 0;
    }
  }
	//parsing methods
	protected static String DEFAULT_PARSE_METHOD = "default parsing method";
  protected DataReader _fileReader;
  protected HashMap<String, InfoParsingMethod> _propParsingMethods;
  protected HashMap<String, List<AuroraMessage>> _delayedMsgs;
  protected String _importMsg;
  protected List<String> _properties;
  protected HashMap<String, String> _propertyNameMap;
  protected HashMap<String, Identifier> _idMap;
  protected static final String FILENAME = "filename";
  protected Dispatcher _dispatcher;
  protected DomainModel _domainModel;
  protected static final String TAB = "\t";
  
  protected Identifier _rootActivity;
  protected Identifier _rootFlow;
  protected Identifier _rootResource;
  protected Identifier _rootRsrcSet;
  /**
   * caches elements by name and type
   */
  protected HashMap<String, Identifier> _elementMap;
  
  protected final boolean OBFUSCATE = false;
}
