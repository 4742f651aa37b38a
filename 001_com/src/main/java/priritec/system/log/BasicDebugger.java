package priritec.system.log;

import java.awt.Component;
import java.awt.Container;
import java.util.Dictionary;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**************************************************
 * Provides debugging support.
 **************************************************
 */
public class BasicDebugger
{
/****************************************************
 * Outputs debugging information for a JComponent's ActionMap.
 ****************************************************
 */
public static void logActionMap( JComponent theComponent )
  {
  // Every method in this class only builds a message with DebugMessageConstructor and hands it to
  // BasicLogManager.logDebugMessage, so output goes to the same log file as application messages
  // and needs BasicLogManager to be initialized first.
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildActionMapMessage( theComponent ) );
  }

/****************************************************
 * Logs information about all listeners installed in a JComponent.
 ****************************************************
 */
public static void logAllComponentListeners( JComponent theComponent )
  {
  String  theMsg = null;

  theMsg = DebugMessageConstructor.buildAllComponentListenersMessage( theComponent );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Logs information about all components in a container.
 ****************************************************
 */
public static void logAllContainerComponents( Container theContainer )
  {
  String  theMsg = null;

  theMsg = DebugMessageConstructor.buildAllContainerComponentsMessage( theContainer );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Logs information about all system properties.
 ****************************************************
 */
public static void logAllSystemProperties()
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildAllSystemPropertiesMessage() );
  }

/****************************************************
 * Logs an array of objects.
 *
 * @param theArray Array of objects to display.
 * @param theName Name for this array.
 *
 * @see #logVector
 ****************************************************
 */
public static void logArray( Object theArray[], String theName )
  {
  // Paired with logVector, which builds the same kind of named listing for a Vector.
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildArrayMessage( theArray, theName ) );
  }

/****************************************************
 * Logs information about a specific type of listener installed on a
 * JComponent.
 ****************************************************
 */
public static void logComponentListeners( JComponent theComponent, Class theListenerClass )
  {
  String  theMsg = null;

  theMsg = DebugMessageConstructor.buildComponentListenersMessage( theComponent, theListenerClass );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Logs information about the components in a container.
 ****************************************************
 */
public static void logContainerComponents( Container theContainer )
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildContainerComponentsMessage( theContainer ) );
  }

/****************************************************
 * Logs a Dictionary.
 *
 * @param theDictionary Dictionary to log.
 * @param theName Name for this Dictionary.
 ****************************************************
 */
public static void logDictionary( Dictionary theDictionary, String theName )
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildDictionaryMessage( theDictionary, theName ) );
  }

/****************************************************
 * Logs an exception to the application's log file.
 ****************************************************
 */
public static void logException( Throwable theEx )
  {
  // The one-argument form is used, so the exception is also shown to the user, not only written to
  // the log file.
  BasicLogManager.logException( theEx );
  }


/****************************************************
 * Outputs information about a KeyStroke's InputMap.
 *
 * @param theInputMap KeyStroke InputMap to build message from.
 * @param isToIncludeParentKeys Indicates if keys and actions from the InputMap's
 * parent are to be included in the message.
 ****************************************************
 */
public static void logInputMap( InputMap theInputMap, boolean isToIncludeParentKeys )
  {
  String  theMsg = null;

  // The flag decides if entries inherited from the InputMap's parent are included in the message.
  theMsg = DebugMessageConstructor.buildInputMapMessage( theInputMap, isToIncludeParentKeys );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Outputs information about a JComponent's InputMap.
 ****************************************************
 */
public static void logInputMap( JComponent theComponent, boolean isToIncludeParentKeys )
  {
  String  theMsg = null;

  theMsg = DebugMessageConstructor.buildInputMapMessage( theComponent, isToIncludeParentKeys );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Outputs debugging information for a JComponent's InputMaps.
 ****************************************************
 */
public static void logInputMaps( JComponent theComponent, boolean isToIncludeParentKeys )
  {
  String  theMsg = null;

  // Differs from logInputMap by asking for the component's InputMaps in the plural rather than a
  // single one.
  theMsg = DebugMessageConstructor.buildInputMapsMessage( theComponent, isToIncludeParentKeys );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Outputs the contents of a Keymap.
 *
 * @param theTextComponent Text component from which to retrieve the
 * Keymap to log.
 ****************************************************
 */
public static void logKeymap( JTextComponent theTextComponent )
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildKeymapMessage( theTextComponent ) );
  }

/****************************************************
 * Logs an entry in an application's debug trace, traced if requested.
 ****************************************************
 */
public static void logMessage( String theMessage, boolean isTraced )
  {
  String  theMsg = null;

  // The returned value is only used through toString(), so any object with a meaningful toString()
  // works here; the traced flag is handed through unchanged.
  theMsg = DebugMessageConstructor.computeDebugLogMessage( theMessage, isTraced ).toString();
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Logs an entry in an application's debug trace.  If the entry contains
 * the given match string (ignoring case), the entry is traced.
 ****************************************************
 */
public static void logMessage( String theMessage, String theMatchString )
  {
  boolean isTraced = false;
  String  theMsg = null;

  // Both the message and the match string are upper-cased, so the match ignores case; a null
  // message or match string throws NullPointerException here, and an empty match string is found
  // in every message, so the entry is always traced.
  isTraced = ( theMessage.toUpperCase().indexOf( theMatchString.toUpperCase() ) >= 0 );
  theMsg = DebugMessageConstructor.computeDebugLogMessage( theMessage, isTraced ).toString();
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Logs a message as is.
 ****************************************************
 */
public static void logMessageAsIs( String theMessage )
  {
  // No formatting or tracing is added; the string is written exactly as given, followed by a
  // newline.
  BasicLogManager.logDebugMessage( theMessage );
  }

/****************************************************
 * Logs an Object's ancestry.
 *
 * @param theObject Object to start with.
 ****************************************************
 */
public static void logObjectAncestry( Object theObject )
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildObjectAncestryMessage( theObject ) );
  }

/****************************************************
 * Logs information about an Object's class.
 ****************************************************
 */
public static void logObjectClassInfo( Object theObject, boolean isDeclaredOnly )
  {
  String  theMsg = null;

  // The isDeclaredOnly flag is handed through unchanged to the message builder.
  theMsg = DebugMessageConstructor.buildObjectClassInfoMessage( theObject, isDeclaredOnly );
  BasicLogManager.logDebugMessage( theMsg );
  }

/****************************************************
 * Outputs information about a component's parent tree.
 ****************************************************
 */
public static void logParentTree( Component theComponent )
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildParentTreeMessage( theComponent ) );
  }

/****************************************************
 * Logs all frames currently being displayed.
 ****************************************************
 */
public static void logShowingFrames()
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildShowingFramesMessage() );
  }

/****************************************************
 * Logs all UI defaults in use by the system.
 ****************************************************
 */
public static void logUIDefaults()
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildUIDefaultsMessage() );
  }

/****************************************************
 * Logs a Vector.
 *
 * @param theVector Vector to display.
 * @param theName Name for this vector.
 *
 * @see #logArray
 ****************************************************
 */
public static void logVector( Vector theVector, String theName )
  {
  BasicLogManager.logDebugMessage( DebugMessageConstructor.buildVectorMessage( theVector, theName ) );
  }

}
