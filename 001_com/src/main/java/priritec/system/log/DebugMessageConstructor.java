package priritec.system.log;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.AncestorListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Style;
import javax.swing.text.View;
import javax.swing.text.html.StyleSheet;

import priritec.system.utility.StringUtility;

public class DebugMessageConstructor
{

	/** Message denoting the start of every debug message. */
	protected static final String DEBUG_MESSAGE_PREFIX = "*** DEBUG: ";

	/**
	 * Lists each action's name, accelerator and short description, one action per line; a missing
	 * value prints as "null".
	 */
	public static String buildActionListMessage(Action[] theActionList)
	{
		String theMsg = "[*Action List*]\n  ";

		for (int ii = 0; ii < theActionList.length; ++ii)
			theMsg = theMsg
					+ "\n\t"
					+ theActionList[ii].getValue(Action.NAME)
					+ ": "
					+ // Name value is *much* prettier than its corresponding
						// key
					"accellerator: "
					+ theActionList[ii].getValue(Action.ACCELERATOR_KEY)
					+ ", " + "description: "
					+ theActionList[ii].getValue(Action.SHORT_DESCRIPTION);

		return theMsg;
	}

	/**
	 * Display ActionMap, which uses an action from the ActionList for each key
	 * in the InputMap. 
	 *
	 * @param theComponent component to be displayed 
	 *
	 * @return string listing the ActionMap of the given component
	 */
	public static String buildActionMapMessage(JComponent theComponent)
	{
		String theMsg = "[*Component Action Map*]\n  "
				+ getComponentString(theComponent, true);
		ActionMap theActionMap = theComponent.getActionMap();
		Object[] theKeyObjectList = theActionMap.allKeys();

		// allKeys may return null when neither this map nor any parent holds a binding, and the
		// message then shows only the header.
		if (theKeyObjectList != null)
		{
			for (int ii = 0; ii < theKeyObjectList.length; ++ii)
				theMsg = theMsg + "\n\t" + theKeyObjectList[ii] + " -> "
						+ theActionMap.get(theKeyObjectList[ii]);
		}

		return theMsg;
	}

	/**
	 * Display all the listeners of each defined type for this component. 
	 *
	 * @param theComponent - Component to be displayed 
	 *
	 * @return list of the listeners for the given component  
	 */
	public static String buildAllComponentListenersMessage(
			JComponent theComponent)
	{
		String theMsg = "[*All Component Listeners*]\n  "
				+ getComponentString(theComponent, false);

		// One section is added per listener type, always in this fixed order, and each section has
		// a header even when it is empty.
		theMsg = theMsg
				+ getComponentListeners(theComponent, AncestorListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent, ComponentListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent, ContainerListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent, FocusListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent,
						HierarchyBoundsListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent, HierarchyListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent,
						InputMethodListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent, KeyListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent, MouseListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent,
						MouseMotionListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent,
						PropertyChangeListener.class);
		theMsg = theMsg
				+ getComponentListeners(theComponent,
						VetoableChangeListener.class);
		return theMsg;
	}

	/**
	 * Display components contained within the given container, recursing into
	 * nested containers. 
	 *
	 * @param theContainer the container to be inspected 
	 *
	 * @return list of the components contained within the given container 
	 */
	public static String buildAllContainerComponentsMessage(
			Container theContainer)
	{
		String theMsg = "[*All Container Components*]\n  " + theContainer;

		return getAllContainerComponents(theContainer, theMsg, 0);

	}

	public static String buildAllSystemPropertiesMessage()
	{
		String theMsg = null;
		
		// Any failure while building the message is logged and null is returned instead of a
		// message.
		try
		{
			theMsg = buildMapMessageSorted(System.getProperties(), "All System Properties");
		}
		catch(Exception theEx)
		{
			BasicLogManager.logException(theEx);
		}
		
		return theMsg;
	}

	
	/** 
	 * Build a debug message from the elements of the given array, each on its own line and
	 * prefixed by its index. 
	 * 
	 * @param theArray the array for which elements will return a debug message 
	 * @param theName a name describing this array
	 * 
	 * @return debug message describing the elements of the array
	 */
	public static String buildArrayMessage(Object[] theArray, String theName)
	{
		// The buffer size is estimated at 32 characters per element plus one for the header; for
		// example, 9 elements reserve 320 characters. The buffer grows if this is exceeded.
		StringBuffer theMsgBuffer = new StringBuffer(32 * (theArray.length+1));
		theMsgBuffer.append("[*" + theName + " Array*] ");

		for (int ii = 0; ii < theArray.length; ++ii)
		{
			theMsgBuffer.append("\n  " + ii + ".\t" + theArray[ii]);
		}

		return theMsgBuffer.toString();
	}
	
	

	public static String buildAttributeSetMessage(AttributeSet theAttributeSet,
			String theTitle)
	{
		Enumeration theNameList = theAttributeSet.getAttributeNames();
		Object theName = null;
		String theMsg = "[*" + theTitle + " Attribute Set*] "
				+ theAttributeSet.getClass().getName();

		while (theNameList.hasMoreElements())
		{
			theName = theNameList.nextElement();
			theMsg = theMsg + "\n\t" + theName + " ["
					+ theName.getClass().getName() + "] = "
					+ theAttributeSet.getAttribute(theName);
		}

		return theMsg;
	}

	/**
	 * List all the listeners of the given type (e.g. MouseListener)
	 * 
	 * @param theComponent - Component to be inspected 
	 * @param theListenerClass class of listener to be inspected
	 *
	 * @return list of the listeners of the given class belonging to the given component
	 */
	public static String buildComponentListenersMessage(
			JComponent theComponent, Class theListenerClass)
	{
		String theMsg = "[*Component Listeners*]\n  "
				+ getComponentString(theComponent, false)
				+ getComponentListeners(theComponent, theListenerClass);

		return theMsg;
	}

	/**
	 * Display components directly contained within the given container. 
	 *
	 * @param theContainer the container to be inspected 
	 *
	 * @return list of the components contained within the given container 
	 */
	public static String buildContainerComponentsMessage(Container theContainer)
	{
		String theMsg = "[*Container Components*]\n  " + theContainer;
		Component[] theComponentList = theContainer.getComponents();

		for (int ii = 0; ii < theComponentList.length; ++ii)
			theMsg = theMsg
					+ "\n\t"
					+ getComponentString(theComponentList[ii], true /*
																	 * display
																	 * focusable
																	 * state
																	 */);

		return theMsg;
	}

	

