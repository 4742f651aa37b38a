/*
 * Logs messaging traffic and AuroraListener callbacks as text in four tabs. init subscribes one
 * Subscriber to the core dispatcher and one to the UI dispatcher under the "Message" topic, then
 * builds the tabbed view. Each subscriber writes msg.toString() into its own text area, and
 * closing removes the same two subscribers. The AuroraListener methods write a line or a block per
 * event into the listener tab, and appendToAurora lets other code write into the toAurora tab. All
 * writes go through append, which keeps the view at the bottom only while the user is already near
 * it.
 */
package com.drarator.aurora.ui.plugins.debug;

import com.drarator.aurora.domain.api.AuroraListener;
import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.view.LimitedLengthDocument;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Monitors the Aurora messages of the core and UI dispatchers, and the
 * AuroraListener events.
 */
public class MessageMonitor extends AuroraTab implements AuroraListener {

    private static final long serialVersionUID = -7378643944669615739L;
	/**
	 * Size passed to the LimitedLengthDocument behind each of the four text areas.
	 */
	private static final int MAX_CHARS = 500000;

	public static final PluginMetadata METADATA = PluginMetadata.create("title","Message Monitor");

    /** This is the hedge for the scroll panel (used to determine whether to scroll when a new
     * message is initiated.) **/
    public static final double HEDGE = 0.1;

