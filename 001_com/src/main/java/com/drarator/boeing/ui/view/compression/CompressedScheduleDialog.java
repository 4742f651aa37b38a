package com.drarator.boeing.ui.view.compression;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.compression.CompressedScheduleAnalyzer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.compression.TaskCompressionInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class CompressedScheduleDialog extends HighlightedDialog implements ListSelectionListener {
	private static final long serialVersionUID = 7585125120648657501L;
	
	public static final String SHOW_COMPRESSED_SCHEDULE_DIALOG = "ShowCompressedScheduleDialog";
	public static final String UPDATE = "UpdateInfo";
	
	protected JRadioButton planningBtn;
	protected JRadioButton executionBtn;
	protected JButton compressBtn;
	protected JButton revertBtn;
	protected JTable infosTable;
	protected CompressionInfoTableModel infosModel;
	
	/**
	 * Constructs a <code>CompressedScheduleDialog</code> to allow for compression of a schedule until a given target end date
	 * has been reached
	 */
	public CompressedScheduleDialog() {
		// The dialog is non-modal, so the main window stays usable while compression results
		// arrive through updateInfo.
		super(GuiFacade.getMainWindow(), "Compress Schedule", /*modal*/ false);
		// Closing is routed through the window listener below so the window system does not apply
		// its own close behaviour; the close button and the title bar close both end in dispose.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		initGUI();

		addWindowListener(new WindowAdapter() {
			public void windowDeactivated(WindowEvent e) {
				// Deactivation also fires when the dialog is hidden or disposed, so checking
				// visibility here keeps it in the blocking list while focus merely moves elsewhere
				// and removes it once it has closed.
				if (!isVisible()) {
					DialogManager.getInstance().removeDialogToBlock(CompressedScheduleDialog.this);
				}
			}
		});
	}
	
	private void initGUI() {
		// Main panel (holds everything in the dialog)
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		// Panel that controlls the selection of compressed work elements and the updating based on the algorithm
		JPanel flowPanel = new JPanel(new BorderLayout());
		
		// Panel to view the selected work elements
		infosModel = new CompressionInfoTableModel();
		TableSorter sorter = new TableSorter(infosModel);
		infosTable = new JTable(sorter);
		infosTable.getSelectionModel().addListSelectionListener(this);
		infosTable.setDefaultRenderer(Identifier.class, new IdentifierCellRenderer());
		infosTable.setDefaultRenderer(Double.class, new PercentCellRenderer());
		new BasicClipboardAdapter(infosTable);
		// Hooking the sorter to the header makes header clicks sort the rows, which is why removal
		// maps view rows back to model rows.
		sorter.setTableHeader(infosTable.getTableHeader());
		
		// Put the table in a scroll panel
		JScrollPane infoScrollPane = new JScrollPane(infosTable);
		flowPanel.add(infoScrollPane, BorderLayout.CENTER);
		
		// Panel to select the scheduling method
		JPanel methodPanel = new JPanel();
		
		methodPanel.add(new JLabel("Schedule Method:"));
		JPanel scheduleMethodPanel = new JPanel();
		scheduleMethodPanel.setLayout(new BoxLayout(scheduleMethodPanel, BoxLayout.X_AXIS));
		planningBtn = new JRadioButton("Planning");
		executionBtn = new JRadioButton("Execution");
		ButtonGroup scheduleMethodGroup = new ButtonGroup();
		scheduleMethodGroup.add(this.planningBtn);
		scheduleMethodGroup.add(this.executionBtn);
		scheduleMethodPanel.add(this.planningBtn);
		scheduleMethodPanel.add(this.executionBtn);
		this.planningBtn.setSelected(true);
		methodPanel.add(scheduleMethodPanel);
		
		// Panel to hold the compress and revert buttons
		JPanel btnPanel = new JPanel();
		
		// Make the actual buttons
		compressBtn = new JButton("Compress");
		revertBtn = new JButton("Revert");
		JButton closeBtn = new JButton("Close");
		
		// Connect the buttons to their actions
		compressBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCompressBtn();
			}
		});
		
		revertBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRevertBtn();
			}
		});
		
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		// Put the buttons on the button panel
		btnPanel.add(compressBtn);
		btnPanel.add(revertBtn);
		
		// Panel to add and remove items from the compression list
		JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton addActivityBtn = new JButton("Add Job");
		addActivityBtn.addActionListener(new AddTaskAction() {
			@Override
			protected List<GuiModelElementWrapper> getChoices() {
				List<GuiModelElementWrapper> elements = new ArrayList<GuiModelElementWrapper>();
				SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
				for (Identifier activityId : dataModel.getAllActivityIds()) {
					ActivityWrapper activity = dataModel.getActivity(activityId);
					// Only activity instances are offered; other activities are skipped.
					if (activity.isInstance()) {
						elements.add(activity);
					}
				}
				return elements;
			}
		});
		JButton addFlowBtn = new JButton ("Add Control Station");
		addFlowBtn.addActionListener(new AddTaskAction() {
			@Override
			protected List<GuiModelElementWrapper> getChoices() {
				List<GuiModelElementWrapper> elements = new ArrayList<GuiModelElementWrapper>();
				SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
				for (Identifier flowId : dataModel.getFlowInstanceList()) {
					elements.add(dataModel.getFlow(flowId));
				}
				return elements;
			}
		});
		JButton removeSelectedBtn = new JButton("Remove");
		removeSelectedBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] rows = infosTable.getSelectedRows();
				TableSorter sorter = null;
				if (infosTable.getModel() instanceof TableSorter) {
					sorter = (TableSorter)infosTable.getModel();
				}
				
				// Selected rows are view indices; when the table is sorted they must be mapped
				// through the sorter back to model rows, or the wrong task id would be sent.
				for (int row : rows) {
					if (sorter != null)  {
						row = sorter.modelIndex(row);
					}
					
					// Each removal is sent as its own message, and the table is not changed here;
					// rows go away only when the resulting list comes back through updateInfo.
					Identifier id = (Identifier)infosModel.getValueAt(row, CompressionInfoTableModel.ID_COLUMN);
					
					// Make a message to remove the task
					AuroraMessage removeMessage = new AuroraMessage("RemoveCompressionTask");
					removeMessage.setField("id", id);
					// With no rows selected nothing is sent.
					GuiFacade.getDispatcher().sendMessage(removeMessage);
				}
			}
		});
		selectPanel.add(addActivityBtn);
		selectPanel.add(addFlowBtn);
		selectPanel.add(removeSelectedBtn);
		
		// Panel to hold the panel for adding and removing elements to and from the panel and the table that shows what elements
		// are currently selected for compression
		JPanel infoPanel = new JPanel(new BorderLayout());
		// Adding the scroll pane to infoPanel moves it out of flowPanel, since a component has
		// only one parent; its earlier add to flowPanel does not survive.
		infoPanel.add(infoScrollPane, BorderLayout.CENTER);
		infoPanel.add(selectPanel, BorderLayout.SOUTH);
		
		// Panel to hold the scheduling method selection and the compress and revert buttons
		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.add(methodPanel, BorderLayout.CENTER);
		controlPanel.add(btnPanel, BorderLayout.SOUTH);
		controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		// Put up instructions
		JLabel instructions = new JLabel("<html>Select control stations or milestones.<br>" +
										 "Compress will open a dialog to set the target end date for the selected control stations and then compress them.<br>" +
										 "Compression assumes the selected control stations are related, so unrelated control stations should be compressed separately.<br>" +
										 "Revert will restore the selected control stations to their original durations.</html>");
		instructions.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		flowPanel.add(instructions, BorderLayout.NORTH);
		
		// Add stuff to the flow panel
		flowPanel.add(infoPanel, BorderLayout.CENTER);
		flowPanel.add(controlPanel, BorderLayout.SOUTH);
		flowPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				
		// Panel to hold the close button
		JPanel	closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closePanel.add(closeBtn);
		
		// Add all of the GUI stuff to the main panel
		mainPanel.add(flowPanel, BorderLayout.CENTER);
		mainPanel.add(closePanel, BorderLayout.SOUTH);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel);
		
		// Make the dialog look nice
		highlightContents();
	}
	
	/**
	 * Action to handle the revert button
	 */
	protected void handleRevertBtn() {
		// Change cursor to hourglass
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// Make a message to revert the given compressions
		Map<String, Object> data = new HashMap<String, Object>();
		// All tasks listed in the table are sent, not only the highlighted rows. The wait cursor
		// stays until updateInfo resets it.
		data.put("ids", infosModel.getSelectedIds());
		// The mode follows the radio buttons; planning is the default because it is selected at
		// start-up.
		data.put("scheduleMode", this.executionBtn.isSelected() ? CompressedScheduleAnalyzer.SchedMode.EXECUTION : CompressedScheduleAnalyzer.SchedMode.PLANNING);
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("RevertCompression", data));
	}
	
	/**
	 * Action to handle the compress button
	 */
	protected void handleCompressBtn() {
		// Ask for the maximum number of iterations
		final HighlightedDialog dialog = new HighlightedDialog(this, "Maximum # scheduling iterations", true);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel("<html>Select the maximum number of scheduling iterations to try for compression</html>"), BorderLayout.NORTH);
		
		// Add the slider
		JSlider iterSlider = new JSlider(1, 5);
		iterSlider.setMajorTickSpacing(1);
		iterSlider.setPaintTicks(true);
		iterSlider.setPaintLabels(true);
		iterSlider.setSnapToTicks(true);
		iterSlider.setValue(1);
		panel.add(iterSlider, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Create "ok" button
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel okPanel = new JPanel();
		okPanel.add(okButton);
		panel.add(okPanel, BorderLayout.SOUTH);
		
		dialog.add(panel);
		dialog.highlightContents();
		dialog.pack();
		dialog.setLocation(getX() + (getWidth() - dialog.getWidth()) / 2, getY() + (getHeight() - dialog.getHeight()) /2);
		// The iterations dialog is modal, so this call blocks until OK disposes it; the slider
		// value read afterwards is the one the user chose. Closing it from the title bar also
		// returns here, so compression still starts with the slider's current value.
		dialog.setVisible(true);
		
		// Start the compressed schedule
		startCompressedSchedule(iterSlider.getValue());
	}
	
	/**
	 * Displays the compressed schedule list window with the latest list of compressed work elements.
	 */
	public void display(List<TaskCompressionInfo> flows) {
		// Update the stuff in the window
		updateInfo(flows);
		
		// Make the window look right
		pack();
		// The fixed size replaces the packed size; packing first still lays out the components.
		setSize(new Dimension(650, 450));
		setLocationRelativeTo(GuiFacade.getMainWindow());
		
		// Add us to the blocking dialog list and show up
		DialogManager.getInstance().addDialogToBlock(CompressedScheduleDialog.this);
		setVisible(true);
	}
	
	/**
	 * Starts the compressed schedule algorithm
	 * @param maxIterations			The maximum number of schedule iterations to try before giving up (in case you will never hit your targets)
	 */
	protected void startCompressedSchedule(int maxIterations) {
		// Change cursor to hourglass
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// Make the message
		Map<String,Object> data = new HashMap<String,Object>();
		// Every row is sent with its target; rows without a target date carry a null calendar.
		data.put("targets", infosModel.getTargetEnds());
		data.put("scheduleMode", this.executionBtn.isSelected() ? CompressedScheduleAnalyzer.SchedMode.EXECUTION : CompressedScheduleAnalyzer.SchedMode.PLANNING);
		data.put("maxIterations", maxIterations);
		
		// Send out the message
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("CompressedSchedule", data));
	}
	
	/**
	 * Updates the list of compression tasks shown in the table and restores the default cursor
	 */
	public void updateInfo(List<TaskCompressionInfo> tasks) {
		// A null list leaves the table as it is but still restores the cursor, so a failed run
		// does not leave the wait cursor showing.
		if (tasks != null) {
			infosModel.resetData(tasks);
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Notification that something is selected (or something has been deselected and nothing is still selcted)
     * @param b True if something is selected, else <code>false</code>
     */
    public void somethingSelected(boolean b) {
    	// Compress and revert are enabled or disabled together.
    	compressBtn.setEnabled(b);
    	revertBtn.setEnabled(b);
    }
    
    /**
	 * Called when the table selection changes; selection changes are not handled
	 */
	public void valueChanged(ListSelectionEvent e) {
	}
    
	/**
	 * Abstract action to add a task to the compression list
	 */
	private static abstract class AddTaskAction implements ActionListener {
		/**
		 * Gets a subclass dependant list of GMEWs to choose from
		 * @return		A list of acceptable work elements to select from
		 */
		protected abstract List<GuiModelElementWrapper> getChoices();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Open the selection window to find out what work elements the user wants to add
			ListTreePanelData<GuiModelElementWrapper> treeData = new ListTreePanelData<GuiModelElementWrapper>(getChoices());
			List<GuiModelElementWrapper> activities = GuiUtil.createTreeSelectionWindow("Select", treeData, "OK", "Cancel", false, true, null);
			// A null result means the selection was cancelled, and nothing is sent. Each chosen
			// element is added with its own message, keyed by unique name.
			if (activities != null) {
				// Yes, the user wants to add something to the compression list
				for (GuiModelElementWrapper activity : activities) {
					// Make the add task message
					AuroraMessage addMessage = new AuroraMessage("AddCompressionTask");
					addMessage.setField("id", activity.getUniqueName());
					GuiFacade.getDispatcher().sendMessage(addMessage);
				}
			}
		}
	}
	
	/**
	 * Private class to renderer identifiers in the table viewer
	 */
	private static class IdentifierCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -6824239052379094588L;

		protected void setValue(Object value) {
			Identifier id = (Identifier)value;
			ModelElement task = GuiFacade.getGuiDataModel().getCoreElement(id);
			String name = GuiFacade.getTerminologyManager().getDisplayName(task);
			this.setText(name == null ? "" : name);
			// getCoreElement is assumed to return an element for every id shown; flows get the
			// flow icon, anything else the activity icon.
			if ("flow".equals(task.getElementType()))
				this.setIcon(SchedulingGuiUtil.FLOW_INSTANCE_ICON);
			else
				this.setIcon(SchedulingGuiUtil.ACTIVITY_INSTANCE_ICON);
		}
	}
	
	/**
	 * Private class to render percents correctly
	 */
	private static class PercentCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -7257576993104594871L;

		protected void setValue(Object value) {
			// Values are formatted as fractions, so 0.25 shows as 25%.
			super.setText(NumberFormat.getPercentInstance().format(value));
		}
	}
}
