package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.networking.interaction.RemoteAccessHelper;

import javax.swing.UIManager;

/**
 * Remote entry-point for the {@link MetaServerGui}.
 */
public class MetaServerGuiRemote
{
  //***************
  // Fields
  //***************

  /** The meta server GUI window */
  MetaServerGui _metaServerGui;

  /** Was this GUI started successfully? */
  boolean _viable = true;

  //***************
  // Constructors
  //***************

  /**
   * Creates the remote entry-point for the Aurora {@link MetaServerGui}.
   * @param msGuiClass is the class of the aurora meta server object (which
   * extends {@link MetaServerGui})
   * @param serverUrl is the server URL to which the GUI should connect
   */
  public MetaServerGuiRemote(String msGuiClass, String serverUrl)
  {
    // The access check runs before any GUI class is loaded, so a user without the Aurora
    // Administrator property never gets a window.
    RemoteAccessHelper authenticationHelper = new RemoteAccessHelper(serverUrl, "Aurora Administrator",
                                                                     "does not have permissions to access the MetaServer GUI remotely.\nThis is based on the " +
                                                                     "Aurora Administrator property.");
    if (!authenticationHelper.areCommunicationsEstablished())
      _viable = false;
    // The helper is only needed for the check; it is shut down whether or not communications were
    // established.
    authenticationHelper.shutdown();

    if (_viable)
    {
      initMetaserver(msGuiClass, serverUrl);
    }
  }

  /**
   * Initializes the metaserver class.
   * @param msGuiClass is the class of the aurora meta server object (which
   * extends {@link MetaServerGui})
   * @param serverUrl is the URL to which the GUI should connect
   */
  protected void initMetaserver(String msGuiClass, String serverUrl)
  {
    // Any failure to load, cast or connect is printed and leaves _metaServerGui null while _viable
    // stays true, so main can then fail on setVisible.
    try
    {
      Class<?> clazz = Class.forName(msGuiClass);
      // The named class must have a public no-argument constructor and extend MetaServerGui, or
      // the cast throws.
      _metaServerGui = (MetaServerGui) clazz.newInstance();

      _metaServerGui.initializeCommunications(serverUrl, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //***************
  // main
  //***************

  /**
   * Executes the aurora meta server GUI.
   * @param args is what the user passed as command-line arguments;
   * should contain the server URL value indicating the server
   * that this GUI should use.
   */
  public static void main(String[] args)
  {
    //use the system look and feel
    try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) { e.printStackTrace(); }

    // Without -class the stock MetaServerGui is used.
    String msGuiClass = RemoteAccessHelper.getArgumentValue(args, "-class");
    if (msGuiClass==null)
      msGuiClass = MetaServerGui.class.getName();

    String serverUrl = RemoteAccessHelper.getServerUrl(args);
    if (serverUrl==null)
    {
      System.out.println("FATAL ERROR: No server URL specified.");
      // There is nothing to connect to without a URL, so the process exits with status 1 before
      // any access check.
      System.exit(1);
    }

    String userName = RemoteAccessHelper.getArgumentValue(args, "-role_id");
    if (userName!=null)
    {
      System.out.println("Setting user name to "+userName);
      // Overriding user.name must happen before the access check, since the helper may identify
      // the user from this property.
      System.setProperty("user.name", userName);
    }

    MetaServerGuiRemote gui = new MetaServerGuiRemote(msGuiClass, serverUrl);
    // Only a viable GUI is shown; a failed check leaves the process with no window.
    if (gui._viable)
      gui._metaServerGui.setVisible(true);
  }
}
