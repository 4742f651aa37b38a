/*
 * Swing window that monitors the MetaServer through tabs for connected clients, client history,
 * database locks and the user-management lock, all fed by one shared GuiMessageHandler.
 * Construction connects a Dispatcher to a CommunicationLink through a bridge: an in-VM
 * SingleVMLink when the window runs inside the MetaServer process, or a JMS link to a broker when
 * it runs separately. A dedicated thread then runs the dispatch manager. When running separately,
 * the window requests a status dump, and the bridge forwards the first complete dump but drops
 * messages that arrive during any later dump. Exit asks whether to stop the MetaServer as well,
 * and the window bounds persist in user Preferences.
 */
package com.drarator.aurora.networking.metaserver.gui;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.BasicDispatchManager;
import com.drarator.aurora.DispatchManager;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationBridge;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.messaging.bundling.BundlingManager;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.gui.database.MetaServerDatabaseLockTab;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaServerGui extends JFrame {
    private static final long serialVersionUID = 379388395589691210L;
    public static final String START_MSG = "msGuiStartMsg";
    public static final String EXIT_MSG = "msGuiExitMsg";


    /**
     * Static, so each new instance replaces it. The tabs built in initGui take whatever value it
     * holds at that moment.
     */
    public static GuiMessageHandler _messageHandler;
    private Dispatcher _dispatcher;
    protected DispatchManager _guiDispatchManager;
    protected CommunicationLink _link;
    /**
     * Chooses the link type, whether messages are copied across the bridge, whether exit can leave
     * the MetaServer running, and whether a status dump is requested.
     */
    protected boolean _separateFromMs;

    private static final Preferences PREFERENCES = Preferences
            .userNodeForPackage(MetaServerGui.class);
    private static final Logger LOGGER = LoggerFactory.getLogger(MetaServerGui.class);

    /**
     * Runs as a separate application, so it connects over JMS to the MetaServer's default external
     * broker URL.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MetaServerGui gui = new MetaServerGui(true);
        gui.setVisible(true);
    }

    /**
     * Leaves the messaging and the GUI unbuilt until initializeCommunications is called.
     */
    public MetaServerGui() {
    }

    public MetaServerGui(boolean separateFromMs) {
        this(null, separateFromMs);
    }

    public MetaServerGui(String serverUrl, boolean separateFromMs) {
        super("Aurora MetaServer");
        initializeCommunications(serverUrl, separateFromMs);
    }

    /**
     * The order matters here. _separateFromMs and _messageHandler must be set before initGui,
     * because initMenu reads the flag and every tab takes the handler.
     */
    public void initializeCommunications(String serverUrl, boolean separateFromMs) {
        _separateFromMs = separateFromMs;
        // create Messaging Objects
        _dispatcher = new Dispatcher(false,
                CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER_GUI));
        MessagingFacade.setUIDispatcher(_dispatcher);

        // create message handler object
        _messageHandler = new GuiMessageHandler(_dispatcher, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));

        // Icon paths resolve relative to this class's package.
        setIconImages(ImmutableList.of(new ImageIcon(MetaServerGui.class.getResource("icons/environment-sm.png"))
                .getImage(), new ImageIcon(MetaServerGui.class.getResource("icons/environment.png"))
                .getImage()));
        initGui();

        // create Messaging Link: if we're not running as separate app, use SingleVMLink
        if (!_separateFromMs) {
            _link = new SingleVMLink(false, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER_GUI));
            System.out.println("Link created");
        } else {
            try {
                String linkUrl = MetaServer.EXTERNAL_BROKER_URL;
                // An explicit server URL overrides the MetaServer's external broker URL.
                if (serverUrl != null)
                    linkUrl = serverUrl;
                // If this fails, _link stays null and no bridge to the MetaServer is created.
                _link = new JmsLink(false, "MetaServerGui", "jms/topic.msGuiToMetaServer",
                        "jms/topic.metaServerToMsGui", linkUrl, 
                          CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER_GUI));
            } catch (Exception e) {
                System.out.println("ERROR: Could not set up MS GUI --> MS topic; MetaServer GUI will not be able to send messages to MetaServer");
                e.printStackTrace();
            }
        }

        // create bridge from messaging Link to Dispatcher
        boolean copyMsgs = !_separateFromMs;  
        // copyMsgs is true only in the in-VM case.
        if (_link != null)
            new MsGuiCommBridge(_link, copyMsgs);

         // create dispatcher thread
        _guiDispatchManager = new BasicDispatchManager(_dispatcher);
        // manage runs on a separate named thread rather than on the caller's thread.
        _guiDispatchManager.initialize(null);

        new Thread("GUI Dispatcher Thread") {
            public void run() {
                _guiDispatchManager.manage();
            }
        }.start();
        System.out.println("Dispatch thread started");

        // Set up a subscriber for listening for the killMsg
        _dispatcher.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                closeMetaserverGui();
                return true;
            }
        }, "killMsg");
        
        // request status dump from MS if necessary
        if (_separateFromMs) {
            System.out.println("Requesting MS status dump");
            _dispatcher.acceptMsg(new AuroraMessage("Get Status Dump"));
        }

        
    }

    /**
     * This is where the structure of the MetaServerGui begins.
     */
    private void initGui() {

        // initialize menus
        initMenu();
        // Create the tabbed panel that will hold the meta server tabs.
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
        // The three client tabs share one handler and differ only in their view.
        MetaServerUserView treeView = new TreeUserView();
        MetaServerUserTab treeTab = new MetaServerUserTab(_messageHandler, treeView);
        tabs.addTab("Clients Connected", treeTab);
        MetaServerUserView tableView = new TableUserView();
        MetaServerUserTab tableTab = new MetaServerUserTab(_messageHandler, tableView);
        tabs.addTab("Clients Connected (Table)", tableTab);

        MetaServerUserView historicalTableView = new TableUserViewHistorical();
        MetaServerUserTab historicalTableTab = new MetaServerUserTab(_messageHandler, historicalTableView);
        tabs.addTab("Clients History (Table)", historicalTableTab);

        // Subclass tabs are placed after the history tab and before the database tab.
        addDomainSpecificTabs(tabs);

        MetaServerDatabaseLockTab  lockControl = new MetaServerDatabaseLockTab(_messageHandler);
        tabs.addTab("Database", lockControl);
        
        MetaServerUsersLockTab usersControl = new MetaServerUsersLockTab(_messageHandler);
        tabs.add("User Management Lock", usersControl);
        
        // Add the tabbed pane to this panel.
        add(tabs, BorderLayout.CENTER);

        // Bounds are restored first, and the listener that saves them is attached afterwards.
        restoreWindowPosition();

        addComponentListener(new WindowPositionListener());
    }

    /**
     * Allows subclasses to override method and add more domain related tabs
     */
    protected void addDomainSpecificTabs(JTabbedPane tabs) {
    }

    /**
     * Close and release all resources. 
     */
    protected void closeMetaserverGui() {
        // The link is closed before the dispatch manager is stopped.
        System.out.println("Closing link");
        if (_link != null)
            _link.close();
        System.out.println("Stopping GUI dispatch manager");
        _guiDispatchManager.stop();
        // In the in-VM case the method returns without exiting, because the VM also hosts the
        // MetaServer. The separate application exits with status 0.
        if (!_separateFromMs) {
            System.out.println("Exiting closeMetaserverGui");
            return; // don't close all the rest of the VM...
        }
        System.out.println("Exiting");
        System.exit(0);
    }

    /**
     * The preference is stored as "x-y-width-height". The default "0-0-300-400" gives location
     * (0,0) and size 300×400. A value that fails to parse, or has fewer than four fields, falls
     * back to size 300×400 only.
     */
    private void restoreWindowPosition() {
        try {
            String savedLocation = PREFERENCES.get("window_location", "0-0-300-400");
            String[] location = savedLocation.split("-");
            setLocation(Integer.parseInt(location[0]), Integer.parseInt(location[1]));
            setSize(Integer.parseInt(location[2]), Integer.parseInt(location[3]));
        } catch (Exception e) {
            // ignore any failures to restore window location
            LOGGER.warn("Unexpected exception getting window position", e);
            setSize(300, 400);
        }
    }

    private void saveWindowPosition() {
        Rectangle bounds = getBounds();
        // Called on every move and resize, so the last bounds are always stored.
        PREFERENCES.put("window_location", String.format("%d-%d-%d-%d", bounds.x, bounds.y,
                bounds.width, bounds.height));
    }

    private void initMenu() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('f');
        menuBar.add(fileMenu);
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.setMnemonic('x');
        fileMenu.add(exitItem);
        setJMenuBar(menuBar);

        ExitListener el = new ExitListener();
        exitItem.addActionListener(el);
        // In the in-VM case the close button is routed into the same exit dialog and does not
        // dispose the frame. In the separate application only the Exit menu item reaches exit(),
        // and the close button keeps JFrame's default behaviour.
        if (!_separateFromMs) {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);  // don't close everything
            addWindowListener(el); // except listen for window close to get same behavior as Exit
        }

    }

    /**@return the dispatcher of this gui's app side.
     */
    public Dispatcher getDispatcher() {
        return _dispatcher;
    }

    public CommunicationLink getLink() {
        return _link;
    }

    private class ExitListener extends WindowAdapter implements ActionListener {
        /**
         * Once a choice other than Cancel is made, later Exit or close events are ignored.
         */
        boolean shuttingDown = false;
        private void exit() {
            if (shuttingDown) return;  // already called exit
            boolean shutDown = false;
            if (_separateFromMs) {
                Object [] buttons = {"Shut Down MetaServer", "Only Shut Down UI (Leave MS Running)", "Cancel"};
                // reply is a button index: 0 means stop the MetaServer, 1 means the UI only, and 2
                // means Cancel. Closing the dialog returns -1 (CLOSED_OPTION), which is neither 0
                // nor 2, so it is handled like "UI only".
                int reply = JOptionPane.showOptionDialog(MetaServerGui.this,
                        "Do you want to shut down the Meta Server, or just this UI?",
                        "Confirm Shut-Down Option", JOptionPane.YES_NO_OPTION, 0,
                        null, buttons, buttons[1]);

                
                if (reply == 2)   // Cancel clicked
                    return;
                else if (reply == 0)
                    shutDown = true;
            } else {
                Object [] buttons = {"Shut Down MetaServer", "Cancel"};
                int reply = JOptionPane.showOptionDialog(MetaServerGui.this,
                        "This window was created as part of the MS startup process.\nYou cannot close it without stopping the MetaServer.",
                        "Confirm Termination", JOptionPane.YES_NO_OPTION, 0,
                        null, buttons, buttons[1]);

                // Here only index 1 cancels. Closing the dialog returns -1, which counts as shut
                // down.
                if (reply == 1)
                    return;
                else
                    shutDown = true;
            }
            shuttingDown = true;



            
            // make cursor a wait cursor
            getGlassPane().setVisible(true);
            getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The MetaServer is asked to exit through the message handler. In the in-VM case
            // nothing more happens in this method.
            if (shutDown)
                _messageHandler.sendMessage(new AuroraMessage(EXIT_MSG));

            if (_separateFromMs) {
                // A modal dialog with no buttons blocks this thread while the MetaServer
                // terminates.
                if (shutDown)
                    JOptionPane.showOptionDialog(MetaServerGui.this, "Terminating MetaServer...",
                        "Terminating", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                        null, new Object [] {}, null);
                else // kill just the ui
                    closeMetaserverGui();
            }
        }
        public void windowClosing(WindowEvent e) {
            exit();
        }
        public void actionPerformed(ActionEvent e) {
            exit();
        }
    }

    private class WindowPositionListener extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            saveWindowPosition();
        }

        public void componentMoved(ComponentEvent e) {
            saveWindowPosition();
        }
    }

    private class MsGuiCommBridge extends CommunicationBridge {

        public MsGuiCommBridge(CommunicationLink backEndLink, boolean copyMsgs) {
            super(backEndLink, copyMsgs, null);
        }

        /**
         * Wires both directions, replacing the usual back-end-to-UI subscriber with the
         * dump-filtering one below.
         */
        protected void subscribe(BundlingManager bundlingMgr) {
            new UiToBackEndBridge(bundlingMgr);
            // backEndToUiBridge drops messages received during a repeated data dump
            new SingleDumpBackToUiBridge();
        }



        /**
         * An overridden version of BackEndToUiBridge that tracks data dumps from the back-end system.
         * Once the first complete data dump has been received, messages arriving from the start of a
         * later data dump until its completion are not passed on to the UI.
         */
        private class SingleDumpBackToUiBridge extends BackEndToUiBridge {
            /**
             * Trace: before the first complete dump every message passes, including "Start MS Data
             * Dump" and the first "Complete MS Data Dump", which sets this flag. After that, a
             * "Start MS Data Dump" sets _onHold and is not passed on. Every message after it is
             * dropped, including the closing "Complete MS Data Dump", which clears the hold.
             */
            boolean _hasReceivedDataDump = false;
            boolean _onHold = false;
            /**
             * Check for data dump messages and put on hold if required.
             */
            protected void tryPassMsgToUi(AuroraMessage msg) {
                 System.out.println("Received " + msg.getMsgName());
                 if (_onHold) {
                     if ("Complete MS Data Dump".equals(msg.getMsgName())) {
                         _onHold = false;
                         System.out.println("Resume message processing");
                     }
                     else
                         System.out.println("\ton hold");
                 } else { // message processing not yet on hold
                     if (!_hasReceivedDataDump && "Complete MS Data Dump".equals(msg.getMsgName())) {
                         _hasReceivedDataDump = true;
                         System.out.println("Data dump complete");
                     }
                     if (_hasReceivedDataDump && "Start MS Data Dump".equals(msg.getMsgName())) {
                         _onHold = true;
                         System.out.println("Message processing on hold for data dump");
                     } else {  // don't put on hold unless we've already received the intial data dump
                         super.tryPassMsgToUi(msg);
                     }

                 }
                 
            }
        }
    }
}
