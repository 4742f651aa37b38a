/*
 * Swing tab that shows which auto-run sessions are connected and gives each execution category its
 * own output pane with task controls. Dispatcher messages drive it: client add and remove messages
 * edit a comma-separated session list, and category and report messages create tabs and append
 * text. Each category's StyledDocument is kept in a map by name, which is how written output finds
 * its pane. Buttons in each pane send pause, resume or run messages naming the category, or reload
 * its timing file, and then log the action into the same pane.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import Acme.GuiUtils;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGuiTab;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * A tab for controlling the production controlling facility
 *
 */
public class ExecutionControllerAccessorTab extends MetaServerGuiTab { 
    
    /**
     * Read-only field holding the comma-separated names of the connected auto-run sessions; it is
     * created in initGui, so the add and remove handlers need initGui to have run first.
     */
    private JTextField _autoRunSessionName; 
    private JPanel _executionControlPanel;
    /**
     * Output document for each category name, filled by createExecutionCategory; the key is also
     * the tab title. A second tab for the same name replaces the entry, so later output goes to
     * the newest pane.
     */
    private Map<String, StyledDocument> _outputByCategory = 
        new HashMap<String, StyledDocument>();
    /**
     * Holds one tab per execution category.
     */
    private JTabbedPane _executionInfo;

    public ExecutionControllerAccessorTab(GuiMessageHandler dispatcher) {
        super(dispatcher, true, true);
    }

