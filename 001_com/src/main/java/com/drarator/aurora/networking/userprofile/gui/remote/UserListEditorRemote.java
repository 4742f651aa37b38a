/*
 * Starts the user list editor against a remote server and adds a Role Manager Administrator check
 * on top of the base communication setup. The base class's initCommunications runs first, then a
 * RemoteAccessHelper built for that category decides whether communications count as established,
 * and createUsername later takes the username from that helper. main takes the server URL from the
 * arguments or from config/remote.ini and may override the user.name property. It then reads the
 * two-layer flag and builds, sizes, centers and shows the window.
 */
package com.drarator.aurora.networking.userprofile.gui.remote;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.networking.interaction.RemoteAccessHelper;
import com.drarator.aurora.networking.userprofile.gui.UserListEditor;
import com.drarator.aurora.networking.userprofile.gui.UserListEditorServerCommMediator;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class UserListEditorRemote extends UserListEditor {
	private static final long serialVersionUID = -7860748650482783141L;

	RemoteAccessHelper _authenticationHelper;
	
	public UserListEditorRemote(String serverUrl, boolean twoLayer) {
    	super(serverUrl, twoLayer);
	}
	
	
	@Override
	protected boolean initCommunications(String serverUrl) {
		// If the base setup fails, no helper is created and false is returned at once.
		if (!super.initCommunications(serverUrl)) {
			return false;
		}
		
		// make sure the current user is a role manager administrator
		_authenticationHelper = new RemoteAccessHelper(serverUrl,
															"Role Manager Administrator",
															"does not have permissions to access the Role " +
															"Manager remotely.\n" +
															"This is based on the User Role Administrator property.");
		// The result depends on the helper, so a base setup that succeeded can still be refused
		// here.
		return _authenticationHelper.areCommunicationsEstablished();
	}

	@Override
	protected String createUsername() {
		// Relies on initCommunications having assigned the helper first.
		return _authenticationHelper.getUsername();
	}
	
	
	/**
	 * Main method for the remote UserListEditor.
	 * @param args command-line arguments
	 */
	public static void main(String[] args) {
		//setting the GUI to the system's look & feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        String serverUrl = RemoteAccessHelper.getServerUrl(args);
        if (serverUrl == null) {
        	// This is reached only when the arguments give no server URL.
        	ConfigObject config = AuroraEntry.parseCommandLine(args, "config/remote.ini");
        	serverUrl = config.getStringParam("ServerURL");
        	//without a server URL nothing can be done, so print a message and exit
        	//without displaying a GUI alert
        	if (serverUrl == null) {
        		System.out.println("FATAL ERROR: No server URL specified; specify either "
        				+ "using -ServerUrl followed by the MS URL, or by putting a configuration file "
        				+ "at config/remote with a ServerURL argument.");
        		System.exit(1);
        	}
        }
        String userName = RemoteAccessHelper.getArgumentValue(args, "-role_id");
        if (userName != null) {
        	System.out.println("Setting user name to " + userName);
        	// The property is set before the editor is constructed, so code that reads user.name
        	// afterwards sees the given role id.
        	System.setProperty("user.name", userName);
        }
        
        String twoLayerStr = UserListEditorServerCommMediator.getArgumentValue(args, "-TwoLayer");
        boolean twoLayer = true;
        // An absent or unrecognised value keeps the default of true. For example, "maybe" gives
        // true and "FALSE" gives false.
        if ((twoLayerStr) == null) {
			twoLayer = true;
		}
       else if (twoLayerStr.equalsIgnoreCase("yes") || twoLayerStr.equalsIgnoreCase("true")) {
			twoLayer = true;
		}
       else if (twoLayerStr.equalsIgnoreCase("no") || twoLayerStr.equalsIgnoreCase("false")) {
			twoLayer = false;
		}
        
        UserListEditor manager = new UserListEditorRemote(serverUrl, twoLayer);
        manager.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        manager.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window, e.g. screen width 1920 and window width 800 give x = (1920 - 800) /
        // 2 = 560.
        manager.setLocation((screen.width - manager.getWidth()) / 2,
                        	(screen.height - manager.getHeight()) / 2);
        manager.setIconImages(SchedulingGui.AURORA_ICONS);

        manager.setVisible(true);
    }
}