    /**
     * transient keeps the subscriber out of default serialization. It is created in init and is
     * the same instance handed to unsubscribe in closing.
     */
    private transient Subscriber serverSubscriber;
    /**
     * Receives core dispatcher messages and appends each one as a line to the serverDispatcher
     * tab.
     */
    public class ServerSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			append(dispatchScrollPane,dispatchTextArea,msg.toString()+"\n");
			return true;
		}    	
    }
    private transient Subscriber clientSubscriber;
    /**
     * Receives UI dispatcher messages and appends each one as a line to the clientDispatcher tab.
     */
    public class ClientSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			append(renderScrollPane,renderTextArea,msg.toString()+"\n");
			return true;
		}    	
    }
    
    private JPanel dispatchPanel = null;
	private JPanel renderPanel = null;
	private JScrollPane dispatchScrollPane = null;
    private JScrollPane renderScrollPane = null;
    
    private JTextArea dispatchTextArea = null;
    private JTextArea renderTextArea = null;
    
    private JTabbedPane textTabbedPane = null;
    
    private JPanel toAuroraPanel = null;
    private JScrollPane toAuroraScrollPane = null;
    private JTextArea toAuroraTextArea = null;
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
        serverSubscriber = new ServerSubscriber();
        // Registered under "Message"; closing unsubscribes using this same instance and topic.
        MessagingFacade.coreDispatcher().subscribe(serverSubscriber,"Message");
        clientSubscriber = new ClientSubscriber();
        MessagingFacade.uiDispatcher().subscribe(clientSubscriber,"Message");
		initContent();
	}
	
	@Override
	public void closing() {
        // Removes the two registrations made in init before the superclass closing runs.
        MessagingFacade.coreDispatcher().unsubscribe(serverSubscriber,"Message");
        MessagingFacade.uiDispatcher().unsubscribe(clientSubscriber,"Message");
		super.closing();
	}
	
	public void appendToAurora(String msg){
		// msg is appended exactly as given, so callers supply their own line breaks.
		append(toAuroraScrollPane,toAuroraTextArea, msg);
	}
	
	public void appendListener(String msg){
		append(listenerScrollPane,listenerTextArea, msg);
	}
	

	protected void append(JScrollPane scrollPane, JTextArea textArea, String msg) {
		JScrollBar vbar = scrollPane.getVerticalScrollBar();
		// Measured before appending, since the new text raises the maximum. The view follows new
		// text only if its bottom edge is within HEDGE of the maximum. With maximum 1000 and
		// visible amount 200, a value of 700 gives 900 >= 900, so it scrolls. A value of 650 gives
		// 850 < 900, so the user's position is kept.
		boolean autoScroll = (vbar.getValue()+vbar.getVisibleAmount() >= vbar.getMaximum()*(1.0-HEDGE));
		textArea.append(msg);
		if (autoScroll) {
			// Moving the caret to the end of the document makes the text area scroll so that the
			// last line is visible.
			textArea.setCaretPosition(textArea.getDocument().getLength());
		}
	}
	

	/**
	 * This method initializes this
	 * 
	 */
	private void initContent() {		
		// The tab pane getter builds every panel, scroll pane and text area on this first call.
		this.setLayout(new BorderLayout());
		this.add(getTextTabbedPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes dispatchPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDispatchPanel() {
		// Lazy creation: later calls return the same panel, and the getters below follow the same
		// pattern, so each component is created once.
		if (dispatchPanel == null) {
			dispatchPanel = new JPanel();
			dispatchPanel.setLayout(new BorderLayout());
			dispatchPanel.add(getDispatchScrollPane(), BorderLayout.CENTER);
		}
		return dispatchPanel;
	}

	/**
	 * This method initializes renderPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRenderPanel() {
		if (renderPanel == null) {
			renderPanel = new JPanel();
			renderPanel.setLayout(new BorderLayout());
			renderPanel.add(getRenderScrollPane(), BorderLayout.CENTER);
		}
		return renderPanel;
	}


	/**
	 * This method initializes dispatchScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getDispatchScrollPane() {
		if (dispatchScrollPane == null) {
			dispatchScrollPane = new JScrollPane();
			dispatchScrollPane.setViewportView(getDispatchTextArea());
		}
		return dispatchScrollPane;
	}

	/**
	 * This method initializes renderScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getRenderScrollPane() {
		if (renderScrollPane == null) {
			renderScrollPane = new JScrollPane();
			renderScrollPane.setViewportView(getRenderTextArea());
		}
		return renderScrollPane;
	}
	
	/**
	 * This method initializes dispatchTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getDispatchTextArea() {
		if (dispatchTextArea == null) {
			// Each text area gets its own LimitedLengthDocument, so the four tabs fill
			// independently.
			dispatchTextArea = new JTextArea(new LimitedLengthDocument(MAX_CHARS));
		}
		return dispatchTextArea;
	}

	/**
	 * This method initializes renderTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getRenderTextArea() {
		if (renderTextArea == null) {
			renderTextArea = new JTextArea(new LimitedLengthDocument(MAX_CHARS));
		}
		return renderTextArea;
	}
	
	/**
	 * This method initializes textTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getTextTabbedPane() {
		if (textTabbedPane == null) {
			textTabbedPane = new JTabbedPane();
			// The four tabs show the dispatch, render, toAurora and listener areas, in that order.
			textTabbedPane.addTab("serverDispatcher", null, getDispatchPanel(), null);
			textTabbedPane.addTab("clientDispatcher", null, getRenderPanel(), null);
			textTabbedPane.addTab("toAurora", null, getToAuroraPanel(), null);
			textTabbedPane.addTab("AuroraListener", null, getListenerPanel(), null);
		}
		return textTabbedPane;
	}
	/**
	 * This method initializes toAuroraPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getToAuroraPanel() {
		if (toAuroraPanel == null) {
			toAuroraPanel = new JPanel();
			toAuroraPanel.setLayout(new BorderLayout());
			toAuroraPanel.add(getToAuroraScrollPane(), BorderLayout.CENTER);
		}
		return toAuroraPanel;
	}
	
	/**
	 * This method initializes toAuroraScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getToAuroraScrollPane() {
		if (toAuroraScrollPane == null) {
			toAuroraScrollPane = new JScrollPane();
			toAuroraScrollPane.setViewportView(getToAuroraTextArea());
		}
		return toAuroraScrollPane;
	}
	
	/**
	 * This method initializes toAuroraTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getToAuroraTextArea() {
		if (toAuroraTextArea == null) {
			toAuroraTextArea = new JTextArea(new LimitedLengthDocument(MAX_CHARS));
		}
		return toAuroraTextArea;
	}
	
	/**
	 * Components of the listener tab, created lazily by the getters below like the others.
	 */
	private JPanel listenerPanel = null;
	private JScrollPane listenerScrollPane = null;
	private JTextArea listenerTextArea = null;
	
	/**
	 * This method initializes listenerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getListenerPanel() {
		if (listenerPanel == null) {
			listenerPanel = new JPanel();
			listenerPanel.setLayout(new BorderLayout());
			listenerPanel.add(getListenerScrollPane(), BorderLayout.CENTER);
		}
		return listenerPanel;
	}

	/**
	 * This method initializes listenerScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getListenerScrollPane() {
		if (listenerScrollPane == null) {
			listenerScrollPane = new JScrollPane();
			listenerScrollPane.setViewportView(getListenerTextArea());
		}
		return listenerScrollPane;
	}
	
	/**
	 * This method initializes listenerTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getListenerTextArea() {
		if (listenerTextArea == null) {
			listenerTextArea = new JTextArea(new LimitedLengthDocument(MAX_CHARS));
		}
		return listenerTextArea;
	}

	@Override
	public void doneScheduling() {
		// Each callback logs its name, plus any argument it prints, and ends with a newline
		// because appendListener adds none.
		appendListener("doneScheduling\n");
	}

	@Override
	public void doneSendingScheduleInfo() {
		appendListener("doneSendingScheduleInfo\n");;
	}

	@Override
	public void updatedInstance(Identifier id, Map<String, Object> properties) {
		if (properties.containsKey("start date")){
			// Values are cast to Date, so a non-Date under these keys throws ClassCastException.
			Date startDate = (Date) properties.get("start date");
			Date endDate = (Date) properties.get("end date");
			// A missing date counts as 0 ms, and the duration is end minus start in milliseconds.
			// Start 1000 with end 4000 prints Duration: 3000, while start 1000 with no end date
			// prints -1000.
			long start = (startDate!=null)?startDate.getTime():0;
			long end = (endDate!=null)?endDate.getTime():0;
			appendListener("updateInstance: "+id+"\n"+properties+
					"\nDuration: "+(end-start)+"\n\n");
		} else {
			// Without a start date, only the id and the property map are printed.
			appendListener("updateInstance: "+id+"\n"+properties+"\n\n");
		}
	}

	@Override
	public void updatedConflicts(List<Conflict> conflicts) {
		// Only the event name is logged; the conflict list is not printed.
		appendListener("updateConflicts\n");
		}

	@Override
	public void updateSchedulingProgress(String statusString) {
		appendListener("updateSchedulingProgress: "+ statusString +"\n");
	}

	@Override
	public void doneSaving() {
		appendListener("doneSaving\n");
	}

	@Override
	public void doneLoading() {
		appendListener("doneLoading\n");
	}

	@Override
	public void updatedSchedulingLogicChecks(
			List<LogicCheckResults> errorResults,
			List<LogicCheckResults> warningResults) {
		// Only the event name is logged; the result lists are not printed.
		appendListener("updatedSchedulingLogicChecks\n");
	}

}