	/**
	 * Abstraction for all debug logging messages. Returns a debug message made up of the 
	 * given message with an indication that it is a debug message. If the 
	 * traced argument is true, then it also includes the stack trace data.
	 *  
	 * @param theMessage message text to be contained in the debugging message.
	 *                   This text is prefaced by a marker denoting it as a debug message.
	 * @param isTraced whether the stack trace data should be included
	 * @return  the debug log data to be sent to other logging mechanisms
	 */
	public static String buildDebugLogMessage(String theMessage,
			boolean isTraced)
	{
		return computeDebugLogMessage(theMessage, isTraced).toString();
	}

	/** 
	 * Build a message from the elements of the given Dictionary, each on its own line and
	 * prefixed by its key.
	 * 
	 * @param theDictionary the dictionary for which elements will return a debug message 
	 * @param theName a name describing this dictionary
	 * 
	 * @return debug message describing the elements of the dictionary
	 */
	
	public static String buildDictionaryMessage(Dictionary theDictionary, String theName)
	{
		Enumeration theKeyList = theDictionary.keys();
		Object theKey = null;
		StringBuffer theMsg = new StringBuffer(256);
		theMsg.append("[*" + theName + " Dictionary*] ");

		while (theKeyList.hasMoreElements())
		{
			theKey = theKeyList.nextElement();
			theMsg.append("\n\t" + theKey + " = "
					+ theDictionary.get(theKey));
		}

		return theMsg.toString();
	}

	
	/** 
	 * Build a message from the elements of the given Dictionary who have a key beginning
	 * with the given prefix, and arranged each on its own line. 
	 * 
	 * @param theDictionary the dictionary for which elements will return a debug message 
	 * @param theName a name describing this dictionary
	 * @param theKeyPrefix a prefix to be checked in keys
	 * @return  debug message describing the elements of the dictionary
	 */
	public static String buildDictionaryMessage(Dictionary theDictionary,
			String theName, String theKeyPrefix)
	{
		Enumeration theKeyList = theDictionary.keys();
		Object theKey = null;
		StringBuffer theMsg = new StringBuffer(256);
		theMsg.append("[*" + theName + " Dictionary*] ");

		while (theKeyList.hasMoreElements())
		{
			theKey = theKeyList.nextElement();

			// The key's toString is tested, so keys that are not strings are still compared by
			// their printed form; the match is case-sensitive.
			if (theKey.toString().startsWith(theKeyPrefix))
				theMsg.append("\n\t" + theKey + " = "
						+ theDictionary.get(theKey));
		}

		return theMsg.toString();

	}

	/** 
	 * Build a debug message from the elements of the given Dictionary of the given class (i.e., values),
	 * not caring about the keys.
	 * 
	 * @param theDictionary the dictionary for which elements will return a debug message 
	 * @param theName a name describing this dictionary
	 * @param theValueClass the class which the selected Dictionary values must conform to (i.e., originate from)
	 * @return debug message listing elements of the dictionary of the selected class
	 */
	public static String buildDictionaryMessage(Dictionary theDictionary,
			String theName, Class theValueClass)
	{
		Enumeration theKeyList = theDictionary.keys();
		Object theKey = null;
		Object theValue = null;
		StringBuffer theMsg = new StringBuffer(256);
		theMsg.append("[*" + theName + " Dictionary*] ");

		while (theKeyList.hasMoreElements())
		{
			theKey = theKeyList.nextElement();
			theValue = theDictionary.get(theKey);

			// Values that are null or not instances of the class are skipped.
			if (theValueClass.isInstance(theValue))
				theMsg.append("\n\t" + theKey + " = " + theValue);
		}

		return theMsg.toString();

	}

	/** 
	 * Build a debug message from the elements of the document arranged as elements. 
	 * 
	 * @param theDocument the document for which elements will return a debug message 
	 * @param isToIncludeAttributes whether attributes associated with the document's elements should be included
	 * 
	 * @return string listing the document's elements
	 */
	public static String buildDocumentElementsMessage(Document theDocument,
			boolean isToIncludeAttributes)
	{
		String theMsg = "[*Document Elements*]  " + theDocument + "\n";
		Element theRootElement = theDocument.getDefaultRootElement();

		if (isToIncludeAttributes)
			theMsg = buildDocumentElementsAndAttributesMessage(theMsg, "",
					theRootElement);
		else
			theMsg = buildDocumentElementsMessage(theMsg, "", theRootElement);

		return theMsg;
	}

	/**
	 * Recursive helper for {@link
	 *      #buildDocumentElementsMessage(Document,boolean)} method.
	 * 
	 * @param theMsg  current message being built
	 * @param thePrefix  string to prepend to each entry in the message
	 * @param theRootElement  root element of the document being inspected
	 * 
	 * @return string listing the document's elements
	 */
	public static String buildDocumentElementsMessage(String theMsg,
			String thePrefix, Element theRootElement)
	{
		// put out a representation for the root element, and start recursions
		Element theChildElement = null;
		int theChildElementCount = theRootElement.getElementCount();

		// Entries are joined with no separator between them, so each entry relies on the element's
		// own toString to end the line.
		theMsg = theMsg + thePrefix + theRootElement;

		thePrefix = thePrefix + "  ";

		for (int ii = 0; ii < theChildElementCount; ++ii)
		{
			theChildElement = theRootElement.getElement(ii);
			theMsg = buildDocumentElementsMessage(theMsg, thePrefix,
					theChildElement);
		}

		return theMsg;
	}