    @Override
    protected void subscribe() {
        // Client add and remove messages are acted on only for auto-run sessions; every handler
        // returns true whatever it does.
        _dispatcher.subscribeToMessage("msGuiAddClientMsg", 
                new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg){
                if (isAutoRunSession(msg)) {
                    addAutoRunClient(getServerData(msg));
                }
                return true;
            }
        });
        
        _dispatcher.subscribeToMessage("msGuiRemoveClientMsg", 
                new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg){
                if (isAutoRunSession(msg)) {
                    removeAutoRunClient(getServerData(msg));
                }
                return true;
            }
        });
        
        // The category name is used both as the tab title and as the map key that
        // writeExecutionInfo looks up.
        _dispatcher.subscribeToMessage("ExecutionCategoryAddedMsg", 
                new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg){
                addExecutionCategory((String) msg.getField("category"));
                return true;
            }
        });
        
        // Output for a category with no tab yet creates that tab on the fly rather than being
        // dropped.
        _dispatcher.subscribeToMessage("ReportExecutionInfoMsg", 
                new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg){
                writeExecutionInfo(
                        (String) msg.getField("category"), 
                        (String) msg.getField("output")
                );
                return true;
            }
        });
    }
    
    /**
     * Checks whether the message passed in is from an auto-run session.
     */
    protected boolean isAutoRunSession(AuroraMessage msg) {
        return this.isAutoRunSession(getServerData(msg));
    }
    /**
     * Checks whether the server data passed in belongs to an auto-run session.
     */
    protected boolean isAutoRunSession(ServerData serverData) {
        // Null server data, for instance from a message whose server info field is null, counts as
        // not auto-run.
        if (serverData == null) {
            return false;
        }
        return serverData.isAutoRun();
    }
    /**
     * Casts the message's server info field; both client handlers read the session name from it.
     */
    protected ServerData getServerData(AuroraMessage msg) {
        return (ServerData) msg.getField("server info");
        
    }

    protected void addAutoRunClient(ServerData serverData) {
        String currText = _autoRunSessionName.getText();
        // Blank or whitespace-only text is treated as empty so the first entry gets no leading
        // separator: empty plus A gives A, then adding B gives A, B.
        if ((currText == null) ||
            ("".equals(currText.trim())))
        {
            currText = "";
        } else {
            currText += ", ";
        }
        currText += this.getSessionText(serverData);
        _autoRunSessionName.setText(currText);
    }
    
    protected void removeAutoRunClient(ServerData serverData) {        
        String currText = _autoRunSessionName.getText();
        String newText;
        if (currText != null) {
            // First removes the entry with its trailing separator, which matches any entry but the
            // last: from A, B, C removing B leaves A, C. String.replace removes every occurrence
            // it finds.
            newText = currText.replace(this.getSessionText(serverData) + ", ", "");
            // No change means the entry was last or the only one, so the bare name is removed and
            // the separator left behind is trimmed: A, B minus B first becomes "A, " and then A.
            if (newText.equals(currText)) {
                newText = currText.replace(this.getSessionText(serverData), "");
                if (newText.endsWith(", ")) {
                    newText = newText.substring(0, newText.length() - 2);
                }
            }
            _autoRunSessionName.setText(newText);
        }
    }

    /**
     * Add and remove both build the entry text here, so an override changes both the same way.
     */
    protected String getSessionText(ServerData serverData) {
        return serverData.getSessionName();
    }
    
    @Override
    protected void initGui() {        
        JPanel autoRunClientInfo = new JPanel();
        autoRunClientInfo.add(new JLabel("Production Session:"));
        // Twenty columns wide and not editable; only the message handlers change its text.
        _autoRunSessionName = new JTextField(20);
        _autoRunSessionName.setEditable(false);
        autoRunClientInfo.add(_autoRunSessionName);
        
        // This panel holding the session field sits at the top of the execution control panel.
        JPanel husk = new JPanel(new BorderLayout());
        husk.add(autoRunClientInfo, BorderLayout.NORTH);

        // Category tabs fill the centre, with the session line above them.
        _executionControlPanel = new JPanel(new BorderLayout());
        _executionInfo = new JTabbedPane();
        _executionControlPanel.add(_executionInfo, BorderLayout.CENTER);
        _executionControlPanel.add(husk, BorderLayout.NORTH);

        this.add(_executionControlPanel, BorderLayout.CENTER);
    }
    
    protected void addExecutionCategory(String category) {
        
        JPanel newPanel = createExecutionCategory(category);
        
        // The tab index is not kept; a category's pane is only reached again through the document
        // map.
        _executionInfo.addTab(category, newPanel);
        
        // Revalidating and repainting makes a tab added from a message handler appear at once.
        this.invalidate();
        this.validate();
        this.repaint();
    }
    
    protected void writeExecutionInfo(String category, String output) {
        StyledDocument text = _outputByCategory.get(category);
        // For an unknown category the tab is created first, which registers its document, so the
        // recursive call finds it and appends; it recurses only once.
        if (text == null) {
            System.out.println("Force-adding unknown category " + category);
            this.addExecutionCategory(category);
            writeExecutionInfo(category, output);
        } else {
            try {
                // Appends at the end with a newline and default attributes; a BadLocationException
                // is only printed and that text is lost.
                text.insertString(
                        text.getLength(), 
                        output + "\n", 
                        null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Builds the pane for one category: a scrolling white text pane under a row of four buttons.
     * Each button acts on this category only and writes a timestamped line into the pane.
     */
    protected JPanel createExecutionCategory(final String category) {
        JPanel husk = new JPanel(new BorderLayout());
        
        JTextPane textPane = new JTextPane();
        textPane.setBackground(Color.white);
        final StyledDocument doc = textPane.getStyledDocument();
        textPane.setSize(100, 50);
        JScrollPane scroller = new JScrollPane(textPane);

        husk.add(scroller, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        husk.add(buttonPanel, BorderLayout.NORTH);
        // Pause, Resume and Run Manually each send a message whose task name is the category, then
        // log the action locally; the log line does not wait for any reply.
        JButton pauseButton = new JButton(
        new AbstractAction("Pause"){
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("task name", category);
                AuroraMessage msg = new AuroraMessage(
                        "PauseTaskMsg", data);
                _dispatcher.sendMessage(msg);
                writeExecutionInfo(category, "Paused at " + 
                    (new ShaiCalendar(true, false)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
            }
        });
        
        buttonPanel.add(pauseButton);

        JButton resumeButton = new JButton(
        new AbstractAction("Resume"){
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("task name", category);
                AuroraMessage msg = new AuroraMessage(
                        "ResumeTaskMsg", data);
                _dispatcher.sendMessage(msg);
                writeExecutionInfo(category, "Resumed at " + 
                    (new ShaiCalendar(true, false)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
            }
        });
        buttonPanel.add(resumeButton);

        JButton reloadConfigButton = new JButton(
        new AbstractAction("Reload Config"){
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null file name makes the helper open a file chooser over the top-level window;
                // the log line is written even if the user cancels or the file fails to load.
                TimingConfigurationReloadHelper reloadHelper = new TimingConfigurationReloadHelper();
                reloadHelper.tryLoadTimingInfo(
                    _dispatcher.getDispatcher(), 
                    (Window) GuiUtils.getTopParent(ExecutionControllerAccessorTab.this),
                    category,
                    null);
                writeExecutionInfo(category, "Timing reloaded at " + 
                   (new ShaiCalendar(true, false)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
            }
        });
        
        buttonPanel.add(reloadConfigButton);

        JButton runButton = new JButton(
        new AbstractAction("Run Manually"){
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("task name", category);
                AuroraMessage msg = new AuroraMessage(
                        "RunTaskMsg", data);
                _dispatcher.sendMessage(msg);
                writeExecutionInfo(category, "Run manually at " + 
                        (new ShaiCalendar(true, true)).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
            }
        });
        runButton.setToolTipText(
                "Run this task immediately. Does not have an effect on the auto-run " +
        		"framework (will not change the timing of the next run.");
        buttonPanel.add(runButton);
        
        // Registering the document is what lets writeExecutionInfo find this pane; it replaces any
        // earlier document stored under the same name.
        _outputByCategory.put(category, doc);
        return husk;
    }

}