	/**  
	 * Recursive helper for {@link
	 *      #buildDocumentElementsMessage(Document,boolean)} method.
	 * 
	 * @param theMsg
	 *            current message being built
	 * @param thePrefix
	 *            string to prepend to each entry in the message
	 * @param theRootElement
	 *            root element of the document being inspected
	 * @return string listing the document's elements with their associated
	 *         attributes
	 */
	public static String buildDocumentElementsAndAttributesMessage(
			String theMsg, String thePrefix, Element theRootElement)
	{
		AttributeSet theAttributeSet = null;
		Enumeration theAttributeNameList = null;
		Element theChildElement = null;
		Object theAttributeName = null;
		int theChildElementCount = theRootElement.getElementCount();

		// put out a representation for the root element, and start recursions
		theMsg = theMsg + "\n" + thePrefix + theRootElement;

		thePrefix = thePrefix + "  ";

		theAttributeSet = theRootElement.getAttributes();
		theAttributeNameList = theAttributeSet.getAttributeNames();

		while (theAttributeNameList.hasMoreElements())
		{
			theAttributeName = theAttributeNameList.nextElement();
			// Each attribute line ends in a newline, while each element line starts with one.
			theMsg = theMsg + "  " + thePrefix + theAttributeName + " ["
					+ theAttributeName.getClass().getName() + "] = "
					+ theAttributeSet.getAttribute(theAttributeName) + "\n";
		}

		for (int ii = 0; ii < theChildElementCount; ++ii)
		{
			theChildElement = theRootElement.getElement(ii);
			theMsg = buildDocumentElementsAndAttributesMessage(theMsg,
					thePrefix, theChildElement);
		}

		return theMsg;
	}

	/** 
	 * Return the text contained by the given document (as unformatted string). 
	 * 
	 * @param theDocument Document object to be inspected
	 * @return text associated with the given document. 
	 */
	public static String computeDocumentTextMessage(Document theDocument)
	{
		String theText = null;

		try
		{
			// Reads the whole document from offset 0; any failure is returned as the exception's
			// text rather than thrown.
			theText = theDocument
					.getText(0 /* offset */, theDocument.getLength());
		}
		catch (Exception theEx)
		{
			// ignore - we will report exception as message
			theText = theEx.toString();
		}

		return theText;
	}

	/**  
	 * Build a message from the elements of the given Enumeration, each on its own line.
	 * 
	 * @param theEnumeration the enumeration for which elements are to be logged
	 * @param theName a name describing this enumeration
	 * @return message describing elements of the enumeration, one per line.
	 */
	public static String buildEnumerationMessage(Enumeration theEnumeration,
			String theName)
	{
		String theMsg = "[*" + theName + " Enumeration*] ";

		while (theEnumeration.hasMoreElements())
			theMsg = theMsg + "\n\t" + theEnumeration.nextElement();

		return theMsg;
	}

	/** 
	 * Display the given InputMap and, if the isToIncludeParentKeys is true, also its parent key maps. 
	 * 
	 * @param theInputMap the input map which is to be displayed 
	 * @param isToIncludeParentKeys whether the map's parent elements are also to be displayed
	 * @return string describing the given InputMap
	 */
	public static String buildInputMapMessage(InputMap theInputMap,
			boolean isToIncludeParentKeys)
	{
		return "[*Input Map - with" + (isToIncludeParentKeys ? "" : "out")
				+ " parent keys*]\n  "
				+ computeInputMapString(theInputMap, isToIncludeParentKeys);
	}

	/**
	 *  Display the given InputMap preceded by the given prefix string. If isToIncludeParentKeys
	 * is true, parent key maps are also displayed. This method
	 * is convenient in situations where the map being displayed is for a different 
	 * component than for which it was kept. 
	 * 
	 * @param theInputMap the input map which is to be displayed 
	 * @param isToIncludeParentKeys whether the map's parent elements are also to be displayed
	 * @param thePrefixString prefix string 
	 * @return  string describing the given InputMap with the given prefix
	 */
	public static String buildInputMapMessage(InputMap theInputMap,
			boolean isToIncludeParentKeys, String thePrefixString)
	{
		return thePrefixString
				+ computeInputMapString(theInputMap, isToIncludeParentKeys);
	}

	/**
	 * Display the InputMap for the given component, and if the isToIncludeParentKeys
	 * is true also its parent key maps. 
	 * 
	 * @param theComponent the component for which its input map is to be displayed  
	 * @param isToIncludeParentKeys whether the map's parent elements are also to be displayed
	 * @return string describing the given component's InputMap
	 */
	public static String buildInputMapMessage(JComponent theComponent,
			boolean isToIncludeParentKeys)
	{
		return "[*Component Input Map - with"
				+ (isToIncludeParentKeys ? "" : "out") + " parent keys*]\n  "
				+ getComponentString(theComponent, true)
				+ computeInputMapString(theComponent.getInputMap(),
						isToIncludeParentKeys);
	}

	/**
	 * Display all the InputMaps for the given component for each of the three
	 * possible conditions its keys can be typed. If the isToIncludeParentKeys
	 * is true, parent key maps are also displayed. 
	 *
	 * @param theComponent the component for which its input maps are to be displayed  
	 * @param isToIncludeParentKeys whether the maps' parent elements are also to be displayed
	 * @return string describing the given component's InputMaps
	 */
	public static String buildInputMapsMessage(JComponent theComponent,
			boolean isToIncludeParentKeys)
	{
		return "[*Component Input Map - with"
				+ (isToIncludeParentKeys ? "" : "out") + " parent keys*]\n  "
				+ getComponentString(theComponent, true)
				+ "\n    When Focused\n"
				+ "    ====================================="
				+ computeInputMapString(theComponent
						.getInputMap(JComponent.WHEN_FOCUSED),
						isToIncludeParentKeys)
				+ "\n    When Ancestor Of Focused Component\n"
				+ "    ====================================="
				+ computeInputMapString(theComponent
						.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT),
						isToIncludeParentKeys)
				+ "\n    When In Focused Window\n"
				+ "    ====================================="
				+ computeInputMapString(theComponent
						.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW),
						isToIncludeParentKeys);

	}

	/** Generate message showing the keymap associated with the given text component. 
	 * 
	 * @param theTextComponent text component to be inspected
	 * @return string describing the given text component's KeyMap
	 */
	public static String buildKeymapMessage(JTextComponent theTextComponent)
	{
		String theMsg = "[*Text Component Key Map*]\n  " + theTextComponent;
		Keymap theKeymap = theTextComponent.getKeymap();
		KeyStroke[] theKeyStrokeList = theKeymap.getBoundKeyStrokes();

		for (int ii = 0; ii < theKeyStrokeList.length; ++ii)
			theMsg = theMsg + "\n\t" + theKeyStrokeList[ii] + " -> "
					+ theKeymap.getAction(theKeyStrokeList[ii]);

		return theMsg;
	}

	/** 
	 * Return the given Map as a string, each key on its own line in 
	 * alphabetical order (case insensitive).  
	 * 
	 * @param theMap the map to be listed   
	 * @param theName string describing the given map
	 * @return string describing the elements of the given map
	 */
	public static String buildMapMessageSorted(Map theMap, String theName)
	{
		StringBuffer theMsg = new StringBuffer(256);
		Object[] theKeyArray = theMap.keySet().toArray();

		// The keys are sorted case-insensitively, so "java.home" and "Java.Vendor" sort side by
		// side. The comparator has to accept every key in the map.
		java.util.Arrays.sort(theKeyArray, StringUtility
				.getCaseInsensitiveStringComparator());
		
		theMsg.append("[*" + theName + " Map*] ");

		for (int ii = 0; ii < theKeyArray.length; ++ii)
		{
			theMsg.append("\n\t" + theKeyArray[ii] + " = "
					+ theMap.get(theKeyArray[ii]));
		}

		return theMsg.toString();
	}

	/** 
	 * Generate message followed by name of class and each of its ascendents, indented 
	 * with each successive ancestor. 
	 * 
	 * @param theObject object to be inspected 
	 * @return string describing the ancestors of the given object
	 */
	public static String buildObjectAncestryMessage(Object theObject)
	{
		Vector theAncestryList = new Vector(5);
		Class theClass = null;
		String theMsg = null;
		String thePrefix = "";
		int theLastAncestorIndex = 0;

		if (theObject != null)
		{
			theMsg = "[*Object Ancestry*]  " + theObject.toString();
			theClass = theObject.getClass();

			// Walks up the superclass chain until Object, so Object itself is never listed. The
			// chain is collected child first and printed in reverse below, starting from the
			// topmost ancestor with the indent growing at each step.
			while (!(theClass == Object.class))
			{
				theAncestryList.addElement(theClass);
				theClass = theClass.getSuperclass();
			}

			theLastAncestorIndex = theAncestryList.size() - 1;

			for (int ii = theLastAncestorIndex; ii >= 0; --ii)
			{
				theMsg = theMsg + "\n\t" + thePrefix
						+ ((Class) theAncestryList.elementAt(ii)).getName();
				thePrefix = thePrefix + "  ";
			}
		}
		else
			theMsg = "[*Object Ancestry*]  null object";

		return theMsg;
	}

	/** 
	 * Generate message showing class information for the given object:
	 * constructor and method signatures. If the isDeclaredOnly flag is set, then
	 * only those constructors and methods declared for the object's
	 * class are reported; otherwise the public constructors and the public
	 * methods, including inherited ones, are reported. Methods declared by
	 * Object are left out. <p>(<b>Note:</b> Restricting the
	 * report to just those declared for the object's class allows for the inclusion of 
	 * protected and private members.) 
	 * 
	 * @param theObject object to be inspected 
	 * @param   isDeclaredOnly flag indicating whether ancestors should also
	 *                   be considered
	 * @return string describing the class information for the given  object
	 */
	public static String buildObjectClassInfoMessage(Object theObject,
			boolean isDeclaredOnly)
	{
		String theMsg = null;
		Class theClass = null;
		Constructor[] theConstList = null;
		Method[] theMethodList = null;

		if (theObject != null)
		{
			theClass = theObject.getClass();

			if (isDeclaredOnly)
			{
				theConstList = theClass.getDeclaredConstructors();
				theMethodList = theClass.getDeclaredMethods();
			}
			else
			{
				theConstList = theClass.getConstructors();
				theMethodList = theClass.getMethods();
			}

			// This concatenation assumes getSuperclass returns a class; for an object whose
			// runtime class is Object it returns null.
			theMsg = "[*Class Info*]\n  " + theClass.getName() + " extends "
					+ theClass.getSuperclass().getName()
					+ "\n    Constructors\n    -------------";

			for (int ii = 0; ii < theConstList.length; ++ii)
				theMsg = theMsg + "\n\t" + theConstList[ii];

			theMsg = theMsg + "\n    Methods\n    -------------";

			for (int ii = 0; ii < theMethodList.length; ++ii)
			{
				// Methods declared by Object are left out, so equals, hashCode and the other
				// inherited basics do not clutter the listing.
				if (theMethodList[ii].getDeclaringClass() != Object.class)
					theMsg = theMsg + "\n\t" + theMethodList[ii];
			}
		}
		else
			theMsg = "[*Class Info*]  null object";

		return theMsg;
	}

	/** 
	 * Similar to the {@link #buildObjectClassInfoMessage(Object,boolean)} version of
	 * this method but restricts the listed methods to those whose declaring class
	 * name starts with the given package prefix.
	 * 
	 * @param   theObject
	 *                  object whose class information is to be generated
	 * @param   isDeclaredOnly
	 *                  flag indicating whether ancestors should also be
	 *                  considered
	 * @param   theDeclaringPackagePrefix
	 *                  package prefix to be matched by the methods
	 * @return string describing the class information for the given object
	 */
	public static String buildObjectClassInfoMessage(Object theObject,
			boolean isDeclaredOnly, String theDeclaringPackagePrefix)
	{
		String theMsg = null;
		Class theClass = null;
		Class theDeclaringClass = null;
		Constructor[] theConstList = null;
		Method[] theMethodList = null;

		if (theObject != null)
		{
			theClass = theObject.getClass();

			if (isDeclaredOnly)
			{
				theConstList = theClass.getDeclaredConstructors();
				theMethodList = theClass.getDeclaredMethods();
			}
			else
			{
				theConstList = theClass.getConstructors();
				theMethodList = theClass.getMethods();
			}

			theMsg = "[*Class Info*]\n  " + theClass.getName() + " extends "
					+ theClass.getSuperclass().getName()
					+ "\n    Constructors\n    -------------";

			for (int ii = 0; ii < theConstList.length; ++ii)
				theMsg = theMsg + "\n\t" + theConstList[ii];

			theMsg = theMsg + "\n    Methods\n    -------------";

			for (int ii = 0; ii < theMethodList.length; ++ii)
			{
				// Only methods whose declaring class name starts with the prefix are listed. This
				// also filters out Object's methods unless the prefix matches "java.lang.Object".
				// Constructors are listed without any filter.
				if (theMethodList[ii].getDeclaringClass().getName().startsWith(
						theDeclaringPackagePrefix))
					theMsg = theMsg + "\n\t" + theMethodList[ii];
			}
		}
		else
			theMsg = "[*Class Info*]  null object";

		return theMsg;
	}

	/** Build message describing tree of ancestors for given component. 
	 * 
	 * @param theComponent component to be inspected  
	 * @return string describing the parent tree of ancestors for the given component
	 */
	public static String buildParentTreeMessage(Component theComponent)
	{
		Vector theParentList = new Vector(8);
		String theMsg = "[*Parent Tree*] " + theComponent.toString();
		Container theParent = theComponent.getParent();
		int theLastParentIndex = 0;

		// Puts parents on a vector
		while (theParent != null)
		{
			theParentList.addElement(theParent);
			theParent = theParent.getParent();
		}

		// Goes through the vector from most super to most sub
		theLastParentIndex = theParentList.size() - 1;

		for (int ii = theLastParentIndex; ii >= 0; --ii)
			theMsg = theMsg
					+ "\n\t"
					+ ((Container) theParentList.elementAt(ii)).getClass()
							.getName();

		// Show the component itself last
		theMsg = theMsg + "\n\t" + theComponent.getClass().getName();

		return theMsg;
	}

	/** 
	 * Return all the frames which are currently being displayed. 
	 * 
	 * @return string describing all the frames currently being displayed
	 */
	public static String buildShowingFramesMessage()
	{
		Frame[] theFrameList = Frame.getFrames();
		String theMsg = "[*All Showing Frames*]";

		// Frames that still exist but are not showing are left out of the listing.
		for (int ii = 0; ii < theFrameList.length; ++ii)
			if (theFrameList[ii].isShowing())
				theMsg = theMsg + "\n\t" + theFrameList[ii];

		return theMsg;
	}

	/** 
	 * Display StyleSheet, return Style rules for the style sheet. 
	 * 
	 * @param theStyleSheet style sheet to be inspected 
	 * @return string listing each rule of the style sheet with its attributes
	 */
	public static String buildStyleSheetMessage(StyleSheet theStyleSheet)
	{
		Enumeration theStyleNames = theStyleSheet.getStyleNames();
		Enumeration theAttributeNames = null;
		Style theStyleRule = null;
		StringBuffer theMsg = new StringBuffer(256);
		String theRuleSelector = null;
		Object theAttributeName = null;

		theMsg.append("[*Style Sheet*] ");

		while (theStyleNames.hasMoreElements())
		{
			theRuleSelector = theStyleNames.nextElement().toString();
			// Each style name is treated as a selector and its rule is looked up again through
			// getRule, so the attributes listed are those of the rule that getRule returns for
			// that selector.
			theStyleRule = theStyleSheet.getRule(theRuleSelector);
			theMsg.append("\n\t" + theRuleSelector + " : {");
			
			theAttributeNames = theStyleRule.getAttributeNames();

			while (theAttributeNames.hasMoreElements())
			{
				theAttributeName = theAttributeNames.nextElement();
				theMsg.append(theAttributeName + ":"
						+ theStyleRule.getAttribute(theAttributeName) + "; ");
			}

			theMsg.append("}");
		}

		return theMsg.toString();
	}

	/** 
	 * Return the currently-registered UI defaults. 
	 * 
	 * @return string describing all currently-registered UI defaults
	 */
	public static String buildUIDefaultsMessage()
	{
		return buildDictionaryMessage(UIManager.getDefaults(), "User Default");
	}

	
	/** 
	 * Build message describing subset of UI defaults matching the given element type. 
	 * 
	 * @param theElementType name of the type of element to match
	 * @return message describing the currently-registered UI defaults whose key starts with the given element type
	 */
	public static String buildUIDefaultsMessage(String theElementType)
	{
		// The element type serves both in the title and as the key prefix, so a type "Button"
		// matches keys such as "Button.font".
		return buildDictionaryMessage(UIManager.getDefaults(), theElementType
				+ " User Default", theElementType);
	}

	/**
	 * Build message describing subset of UI defaults of the given class.
	 * 
	 * @param theDefaultClass
	 *            class whose defaults should be matched
	 * @return message describing the currently-registered UI defaults whose
	 *         values are instances of the given class
	 */
	public static String buildUIDefaultsMessage(Class theDefaultClass)
	{
		return buildDictionaryMessage(UIManager.getDefaults(), theDefaultClass
				.getName()
				+ " User Defaults", theDefaultClass);
	}

	/**
	 * Return vector as string with each element on its own line prefaced by its
	 * index
	 * 
	 * @param theVector
	 *            vector whose contents are to be listed
	 * @param theName
	 *            description of vector to be included in message
	 * @return message describing the vector
	 */
	public static String buildVectorMessage(Vector theVector, String theName)
	{
		String theMsg = "[*" + theName + " Vector*] ";
		int theVectorSize = theVector.size();

		for (int ii = 0; ii < theVectorSize; ++ii)
			theMsg = theMsg + "\n  " + ii + "\t" + theVector.elementAt(ii);

		return theMsg;
	}

	/**
	 * Generate description of the view tree using each view's element name
	 * (e.g., paragraph, content, etc.). In addition to the views, include an
	 * indication of whether their content views should be included in the view
	 * hierarchy (generally, it should not).
	 * 
	 * @param theRootView
	 *            top of view tree
	 * @param isToIncludeContentViews
	 *            flag indicating whether content views should be included in
	 *            the view tree
	 * @return message describing the view tree below the given root view
	 */
	public static String buildViewsMessage(View theRootView,
			boolean isToIncludeContentViews)
	{
		// The starting capacity is larger when content views are included, since the output then
		// holds more lines.
		StringBuffer theMsg = new StringBuffer(isToIncludeContentViews ? 1024
				: 512);

		theMsg.append("[*Root View Views*]  " + theRootView.getClass().getName()
				+ "\n");
		theMsg = computeTextViewsMessage(theMsg, "", theRootView,
				isToIncludeContentViews);

		return theMsg.toString();
	}

	/**
	 * Generate description of the view tree using each view's element name
	 * (e.g., paragraph, content, etc.). In addition to the views, include an
	 * indication of whether their content views should be included in the view
	 * hierarchy (generally, it should not).
	 * 
	 * @param theTextComponent text component whose associated view tree should be described
	 * @param isToIncludeContentViews
	 *            flag indicating whether content views should be included in
	 *            the view tree
	 * @return message describing the view tree for the given text component
	 */
	public static String buildViewsMessage(JTextComponent theTextComponent,
			boolean isToIncludeContentViews)
	{
		StringBuffer theMsg = new StringBuffer(isToIncludeContentViews ? 1024
				: 512);
		View theRootView = theTextComponent.getUI().getRootView(
				theTextComponent);

		theMsg.append("[*Text Component Views*]  "
				+ theTextComponent.getClass().getName() + "\n");
		theMsg = computeTextViewsMessage(theMsg, "", theRootView,
				isToIncludeContentViews);

		return theMsg.toString();
	}

	/**
	 * Generate description of the view tree using each view's element name
	 * (e.g., paragraph, content, etc.) and their attributes. This method
	 * ignores content views.
	 * 
	 * @param theTextComponent
	 *            text component whose associated view tree should be described
	 * @return message describing the view tree for the given text component
	 */
	public static String buildViewsWithAttributesMessage(
			JTextComponent theTextComponent)
	{
		StringBuffer theMsg = new StringBuffer(2048);
		View theRootView = theTextComponent.getUI().getRootView(
				theTextComponent);

		theMsg.append("[*Text Component Views*]  "
				+ theTextComponent.getClass().getName() + "\n");
		theMsg = computeTextViewsWithAttributesMessage(theMsg, "", theRootView);

		return theMsg.toString();
	}

	/**
	 * Return those nodes of the view tree for the given component which are of
	 * the given class and contain text, along with the text they contain
	 * 
	 * @param theTextComponent
	 *            text component whose associated view tree should be searched
	 * @param theTextIncludedClass
	 *            Class which a node must be of to be included in the message
	 * @param isToIncludeContentViews
	 *            flag indicating whether content views should be included in
	 *            the view tree
	 * @return message describing the nodes within the text component's view
	 *         tree whose class matches the give Class
	 */
	public static String buildViewsWithTextMessage(
			JTextComponent theTextComponent, Class theTextIncludedClass,
			boolean isToIncludeContentViews)
	{
		StringBuffer theMsg = new StringBuffer(1024);
		View theRootView = theTextComponent.getUI().getRootView(
				theTextComponent);

		theMsg.append("[*Text Component Views*]  "
				+ theTextComponent.getClass().getName() + "\n");
		theMsg = computeTextViewsWithTextMessage(theTextComponent
				.getDocument(), theMsg, "", theRootView, theTextIncludedClass,
				isToIncludeContentViews);

		return theMsg.toString();
	}

	/**
	 * Return those nodes of the view tree for the given component which are of
	 * the same name (e.g., paragraph, content, etc.), along with the text they
	 * contain
	 * 
	 * @param theTextComponent
	 *            text component whose associated view tree should be searched
	 * @param theTextIncludedElementName
	 *            name of element to be matched
	 * @param isToIncludeContentViews
	 *            flag indicating whether content views should be included in
	 *            the view tree
	 * @return message describing the nodes within the text component's view
	 *         tree whose element name matches the give element name (ignoring
	 *         case)
	 */
	public static String buildViewsWithTextMessage(
			JTextComponent theTextComponent, String theTextIncludedElementName,
			boolean isToIncludeContentViews)
	{
		StringBuffer theMsg = new StringBuffer(1024);
		View theRootView = theTextComponent.getUI().getRootView(
				theTextComponent);

		theMsg.append("[*Text Component Views*]  "
				+ theTextComponent.getClass().getName() + "\n");
		theMsg = computeTextViewsWithTextMessage(theTextComponent
				.getDocument(), theMsg, "", theRootView,
				theTextIncludedElementName, isToIncludeContentViews);

		return theMsg.toString();
	}

	/**
	 * Execute creation of debug message string. Includes stack trace if selected.
	 * 
	 * @param theMessage
	 *            message string
	 * @param isTraced whether the debug traceback should be included
	 * @return completed log string
	 */
	protected static StringBuffer computeDebugLogMessage(String theMessage,
			boolean isTraced)
	{
		StringBuffer theMessageBuffer = null;

		if (isTraced)
		{
			// The trace depth of 3 is passed to BasicLogManager.getTraceString; the traced form
			// starts with a newline and puts a separator line between the message and the trace,
			// while the untraced form is just the prefix and the message on one line.
			theMessageBuffer = new StringBuffer("\n" + DEBUG_MESSAGE_PREFIX
					+ theMessage
					+ "\n================================================= \n"
					+ BasicLogManager.getTraceString(3));
		}
		else
			theMessageBuffer = new StringBuffer(DEBUG_MESSAGE_PREFIX
					+ theMessage);

		return theMessageBuffer;
	}

	/**  Return the key stoke and actions associated with the given InputMap on a new
	 * line for each key stroke.
	 * 
	 * @param theInputMap Input map to be inspected 
	 * @param isToIncludeParentKeys  whether the map's parent elements are also
	 *                 be included in the string. 
	 * @return string listing each key stroke with its action
	 */
	private static String computeInputMapString(InputMap theInputMap,
			boolean isToIncludeParentKeys)
	{
		StringBuffer theString = new StringBuffer(100);
		// allKeys also returns the bindings inherited from the parent maps, while keys returns
		// only those defined in this map itself; either may return null when there are no
		// bindings, which the check below handles by yielding an empty string.
		KeyStroke[] theKeyStrokeList = isToIncludeParentKeys ? theInputMap
				.allKeys() : theInputMap.keys();
		String theModifiersString = null;

		if (theKeyStrokeList != null)
		{
			// The key strokes are sorted with the case-insensitive string comparator, so they
			// appear in an order that stays the same from run to run rather than the map's own
			// order.
			Arrays.sort(theKeyStrokeList, StringUtility
					.getCaseInsensitiveStringComparator());

			for (int ii = 0; ii < theKeyStrokeList.length; ++ii)
			{
				theModifiersString = KeyEvent
						.getKeyModifiersText(theKeyStrokeList[ii]
								.getModifiers());

				// An empty modifier text means no modifier keys are held, so the "+" joiner is
				// left out; for example, Ctrl with the S key gives "Ctrl+S" while a bare S key
				// gives "S".
				if (theModifiersString.length() > 0)
				{
					theString.append("\n\t" + theModifiersString + "+"
							+ KeyEvent.getKeyText(theKeyStrokeList[ii]
									.getKeyCode())
							+ " -> " + theInputMap.get(theKeyStrokeList[ii]));
				}
				else
				{
					theString.append("\n\t"
							+ KeyEvent.getKeyText(theKeyStrokeList[ii]
									.getKeyCode())
							+ " -> " + theInputMap.get(theKeyStrokeList[ii]));
				}
			}
		}

		return theString.toString();
	}

	/** 
	 * Describe the supplied view tree by its element name (e.g., paragraph, content, etc.).
	 * Method operates recursively and in addition to describing the views, indicates whether 
	 * the associated content views should also be included in the view hierarchy 
	 * (generally, it should not).
	 * 
	 * @param theMsg the current, accumulating message
	 * @param thePrefix the prefix associated with the current, local index
	 * @param theRootView  the root view of the view hierarchy to be displayed
	 * @param isToIncludeContentViews  whether content views should be included in the view hierarchy
	 * @return the debugging message containing each view, one per line
	 */
	private static StringBuffer computeTextViewsMessage(StringBuffer theMsg,
			String thePrefix, View theRootView, boolean isToIncludeContentViews)
	{
		// Every view is assumed to have an element; a view with a null element would fail here.
		String theElementName = theRootView.getElement().getName();
		View theChildView = null;
		int theChildViewCount = theRootView.getViewCount();

		theMsg.append("\n" + thePrefix + theRootView.getClass().getName()
				+ " [" + theElementName + "]");

		thePrefix = thePrefix + "  ";

		for (int ii = 0; ii < theChildViewCount; ++ii)
		{
			theChildView = theRootView.getView(ii);

			// get out of recursion if content view found and we are to ignore
			// it
			if (isToIncludeContentViews
					|| !theChildView.getElement().getName().equals("content"))
				theMsg = computeTextViewsMessage(theMsg, thePrefix,
						theChildView, isToIncludeContentViews);
		}

		return theMsg;
	}

	/** Helper method for type specific {@link #buildViewsWithAttributesMessage(JTextComponent)} method. 
	 * 
	 * @param theMsg debugging message
	 * @param thePrefix prefix to append to every line
	 * @param theRootView view to be inspected
	 * @return message describing the given view tree with the views' attributes
	 */
	private static StringBuffer computeTextViewsWithAttributesMessage(
			StringBuffer theMsg, String thePrefix, View theRootView)
	{
		AttributeSet theAttributeSet = null;
		Enumeration theAttributeNameList = null;
		String theElementName = theRootView.getElement().getName();
		View theChildView = null;
		Object theAttributeName = null;
		int theChildViewCount = theRootView.getViewCount();

		theMsg.append("\n" + thePrefix + theRootView.getClass().getName()
				+ " [" + theElementName + "]");

		thePrefix = thePrefix + "  ";

		theAttributeSet = theRootView.getAttributes();

		// views without an attribute set list no attributes
		if (theAttributeSet != null)
		{
			theAttributeNameList = theAttributeSet.getAttributeNames();

			while (theAttributeNameList.hasMoreElements())
			{
				theAttributeName = theAttributeNameList.nextElement();
				theMsg.append("\n  " + thePrefix + theAttributeName + " ["
						+ theAttributeName.getClass().getName() + "] = "
						+ theAttributeSet.getAttribute(theAttributeName));
			}
		}

		for (int ii = 0; ii < theChildViewCount; ++ii)
		{
			theChildView = theRootView.getView(ii);

			// content views are not descended into
			if (!theChildView.getElement().getName().equals("content"))
				theMsg = computeTextViewsWithAttributesMessage(theMsg,
						thePrefix, theChildView);
		}

		return theMsg;
	}

	/**
	 * Helper method for type specific
	 * {@link #buildViewsWithTextMessage(JTextComponent textComponent,Class,boolean)}
	 * method. Given a node within the view tree having the same class as the
	 * given Class object, include the text associated with that node. Note:
	 * both leaf and intermediate nodes can have text.
	 * 
	 * @param theDocument
	 *            document being displayed
	 * @param theMsg
	 *            debugging message to which all output is to be appended
	 * @param thePrefix
	 *            prefix to append to every line
	 * @param theRootView
	 *            view to be inspected
	 * @param theTextIncludedClass
	 *            Class which a view must be of to be included in the message
	 * @param isToIncludeContentViews
	 *            flag indicating whether content views should be included in
	 *            the view tree
	 * @return message describing given view tree
	 */
	private static StringBuffer computeTextViewsWithTextMessage(
			Document theDocument, StringBuffer theMsg, String thePrefix,
			View theRootView, Class theTextIncludedClass,
			boolean isToIncludeContentViews)
	{
		String theElementName = theRootView.getElement().getName();
		View theChildView = null;
		int theChildViewCount = theRootView.getViewCount();

		theMsg.append("\n" + thePrefix + theRootView.getClass().getName()
				+ " [" + theElementName + "]");

		thePrefix = thePrefix + "  ";

		// The text is added for views that are instances of the class, subclasses included, and
		// the descent into the children carries on whether or not the view matched.
		if (theTextIncludedClass.isInstance(theRootView))
		{
			theMsg.append("\n  " + thePrefix + getViewText(theDocument,
					theRootView));
		}

		for (int ii = 0; ii < theChildViewCount; ++ii)
		{
			theChildView = theRootView.getView(ii);

			// get out of recursion if content view found and we are to ignore
			// it
			if (isToIncludeContentViews
					|| !theChildView.getElement().getName().equals("content"))
				theMsg = computeTextViewsWithTextMessage(theDocument, theMsg,
						thePrefix, theChildView, theTextIncludedClass,
						isToIncludeContentViews);
		}

		return theMsg;
	}

	/**
	 * Helper method for type specific
	 * {@link #buildViewsWithTextMessage(JTextComponent textComponent, String,boolean)}
	 * method. Given a node within the view tree having the same name as the
	 * element name being searched for, include the text associated with that
	 * node. Note: both leaf and intermediate nodes can have text.
	 * 
	 * @param theDocument
	 *            document being displayed
	 * @param theMsg
	 *            debugging message to which all output is to be appended
	 * @param thePrefix
	 *            prefix to append to every line
	 * @param theRootView
	 *            view to be inspected
	 * @param theTextIncludedElementName
	 *            name of an element which a node must have to be included in
	 *            the message
	 * @param isToIncludeContentViews
	 *            flag indicating whether content views should be included in
	 *            the view tree
	 * @return message describing given view tree
	 */
	private static StringBuffer computeTextViewsWithTextMessage(
			Document theDocument, StringBuffer theMsg, String thePrefix,
			View theRootView, String theTextIncludedElementName,
			boolean isToIncludeContentViews)
	{
		String theElementName = theRootView.getElement().getName();
		View theChildView = null;
		int theChildViewCount = theRootView.getViewCount();

		theMsg.append("\n" + thePrefix + theRootView.getClass().getName()
				+ " [" + theElementName + "]");

		thePrefix = thePrefix + "  ";

		// The element name is matched without regard to case.
		if (theElementName.equalsIgnoreCase(theTextIncludedElementName))
		{
			theMsg.append("\n  " + thePrefix + getViewText(theDocument,
					theRootView));
		}

		for (int ii = 0; ii < theChildViewCount; ++ii)
		{
			theChildView = theRootView.getView(ii);

			// get out of recursion if content view found and we are to ignore
			// it
			if (isToIncludeContentViews
					|| !theChildView.getElement().getName().equals("content"))
				theMsg = computeTextViewsWithTextMessage(theDocument, theMsg,
						thePrefix, theChildView, theTextIncludedElementName,
						isToIncludeContentViews);
		}

		return theMsg;
	}

	
	/**  
	 * Get string describing all the components contained within the given component.
	 * 
	 * @param theContainer component whose contents are to be described
	 * @param theMsg the message built so far, to which the components are appended
	 * @param theLevel nesting depth, which sets the indentation of each entry
	 * @return string describing all the components contained within the given Container
	 */
	private static String getAllContainerComponents(Container theContainer,
			String theMsg, int theLevel)
	{
		Component[] theComponentList = theContainer.getComponents();

		String theListItemPrefix = "\n\t";

		// The level adds one extra tab per nesting depth; for example, level 2 gives the prefix
		// "\n\t\t\t".
		for (int ii = 1; ii <= theLevel; ++ii)
			theListItemPrefix = theListItemPrefix + "\t";

		for (int ii = 0; ii < theComponentList.length; ++ii)
		{
			theMsg = theMsg + theListItemPrefix + ii + ". "
					+ getComponentString(theComponentList[ii], true);

			// Each child container is listed first and then its own children are appended right
			// after it, one level deeper, giving a depth-first listing.
			if (theComponentList[ii] instanceof Container)
				theMsg = getAllContainerComponents((Container) theComponentList[ii], theMsg,
						theLevel + 1);
		}

		return theMsg;
	}


	/**  
	 * Return the given component's list of listeners of the given class as
	 * formatted by the toString method for each listener. 
	 *
	 * @param theComponent
	 *            component to be inspected
	 * @param theListenerClass
	 *            class of listener to be collected
	 * @return string describing the component's listeners of the given type
	 */
	private static String getComponentListeners(JComponent theComponent,
			Class theListenerClass)
	{
		Object[] theListenerList = theComponent
				.getListeners(theListenerClass);
		// A header line for the listener class is written even when there are no listeners of that
		// type.
		String theMsg = "\n    Class: " + theListenerClass.getName();

		for (int ii = 0; ii < theListenerList.length; ++ii)
			theMsg = theMsg + "\n\t"
					+ theListenerList[ii].getClass().getName() + ": "
					+ theListenerList[ii];

		return theMsg;
	}

	/**
	 * Get the class and name of the given component.
	 * 
	 * @param theComponent
	 *            component to be inspected
	 * @param isFocusabilityIncluded whether the component's focusability is to be appended
	 * @return string with class and name of the given component
	 */
	private static String getComponentString(Component theComponent,
			boolean isFocusabilityIncluded)
	{
		StringBuffer theComponentString = new StringBuffer(80);
		String theText = null;
		boolean isLabeled = false;

		theComponentString.append(theComponent.getClass().getName());

		if (theComponent instanceof AbstractButton)
		{
			theText = ((AbstractButton) theComponent).getText();

			// Blank or whitespace-only button text counts as absent, so the tooltip is tried
			// instead.
			if (theText != null && !theText.trim().equals(""))
			{
				theComponentString.append(" [text=" + theText);
				isLabeled = true;
			}
			else
			{
				theText = ((AbstractButton) theComponent).getToolTipText();

				if (theText != null && !theText.trim().equals(""))
				{
					theComponentString.append(" [tip=" + theText);
					isLabeled = true;
				}
			}
		}
		else if (theComponent instanceof JLabel)
		{
			// A label is always annotated with its text, even when that text is null or empty.
			theComponentString.append(" [text="
					+ ((JLabel) theComponent).getText());
			isLabeled = true;
		}

		// Add name annotation if present, and we aren't already labeled
		// by text or tip
		if (!isLabeled && theComponent.getName() != null)
		{
			theComponentString.append(" [name=" + theComponent.getName());
			isLabeled = true;
		}

		// add focusability if desired
		if (isFocusabilityIncluded)
		{
			// When nothing has opened a bracket yet, the focus entry opens one itself; otherwise
			// it continues the open bracket after a comma. Setting isLabeled below guarantees the
			// closing ']' is written.
			theComponentString.append((isLabeled ? ", " : "[") + "focusable=");
			// add quantifier for boolean value
			theComponentString.append(theComponent.isFocusable() ? "yes" : "no");
			isLabeled = true;
		}

		if (isLabeled)
			theComponentString.append(']');

		return theComponentString.toString();
	}

	/** Get text associated with an individual view. 
	 * 
	 * @param theDocument document being inspected
	 * @param theView view containing the debug text, if any.
	 * @return message describing the view
	 */
	private static String getViewText(Document theDocument, View theView)
	{
		Element theViewElement = theView.getElement();
		String theViewText = null;
		int theStartOffset = theViewElement.getStartOffset();
		// The element covers the half-open range from its start to its end offset, so the length
		// is end minus start; for example, offsets 10 to 25 read 15 characters.
		int theLength = theViewElement.getEndOffset() - theStartOffset;

		try
		{
			theViewText = theDocument.getText(theStartOffset, theLength);
		}
		catch (BadLocationException theEx)
		{
			// ignore -- we will report problem in a message
			theViewText = "****" + "ERROR: " + theEx.toString();
		}

		return theViewText;
	}
}
